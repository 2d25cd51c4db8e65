// Stand-in for a plugin's pending result (its library and real name are not known; the tree's name is kept): the
// event sink a boolean result goes to.
package events;

import io.flutter.plugin.common.EventChannel;

public class PendingResult {
    public EventChannel.EventSink handler;
}
