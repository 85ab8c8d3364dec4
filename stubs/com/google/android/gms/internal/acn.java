// Stand-in for the Play-services ad view delegate behind ads.d.b: it holds the listener, ad size and
// ad unit id; no ad ever loads.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.d_2;

public final class acn {
    public AdListener e;
    private d_2 f;
    private String g;

    public final d_2 a() {
        return f;
    }

    public final String b() {
        return g;
    }

    public final void a(AdListener adListener) {
        this.e = adListener;
    }

    public final void a(d_2 adSize) {
        this.f = adSize;
    }

    public final void a(String adUnitId) {
        this.g = adUnitId;
    }
}
