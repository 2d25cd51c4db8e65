// Stand-in for CameraX's ProcessCameraProvider and the camera behind it (a device, not here). The camera has no
// sensor: the host's side (the start, a test) names an image file with deliverFrame, and the bound ImageAnalysis gets
// it as a YUV_420_888 frame (a full luma plane, flat chroma) or a JPEG frame. Its sensor is upright (0 degrees).
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import androidx.camera.core.Camera;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.imageio.ImageIO;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider instance = new ProcessCameraProvider();
    private ImageAnalysis bound;

    /** The process's provider (CameraX hands it through a future). */
    public static ProcessCameraProvider getInstance(Context context) {
        return instance;
    }

    /** Binds the analysis to the camera (CameraX also takes a CameraSelector and more use cases). */
    public synchronized Camera bindToLifecycle(Object lifecycleOwner, ImageAnalysis imageAnalysis) {
        bound = imageAnalysis;
        return () -> () -> 0;
    }

    public synchronized void unbindAll() {
        bound = null;
    }

    /** The camera's side: the image file becomes the next frame. False when no analysis is bound or analyzing. */
    public static boolean deliverFrame(File file, int rotationDegrees, boolean jpeg) throws IOException {
        ImageAnalysis analysis;
        synchronized (instance) {
            analysis = instance.bound;
        }
        return analysis != null && analysis.deliver(new Frame(ImageIO.read(file), rotationDegrees, jpeg));
    }

    private static final class Frame extends Image implements ImageProxy, ImageInfo {
        private final int width;
        private final int height;
        private final int[] argb;
        private final int rotationDegrees;
        private final int format;
        private final Plane[] planes;

        Frame(BufferedImage picture, int rotationDegrees, boolean jpeg) throws IOException {
            width = picture.getWidth();
            height = picture.getHeight();
            argb = picture.getRGB(0, 0, width, height, null, 0, width);
            this.rotationDegrees = rotationDegrees;
            if (jpeg) {
                BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                rgb.setRGB(0, 0, width, height, argb, 0, width);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(rgb, "jpg", out);
                format = 256;
                planes = new Plane[] {plane(out.toByteArray(), 0)};
            } else {
                byte[] luma = new byte[width * height];
                for (int i = 0; i < luma.length; i++) {
                    int c = argb[i];
                    luma[i] = (byte) ((299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000);
                }
                byte[] chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
                Arrays.fill(chroma, (byte) 128);
                format = 35;
                planes = new Plane[] {plane(luma, width), plane(chroma, (width + 1) / 2), plane(chroma.clone(), (width + 1) / 2)};
            }
        }

        private static Plane plane(byte[] data, int rowStride) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return rowStride == 0 ? 0 : 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public Image getImage() {
            return this;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            return rotationDegrees;
        }

        @Override
        public Bitmap toBitmap() {
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
