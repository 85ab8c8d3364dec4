package com.selsalor.tools.xHomeBar.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Device-level settings kept in the app's one preference store (through HomeBarUtils): the intro
 * flag, the screen timeout choice of the panels and the night mode.
 */
public class DeviceUtils {
    public static final String KEY_INTRO_SHOWN = "com.selsalor.tools.xHomeBar.intro_shown";
    /**
     * Index 1 to 6 of the panels' screen timeout buttons, 0 when none is selected.
     */
    public static final String KEY_SCREEN_TIMEOUT_OPTION = "com.selsalor.tools.xHomeBar.screen_timeout";
    public static final String screenTimeoutKey = KEY_SCREEN_TIMEOUT_OPTION;
    public static final String timeoutIndexKey = KEY_SCREEN_TIMEOUT_OPTION;
    private static final String KEY_NIGHT_MODE = "com.selsalor.tools.xHomeBar.night_mode";

    public DeviceUtils(Context context) {
    }

    /**
     * A value never stored reads as 0.
     */
    public static int getInt(Context context, String key) {
        return HomeBarUtils.getTrayInt(context, key, 0);
    }

    public static int getIntPref(Context context, String key) {
        return getInt(context, key);
    }

    public static void putInt(Context context, String key, int value) {
        HomeBarUtils.setTrayInt(context, key, value);
    }

    public static void setIntPref(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        HomeBarUtils.setTrayString(context, key, value);
    }

    public static boolean isNightModeOn(Context context) {
        return getInt(context, KEY_NIGHT_MODE) == 1;
    }

    public static boolean isNightModeEnabled(Context context) {
        return isNightModeOn(context);
    }

    public static void setNightMode(Context context, boolean on) {
        putInt(context, KEY_NIGHT_MODE, on ? 1 : 0);
    }

    /**
     * True when the system says the device shows no navigation bar of its own.
     */
    public static boolean isNavigationBarHidden(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && !resources.getBoolean(id);
    }
}
