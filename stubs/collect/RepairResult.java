// Stand-in for a built media3 (Guava) ImmutableList: the list a builder or a parser hands back.
package collect;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class RepairResult extends ArrayList {
}
