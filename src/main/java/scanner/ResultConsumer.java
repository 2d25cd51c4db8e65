/*
 * Packs five consumer behaviours into one class, and kind chooses what accept does with its value
 * and the untyped target. Kind 0 releases a Surface once its request result arrives. Kind 1
 * asserts that it runs on the main thread. Kind 2 hands window layout info to a FlutterView. Kind
 * 3 updates the transformation of each surface edge in a map. Any other kind offers layout info to
 * a producer scope.
 */
package scanner;

import android.view.Surface;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowLayoutInfo;

import io.flutter.embedding.android.FlutterView;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.utils.Threads;
import androidx.camera.core.impl.utils.TransformUtils;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.core.processing.SurfaceProcessorNode;

import kotlinx.coroutines.channels.ProducerScope;

import java.util.Map;
import java.util.Set;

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
        SurfaceRequest.Result p0 = (SurfaceRequest.Result) obj;
        Surface surface = (Surface) target;
        surface.release();
        // Calling getClass throws NullPointerException only for a null result, and only after the
        // surface is already released.
        p0.getClass();
        break;
      }
      case 1:
        Threads.checkMainThread();
        break;
      case 2:
        ((FlutterView) target).setWindowInfoListenerDisplayFeatures((WindowLayoutInfo) obj);
        break;
      case 3:
        SurfaceRequest.TransformationInfo result = (SurfaceRequest.TransformationInfo) obj;
        for (Map.Entry<SurfaceProcessorNode.OutConfig, SurfaceEdge> entry2
                : (Set<Map.Entry<SurfaceProcessorNode.OutConfig, SurfaceEdge>>) ((Map<SurfaceProcessorNode.OutConfig, SurfaceEdge>) target).entrySet()) {
          SurfaceProcessorNode.OutConfig delegate = entry2.getKey();
          SurfaceEdge scrollTransitionAttributes = entry2.getValue();
          int i2;
          // The offset rotation - out rotation is negated when the output is mirrored. For example, 120
          // and 20 give 100, or -100 when negated.
          if (delegate.isMirroring()) {
            i2 = -(result.getRotationDegrees() - delegate.getRotationDegrees());
          } else {
            i2 = (result.getRotationDegrees() - delegate.getRotationDegrees());
          }
          // within360 wraps the angle into 0 to 359, so -100 becomes 260.
          int adjusted = TransformUtils.within360(i2);
          // Edge updates are posted to the main thread.
          Threads.runOnMain(() -> scrollTransitionAttributes.updateTransformation(adjusted, -1));
        }
        break;
      default:
        ((ProducerScope) target).offer((WindowLayoutInfo) obj);
        break;
    }
  }
}
