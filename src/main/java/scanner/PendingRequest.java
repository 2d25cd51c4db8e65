package scanner;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A waiting answer chosen by kind. Kind 3: answers a call runtime start or update with the value. */
public final class PendingRequest implements Function1<Boolean, Unit> {

    public final int kind;

    public final Object target;

    public PendingRequest(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke(Boolean value) {
        switch (this.kind) {
            case 3:
                ((MethodChannel.Result) this.target).success(value);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("PendingRequest kind " + this.kind);
        }
    }
}
