// Stand-in for media3 exoplayer-rtsp's RtspOptionsResponse: the method ids that the server supports.
package core;

import java.util.List;

public final class MethodList {
    public final List<Integer> methods;

    public MethodList(List<Integer> methods) {
        this.methods = methods;
    }
}
