// Stand-in for an unidentified Flutter plugin's holder of a pending MethodChannel.Result.
package results;

import io.flutter.plugin.common.MethodChannel;

public final class ResultHolder {
    public final MethodChannel.Result result;

    public ResultHolder(MethodChannel.Result result) {
        this.result = result;
    }
}
