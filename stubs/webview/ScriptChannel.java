// Stand-in for webview_flutter_android's JavaScriptChannel: its Pigeon API.
package webview;

public final class ScriptChannel {
    public final ChannelApi api;

    public ScriptChannel(ChannelApi api) {
        this.api = api;
    }
}
