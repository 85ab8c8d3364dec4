package com.selsalor.tools.xHomeBar.utils;

/**
 * Intent actions sent to the bar service, and the window animations of the bar after a swipe.
 */
public class Actions {
    /**
     * Asks the bar service to reload the shortcut grid; ActivityChooseApp sends it after a save.
     */
    public static final String ACTION_REFRESH_APPS = "com.selsalor.tools.xHomeBar.REFRESH_APPS";

    // The animation ids that HomeButtonAccessibility.applyButtonAnimation switches on.
    public static final int ANIM_SWIPE_LEFT = 1;   // right to left
    public static final int ANIM_SWIPE_RIGHT = 2;  // left to right
    public static final int ANIM_SWIPE_DOWN = 3;   // top to bottom
    public static final int ANIM_SWIPE_UP = 4;     // bottom to top
}
