// Stand-in for the Play-services creator of b: field 2 is the name, field 3 the DataHolder.
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

public final class l implements Parcelable.Creator<b> {
    @Override
    public b createFromParcel(Parcel parcel) {
        String name = null;
        DataHolder dataHolder = null;
        int end = com.google.android.gms.common.internal.safeparcel.b.a(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (0xFFFF & header) {
                case 2:
                    name = com.google.android.gms.common.internal.safeparcel.b.g(parcel, header);
                    break;
                case 3:
                    dataHolder = com.google.android.gms.common.internal.safeparcel.b.a(parcel, header, DataHolder.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.b.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.b.o(parcel, end);
        return new b(name, dataHolder);
    }

    @Override
    public b[] newArray(int size) {
        return new b[size];
    }
}
