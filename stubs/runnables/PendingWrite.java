// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): the queued write of the key-value map.
package runnables;

public final class PendingWrite implements Runnable {
    public final int kind;
    public final Object owner;

    public PendingWrite(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
