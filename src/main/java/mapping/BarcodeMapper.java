/*
 * Builds an insertion-ordered map from an ML Kit Barcode: raw value, raw bytes, numeric format and
 * a list of corner points, each with x and y.
 */
package mapping;

import android.graphics.Point;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A barcode as the map the Dart side gets. */
public final class BarcodeMapper {
  private BarcodeMapper() {}

  public static Map<String, Object> map(Barcode barcode) {
    List<Map<String, Object>> corners = new ArrayList<>();
    Point[] points = barcode.getCornerPoints();
    // getCornerPoints may return null; corners then stays an empty list rather than null.
    if (points != null) {
      for (Point point : points) {
        Map<String, Object> corner = new LinkedHashMap<>();
        // Integer pixel coordinates are sent as doubles, so a corner at (12, 40) becomes x 12.0, y
        // 40.0.
        corner.put("x", (double) point.x);
        corner.put("y", (double) point.y);
        corners.add(corner);
      }
    }
    // LinkedHashMap keeps the keys in the order rawValue, rawBytes, format, corners.
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("rawValue", barcode.getRawValue());
    map.put("rawBytes", barcode.getRawBytes());
    map.put("format", barcode.getFormat());
    map.put("corners", corners);
    return map;
  }
}
