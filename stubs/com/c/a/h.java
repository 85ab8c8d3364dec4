// Stand-in for a thin download manager library: owns the download queue d until it is released.
package com.c.a;

public final class h {
    /** The queue; null once released. */
    public d a;

    /** threads: how many downloads run at once; fewer than one means one. */
    public h(int threads) {
        a = new d(threads);
    }

    /** Throws with the given message once the manager is released. */
    public void a(String message) {
        if (a == null) {
            throw new IllegalStateException(message);
        }
    }

    /** Whether the manager is released. */
    public boolean a() {
        return a == null;
    }
}
