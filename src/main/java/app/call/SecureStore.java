/*
 * Marks a store that can be closed; it adds nothing to AutoCloseable.
 */
package app.call;

public interface SecureStore extends AutoCloseable {
}
