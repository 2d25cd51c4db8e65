// Stand-in for CameraX's Camera2CameraImpl (camera-camera2, not served; the camera is a device, not rebuilt): the
// active-resuming flag, the internal state and the forced open that the tree's runnable calls.
package androidx.camera.camera2.internal;

public class Camera2CameraImpl {
    public enum InternalState { INITIALIZED, PENDING_OPEN, OPENING, OPENING_WITH_ERROR }

    public boolean mIsActiveResumingMode;
    public volatile InternalState mState = InternalState.INITIALIZED;

    /** With no camera device, a forced open only moves the state on. */
    public void tryForceOpenCameraDevice(boolean fromScheduledCameraReopen) {
        mState = InternalState.OPENING;
    }
}
