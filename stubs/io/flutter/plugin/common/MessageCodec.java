// Stand-in for the Flutter engine's MessageCodec (the engine is the host and is not here).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
