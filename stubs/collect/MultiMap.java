// Stand-in for media3's (Guava) ListMultimap of RTSP headers: values by case-insensitive name, in insertion order per name.
package collect;

import java.util.Iterator;
import java.util.TreeMap;

public final class MultiMap extends TreeMap<String, ItemList> {
    public MultiMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public ItemList valuesOf(Object name) {
        ItemList values = get(name);
        return values == null ? new ItemList() : values;
    }

    public MultiMap keys() {
        return this;
    }

    public Iterator<String> iterate() {
        return keySet().iterator();
    }
}
