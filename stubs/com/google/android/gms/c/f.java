// Stand-in for the Play-services task's queued completion entry (d wraps a listener in one).
package com.google.android.gms.c;

interface f<TResult> {
    void a(b<TResult> task);
}
