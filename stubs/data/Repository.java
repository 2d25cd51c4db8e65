// Stand-in for a media player's default media source factory (media3's DefaultMediaSourceFactory, not served): the
// data source and extractor factories it is built over.
package data;

import lambdas.ContextHelper;
import model.EntryCodec;

public class Repository {
    public final ContextHelper dataSourceFactory;
    public final EntryCodec extractorsFactory;

    public Repository(ContextHelper dataSourceFactory, EntryCodec extractorsFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }
}
