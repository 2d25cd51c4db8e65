// Stand-in for CameraX's SurfaceProcessorNode: only its OutConfig (an output's rotation and mirroring).
package androidx.camera.core.processing;

public final class SurfaceProcessorNode {
    public static final class OutConfig {
        private final int rotationDegrees;
        private final boolean mirroring;

        public OutConfig(int rotationDegrees, boolean mirroring) {
            this.rotationDegrees = rotationDegrees;
            this.mirroring = mirroring;
        }

        public int getRotationDegrees() {
            return rotationDegrees;
        }

        public boolean isMirroring() {
            return mirroring;
        }
    }
}
