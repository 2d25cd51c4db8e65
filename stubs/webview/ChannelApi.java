// Stand-in for webview_flutter_android's PigeonApiJavaScriptChannel: its registrar.
package webview;

import lambdas.ApiRegistrar;

public final class ChannelApi {
    public final ApiRegistrar registrar;

    public ChannelApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
