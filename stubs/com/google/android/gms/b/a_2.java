// Stand-in for a Play-services safe parcel of text, bytes and an int (fields 2, 3 and 4), the
// parcel that the creator g reads.
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.d;

public final class a_2 extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<a_2> CREATOR = new g();
    public final String a;
    public final byte[] b;
    public final int c;

    public a_2(String text, byte[] bytes, int value) {
        this.a = text;
        this.b = bytes;
        this.c = value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = d.a(parcel, 20293);
        d.a(parcel, 2, this.a);
        d.a(parcel, 3, this.b);
        d.a(parcel, 4, this.c);
        d.b(parcel, headerPosition);
    }
}
