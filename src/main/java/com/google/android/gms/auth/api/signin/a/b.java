/*
 * A parcelable holding a version, a public code and a Bundle, written as fields 1, 2 and 3 in that
 * order and read back by a_2.
 */
package com.google.android.gms.auth.api.signin.a;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class b extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<b> CREATOR = new a_2();
    private Bundle c;
    private int b;
    public int a;

    /**
     * Package-private, so code outside this package gets instances through CREATOR; the argument
     * order is version, code, extras.
     */
    b(int version, int code, Bundle extras) {
        this.b = version;
        this.a = code;
        this.c = extras;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = com.google.android.gms.common.internal.safeparcel.d.a(parcel, 20293);
        com.google.android.gms.common.internal.safeparcel.d.a(parcel, 1, this.b);
        com.google.android.gms.common.internal.safeparcel.d.a(parcel, 2, this.a);
        com.google.android.gms.common.internal.safeparcel.d.a(parcel, 3, this.c);
        com.google.android.gms.common.internal.safeparcel.d.b(parcel, headerPosition);
    }
}
