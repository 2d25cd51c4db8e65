// Stand-in for the Flutter engine's StandardMessageCodec (the engine is the host and is not here).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
