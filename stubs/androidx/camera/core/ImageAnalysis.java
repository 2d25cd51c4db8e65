// Stand-in for CameraX's ImageAnalysis use case (the camera is a device, not here): the camera hands each frame to
// the analyzer on the analyzer's executor; with no analyzer set the frame is closed at once.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private int targetRotation;

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        executor = null;
        analyzer = null;
    }

    public synchronized void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    public synchronized int getTargetRotation() {
        return targetRotation;
    }

    /** The camera's side: a new frame. False when no analyzer took it. */
    public synchronized boolean deliver(ImageProxy frame) {
        if (analyzer == null) {
            frame.close();
            return false;
        }
        Analyzer target = analyzer;
        executor.execute(() -> target.analyze(frame));
        return true;
    }
}
