package tasks;

import app.call.BoundedResultException;
import app.call.BoundedResultSession;
import app.call.LegacyStorageException;
import app.call.NativeMigrationBridge;
import app.call.ResultDelivery;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Kind 23: the migration channel's method switch. It runs on the bridge's background thread, calls the bridge
 * operation that the method names, hands a large answer out in pages (one session for the SQLite reads, one for the
 * MMKV reads) and answers on the main thread.
 */
public final class DispatchTask implements Runnable {
    public final MethodCall call;
    public final NativeMigrationBridge bridge;
    public final MethodChannel.Result result;
    public final int kind;

    public DispatchTask(MethodCall call, NativeMigrationBridge bridge, MethodChannel.Result result, int kind) {
        this.call = call;
        this.bridge = bridge;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            Object value;
            switch (call.method) {
                case "probeLegacyData": value = bridge.storageChangeSession.startBounded(bridge.probeLegacySource()); break;
                case "readLegacyInventory": value = bridge.storageChangeSession.startBounded(bridge.readLegacyInventory()); break;
                case "readLegacyWallets": value = bridge.storageChangeSession.startBounded(bridge.readLegacyWallets()); break;
                case "readEmergencyLegacyWallets": value = bridge.storageChangeSession.startBounded(bridge.readEmergencyLegacyWallets()); break;
                case "readMmkvDefaults": value = bridge.notificationChangeSession.startBounded(bridge.readMmkvDefaults()); break;
                case "readMmkvUserPrefs": value = bridge.notificationChangeSession.startBounded(bridge.readUserPrefs()); break;
                case "readMmkvChatKeys":
                    value = bridge.notificationChangeSession.startBounded(bridge.readMmkvChatKeys(call.argument("mnemonicPrefix")));
                    break;
                case "readMmkvMnemonicCache": value = bridge.notificationChangeSession.startBounded(bridge.readMmkvMnemonicCache()); break;
                case "nextBoundedPage": value = session(call.argument("token")).nextPage(call.argument("token")); break;
                case "releaseBoundedResult": session(call.argument("token")).touchToken(call.argument("token")); value = null; break;
                default:
                    bridge.timerHandler.post(result::notImplemented);
                    return;
            }
            bridge.rescheduleTimer();
            bridge.timerHandler.post(new ResultDelivery(result, value, 0));
        } catch (BoundedResultException e) {
            bridge.rescheduleTimer();
            bridge.timerHandler.post(new app.tasks.DispatchTask(28, result, e.message));
        } catch (LegacyStorageException e) {
            reportError(e);
        } catch (OutOfMemoryError e) {
            if (!"readEmergencyLegacyWallets".equals(call.method)) throw e;
            bridge.timerHandler.post(new app.tasks.DispatchTask(26, result, call));
        } catch (Exception e) {
            reportError(new LegacyStorageException("NATIVE_MIGRATION_FAILED", call.method, e, false));
        }
    }

    /** The session that handed out the token (pending, or just finished); the SQLite one when neither did. */
    private BoundedResultSession session(String token) {
        BoundedResultSession mmkv = bridge.notificationChangeSession;
        return token != null && (token.equals(mmkv.pendingToken) || token.equals(mmkv.lastToken)) ? mmkv : bridge.storageChangeSession;
    }

    /** The code, the safe message (never the cause's) and where it failed. */
    private void reportError(LegacyStorageException e) {
        NativeMigrationBridge.logFailure(call.method, e.source, e.getCause() != null ? e.getCause() : e);
        var details = MapsKt.mapOf(new Pair<>("operation", e.detail), new Pair<>("retryable", e.recoverable));
        bridge.timerHandler.post(() -> result.error(e.source, e.safeMessage, details));
    }
}
