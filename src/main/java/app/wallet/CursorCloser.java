package app.wallet;

import java.io.Closeable;

/** Closes a cursor or database after use; a failure while closing after an earlier failure is kept as suppressed. */
public final class CursorCloser {
    private CursorCloser() {}

    public static void close(Closeable closeable, Throwable cause) {
        if (closeable == null) return;
        if (cause == null) {
            try {
                closeable.close();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
