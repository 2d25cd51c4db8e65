// Stand-in for webview_flutter_android's Pigeon API registrar: its messenger and codec.
package lambdas;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public final class ApiRegistrar {
    public final BinaryMessenger messenger;

    public ApiRegistrar(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public MessageCodec codec() {
        return StandardMessageCodec.INSTANCE;
    }
}
