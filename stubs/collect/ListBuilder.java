// Stand-in for media3's (Guava) ImmutableList.Builder: add lines, then build the list.
package collect;

public final class ListBuilder extends RepairResult {
    public RepairResult build() {
        return this;
    }
}
