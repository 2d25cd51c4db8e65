// Stand-in for CameraX's ImageInfo (the camera is a device, not here): the frame's metadata.
package androidx.camera.core;

public interface ImageInfo {
    /** Degrees to turn the frame clockwise to be upright. */
    int getRotationDegrees();
}
