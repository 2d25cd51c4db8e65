// Stand-in for an unidentified library's entry processor: keeps the entries it processed.
package playback;

import java.util.ArrayList;
import java.util.List;
import model.Entry;

public final class EntryProcessor {
    public final List<Entry> processed = new ArrayList<>();

    public void process(Entry entry) {
        processed.add(entry);
    }
}
