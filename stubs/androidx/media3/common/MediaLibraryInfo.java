// Stand-in for media3's MediaLibraryInfo (ExoPlayer, not served): only its log tag.
package androidx.media3.common;

public final class MediaLibraryInfo {
    public static final String TAG = "AndroidXMedia3";
}
