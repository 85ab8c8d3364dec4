/*
 * Record of an app with a count and a timestamp; toString returns just the label, which is null if
 * unset.
 */
package com.selsalor.tools.xHomeBar.model;

import android.graphics.drawable.Drawable;

public final class AppRecord {
    public String label;
    public Drawable icon;
    public String packageName;
    public String activityName;
    public int count;
    public long timestamp;

    @Override
    public final String toString() {
        return label;
    }
}
