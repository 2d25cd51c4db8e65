// Plain stand-in for a library type that BiometricWalletPlugin's library roles name (the library is not here): a bounded key-value map (Crashlytics' KeysMap): update returns false when a new key finds it full.
package metadata;

import java.util.HashMap;
import java.util.Map;

public final class KeyValueMap {
    private final int maxEntries;
    private final Map<String, String> entries = new HashMap<>();

    public KeyValueMap(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public synchronized boolean update(String key, String value) {
        if (!entries.containsKey(key) && entries.size() >= maxEntries) {
            return false;
        }
        return !value.equals(entries.put(key, value));
    }
}
