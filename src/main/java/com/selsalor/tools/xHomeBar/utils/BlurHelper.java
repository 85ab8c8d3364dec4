package com.selsalor.tools.xHomeBar.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;

/**
 * Backgrounds and the rotation switch for the control panels' toggles.
 */
public class BlurHelper {

    /**
     * The round background, filled with the given colour, of a toggle that is on.
     */
    public static Drawable createColorBackground(int color, Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        return background;
    }

    public static Drawable createBackground(int color, Context context) {
        return createColorBackground(color, context);
    }

    /**
     * Turns the system's auto-rotation on or off; needs the write settings permission.
     */
    public static void setAutoRotation(boolean enabled, Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    public static void setAutoRotate(boolean enabled, Context context) {
        setAutoRotation(enabled, context);
    }
}
