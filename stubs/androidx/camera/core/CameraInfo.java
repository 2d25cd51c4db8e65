// Stand-in for CameraX's CameraInfo (a device, not here).
package androidx.camera.core;

public interface CameraInfo {
    int getSensorRotationDegrees();
}
