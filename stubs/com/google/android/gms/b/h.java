// Stand-in for a Play-services safe parcel of a long and an array of a_2 (fields 2 and 3), the
// parcel that the creator i reads.
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.d;

public final class h extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<h> CREATOR = new i();
    public final long a;
    public final a_2[] b;

    public h(long value, a_2[] entries) {
        this.a = value;
        this.b = entries;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = d.a(parcel, 20293);
        d.a(parcel, 2, this.a);
        d.a(parcel, 3, this.b, flags);
        d.b(parcel, headerPosition);
    }
}
