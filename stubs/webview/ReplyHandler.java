// Stand-in for webview_flutter_android's Pigeon reply lambda: hands the Dart side's reply to its callback.
package webview;

import io.flutter.plugin.common.BasicMessageChannel;
import lambdas.ReplyCallback;

public final class ReplyHandler implements BasicMessageChannel.Reply<Object> {
    public final int kind;
    public final ReplyCallback callback;

    public ReplyHandler(int kind, ReplyCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void reply(Object reply) {
        callback.reply = reply;
    }
}
