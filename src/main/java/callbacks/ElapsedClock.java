package callbacks;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

/** Kind 7: the clock of the paging sessions, monotonic milliseconds. */
public final class ElapsedClock implements Function0<Long> {
    public final int kind;

    public ElapsedClock(int kind) {
        this.kind = kind;
    }

    @Override
    public Long invoke() {
        return SystemClock.elapsedRealtime();
    }
}
