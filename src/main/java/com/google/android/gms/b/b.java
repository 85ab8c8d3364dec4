/*
 * A parcelable pairing a public String name with a DataHolder, written as field 2 and field 3
 * between the opening and closing calls on safeparcel.d; the static CREATOR is an l instance.
 */
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

public final class b extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<b> CREATOR = new l();
    public String a;
    public DataHolder b;

    public b(String name, DataHolder dataHolder) {
        this.a = name;
        this.b = dataHolder;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = com.google.android.gms.common.internal.safeparcel.d.a(parcel, 20293);
        com.google.android.gms.common.internal.safeparcel.d.a(parcel, 2, this.a);
        // Only the DataHolder write receives the flags.
        com.google.android.gms.common.internal.safeparcel.d.a(parcel, 3, this.b, flags);
        com.google.android.gms.common.internal.safeparcel.d.b(parcel, headerPosition);
    }
}
