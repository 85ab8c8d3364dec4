// Stand-in for the Play-services precondition checks.
package com.google.android.gms.common.internal;

public final class y {
    private y() {
    }

    /** Returns value; throws NullPointerException with message when it is null. */
    public static <T> T a(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    /** Throws IllegalStateException with message unless state holds. */
    public static void a(boolean state, Object message) {
        if (!state) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
