package tasks;

import app.call.BootstrapException;
import app.call.BoundedResultException;
import app.call.BoundedResultSession;
import app.call.CipherAction;
import app.call.EncryptedStorage;
import app.call.LegacyStorageException;
import app.call.NativeMigrationBridge;
import app.call.ResultDelivery;
import app.call.SecureStorageReader;
import app.call.StorageBootstrap;
import app.call.StorageException;
import app.call.StorageReadException;
import app.call.WalletStateException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

/**
 * Kind 23: the migration channel's method switch. It runs on the bridge's background thread, calls the bridge
 * operation that the method names, hands a large answer out in pages (one session for the SQLite reads, one for the
 * MMKV and secure storage reads) and answers on the main thread.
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
                case "readSecureStorage": value = bridge.notificationChangeSession.startBounded(readSecureStorage(call.argument("keys"))); break;
                case "readWalletState": value = bridge.notificationChangeSession.startBounded(readWalletState(call.argument("pointerKey"))); break;
                case "invalidateBootstrap": StorageBootstrap.invalidateBootstrap(bridge.activity); value = null; break;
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
        } catch (StorageReadException | StorageException | WalletStateException | BootstrapException e) {
            // The secure storage failures carry their code as the message.
            reportError(new LegacyStorageException(e.getMessage(), call.method, e, "storage_changed".equalsIgnoreCase(e.getMessage())));
        } catch (OutOfMemoryError e) {
            if (!"readEmergencyLegacyWallets".equals(call.method)) throw e;
            bridge.timerHandler.post(new app.tasks.DispatchTask(26, result, call));
        } catch (Exception e) {
            reportError(new LegacyStorageException("NATIVE_MIGRATION_FAILED", call.method, e, false));
        }
    }

    /** A reader of the legacy flutter_secure_storage files that keeps the store of the first key open. */
    private SecureStorageReader secureStorage(String firstKey) {
        return new SecureStorageReader(firstKey, key -> new EncryptedStorage(bridge.activity, (String) key, null, 4));
    }

    /** Each key's value (null when absent), read from one snapshot of the store for the first key. */
    private Map<String, String> readSecureStorage(List<String> keys) {
        var values = new LinkedHashMap<String, String>();
        try (var reader = secureStorage(keys.get(0))) {
            for (String key : keys) values.put(key, reader.readValue(key));
        }
        return values;
    }

    /** The wallet-state records of the generation that the pointer key names (CipherAction kind 2), and the pointer. */
    private Map<String, Object> readWalletState(String pointerKey) {
        var pointer = new Ref.ObjectRef<Object>();
        try (var reader = secureStorage(pointerKey)) {
            Object records = new CipherAction(pointerKey, new HashSet(), "id", pointer, new LinkedHashSet()).invoke(reader);
            return MapsKt.mapOf(new Pair<>("pointer", pointer.element), new Pair<>("records", records));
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
