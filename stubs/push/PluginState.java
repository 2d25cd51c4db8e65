// Stand-in for jpush_flutter's JPushPlugin statics (DispatchTask kind 9 only reads its instances).
package push;

import java.util.concurrent.ConcurrentHashMap;

public final class PluginState {
    public static final ConcurrentHashMap instances = new ConcurrentHashMap();
}
