package text;

import kotlin.ranges.IntRange;

/** One matched group: its value and its range in the input. */
public final class RegexGroup {
    public final String value;
    public final IntRange range;

    public RegexGroup(String value, IntRange range) {
        this.value = value;
        this.range = range;
    }
}
