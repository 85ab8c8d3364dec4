// Stand-in for a thin download manager library's download request: source, destination, listener,
// the delivery that hands the listener its calls, and priority.
package com.c.a;

import android.net.Uri;

public final class c implements Comparable<c> {

    /** Priority: a low, b normal, c high. */
    public enum a_2 { a, b, c }

    /** Status, see d.a(int). */
    volatile int a;
    /** Id given by d.a(c). */
    public int b;
    /** Address downloaded. */
    public final Uri c;
    /** Destination file. */
    public Uri d;
    /** Delivers the listener's calls. */
    public com.c.a.a_2 e;
    /** Told of progress, completion and failure. */
    public e i;
    /** The caller's own tag. */
    public Object j;
    public a_2 l = a_2.b;

    public c(Uri uri) {
        c = uri;
    }

    /** Higher priority first, then in the order queued. */
    @Override
    public int compareTo(c other) {
        return l != other.l ? other.l.compareTo(l) : b - other.b;
    }
}
