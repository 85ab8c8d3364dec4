/*
 * Builder whose single method returns a new tr built from the context, looper, settings and both
 * callback objects.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ar;
import com.google.android.gms.internal.tr;

final class m extends com.google.android.gms.common.api.a_2.b {
    m() {
    }

    @Override
    public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, ar settings, Object object,
            com.google.android.gms.common.api.e.b callbacks, com.google.android.gms.common.api.e.c failureListener) {
        // The Object argument is not passed to tr.
        return new tr(context, looper, settings, callbacks, failureListener);
    }
}
