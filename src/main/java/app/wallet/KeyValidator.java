package app.wallet;

/** A secure-storage user key: 1 to 256 characters with no C0 control character or DEL. */
public final class KeyValidator {
    public static void validate(String key) {
        boolean valid = key != null && !key.isEmpty() && key.length() <= 256;
        for (int i = 0; valid && i < key.length(); i++) {
            char c = key.charAt(i);
            valid = c >= 0x20 && c != 0x7F;
        }
        if (!valid) {
            throw new IllegalArgumentException("invalid_key");
        }
    }
}
