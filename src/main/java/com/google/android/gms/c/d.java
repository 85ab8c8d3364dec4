/*
 * Pairs a listener with the executor it should run on; when notified, it posts an e to that
 * executor unless b is null.
 */
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class d<TResult> implements f<TResult> {
    final Object a = new Object();
    private final Executor c;
    a_2<TResult> b;

    public d(Executor executor, a_2<TResult> listener) {
        this.c = executor;
        this.b = listener;
    }

    @Override
    public final void a(com.google.android.gms.c.b<TResult> task) {
        synchronized (a) {
            if (b == null) {
                return;
            }
        }
        c.execute(new e(this, task));
    }
}
