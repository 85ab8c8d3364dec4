// Stand-in for the Play-services API client that gms.b.m builds: a client that holds nothing and connects nowhere.
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.e;
import com.google.android.gms.common.internal.ar;

public final class tr implements com.google.android.gms.common.api.a_2.f {
    public tr(Context context, Looper looper, ar settings, e.b callbacks, e.c failureListener) {
    }
}
