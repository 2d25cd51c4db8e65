// Stand-in for the Flutter engine's LifecycleChannel (the engine is the host and is not here): its app states.
package io.flutter.embedding.engine.systemchannels;

public class LifecycleChannel {
    public enum AppLifecycleState { DETACHED, RESUMED, INACTIVE, HIDDEN, PAUSED }
}
