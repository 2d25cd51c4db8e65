// Stand-in for media3 exoplayer-rtsp's RtspMessageUtil: the RTSP line patterns, method ids and header parsers.
package app.tasks;

import android.net.Uri;
import auth.Credentials;
import errors.SessionHeader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import media.ParseFailure;

public final class MessageUtil {
    public static final Pattern REQUEST_LINE = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0");
    public static final Pattern STATUS_LINE = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)");
    public static final String LINE_BREAK = "\r\n";
    /** Method ids as DispatchTask kind 0 uses them (DESCRIBE 2, OPTIONS 4, PAUSE 5, PLAY 6, SETUP 10). */
    static final List<String> METHODS = Arrays.asList("", "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE",
            "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN");

    /** A WWW-Authenticate challenge: scheme 1 Basic, 2 Digest. */
    public static final class Challenge {
        public final int scheme;
        public final String params;

        Challenge(int scheme, String params) {
            this.scheme = scheme;
            this.params = params;
        }
    }

    public static String methodName(int method) {
        return METHODS.get(method);
    }

    public static int parseMethod(String name) {
        int method = METHODS.indexOf(name);
        if (method <= 0) {
            throw new IllegalArgumentException("Unsupported RTSP method " + name);
        }
        return method;
    }

    public static List<Integer> parseMethods(String header) {
        List<Integer> methods = new ArrayList<>();
        for (String name : header == null ? new String[0] : header.split(",")) {
            methods.add(parseMethod(name.trim()));
        }
        return methods;
    }

    public static Credentials credentialsFrom(Uri uri) {
        String info = uri.getUserInfo();
        int colon = info == null ? -1 : info.indexOf(':');
        return colon < 0 ? null : new Credentials(info.substring(0, colon), info.substring(colon + 1));
    }

    public static Challenge parseChallenge(String header) {
        String[] parts = header.trim().split(" ", 2);
        int scheme = parts[0].equalsIgnoreCase("Basic") ? 1 : parts[0].equalsIgnoreCase("Digest") ? 2 : 0;
        if (scheme == 0) {
            throw ParseFailure.malformed("Invalid WWW-Authenticate header " + header, null);
        }
        // Keeps everything after the scheme as one raw string, where media3 parses the realm,
        // nonce and opaque out of the challenge.
        return new Challenge(scheme, parts.length > 1 ? parts[1] : "");
    }

    /** "id;timeout=seconds" (60 s when absent). */
    public static SessionHeader parseSession(String header) {
        String[] parts = header.split(";");
        long timeoutMs = 60_000;
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].trim().startsWith("timeout=")) {
                timeoutMs = Long.parseLong(parts[i].trim().substring(8)) * 1000;
            }
        }
        return new SessionHeader(parts[0].trim(), timeoutMs);
    }
}
