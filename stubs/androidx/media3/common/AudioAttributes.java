// Stand-in for media3's AudioAttributes (not served): only its content type, which the audio focus manager reads.
package androidx.media3.common;

public class AudioAttributes {
    public int contentType;
}
