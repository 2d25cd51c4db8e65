// Stand-in for Play services' Preconditions: only checkArgument.
package com.google.android.gms.common.internal;

public final class Preconditions {
    private Preconditions() {}

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
