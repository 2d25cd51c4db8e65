// Stand-in for webview_flutter_android's postMessage result callback: keeps the reply.
package lambdas;

public final class ReplyCallback {
    public final int kind;
    public Object reply;

    public ReplyCallback(int kind) {
        this.kind = kind;
    }
}
