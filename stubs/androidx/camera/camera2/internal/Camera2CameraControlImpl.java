// Stand-in for CameraX's Camera2CameraControlImpl (camera-camera2, not served; the camera is a device, not rebuilt):
// only the session config update that Camera2CameraControl waits for. With no camera it completes at once.
package androidx.camera.camera2.internal;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class Camera2CameraControlImpl {
    public ListenableFuture<Void> updateSessionConfigAsync() {
        return Futures.immediateFuture(null);
    }
}
