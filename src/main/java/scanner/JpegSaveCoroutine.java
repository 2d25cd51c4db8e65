/*
 * Runs as a coroutine after barcodes are found on a frame whose image should be returned. It takes
 * the kept inverted bitmap or converts the frame, rotates it by the camera sensor's rotation and
 * inverts it if needed. It then compresses it to JPEG at quality 80 and passes the barcodes, the
 * bytes and the final width and height to the result handler. Last, it recycles the bitmaps and
 * closes the frame; create copies the captured state into a new instance, and invoke creates one
 * and runs it.
 */
package scanner;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.ImageProxy;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.wallet.BitmapInverter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CoroutineScope;

public final class JpegSaveCoroutine extends SuspendLambda
    implements Function2<Object, Object, Object> {
  public final ImageProxy imageProxy;
  public final CameraScanner analyzer;

  public final ArrayList barcodes;
  public final Ref.ObjectRef<Bitmap> bitmapRef;
  public JpegSaveCoroutine(Ref.ObjectRef<Bitmap> bitmapRef, ImageProxy imageProxy, CameraScanner scanner, ArrayList barcodes, Continuation continuation) {
    super(2, continuation);
    this.bitmapRef = bitmapRef;
    this.imageProxy = imageProxy;
    this.analyzer = scanner;
    this.barcodes = barcodes;
  }

  @Override
  public final Object invoke(Object scope, Object continuation) {
    return ((JpegSaveCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object result)
  {
    // Rethrows if the coroutine was resumed with a failure.
    ResultKt.throwOnFailure(result);

    var sourceBitmap = this.bitmapRef.element != null ? this.bitmapRef.element : this.imageProxy.toBitmap();
    CameraInfo cameraInfo;
    // Falls back to 90 degrees when there is no camera or no camera info.
    var rotation = (this.analyzer.camera != null && (cameraInfo = this.analyzer.camera.getCameraInfo()) != null)
            ? cameraInfo.getSensorRotationDegrees() : 90;
    var matrix = new Matrix();
    matrix.postRotate((float) rotation);
    var bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
            sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
    Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
    byte[] image = null;
    // A bitmap kept from analysis is already inverted, so only a freshly converted frame is.
    if (this.analyzer.invertImage && this.bitmapRef.element == null) {
      var tmpBitmap = BitmapInverter.invert(bitmap);
      bitmap.recycle();
      bitmap = tmpBitmap;
    }
    // createBitmap can return the source itself, for example at 0 degrees, so the source is
    // recycled only when a new bitmap was made.
    if (!sourceBitmap.equals(bitmap)) {
      sourceBitmap.recycle();
    }
      var stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      image = stream.toByteArray();

      // These are the dimensions of the rotated bitmap, so a 640x480 frame at 90 degrees reports
      // 480 by 640.
      Integer type = Integer.valueOf(bitmap.getWidth());
      Integer frame = Integer.valueOf(bitmap.getHeight());
      this.analyzer.resultHandler.onResult(this.barcodes, image, type, frame);

    bitmap.recycle();
    this.imageProxy.close();

    return Unit.INSTANCE;
  }

  @Override
  public final Continuation create(Object obj, Continuation continuation) {
    return new JpegSaveCoroutine(bitmapRef, imageProxy, analyzer, barcodes, continuation);
  }
}
