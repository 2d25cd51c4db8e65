package lambdas;

import kotlin.jvm.functions.Function1;

/** Lambdas over one byte, by kind. Kind 20 (Keystore.toHex) formats it as two lower-case hex digits. */
public final class ByteFormatter implements Function1<Byte, CharSequence> {
    public final int kind;

    public ByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Byte value) {
        return String.format("%02x", value);
    }
}
