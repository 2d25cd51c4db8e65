package lambdas;

import kotlin.jvm.functions.Function1;

/** A byte as two lower-case hex digits; the kind names the caller (13 key aliases, 17 blob columns, 18 file digests, 19 signer digests, 20 Keystore.toHex). */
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
