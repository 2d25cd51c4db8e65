/*
 * Runnable that does periodic upkeep for a NativeMigrationBridge in two hops. Kind 0 hands a kind
 * 1 copy of itself to the bridge's executor. Kind 1 expires idle paging sessions and then
 * reschedules the timer.
 */
package app.call;

public final class DatabaseMaintenanceTask implements Runnable {
    public final NativeMigrationBridge owner;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NativeMigrationBridge bridge = this.owner;
                // This only enqueues the task, so the expiry work then runs on whatever thread
                // bridge.executor uses.
                bridge.executor.execute(new DatabaseMaintenanceTask(bridge, 1));
                break;
            }
            default: {
                NativeMigrationBridge bridge = this.owner;
                // Both paging sessions drop an idle token before rescheduleTimer runs.
                bridge.storageChangeSession.expireIfIdle();
                bridge.notificationChangeSession.expireIfIdle();
                bridge.rescheduleTimer();
                break;
            }
        }
    }

    public DatabaseMaintenanceTask(NativeMigrationBridge receiver, int kind) {
        this.kind = kind;
        this.owner = receiver;
    }
}
