package app.call;

/** One loaded entry: its name in the file, its plaintext (prefixed) name, and whether it is the legacy RSA/AES form. */
public final class StoredKey {
    public final String physicalKey;
    public final String plaintextKey;
    public final boolean legacy;

    public StoredKey(String physicalKey, String plaintextKey, boolean legacy) {
        this.physicalKey = physicalKey;
        this.plaintextKey = plaintextKey;
        this.legacy = legacy;
    }
}
