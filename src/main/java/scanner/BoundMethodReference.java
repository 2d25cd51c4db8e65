package scanner;

import G6.Y_2;

import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Function1 over several bound method references. kind selects the branch.
 */
public final class BoundMethodReference extends FunctionReferenceImpl implements Function1 {
  public final int kind;

  public BoundMethodReference(int i, Object obj, Class cls, String str, String str2, int i2, int kind) {
      super(i, obj, cls, str, str2, i2);
      this.kind = kind;
  }

  @Override
  public final Object invoke(Object obj) {
    switch (this.kind) {
      case 0: {
        U4.b_2 options = (U4.b_2) obj;
        Y4.d_2 barcodeScanner;
        // Null options fall back to Y4.d_2.k.
        if (options == null) {
          Y4.c_2 factory = (Y4.c_2) S4.f_2.c().a(Y4.c_2.class);
          barcodeScanner = factory.a(Y4.d_2.k);
        } else {
          barcodeScanner = ((Y4.c_2) S4.f_2.c().a(Y4.c_2.class)).a(options);
        }

        return barcodeScanner;
      }
      case 1: {
        S5.v_2 p0 = (S5.v_2) obj;
        Intrinsics.checkNotNullParameter(p0, "p0");
        ((I5.d_2) this.receiver).c(p0);
        return Unit.INSTANCE;
      }
      case 2: {
        Throwable throwable = (Throwable) obj;
        ((Y_2) this.receiver).k(throwable);
        return Unit.INSTANCE;
      }
      // Returns the lowercased hex text only for one of three shapes, otherwise null. The shapes
      // are 66 characters (33 bytes) passing the 02/03 check, 130 (65 bytes) passing the 04 check,
      // or exactly 128 (64 bytes).
      default: {
        String address = (String) obj;
        String publicKeyHex = null;
        if (address != null) {
          Object obj2 = E6.i_2.A(address).toString();
          if (obj2 != null) {
            String str = E6.i_2.s((String) obj2, "0x");
            Pattern patter = Pattern.compile("^[0-9a-fA-F]+$");

            // Non-hex text fails, and so does an empty string, because the pattern needs at least
            // one character.
            if (patter.matcher(str).matches()) {
              boolean compressedKey = str.length() == 66
                      && (E6.q_2.i(str, "02", true) || E6.q_2.i(str, "03", true));
              boolean uncompressedKey = str.length() == 130 && E6.q_2.i(str, "04", true);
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
