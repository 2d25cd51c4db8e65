/*
 * Turns each CameraX analysis frame into an ML Kit InputImage and submits it to the
 * CameraScanner's barcode scanner. A ScanTask of kind 0 handles success, and a fresh FrameAnalyzer
 * whose onFailure reports the message handles failure. In NORMAL mode the scanInProgress flag lets
 * only one frame through at a time, and a delayed OneArgRunnable is posted after each accepted
 * frame. A frame is converted one of three ways: as an inverted bitmap, as a decoded and rotated
 * JPEG, or as a YUV media image passed with its rotation.
 */
package scanner;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import app.wallet.BitmapInverter;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Ref;

import lambdas.ListenerAdapter;
import model.ScanMode;
import tasks.OneArgRunnable;

/**
 * Feeds camera frames to the barcode scanner. onFailure passes the text of a scan failure to the error
 * handler.
 */
public final class FrameAnalyzer implements OnFailureListener, ImageAnalysis.Analyzer {
  /**
   * Shared scanner state that every frame reads and writes: the mode, the flags, the ML Kit
   * scanner, the handlers and the timeout.
   */
  public final CameraScanner analyzer;

  public FrameAnalyzer(CameraScanner scanner) {
    this.analyzer = scanner;
  }

  @Override
  public void analyze(ImageProxy imageProxy) {
    // Frames without an underlying Image are passed over.
    Image image = imageProxy.getImage();
    if (image != null) {
      CameraScanner scanner = this.analyzer;
      // Other modes accept every frame; NORMAL accepts a frame only while no scan is in progress,
      // and then marks a scan as started.
      if (scanner.scanMode != ScanMode.NORMAL || !scanner.scanInProgress) {
        if (scanner.scanMode == ScanMode.NORMAL) {
          scanner.scanInProgress = true;
        }
        // Stays null unless the frame was inverted, which tells later stages whether there is a
        // bitmap to reuse or recycle.
        Ref.ObjectRef<Bitmap> bitmapRef = new Ref.ObjectRef<>();
        ImageInfo imageInfo = imageProxy.getImageInfo();
        InputImage inputImage;
        int rotation;
        // With invertImage set, the frame becomes a bitmap inverted by BitmapInverter. The original is
        // recycled, and bitmapRef keeps the result for later stages to reuse and recycle.
        if (scanner.invertImage) {
          Bitmap bitmap = imageProxy.toBitmap();
          bitmapRef.element = BitmapInverter.invert(bitmap);
          bitmap.recycle();
          bitmap = bitmapRef.element;
          rotation = imageInfo.getRotationDegrees();
          inputImage = InputImage.fromBitmap(bitmap, rotation);
        } else {
          rotation = imageInfo.getRotationDegrees();
          // ML Kit checks the rotation (0, 90, 180 or 270) here; the stand-in's InputImage checks it when made.

          int imageFormat = image.getFormat();
          // Any other format throws IllegalArgumentException here, and the frame is not submitted.
          Preconditions.checkArgument(imageFormat == ImageFormat.JPEG || imageFormat == ImageFormat.YUV_420_888, "Only JPEG and YUV_420_888 are supported now");

          Image.Plane[] androidPlanes = image.getPlanes();
          Bitmap finalBitmap;

          if (image.getFormat() == ImageFormat.JPEG) {
              Preconditions.checkArgument(image.getFormat() == ImageFormat.JPEG, "Only JPEG is supported now");

              Image.Plane[] androidImagePlanes = image.getPlanes();
              if (androidImagePlanes == null || androidImagePlanes.length != 1) {
                  throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
              }

              Image.Plane plane = androidImagePlanes[0];
              ByteBuffer buffer = plane.getBuffer();
              ((Buffer) buffer).rewind();
              int remaining = buffer.remaining();
              byte[] array = new byte[remaining];
              buffer.get(array);

              Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, remaining);
              int width = bitmap.getWidth();
              int height = bitmap.getHeight();

              // The rotation is applied to the pixels, so the InputImage gets 0; for example, a
              // 640x480 frame at 90 becomes 480x640.
              if (rotation == 0) {
                  finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
              } else {
                  Matrix matrix = new Matrix();
                  matrix.postRotate(rotation);
                  finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
              }
              inputImage = InputImage.fromBitmap(finalBitmap, 0);
          } else {
              // Each plane is rewound so ML Kit reads it from the start.
              for (Image.Plane plane : androidPlanes) {
                  if (plane.getBuffer() != null) {
                      Buffer buffer = plane.getBuffer();
                      buffer.rewind();
                  }
              }

              inputImage = InputImage.fromMediaImage(image, rotation);
          }
        }
        BarcodeScanner barcodeScanner = scanner.barcodeScanner;
        if (barcodeScanner != null) {
          // The ScanTask is built with the frame, the InputImage and bitmapRef, so it can close
          // and recycle them; both listeners run on the main thread.
          Task<List<Barcode>> task = barcodeScanner.process(inputImage);
          ListenerAdapter listener = new ListenerAdapter(6, new ScanTask(scanner, imageProxy, inputImage, bitmapRef, 0));
          Executor executor = TaskExecutors.MAIN_THREAD;
          task.addOnSuccessListener(executor, listener);
          task.addOnFailureListener(executor, new FrameAnalyzer(scanner));
        } else {
          // With no scanner the frame is closed at once, because CameraX delivers no further
          // frames until the current one is closed.
          imageProxy.close();
        }
        if (scanner.scanMode == ScanMode.NORMAL) {
          Looper mainLooper = Looper.getMainLooper();
          // postDelayed takes the timeout as milliseconds.
          new Handler(mainLooper).postDelayed(new OneArgRunnable(7, scanner), (long) scanner.detectionTimeout);
        }
      } else {
        // A frame skipped while a NORMAL-mode scan runs is closed right away.
        imageProxy.close();
      }
    }
  }

  @Override
  public void onFailure(Exception exception) {
    ErrorHandler errorHandler = this.analyzer.errorHandler;
    // Falls back to toString when the exception has no localized message, so the handler never
    // gets null.
    String message = exception.getLocalizedMessage();
    if (message == null) {
      message = exception.toString();
    }
    errorHandler.onError(message);
  }
}
