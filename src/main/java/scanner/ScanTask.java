/*
 * Packs three unrelated actions behind one Function1, and kind chooses how the four untyped slots
 * are read. Kind 0 handles ML Kit's barcode list for one frame: it drops repeats in NO_DUPLICATES
 * mode, filters by the scan window, and either reports the barcodes directly or launches
 * JpegSaveCoroutine to add the image. Kind 1 unwraps an AES key with an RSA key from a KeyStore.
 * Any other kind writes one part of a split value to a store, checks it by reading it back, and
 * advances a shared index.
 */
package scanner;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.security.Key;
import java.security.KeyStore;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;

import lambdas.ConfigReader;
import mapping.BarcodeMapper;
import model.ScanMode;
import app.call.StorageException;
import storage.KeyValueStore;

public final class ScanTask implements Function1 {
  public final int kind;
  public final Object first;
  public final Object second;
  public final Object third;
  public final Object fourth;

  public ScanTask(Object first, Object second, Object third, Object fourth, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  @Override
  public final Object invoke(Object input) {
    try {
      switch (kind) {
        case 0: {
          Unit unit = Unit.INSTANCE;
          List<Barcode> barcodes = (List<Barcode>) input;
          CameraScanner scanner = (CameraScanner) this.first;
          ImageProxy imageProxy = (ImageProxy) this.second;
          Ref.ObjectRef<Bitmap> bitmapMutableRef = (Ref.ObjectRef<Bitmap>) this.fourth;

          // Raw values are sorted so their order does not matter: a frame giving b then a matches
          // an earlier a then b, and that frame is closed with no result.
          if (scanner.scanMode == ScanMode.NO_DUPLICATES) {
            List<String> currHash = new ArrayList();
            for (Barcode barcode : barcodes) {
              String hash = barcode.getRawValue();
              if (hash != null) {
                currHash.add(hash);
              }
            }

            List newHash;
            // Zero or one value needs no sorting.
            if (currHash.size() <= 1) {
              newHash = CollectionsKt.toList(currHash);
            } else {
              Comparable[] sorted = currHash.toArray(new Comparable[0]);
              if (sorted.length > 1) {
                Arrays.sort(sorted);
              }
              newHash = ArraysKt.asList(sorted);
            }
            if (newHash.equals(scanner.lastScanned)) {
              imageProxy.close();
              return unit;
            }
            // An empty list is never stored, so a frame without raw values keeps the previous set
            // for comparison.
            if (!newHash.isEmpty()) {
              scanner.lastScanned = newHash;
            }
          }

          ArrayList barcodeMaps = new ArrayList();

          for (Barcode barcode : barcodes) {
            if (scanner.scanWindow == null) {
              barcodeMaps.add(BarcodeMapper.map(barcode));
            }
            else {
              Point[] corners = barcode.getCornerPoints();
              // With a scan window set, barcodes without corner points are dropped.
              if (corners == null) {
                continue;
              }

              // Scan window is given as fractions of the image, scaled by the rotated image size.
              int left, right, top, bottom;
              try {
                int angle = imageProxy.getImageInfo().getRotationDegrees();
                // For 90 or 270 degrees the sides swap, so the window fractions apply to the
                // upright frame; for example, 0.25 to 0.75 of a 640x480 frame at 90 gives the
                // rectangle 120,160 to 360,480.
                int width = (angle % 180 == 0) ? imageProxy.getWidth() : imageProxy.getHeight();
                int height = (angle % 180 == 0) ? imageProxy.getHeight() : imageProxy.getWidth();
                left = MathKt.roundToInt(((Number) scanner.scanWindow.get(0)).floatValue() * (float) width);
                top = MathKt.roundToInt(((Number) scanner.scanWindow.get(1)).floatValue() * (float) height);
                right = MathKt.roundToInt(((Number) scanner.scanWindow.get(2)).floatValue() * (float) width);
                bottom = MathKt.roundToInt(((Number) scanner.scanWindow.get(3)).floatValue() * (float) height);
              } catch (IllegalArgumentException ignored) {
                continue;
              }

              boolean invisibleBarcode = false;
              for (Point point : corners) {
                // Every corner must lie inside, and Rect.contains excludes the right and bottom
                // edges.
                if (!(new Rect(left, top, right, bottom)).contains(point.x, point.y)) {
                  invisibleBarcode = true;
                  break;
                }
              }

              if (invisibleBarcode) continue;

              barcodeMaps.add(BarcodeMapper.map(barcode));
            }
          }

          // With no barcode left there is no result, and the frame is closed here.
          if (barcodeMaps.isEmpty()) {
            imageProxy.close();
            return unit;
          }

          CameraInfo cameraInfo;
          int cameraRotation = (scanner.camera != null && (cameraInfo = scanner.camera.getCameraInfo()) != null)
                  ? cameraInfo.getSensorRotationDegrees() : 0;
          // A sensor rotation of 0 or 180 keeps the frame's axes; 90 or 270 swaps them.
          boolean isXCorrespondToX = cameraRotation % 180 == 0;
          if (scanner.returnImage) {
            CoroutineDispatcher dispatcher = Dispatchers.getDefault();
            // The coroutine runs on the IO dispatcher and takes over reporting, recycling and
            // closing the frame.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new JpegSaveCoroutine(bitmapMutableRef, imageProxy, scanner, barcodeMaps, null));
          } else {
            InputImage frame = (InputImage) this.third;
            // For example, a 640x480 InputImage with sensor rotation 90 reports 480 by 640.
            int xMax = isXCorrespondToX ? frame.getWidth() : frame.getHeight();
            int yMax = isXCorrespondToX ? frame.getHeight() : frame.getWidth();

            scanner.resultHandler.onResult(barcodeMaps, null, xMax, yMax);

            // Only an inverted bitmap from analysis is set here, and it is recycled after the
            // result is sent.
            Bitmap previewBitmap = bitmapMutableRef.element;
            if (previewBitmap != null) {
              previewBitmap.recycle();
            }
            imageProxy.close();
          }
          return unit;
        }
        case 1: {
          byte[] wrapped = (byte[]) input;
          // The alias is the app's package name followed by the suffix in the third slot.
          String alias = new StringBuilder().append(((Context) this.second).getPackageName()).append((String) this.third).toString();
          Key key = ((KeyStore) this.first).getKey(alias, null);
          // A missing key throws StorageException rather than handing null to the cipher.
          if (key == null) {
            throw new StorageException("KEYSET_UNAVAILABLE");
          }
          String algorithm = (String) this.fourth;
          Cipher cipher;
          // Only two names are accepted: PKCS1 padding, or OAEP with a SHA-256 digest and MGF1
          // over SHA-1; any other name throws StorageException.
          if (algorithm.equals("RSA_ECB_PKCS1Padding")) {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
            cipher.init(Cipher.UNWRAP_MODE, key);
          } else {
            if (!algorithm.equals("RSA_ECB_OAEPwithSHA_256andMGF1Padding")) {
              throw new StorageException("ALGORITHM_UNAVAILABLE");
            }
            cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround");
            cipher.init(Cipher.UNWRAP_MODE, key,
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
                    PSource.PSpecified.DEFAULT));
          }
          // The unwrapped bytes become an AES secret key.
          return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        }
        default: {
          String part = (String) input;
          Ref.IntRef index = (Ref.IntRef) this.second;
          // Keys run first_p0, first_p1 and so on; for example, seed with index 2 gives seed_p2.
          String partKey = (String) this.first + "_p" + index.element;
          ((KeyValueStore) this.third).write(partKey, part);
          // A readback that differs throws and leaves the index unchanged, so that part number is
          // not skipped.
          if (!Intrinsics.areEqual(((ConfigReader) this.fourth).read(partKey), part)) {
            throw new IllegalStateException("part_readback_mismatch");
          }
          index.element++;
          return Unit.INSTANCE;
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Rethrows checked exceptions unchanged, as invoke cannot declare them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
