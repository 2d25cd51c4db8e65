// Stand-in for CameraX's ImageProxy (the camera is a device, not here): one camera frame. Only the members called.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    int getWidth();

    int getHeight();

    /** The frame as an ARGB_8888 bitmap, not turned. */
    Bitmap toBitmap();

    @Override
    void close();
}
