package com.selsalor.tools.xHomeBar.utils;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin; holding it lets the bar lock the screen (HomeBarUtils.lockScreen).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
