package text;

import java.util.regex.Matcher;
import kotlin.ranges.RangesKt;

/** A match's groups by index; null for a group that did not take part. */
public final class MatchGroups {
    public final Matcher matcher;

    public MatchGroups(Matcher matcher) {
        this.matcher = matcher;
    }

    public RegexGroup get(int index) {
        int start = matcher.start(index);
        return start < 0 ? null : new RegexGroup(matcher.group(index), RangesKt.until(start, matcher.end(index)));
    }
}
