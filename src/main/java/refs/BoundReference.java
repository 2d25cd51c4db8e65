package refs;

import app.call.DecodedPayload;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The bound reference payload::clear as a Function0: wipes the decoded payload it is bound to. */
public final class BoundReference implements Function0 {
    public final Object receiver;

    public BoundReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        this.receiver = receiver;
    }

    @Override
    public Object invoke() {
        ((DecodedPayload) receiver).wipe();
        return Unit.INSTANCE;
    }
}
