// Stand-in for the Play-services safe-parcel writer, in the format the reader b reads: int and long
// fields carry their size in the header's high 16 bits; other bodies, and the object header (id
// 20293), carry 0xFFFF there and a size slot that b(parcel, position) patches once the body is
// written. A null value leaves its field out, so the reader keeps its default.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class d {
    private d() {
    }

    private static void writeBody(Parcel parcel, int id, Object value, Runnable write) {
        if (value == null) {
            return;
        }
        int position = a(parcel, id);
        write.run();
        b(parcel, position);
    }

    /** Starts a body of unknown size for the field (or object header) id; returns where it starts. */
    public static int a(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Closes the body started at position by writing its length into the size slot before it. */
    public static void b(Parcel parcel, int position) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(position - 4);
        parcel.writeInt(end - position);
        parcel.setDataPosition(end);
    }

    public static void a(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    public static void a(Parcel parcel, int id, long value) {
        parcel.writeInt(8 << 16 | id);
        parcel.writeLong(value);
    }

    public static void a(Parcel parcel, int id, String value) {
        writeBody(parcel, id, value, () -> parcel.writeString(value));
    }

    public static void a(Parcel parcel, int id, Bundle value) {
        writeBody(parcel, id, value, () -> parcel.writeBundle(value));
    }

    public static void a(Parcel parcel, int id, byte[] value) {
        writeBody(parcel, id, value, () -> parcel.writeByteArray(value));
    }

    public static void a(Parcel parcel, int id, Parcelable value, int flags) {
        writeBody(parcel, id, value, () -> value.writeToParcel(parcel, flags));
    }

    public static <T extends Parcelable> void a(Parcel parcel, int id, T[] value, int flags) {
        writeBody(parcel, id, value, () -> parcel.writeTypedArray(value, flags));
    }
}
