/*
 * Serves the scanner method channel. "start" stops any earlier session and reads its options into
 * fields. It then opens a detector through barcodeScannerFactory, binds an ImageAnalysis with a
 * FrameAnalyzer to the camera and registers a display listener that turns that analysis. "stop"
 * undoes all of this through stop(). The result and error handlers wrap what they receive in event
 * maps and post them through events.
 */
package scanner;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.vision.barcode.BarcodeScanner;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.CallableReference;

import lambdas.CameraController;
import lambdas.ConfigReader;
import model.ScanMode;

/**
 * The barcode scanner behind `dev.steenbakker.mobile_scanner/scanner/method`. start binds the camera's analysis to a
 * FrameAnalyzer with the options it is given (scanMode, detectionTimeout ms, invertImage, returnImage, scanWindow as
 * [left, top, right, bottom] fractions of the frame); stop releases the camera. Results and failures go to Dart as
 * `barcode` and `error` events on the scanner's event channel.
 */
public final class CameraScanner implements MethodChannel.MethodCallHandler {
  public final Context context;
  public final ScanEventStreamHandler events;
  /**
   * A reference to defaultBarcodeScannerFactory with no receiver; start invokes it with a null
   * argument to get each session's detector.
   */
  public final BoundMethodReference barcodeScannerFactory = new BoundMethodReference(1, CallableReference.NO_RECEIVER,
      CameraScanner.class, "defaultBarcodeScannerFactory",
      "defaultBarcodeScannerFactory(Lcom/google/mlkit/vision/barcode/BarcodeScannerOptions;)Lcom/google/mlkit/vision/barcode/BarcodeScanner;",
      0, 0);
  public final ResultHandler resultHandler;
  public final ErrorHandler errorHandler;

  /**
   * These defaults are the same fallbacks start uses when an option is absent: NORMAL mode and 250
   * ms.
   */
  public ScanMode scanMode = ScanMode.NORMAL;
  public long detectionTimeout = 250;
  public Boolean invertImage = false;
  public boolean returnImage;
  public List scanWindow;
  public List lastScanned;
  /**
   * volatile, so a write from one thread is seen by other threads without locking.
   */
  public volatile boolean scanInProgress;
  public BarcodeScanner barcodeScanner;
  public Camera camera;
  private DisplayRotationListener rotationListener;

  public CameraScanner(Context context, ScanEventStreamHandler events) {
    this.context = context;
    this.events = events;
    // Each result becomes one event map with the keys event, data, image, width and height, in
    // that order.
    this.resultHandler = (barcodes, image, width, height) -> {
      Map<String, Object> event = new LinkedHashMap<>();
      event.put("event", "barcode");
      event.put("data", barcodes);
      event.put("image", image);
      event.put("width", width);
      event.put("height", height);
      events.postEvent(event);
    };
    this.errorHandler = message -> {
      Map<String, Object> event = new LinkedHashMap<>();
      event.put("event", "error");
      event.put("data", message);
      events.postEvent(event);
    };
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "start":
        // Stopping first releases a camera, detector and listener left from an earlier start, so
        // repeated starts don't pile them up.
        stop();
        // A call with no arguments uses an empty map, so every option below falls back to its
        // default.
        Map<String, Object> options = call.arguments == null ? new LinkedHashMap<>() : (Map<String, Object>) call.arguments;
        // valueOf throws for any name other than NO_DUPLICATES, NORMAL or UNRESTRICTED, before the
        // camera is touched.
        scanMode = ScanMode.valueOf((String) options.getOrDefault("scanMode", "NORMAL"));
        // Any Number is accepted and truncated; a Dart double 250.7 becomes 250 ms.
        detectionTimeout = ((Number) options.getOrDefault("detectionTimeout", 250)).longValue();
        // Only a Boolean true turns these on; null or any other value leaves them false.
        invertImage = Boolean.TRUE.equals(options.get("invertImage"));
        returnImage = Boolean.TRUE.equals(options.get("returnImage"));
        scanWindow = (List) options.get("scanWindow");
        lastScanned = null;
        scanInProgress = false;
        barcodeScanner = (BarcodeScanner) barcodeScannerFactory.invoke(null);
        ImageAnalysis analysis = new ImageAnalysis();
        analysis.setAnalyzer(context.getMainExecutor(), new FrameAnalyzer(this));
        camera = ProcessCameraProvider.getInstance(context).bindToLifecycle(context, analysis);
        // Rotation changes reach the analysis through ConfigReader kind 14, whose target is this
        // ImageAnalysis.
        rotationListener = new DisplayRotationListener(new CameraController(context, new ConfigReader(14, analysis), events));
        // Display callbacks run on the main looper; stop unregisters this same listener instance.
        displays().registerDisplayListener(rotationListener, new Handler(Looper.getMainLooper()));
        result.success(null);
        break;
      case "stop":
        stop();
        result.success(null);
        break;
      default:
        result.notImplemented();
    }
  }

  /** Releases the camera and the detector; nothing happens when no scan runs. */
  public void stop() {
    // A null camera means nothing is bound, so stop before any start returns here.
    if (camera == null) {
      return;
    }
    // unbindAll releases every use case bound on the process-wide camera provider, not only this
    // analysis.
    ProcessCameraProvider.getInstance(context).unbindAll();
    displays().unregisterDisplayListener(rotationListener);
    barcodeScanner.close();
    // Clearing the fields makes a second stop() return early at the camera check.
    camera = null;
    barcodeScanner = null;
    rotationListener = null;
  }

  private DisplayManager displays() {
    return (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
  }
}
