// Stand-in for the InkPageIndicator library: a row of dots, one per page of the ViewPager given to
// setViewPager, the dot of the current page drawn solid and the others faint.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Here the solid dot simply jumps on each page change, whereas the library animates an ink-like
 * join between dots; dot size, gap and colors ignore the library's XML attributes.
 */
public class InkPageIndicator extends View {
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private final float gap = 4 * radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pager == null ? 0 : pager.getAdapter().getCount();
        setMeasuredDimension(resolveSize((int) (count * gap) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        float x = (getWidth() - (count - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
