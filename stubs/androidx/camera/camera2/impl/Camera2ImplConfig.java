// Stand-in for CameraX's Camera2ImplConfig (camera-camera2, not served): only its Builder, which the camera form of
// CallRuntimePlugin creates.
package androidx.camera.camera2.impl;

public final class Camera2ImplConfig {
    public static final class Builder {
    }
}
