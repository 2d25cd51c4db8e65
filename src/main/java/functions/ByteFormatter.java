package functions;

import kotlin.jvm.functions.Function1;

/** A byte as two lower-case hex digits: kind 17 for blob columns, kind 18 for file digests. */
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
