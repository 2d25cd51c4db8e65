/*
 * Runnable that delivers value to a Flutter MethodChannel.Result through success, so the reply can
 * be posted to a thread's queue. kind does not change behaviour, since both branches call success.
 */
package app.call;

import io.flutter.plugin.common.MethodChannel;

public final class ResultDelivery implements Runnable {
    public final MethodChannel.Result result;
    public final Object value;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                result.success(value);
                break;
            }
            default: {
                result.success(value);
                break;
            }
        }
    }

    public ResultDelivery(MethodChannel.Result channelResult, Object value, int kind) {
        this.kind = kind;
        this.result = channelResult;
        this.value = value;
    }
}
