// Stand-in for the Play-services safe-parcel base class: a Parcelable that writes itself with the
// safe-parcel writer (d) and is read back by its creator through the reader (b).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
