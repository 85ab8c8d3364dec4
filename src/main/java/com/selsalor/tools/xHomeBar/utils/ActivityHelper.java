package com.selsalor.tools.xHomeBar.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Joins a settings screen to the bar: started when the screen opens, it asks the bar to reload
 * its settings when a setting changes and once when the screen is left.
 */
public class ActivityHelper {
    private final Context context;
    private boolean started;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }

    public void setup() {
        start();
    }

    /**
     * Ends the helper's work; only the first call after start notifies the bar.
     */
    public void stop() {
        if (started) {
            started = false;
            HomeBarUtils.broadcastOpenSettings(context);
        }
    }

    public void onExit() {
        stop();
    }

    public void onSettingChanged() {
        HomeBarUtils.broadcastOpenSettings(context);
    }

    /**
     * Stops the helper and closes the screen it was made with.
     */
    public void finishActivity() {
        stop();
        ((Activity) context).finish();
    }
}
