// Stand-in for the Play-services API client that gms.b.m builds: it keeps what it was built with.
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.e;
import com.google.android.gms.common.internal.ar;

public final class tr implements com.google.android.gms.common.api.a_2.f {
    final Context a;
    final Looper b;
    final ar c;
    final e.b d;
    final e.c e;

    public tr(Context context, Looper looper, ar settings, e.b callbacks, e.c failureListener) {
        this.a = context;
        this.b = looper;
        this.c = settings;
        this.d = callbacks;
        this.e = failureListener;
    }
}
