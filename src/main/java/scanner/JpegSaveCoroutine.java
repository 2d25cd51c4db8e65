package scanner;

import C.w0_2;

import I.B_2;
import I.Z_2;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.wallet.A0_2;
import app.wallet.i1_2;
import app.wallet.u7;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Builds a turned JPEG of the frame and reports it with the barcodes. It owns imageProxy and the
 * bitmap and releases both when done.
 */
public final class JpegSaveCoroutine extends SuspendLambda
    implements Function2 {
  public final w0_2 imageProxy;
  public final CameraScanner analyzer;

  public final ArrayList barcodes;
  public final Ref.ObjectRef<Bitmap> bitmapRef;
  public JpegSaveCoroutine(Ref.ObjectRef<Bitmap> bitmapRef, w0_2 imageProxy, CameraScanner scanner, ArrayList barcodes, Continuation continuation) {
    super(2, continuation);
    this.bitmapRef = bitmapRef;
    this.imageProxy = imageProxy;
    this.analyzer = scanner;
    this.barcodes = barcodes;
  }

  @Override
  public final Object invoke(Object scope, Object continuation) {
    return ((JpegSaveCoroutine) create((G6.u_2) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object result)
  {
    u7.b(result);

    // Reuses the bitmap already built during analysis when there is one. Otherwise the frame is
    // converted.
    var sourceBitmap = this.bitmapRef.element != null ? this.bitmapRef.element : i1_2.a(this.imageProxy);
    B_2 cameraInfo;
    // Without camera info the image is turned 90 degrees.
    var rotation = (this.analyzer.camera != null && (cameraInfo = this.analyzer.camera.a()) != null)
            ? ((Z_2) cameraInfo).a.b() : 90;
    var matrix = new Matrix();
    matrix.postRotate((float) rotation);
    var bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
            sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
    Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
    byte[] image = null;
    if (this.analyzer.invertImage) {
      var tmpBitmap = A0_2.a(bitmap);
      bitmap.recycle();
      bitmap = tmpBitmap;
    }
    // createBitmap may return the source itself when no transform applies. The source is recycled
    // only when it is a different object, so the bitmap still in use is never recycled.
    if (!sourceBitmap.equals(bitmap)) {
      sourceBitmap.recycle();
    }
      var stream = new ByteArrayOutputStream();
      // The reported size is that of the turned bitmap, so after a 90 or 270 turn width and height
      // are already swapped.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      image = stream.toByteArray();

      Integer type = Integer.valueOf(bitmap.getWidth());
      Integer frame = Integer.valueOf(bitmap.getHeight());
      this.analyzer.resultHandler.onResult(this.barcodes, image, type, frame);

    bitmap.recycle();
    // The frame is closed last, after the JPEG has been built and reported.
    this.imageProxy.close();

    return Unit.INSTANCE;
  }

  @Override
  public final Continuation create(Object obj, Continuation continuation) {
    return new JpegSaveCoroutine(bitmapRef, imageProxy, analyzer, barcodes, continuation);
  }
}
