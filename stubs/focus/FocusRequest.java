// Stand-in for the audio focus request of a media player's focus manager (media3, not served): its content type.
package focus;

public class FocusRequest {
    public final int type;

    public FocusRequest(int type) {
        this.type = type;
    }
}
