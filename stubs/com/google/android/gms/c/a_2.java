// Stand-in for the Play-services OnCompleteListener: told once that a task has completed.
package com.google.android.gms.c;

public interface a_2<TResult> {
    void a(b<TResult> task);
}
