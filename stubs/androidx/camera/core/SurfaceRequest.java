// Stand-in for CameraX's SurfaceRequest (the camera is a device, not here): only the nested types the code names.
package androidx.camera.core;

public final class SurfaceRequest {
    /** What became of a surface handed to the camera. */
    public static final class Result {
        private final int resultCode;

        public Result(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }

    /** How the camera's output is turned on the surface. */
    public static final class TransformationInfo {
        private final int rotationDegrees;

        public TransformationInfo(int rotationDegrees) {
            this.rotationDegrees = rotationDegrees;
        }

        public int getRotationDegrees() {
            return rotationDegrees;
        }
    }
}
