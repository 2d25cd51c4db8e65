// Stand-in for media3's MediaSource.MediaPeriodId.
package playback;

public final class PeriodId {
}
