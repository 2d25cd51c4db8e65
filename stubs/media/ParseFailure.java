// Stand-in for media3's ParserException (unchecked here).
package media;

public final class ParseFailure extends RuntimeException {
    public ParseFailure(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Keeps no malformed flag, unlike media3.
     */
    public static ParseFailure malformed(String message, Throwable cause) {
        return new ParseFailure(message, cause);
    }
}
