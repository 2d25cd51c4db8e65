// Stand-in for an audio library's focus listener (library not identified, not served): told each focus change.
package targets;

public interface FocusTarget {
    void onFocus(int focusChange);
}
