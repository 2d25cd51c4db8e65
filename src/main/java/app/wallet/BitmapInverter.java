package app.wallet;

import android.graphics.Bitmap;

/** Inverts a bitmap's colours (light codes on a dark ground become dark on light), keeping alpha. */
public final class BitmapInverter {
  private BitmapInverter() {}

  public static Bitmap invert(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] ^= 0x00ffffff;
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }
}
