package lambdas;

import app.call.Keystore;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.jvm.functions.Function0;

/**
 * Lambdas without arguments, by kind. Kinds 8 and 9 are Keystore's lazy flags: whether the platform's PBKDF2 key
 * factory may derive the key of an ASCII (8) or a non-ASCII (9) password, that is, whether it gives the same key as the
 * written-out PBKDF2 over the password's UTF-8 bytes (envelopes must open wherever they were sealed).
 */
public final class PbkdfSupportCheck implements Function0<Boolean> {
    public final int kind;

    public PbkdfSupportCheck(int kind) {
        this.kind = kind;
    }

    @Override
    public Boolean invoke() {
        String probe = kind == 8 ? "password" : "p\u00e4ssw\u00f6rd \u5bc6\u7801";
        byte[] salt = new byte[16];
        try {
            byte[] platform = Keystore.pbkdf2Sha256(probe, salt, 2, 64);
            return Arrays.equals(platform, Keystore.pbkdf2HmacSha256(probe.getBytes(StandardCharsets.UTF_8), salt, 2));
        } catch (Exception e) {
            return false;
        }
    }
}
