package app.wallet;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** A one-element list where a List is expected. */
public final class Lists {
    private Lists() {}

    public static List of(Object element) {
        return CollectionsKt.listOf(element);
    }
}
