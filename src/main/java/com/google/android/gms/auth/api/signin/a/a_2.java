/*
 * Rebuilds a signin.a.b object from a parcel by reading headers until the position returned by the
 * first call. Ids 1, 2 and 3 go to version, code and bundle, and every other header is handed to
 * safeparcel.b.b. Fields absent from the parcel keep 0 or null.
 */
package com.google.android.gms.auth.api.signin.a;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class a_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.b.a(parcel);
        int code = 0;
        Bundle bundle = null;
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is the low 16 bits of the header, matching the ids that b.writeToParcel
            // writes.
            switch (65535 & header) {
                case 1:
                    version = com.google.android.gms.common.internal.safeparcel.b.d(parcel, header);
                    break;
                case 2:
                    code = com.google.android.gms.common.internal.safeparcel.b.d(parcel, header);
                    break;
                case 3:
                    bundle = com.google.android.gms.common.internal.safeparcel.b.i(parcel, header);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.b.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.b.o(parcel, end);
        return new b(version, code, bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new b[size];
    }
}
