/*
 * Holds values read from a legacy key-value store: defaults, a raw mnemonic cache string, user
 * preferences and chat values. It also answers whether a cache or default wallet entry is present.
 */
package app.call;

import kotlin.text.StringsKt;

import java.util.Map;

public final class LegacyMmkvData {
    /**
     * Declared as Object but built from a Map; isDefaultWalletOnly casts it back to Map to look up
     * "defaultWallet".
     */
    public final Object defaults;
    public final String mnemonicCacheRaw;
    public final Object userPrefs;
    public final Map chatValues;

    public LegacyMmkvData(Map defaults, String mnemonicCacheRaw, Map userPrefs, Map chatValues) {
        this.defaults = defaults;
        this.mnemonicCacheRaw = mnemonicCacheRaw;
        this.userPrefs = userPrefs;
        this.chatValues = chatValues;
    }

    // True when a mnemonic cache is present or a non-blank default wallet is set.
    public final boolean isDefaultWalletOnly() {
        // A cache string that is only whitespace counts as absent, so the check falls through to
        // the defaults.
        if (!StringsKt.isBlank(this.mnemonicCacheRaw)) {
            return true;
        }
        // A value of any type is turned into text first, so a stored number 0 becomes "0", which
        // is not blank, and the result is true.
        Object obj = ((Map) this.defaults).get("defaultWallet");
        if (obj != null) {
            String string = obj.toString();
            if (string != null && !StringsKt.isBlank(string)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LegacyMmkvData)) {
            return false;
        }
        LegacyMmkvData legacyMmkvData = (LegacyMmkvData) obj;
        // All four fields are compared with equals, so none of them may be null.
        return this.defaults.equals(legacyMmkvData.defaults) && this.mnemonicCacheRaw.equals(legacyMmkvData.mnemonicCacheRaw) && this.userPrefs.equals(legacyMmkvData.userPrefs) && this.chatValues.equals(legacyMmkvData.chatValues);
    }

    @Override
    public final int hashCode() {
        int iHashCode = ((this.defaults.hashCode() * 31) + this.mnemonicCacheRaw.hashCode()) * 31;
        return ((this.userPrefs.hashCode() + iHashCode) * 31) + this.chatValues.hashCode();
    }

    @Override
    public final String toString() {
        return "LegacyMmkvData(defaults=" + this.defaults + ", mnemonicCacheRaw=" + this.mnemonicCacheRaw + ", userPrefs=" + this.userPrefs + ", chatValues=" + this.chatValues + ')';
    }
}
