/*
 * Keeps one lazily created instance holding four empty lists, and offers static helpers that bind
 * a service connection. The three-argument helper supplies BIND_AUTO_CREATE and defers to the
 * four-argument one.
 */
package com.google.android.gms.common.a;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.google.android.gms.common.util.b;

import java.util.Collections;
import java.util.List;

public final class a_2 {
    private static volatile a_2 instance;
    private static final Object a = new Object();
    private final List<String> c;
    private final List<String> d;
    private final List<String> e;
    private final List<String> f;

    private a_2() {
    	c = Collections.emptyList();
    	d = Collections.emptyList();
    	e = Collections.emptyList();
    	f = Collections.emptyList();
    }

    /**
     * Double-checked locking: instance is volatile and the second null check runs under lock a, so
     * concurrent first callers create only one object.
     */
    public static a_2 a() {
        if (instance == null) {
            synchronized (a) {
                if (instance == null) {
                    instance = new a_2();
                }
            }
        }
        return instance;
    }

    public static boolean a(Context context, Intent intent, ServiceConnection serviceConnection) {
        context.getClass().getName();
        return a(context, intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @SuppressLint("UntrackedBindService")
    public static boolean a(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        ComponentName component = intent.getComponent();
        // bindService runs only when the intent names no component or b.a returns false for the
        // component's package; otherwise the result is false without binding.
        return (component == null || !b.a(context, component.getPackageName())) && context.bindService(intent, serviceConnection, flags);
    }
}
