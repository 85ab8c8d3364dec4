// Stand-in for the Play-services runnable that d hands its executor: calls the listener unless it
// was cleared meanwhile.
package com.google.android.gms.c;

final class e<TResult> implements Runnable {
    private final d<TResult> a;
    private final b<TResult> b;

    e(d<TResult> entry, b<TResult> task) {
        this.a = entry;
        this.b = task;
    }

    @Override
    public void run() {
        synchronized (a.a) {
            if (a.b != null) {
                a.b.a(b);
            }
        }
    }
}
