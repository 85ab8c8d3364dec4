/*
 * A ScrollView whose scrolling can be switched off with setEnableScrolling. While off, both touch
 * methods return false without calling ScrollView, so it neither takes touches from its children
 * nor scrolls.
 */
package com.selsalor.tools.xHomeBar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * Starts true, so the view acts as a plain ScrollView until disabled.
     */
    private boolean scrollingEnabled = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not enabled
        return (scrollingEnabled) ? super.onInterceptTouchEvent(ev) : false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (scrollingEnabled) ? super.onTouchEvent(ev) : false;
    }
    public void setEnableScrolling(boolean enable) {
        scrollingEnabled = enable;
    }
}
