// Stand-in for the Play-services AdSize: a width and height in dp, given in pixels for a context.
package com.google.android.gms.ads;

import android.content.Context;

public final class d_2 {
    private final int a;
    private final int b;

    public d_2(int widthDp, int heightDp) {
        this.a = widthDp;
        this.b = heightDp;
    }

    /** Height in pixels. */
    public final int a(Context context) {
        return Math.round(b * context.getResources().getDisplayMetrics().density);
    }

    /** Width in pixels. */
    public final int b(Context context) {
        return Math.round(a * context.getResources().getDisplayMetrics().density);
    }
}
