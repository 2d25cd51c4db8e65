package text;

/** The user key of a stored name: flutter_secure_storage stores "<prefix>_<key>". */
public final class StoredKeys {
    public static final String PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_";

    public static String userKey(String storedKey) {
        if (!storedKey.startsWith(PREFIX)) {
            throw new IllegalArgumentException("key_prefix_missing");
        }
        return storedKey.substring(PREFIX.length());
    }
}
