/*
 * Every getter and putInt pass the context straight to HomeBarUtils, except isShowInLockScreen,
 * which reads the raw tray int itself. setDisabled and the update methods send a broadcast
 * instead, each under its own app-specific action. Storing a setting and announcing the change are
 * separate calls here, and none of these methods calls another.
 */
package com.selsalor.tools.xHomeBar.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The settings screens' names for the bar's settings; they read and write the store of
 * HomeBarUtils, and the update calls tell the bar service what changed.
 */
public class Utils {

    public static void putInt(Context context, String key, int value) {
        // The key is passed through unchanged, so it must be the exact string the reader of that
        // setting uses.
        HomeBarUtils.setTrayInt(context, key, value);
    }

    public static boolean isVisible(Context context) {
        return HomeBarUtils.isVisibleEnabled(context);
    }

    public static boolean isAnimEnabled(Context context) {
        return HomeBarUtils.isAnimEnabled(context);
    }

    public static boolean isLockPermissionGranted(Context context) {
        return HomeBarUtils.canModifySystemSettings(context);
    }

    /**
     * The "disabled" state is the hide-on-full-screen setting, read through
     * HomeBarUtils.isHideOnFullscreen.
     */
    public static boolean isDisabled(Context context) {
        return HomeBarUtils.isHideOnFullscreen(context);
    }

    public static boolean isHomeBarEnabled(Context context) {
        return HomeBarUtils.isHomeButtonEnabled(context);
    }

    public static int getVibrateDuration(Context context) {
        return HomeBarUtils.getVibrateDuration(context);
    }

    public static void vibrate(Context context, int duration) {
        HomeBarUtils.vibrate(context, duration);
    }

    public static int getAnimationMode(Context context) {
        return HomeBarUtils.getAnimationMode(context);
    }

    public static int getBackgroundMode(Context context) {
        return HomeBarUtils.getBackgroundMode(context);
    }

    public static int getBlurRatio(Context context) {
        return HomeBarUtils.getBlurRatio(context);
    }

    public static boolean isShowInLockScreen(Context context) {
        // The setting is stored as an int and defaults to 1 when the key is absent, so it reads as
        // shown until something else is written. Any value other than 1, such as 0 or 2, gives
        // false.
        return HomeBarUtils.getTrayInt(context, "com.selsalor.tools.xHomeBar.show_lock", 1) == 1;
    }

    public static boolean isCameraIssueSet(Context context) {
        return HomeBarUtils.isCameraIssueEnabled(context);
    }

    /**
     * The bar reloads its layout, colour and visibility.
     */
    public static void updateHomeBar(Context context) {
        HomeBarUtils.broadcastOpenSettings(context);
    }

    /**
     * The bar starts (true) or stops watching for full-screen apps to hide in.
     */
    public static void setDisabled(Context context, boolean disabled) {
        Intent intent = new Intent("com.selsalor.tools.xHomeBar.DISABLE2");
        // The boolean extra is keyed by the same string as the action.
        intent.putExtra("com.selsalor.tools.xHomeBar.DISABLE2", disabled);
        context.sendBroadcast(intent);
    }

    public static void updateShowInLock(Context context, int mode) {
        Intent intent = new Intent("com.selsalor.tools.xHomeBar.show_in_lock_screen");
        // The mode goes out unchanged; isShowInLockScreen treats only 1 as on.
        intent.putExtra("com.selsalor.tools.xHomeBar.show_in_lock_screen", mode);
        context.sendBroadcast(intent);
    }

    public static void updateNightColor(Context context) {
        // The intent carries no extras, so it only signals a change and does not carry the new
        // value.
        context.sendBroadcast(new Intent("com.selsalor.tools.xHomeBar.update_night_mode_color"));
    }

    /**
     * The panels take or release the camera for the torch.
     */
    public static void updateCameraIssue(Context context) {
        context.sendBroadcast(new Intent("com.selsalor.tools.xHomeBar.camera_issue"));
    }
}
