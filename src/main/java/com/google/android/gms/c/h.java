/*
 * A task whose completion flag c and exception e are guarded by lock a, with listeners queued in
 * g. Registering a listener after completion notifies the queue at once. Completing with an
 * exception sets c once and then notifies the queue outside the lock.
 */
package com.google.android.gms.c;

import com.google.android.gms.common.internal.y;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class h<TResult> extends b<TResult> {
    public final Object a = new Object();
    public final g<TResult> b = new g<TResult>();
    TResult d;
    public Exception e;
    public boolean c;

    public h() {
    }

    @Override
    public final b<TResult> a(Executor executor, a_2<TResult> listener) {
        g<TResult> listeners = b;
        d<TResult> wrapper = new d<TResult>(executor, listener);
        synchronized (listeners.a) {
            if (listeners.b == null) {
                listeners.b = new ArrayDeque<>();
            }
            listeners.b.add(wrapper);
        }
        // Checked after enqueueing, so if c is set concurrently, at least one of the two b.a(this)
        // calls happens after the wrapper is queued.
        synchronized (a) {
            if (!c) {
                return this;
            }
        }
        b.a(this);
        return this;
    }

    @Override
    public final boolean a() {
        synchronized (a) {
            // True only when complete with no exception.
            return c && e == null;
        }
    }

    /**
     * A second completion attempt returns false and leaves the first exception in place.
     */
    public final boolean a(Exception exception) {
        y.a(exception, "Exception must not be null");
        synchronized (a) {
            if (c) {
                return false;
            }
            c = true;
            this.e = exception;
        }
        b.a(this);
        return true;
    }

    @Override
    public final Exception b() {
        synchronized (a) {
            return e;
        }
    }

    public final void c() {
        y.a(!c, "Task is already complete");
    }
}
