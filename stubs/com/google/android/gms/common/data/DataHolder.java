// Stand-in for the Play-services DataHolder: the status code and metadata of a query result (no row
// windows), written as a safe parcel and read back by its CREATOR.
package com.google.android.gms.common.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.d;

public final class DataHolder extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<DataHolder> CREATOR = new Parcelable.Creator<DataHolder>() {
        @Override
        public DataHolder createFromParcel(Parcel parcel) {
            int statusCode = 0;
            Bundle metadata = null;
            int end = com.google.android.gms.common.internal.safeparcel.b.a(parcel);
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                switch (0xFFFF & header) {
                    // Here field 1 holds the status code and field 2 the metadata; the library's
                    // DataHolder writes column names as 1, cursor windows as 2, status code as 3,
                    // metadata as 4 and a version as 1000.
                    case 1:
                        statusCode = com.google.android.gms.common.internal.safeparcel.b.d(parcel, header);
                        break;
                    case 2:
                        metadata = com.google.android.gms.common.internal.safeparcel.b.i(parcel, header);
                        break;
                    default:
                        com.google.android.gms.common.internal.safeparcel.b.b(parcel, header);
                        break;
                }
            }
            com.google.android.gms.common.internal.safeparcel.b.o(parcel, end);
            return new DataHolder(statusCode, metadata);
        }

        @Override
        public DataHolder[] newArray(int size) {
            return new DataHolder[size];
        }
    };
    public final int a;
    public final Bundle b;

    public DataHolder(int statusCode, Bundle metadata) {
        this.a = statusCode;
        this.b = metadata;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = d.a(parcel, 20293);
        d.a(parcel, 1, this.a);
        d.a(parcel, 2, this.b);
        d.b(parcel, headerPosition);
    }
}
