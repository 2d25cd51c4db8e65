// Stand-in for CameraX's SurfaceEdge (a processing pipeline edge): keeps the transformation it is given.
package androidx.camera.core.processing;

public final class SurfaceEdge {
    private int rotationDegrees;
    private int targetRotation;

    public void updateTransformation(int rotationDegrees, int targetRotation) {
        this.rotationDegrees = rotationDegrees;
        this.targetRotation = targetRotation;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
