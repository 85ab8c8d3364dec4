// Stand-in for the Play-services Api holder: its client builder (b) and client (f) types.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ar;

public final class a_2 {
    private a_2() {
    }

    /** Builds the client of an API. */
    public abstract static class b {
        public abstract f a(Context context, Looper looper, ar settings, Object options, e.b callbacks, e.c failureListener);
    }

    /** A client of an API. */
    public interface f {
    }
}
