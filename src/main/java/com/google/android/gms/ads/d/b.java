/*
 * A ViewGroup that centres its first child and, when that child is missing or gone, sizes itself
 * from the ad size held in field a. Every getter and setter forwards to that acn object, so the
 * size, unit id and listener live there and not in the view. onMeasure settles the view's size and
 * onLayout then places the child inside it.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.internal.acn;
import com.google.android.gms.internal.aqk;

@aqk
public final class b extends ViewGroup {
    /**
     * Created in the constructor; the getters and setters dereference it directly.
     */
    private acn a;

    public final com.google.android.gms.ads.AdListener getAdListener() {
        return a.e;
    }

    public final d_2 getAdSize() {
        return a.a();
    }

    public final String getAdUnitId() {
        return a.b();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        // A gone child gets no layout pass.
        if (child != null && child.getVisibility() != View.GONE) {
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            // Integer halves of the spare room: a 101 px wide parent with a 60 px child gives (101
            // - 60) / 2 = 20, so the odd pixel goes to the right side.
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            child.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
    	View child = getChildAt(0);
    	int width;
        if (child == null || child.getVisibility() == View.GONE) {
            d_2 adSize = null;
            // With no ad size set, the view is measured as 0 width and 0 height.
            try {
                // A NullPointerException thrown by the lookup is handled the same as a null size.
                adSize = getAdSize();
            } catch (NullPointerException e) {
                // no ad size available; measure as empty
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.b(context);
                height = adSize.a(context);
            } else {
            	width = 0;
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }
        // The larger of the content size and the suggested minimum is fitted to the parent's spec:
        // an EXACTLY spec wins outright and an AT_MOST spec caps it.
        setMeasuredDimension(View.resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                View.resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public final void setAdListener(com.google.android.gms.ads.AdListener adListener) {
        a.a(adListener);
    }

    public final void setAdSize(d_2 adSize) {
        a.a(adSize);
    }

    public final void setAdUnitId(String adUnitId) {
        a.a(adUnitId);
    }

    public b(Context context) {
        super(context);
        this.a = new acn();
    }
}
