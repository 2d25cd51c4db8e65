/*
 * Turns a chunk index into the secure-storage value stored under the generation key, "_p" and the
 * index, read through the given reader.
 */
package lookup;

import app.call.SecureStorageReader;
import kotlin.jvm.functions.Function1;

/** Loads chunk i of a generation: the secure-storage value "<generationKey>_p<i>". */
public final class LookupFn implements Function1 {
    public final int kind;
    public final SecureStorageReader reads;
    public final String generationKey;

    public LookupFn(int kind, SecureStorageReader reads, String generationKey) {
        this.kind = kind;
        this.reads = reads;
        this.generationKey = generationKey;
    }

    @Override
    public Object invoke(Object index) {
        // The index is joined by its string form, so index 3 with generation key "gen" reads
        // "gen_p3"; kind is not consulted.
        return reads.readValue(generationKey + "_p" + index);
    }
}
