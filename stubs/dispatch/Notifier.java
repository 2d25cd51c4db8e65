// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the notification task posted to the handler.
package dispatch;

public final class Notifier implements Runnable {
    public final int kind;
    public final Object target;

    public Notifier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
