package app.wallet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.call.NativeMigrationBridge;
import functions.ConfigReader;

/** Builds the inventory answer and reads the chat store keys of one mnemonic prefix. */
public final class ProbeParamsBuilder {
    private ProbeParamsBuilder() {}

    /** The probe report with every wallet row under "wallets". */
    public static Map<String, Object> wrapProbeAndWallets(Map probe, List wallets) {
        var inventory = new LinkedHashMap<String, Object>(probe);
        inventory.put("wallets", wallets);
        return inventory;
    }

    /** Each chat store key with "_" and the prefix, mapped to its stored value; absent keys are left out. */
    public static Map<String, String> loadWalletConfig(String prefix, ConfigReader reader) {
        var values = new LinkedHashMap<String, String>();
        for (String key : NativeMigrationBridge.CHAT_STORE_KEYS) {
            String fullKey = key + "_" + prefix;
            String value = reader.read(fullKey);
            if (value != null) {
                values.put(fullKey, value);
            }
        }
        return values;
    }
}
