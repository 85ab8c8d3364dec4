// Stand-in for the Play-services safe-parcel reader. An object starts with a header of id 20293 and
// its length; each field header holds the field id in its low 16 bits and the body size in its high
// 16 bits, or 0xFFFF there with the size in the next int (the form the writer d uses for bodies of
// variable length).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.Function;

public final class b {
    /** A parcel that does not hold what its headers say. */
    public static final class a_2 extends RuntimeException {
        a_2(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + ", size " + parcel.dataSize() + ")");
        }
    }

    private b() {
    }

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : parcel.readInt();
    }

    private static void expectSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new a_2("Field " + (header & 0xFFFF) + " has size " + size + ", expected " + expected, parcel);
        }
    }

    private static <T> T readBody(Parcel parcel, int header, Function<Parcel, T> read) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        T value = read.apply(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int a(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != 20293) {
            throw new a_2("Expected object header, got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new a_2("Invalid object size " + size, parcel);
        }
        return end;
    }

    /** Skips the body of a field by the size in its header. */
    public static void b(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int d(Parcel parcel, int header) {
        expectSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long e(Parcel parcel, int header) {
        expectSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static String g(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::readString);
    }

    public static Bundle i(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::readBundle);
    }

    public static byte[] j(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::createByteArray);
    }

    public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readBody(parcel, header, creator::createFromParcel);
    }

    public static <T> T[] b(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readBody(parcel, header, p -> p.createTypedArray(creator));
    }

    /** Fails unless the reads stopped exactly at the object's end. */
    public static void o(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new a_2("Overread allowed size end=" + end, parcel);
        }
    }
}
