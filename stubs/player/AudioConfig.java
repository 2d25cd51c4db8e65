// Stand-in for media3's AudioSink.AudioTrackConfig, as an audio renderer event carries it.
package player;

public final class AudioConfig {
}
