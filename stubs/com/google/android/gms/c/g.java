// Stand-in for the Play-services task's listener queue: a(task) takes each queued entry out and
// runs it, so every entry runs once; the lock is not held while an entry runs.
package com.google.android.gms.c;

import java.util.Queue;

final class g<TResult> {
    final Object a = new Object();
    Queue<f<TResult>> b;

    public final void a(b<TResult> task) {
        while (true) {
            f<TResult> entry;
            synchronized (a) {
                entry = b == null ? null : b.poll();
            }
            if (entry == null) {
                return;
            }
            entry.a(task);
        }
    }
}
