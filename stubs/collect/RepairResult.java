// Stand-in for a built media3 (Guava) ImmutableList: the list a ListBuilder or a parser hands back.
package collect;

public class RepairResult extends ItemList {
}
