// Stand-in for CameraX's Camera (a device, not here): the camera a use case is bound to.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();
}
