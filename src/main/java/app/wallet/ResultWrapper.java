package app.wallet;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** A one-element list, where a list is expected. */
public final class ResultWrapper {
    private ResultWrapper() {
    }

    public static <T> List<T> of(T element) {
        return CollectionsKt.listOf(element);
    }
}
