// Stand-in for the Play-services Task: a result that completes later, with completion listeners.
package com.google.android.gms.c;

import java.util.concurrent.Executor;

public abstract class b<TResult> {
    /** Adds a listener that runs on executor once the task completes. */
    public abstract b<TResult> a(Executor executor, a_2<TResult> listener);

    /** Whether the task completed without a failure. */
    public abstract boolean a();

    /** The failure the task completed with, or null. */
    public abstract Exception b();
}
