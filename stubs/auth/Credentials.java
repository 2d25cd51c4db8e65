// Stand-in for media3 exoplayer-rtsp's RtspAuthUserInfo: user and password from an RTSP URI.
package auth;

public final class Credentials {
    public final String username;
    public final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
