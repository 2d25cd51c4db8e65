// Stand-in for the Flutter engine's FlutterView (the host, not here): only the window's display features it keeps.
package io.flutter.embedding.android;

import androidx.window.layout.WindowLayoutInfo;

public class FlutterView {
    private WindowLayoutInfo windowLayoutInfo;

    public void setWindowInfoListenerDisplayFeatures(WindowLayoutInfo layoutInfo) {
        windowLayoutInfo = layoutInfo;
    }
}
