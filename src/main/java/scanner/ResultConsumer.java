package scanner;

import android.view.Surface;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowLayoutInfo;

import io.flutter.embedding.android.FlutterView;

import app.wallet.V0_2;

import java.util.Map;
import java.util.Set;

/**
 * One Consumer serving several callbacks. kind selects the branch, and target holds the object
 * that branch captured.
 */
public final class ResultConsumer implements Consumer {
  public final int kind;
  public final Object target;
  public ResultConsumer(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object obj) {
    switch (kind) {
      case 0: {
        C.k_2 p0 = (C.k_2) obj;
        Surface surface = (Surface) target;
        surface.release();
        // getClass() on a null result throws, and only after the surface has been released.
        p0.getClass();
        break;
      }
      case 1:
        V0_2.a();
        break;
      case 2:
        ((FlutterView) target).setWindowInfoListenerDisplayFeatures((WindowLayoutInfo) obj);
        break;
      case 3:
        C.l_2 result = (C.l_2) obj;
        for (Map.Entry<S.b_2, Q.k_2> entry2
                : (Set<Map.Entry<S.b_2, Q.k_2>>) ((Map<S.b_2, Q.k_2>) target).entrySet()) {
          S.b_2 delegate = entry2.getKey();
          Q.k_2 scrollTransitionAttributes = entry2.getValue();
          int i2;
          // The offset result.b - delegate.f is negated when delegate.g is set. For example, b=120
          // and f=20 give 100, or -100 when negated.
          if (delegate.g) {
            i2 = -(result.b - delegate.f);
          } else {
            i2 = (result.b - delegate.f);
          }
          int adjusted = J.g_2.i(i2);
          V0_2.c(new Q.i_2(scrollTransitionAttributes, adjusted, -1, 0));
        }
        break;
      default:
        ((I6.s_2) (I6.t_2) target).i((WindowLayoutInfo) obj);
        break;
    }
  }
}
