// Stand-in for media3's DefaultExtractorsFactory (not served).
package androidx.media3.extractor;

public class DefaultExtractorsFactory {
}
