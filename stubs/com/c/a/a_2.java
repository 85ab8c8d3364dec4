// Stand-in for a thin download manager library's callback delivery: hands each call on to the
// request's listener on the main thread.
package com.c.a;

import android.os.Handler;
import android.os.Looper;

public class a_2 implements e {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void a(c request) {
        handler.post(() -> request.i.a(request));
    }

    @Override
    public void a(c request, int errorCode, String errorMessage) {
        handler.post(() -> request.i.a(request, errorCode, errorMessage));
    }

    @Override
    public void a(c request, long totalBytes, int progress) {
        handler.post(() -> request.i.a(request, totalBytes, progress));
    }
}
