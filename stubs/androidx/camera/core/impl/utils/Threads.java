// Stand-in for CameraX's Threads helper: main-thread checks and posting.
package androidx.camera.core.impl.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Checks for, or runs work on, the main looper's thread, posting when called from elsewhere.
 */
public final class Threads {
    private Threads() {}

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
