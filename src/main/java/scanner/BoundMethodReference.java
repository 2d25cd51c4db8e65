/*
 * Wraps four small behaviours behind one Kotlin function reference, and kind chooses which one
 * invoke runs on its single argument. Kind 0 builds an ML Kit barcode scanner. Kind 1 registers a
 * permissions-result listener on the ActivityPluginBinding held as receiver. Kind 2 cancels the
 * JobSupport receiver with a throwable. Any other kind turns a string into a lowercase hex public
 * key, or returns null.
 */
package scanner;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.JobSupport;

public final class BoundMethodReference extends FunctionReferenceImpl implements Function1 {
  /**
   * Chooses the branch of invoke; it is kept apart from the arguments passed on to
   * FunctionReferenceImpl.
   */
  public final int kind;

  public BoundMethodReference(int i, Object obj, Class cls, String str, String str2, int i2, int kind) {
      super(i, obj, cls, str, str2, i2);
      this.kind = kind;
  }

  @Override
  public final Object invoke(Object obj) {
    switch (this.kind) {
      case 0: {
        BarcodeScannerOptions options = (BarcodeScannerOptions) obj;
        BarcodeScanner barcodeScanner;
        // Null options fall back to the default options.
        if (options == null) {
          // ML Kit takes the scanner from its context's factory.
          barcodeScanner = BarcodeScanning.getClient();
        } else {
          barcodeScanner = BarcodeScanning.getClient(options);
        }

        return barcodeScanner;
      }
      case 1: {
        PluginRegistry.RequestPermissionsResultListener p0 = (PluginRegistry.RequestPermissionsResultListener) obj;
        // A null listener throws NullPointerException before it reaches the binding.
        Intrinsics.checkNotNullParameter(p0, "p0");
        ((ActivityPluginBinding) this.receiver).addRequestPermissionsResultListener(p0);
        return Unit.INSTANCE;
      }
      case 2: {
        Throwable throwable = (Throwable) obj;
        ((JobSupport) this.receiver).cancelInternal(throwable);
        return Unit.INSTANCE;
      }
      default: {
        String address = (String) obj;
        String publicKeyHex = null;
        if (address != null) {
          // Leading and trailing whitespace is dropped before any check.
          Object obj2 = StringsKt.trim((CharSequence) address).toString();
          if (obj2 != null) {
            // Only a lowercase 0x prefix is removed, and only once; an uppercase 0X stays and then
            // fails the hex pattern.
            String str = StringsKt.removePrefix((String) obj2, "0x");
            Pattern patter = Pattern.compile("^[0-9a-fA-F]+$");

            // The pattern needs at least one hex digit, so an empty or non-hex string returns
            // null.
            if (patter.matcher(str).matches()) {
              // Lengths count hex digits: 66 with prefix 02 or 03, 130 with prefix 04, or 128 with
              // any digits. For example, 0x02 followed by 64 digits trims to 66 digits and passes.
              boolean compressedKey = str.length() == 66
                      && (StringsKt.startsWith(str, "02", true) || StringsKt.startsWith(str, "03", true));
              boolean uncompressedKey = str.length() == 130 && StringsKt.startsWith(str, "04", true);
              boolean rawKey = str.length() == 128;
              Locale locale = Locale.US;
              String candidate = str.toLowerCase(locale);
              if (compressedKey || uncompressedKey || rawKey) {
                publicKeyHex = candidate;
              }
            }
          }
        }
        return publicKeyHex;
      }
    }
  }
}
