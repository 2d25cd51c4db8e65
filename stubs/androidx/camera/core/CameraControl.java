// Stand-in for CameraX's CameraControl (camera-core, not served): only its OperationCanceledException.
package androidx.camera.core;

public interface CameraControl {
    final class OperationCanceledException extends Exception {
        public OperationCanceledException(String message) {
            super(message);
        }
    }
}
