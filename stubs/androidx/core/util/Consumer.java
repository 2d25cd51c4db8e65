// Stand-in for AndroidX Core's Consumer.
package androidx.core.util;

public interface Consumer<T> {
    void accept(T t);
}
