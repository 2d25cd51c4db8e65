package support;

import java.util.regex.Matcher;
import text.MatchGroups;

/** A regex match over its input: the matcher, its groups, and its group values once asked for. */
public final class RegexMatch {
    public final Object matcher;
    public final CharSequence input;
    public final Object groups;
    public Object groupValues;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
        this.groups = new MatchGroups(matcher);
    }
}
