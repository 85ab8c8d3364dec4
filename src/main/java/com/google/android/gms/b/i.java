/*
 * Rebuilds an h from a parcel, reading field 2 as a long and field 3 as an array whose elements
 * are each rebuilt through a_2.CREATOR; other ids go to safeparcel.b.b.
 */
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

public final class i implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
    	a_2[] entries = null;
        long value = 0L;
        int end = com.google.android.gms.common.internal.safeparcel.b.a(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (0xFFFF & header) {
                case 2:
                    value = com.google.android.gms.common.internal.safeparcel.b.e(parcel, header);
                    break;
                case 3:
                    entries = com.google.android.gms.common.internal.safeparcel.b.b(parcel, header, a_2.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.b.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.b.o(parcel, end);
        // Constructor order is value then entries; with neither field present this yields 0L and
        // null.
        return new h(value, entries);
    }

    @Override
    public final Object[] newArray(int size) {
        return new h[size];
    }
}
