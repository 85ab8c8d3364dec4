/*
 * Holds one app entry: its label, icon, package and activity, plus a checked flag and sort order
 * that callers set themselves.
 */
package com.selsalor.tools.xHomeBar.model;

import android.graphics.drawable.Drawable;

public final class AppItem {
    public String label;
    public Drawable icon;
    public String packageName;
    public String activityName;
    public boolean checked;

    public int sortOrder;

    public AppItem(String label, String packageName, String activityName, Drawable icon) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    /**
     * This constructor leaves activityName null.
     */
    public AppItem(String label, String packageName, Drawable icon) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    public AppItem() {
    }

}
