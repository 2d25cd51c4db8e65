package callbacks;

/** A callback that takes one value and answers one. */
public interface ValueCallback {
    Object invoke(Object value);
}
