// Stand-in for media3's (Guava) ImmutableList as DispatchTask kind 0 uses it: a plain list.
package collect;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ItemList extends ArrayList {
    public static RepairResult empty() {
        return new RepairResult();
    }
}
