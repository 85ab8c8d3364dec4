/*
 * Draws a rounded panel split across at progressY, with iconBitmap on a translucent black layer
 * above the split and overlayBitmap on a translucent white layer below it. It uses corner radius
 * radius2 and a smaller icon near the bottom. Touches move the split and, on every move, report
 * 100 * (height - progressY) / height, counted from the bottom, while setProgress and the first
 * layout place progressY counting from the top. A 400 ms hold runs PressRunnable, whose run body
 * is empty. Progress reports are never paused, and ACTION_CANCEL has no case of its own.
 */
package com.selsalor.tools.xHomeBar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selsalor.tools.xHomeBar.R;

public class MyViewBG2 extends View {
    private Bitmap shadowBitmap;
    private Bitmap highlightBitmap;
    private Bitmap iconBitmap;
    private Bitmap overlayBitmap;

    private Paint shadowPaint;
    private Paint highlightPaint;
    private Rect topRect;
    private Rect bottomRect;

    /**
     * Split Y from the top; -1 until the first layout places it.
     */
    private int progressY = -1;
    private int initialProgress;
    private int cornerRadius;
    /**
     * Set on first layout to a tenth of the height plus 6, e.g. 56 for height 500.
     */
    private int iconSize;
    private int downY;

    private Vibrator vibrator;
    private boolean vibrateEnabled;
    /**
     * Cleared after one 30 ms vibration at the bottom edge and set again only on ACTION_UP.
     */
    private boolean canVibrate = true;

    private ProgressListener listener;

    private Handler handler;

    /**
     * Posted on touch down and removed on up or on a move beyond 10 px.
     */
    private final Runnable longPressRunnable = new PressRunnable(this);

    // rounded rect path
    private static Path roundedRectPath(float width, float height, float rx, float ry) {
        // Each radius is limited to the range from 0 to half its side, e.g. height 40 with radius
        // 30 draws ry as 20, and the path is traced counterclockwise from the right edge.
        Path path = new Path();
        float left = 0.0f;
        float top = 0.0f;
        float right = width;
        float bottom = height;
        if (rx < 0.0f) rx = 0.0f;
        if (ry < 0.0f) ry = 0.0f;
        if (rx > (right - left) / 2) rx = (right - left) / 2;
        if (ry > (bottom - top) / 2) ry = (bottom - top) / 2;
        float widthMinusCorners = (right - left) - (2 * rx);
        float heightMinusCorners = (bottom - top) - (2 * ry);
        path.moveTo(right, top + ry);
        path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        path.rLineTo(-widthMinusCorners, 0);
        path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        path.rLineTo(0, heightMinusCorners);
        path.rQuadTo(0, ry, rx, ry);//bottom-left corner
        path.rLineTo(widthMinusCorners, 0);
        path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        path.rLineTo(0, -heightMinusCorners);
        path.close();
        return path;
    }

    public MyViewBG2(Context context) {
        super(context);
        initPaints();
    }

    public MyViewBG2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyViewBG2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Alpha 77 and 200 are out of 255, and the corner radius comes from radius2. The Handler binds
     * to the constructing thread's Looper.
     */
    private void initPaints() {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(77);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAlpha(200);
        cornerRadius = (int) getResources().getDimension(R.dimen.radius2);
        handler = new Handler();
    }

    /**
     * onDraw tests only overlayBitmap before drawing both bitmaps onto their layers.
     */
    public final void setBitmaps(Bitmap iconBitmap, Bitmap overlayBitmap) {
        this.iconBitmap = iconBitmap;
        this.overlayBitmap = overlayBitmap;
        invalidate();
    }

    public final void setListener(ProgressListener listener, boolean vibrateEnabled, Vibrator vibrator) {
        this.listener = listener;
        this.vibrateEnabled = vibrateEnabled;
        this.vibrator = vibrator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // topRect and bottomRect exist only after the first onLayout, and nothing here catches a
        // draw that comes before it.
        super.onDraw(canvas);
        // Create the bitmaps based on the view size
        if (overlayBitmap != null) {
            // With height 500 the icon top is 425 and iconSize is 56, so the icon spans y 425 to
            // 481, centered horizontally.
            int iconTop = 17 * getHeight() / 20;
            Rect iconRect = new Rect(
                    (getWidth() - iconSize) / 2, iconTop,
                    (getWidth() - iconSize) / 2 + iconSize, iconTop + iconSize
            );
            // create the shadow bitmap at the view size
            shadowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas shadowCanvas = new Canvas(shadowBitmap);
            // draw shadow rounded_rect on shadowRectBitmap
            shadowCanvas.drawPath(roundedRectPath(getWidth(), getHeight(), cornerRadius, cornerRadius), shadowPaint);
            shadowCanvas.drawBitmap(iconBitmap, null, iconRect, null);
            // create the highlight bitmap at the view size
            highlightBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas highlightCanvas = new Canvas(highlightBitmap);
            // draw highlight rounded_rect on highlightRectBitmap
            highlightCanvas.drawPath(roundedRectPath(getWidth(), getHeight(), cornerRadius, cornerRadius), highlightPaint);
            highlightCanvas.drawBitmap(overlayBitmap, null, iconRect, null);
        }
        // split the view at progressY
        topRect.set(0, 0, getWidth(), progressY);
        bottomRect.set(0, progressY, getWidth(), getHeight());
        // draw shadow above the split and highlight below it
        canvas.drawBitmap(shadowBitmap, topRect, topRect, null);
        canvas.drawBitmap(highlightBitmap, bottomRect, bottomRect, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the first layout sets progressY, the rects and iconSize; later size changes keep
        // those values.
        super.onLayout(changed, left, top, right, bottom);
        // set top & bottom rect only once at first onLayout run only
        if (topRect == null) {
            // reposition progressY
            if (progressY == -1) {
                // Counts from the top: height 500 and initialProgress 30 give progressY 150, so
                // the top 30% shows the shadow layer.
                progressY = getHeight() * initialProgress / 100;
            }
            // create topRect & bottomRect (shadowRectBitmap or highlightRectBitmap )
            topRect = new Rect(0, 0, getWidth(), progressY);
            bottomRect = new Rect(0, progressY, getWidth(), getHeight());
            // calculate icon size
            iconSize = getHeight() / 10 + 6;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The split follows the touch on every action, clamped to 0 through the height.
        progressY = (int) event.getY();
        if (progressY < 0) {
            progressY = 0;
        } else if (progressY > this.getHeight()) {
            progressY = getHeight();
        }
        invalidate();

        if (listener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = (int) event.getY();
                    listener.onTouchDown();
                    // The pending runnable fires after 400 ms unless a move beyond 10 px or an up
                    // removes it.
                    handler.postDelayed(longPressRunnable, 400);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - downY) > 10) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                    int height = getHeight();
                    // Counts from the bottom, unlike setProgress: a finger at y 150 on height 500
                    // reports 100 * 350 / 500 = 70.
                    listener.onProgressChanged(this, 100 * (height - progressY) / getHeight());
                    if (progressY == height && vibrateEnabled && canVibrate) {
                        vibrator.vibrate(30);
                        canVibrate = false;
                    }
                    break;
                // ACTION_CANCEL reaches the default branch, so only ACTION_UP removes the
                // runnable, calls onTouchUp and re-arms vibration.
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(longPressRunnable);
                    listener.onTouchUp();
                    canVibrate = true;
                    break;
                default:
                    break;
            }
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
    /**
     * Before layout the value is kept for onLayout. Afterwards the split moves to that percentage
     * of the height from the top, e.g. 30 on height 500 gives y 150.
     */
    public void setProgress(int progress) {
        if (progressY == -1) {
            initialProgress = progress;
        } else {
            progressY = getHeight() * progress / 100;
            invalidate();
        }
    }

    /**
     * Has no long-press callback; onProgressChanged gets 0 to 100 counted from the bottom.
     */
    public interface ProgressListener {
        void onProgressChanged(MyViewBG2 view, int progress);

        void onTouchDown();

        void onTouchUp();

    }

    /**
     * Holds its owner view but does nothing when run, so a held press has no effect beyond its
     * timing.
     */
    final class PressRunnable implements Runnable {
        final MyViewBG2 owner;

        PressRunnable(MyViewBG2 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            // nothing to do here
        }
    }
}
