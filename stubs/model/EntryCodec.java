// Stand-in for a media player's default extractors factory (media3's DefaultExtractorsFactory, not served).
package model;

public class EntryCodec {
}
