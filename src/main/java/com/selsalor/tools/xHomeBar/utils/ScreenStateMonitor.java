package com.selsalor.tools.xHomeBar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home or recents key closes the system dialogs. The owner sets
 * listener and receiver, and registers receiver with filter on context.
 */
public class ScreenStateMonitor {
    public Context context;
    public IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    public OnSystemKeyListener listener;
    public SystemKeyReceiver receiver;

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public interface OnSystemKeyListener {
        void onHomePressed();

        void onRecentsPressed();
    }

    public class SystemKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system names the key that closed its dialogs in the "reason" extra.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onRecentsPressed();
            }
        }
    }
}
