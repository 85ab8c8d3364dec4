/*
 * Rebuilds an a_2 from a parcel by reading headers until the end position. Field 2 is taken as a
 * String, 3 as a byte array and 4 as an int, and any other id is passed to safeparcel.b.b. Missing
 * fields stay null or 0.
 */
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

public final class g implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String text = null;
        byte[] bytes = null;
        int value = 0;
        int end = com.google.android.gms.common.internal.safeparcel.b.a(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // 0xFFFF keeps the low 16 bits of the header as the field id.
            switch (0xFFFF & header) {
                case 2:
                    text = com.google.android.gms.common.internal.safeparcel.b.g(parcel, header);
                    break;
                case 3:
                    bytes = com.google.android.gms.common.internal.safeparcel.b.j(parcel, header);
                    break;
                case 4:
                    value = com.google.android.gms.common.internal.safeparcel.b.d(parcel, header);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.b.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.b.o(parcel, end);
        // Arguments go in field order: text, bytes, value.
        return new a_2(text, bytes, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new a_2[size];
    }
}
