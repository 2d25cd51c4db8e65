package text;

import java.util.regex.Matcher;
import support.RegexMatch;

/** A match's group values by index; a group that did not take part is "". */
public final class GroupValues {
    public final RegexMatch match;

    public GroupValues(RegexMatch match) {
        this.match = match;
    }

    public Object get(int index) {
        String value = ((Matcher) match.matcher).group(index);
        return value == null ? "" : value;
    }
}
