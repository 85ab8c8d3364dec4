/*
 * Draws a rounded panel split across at progressY. Above the split it shows a translucent black
 * layer with iconBitmap; below it, a translucent white layer with overlayBitmap. Touches move the
 * split to the finger's clamped Y and report progress as the percentage of height below it,
 * counted from the bottom. A press held 350 ms without moving more than 20 px calls onLongPress
 * and pauses progress reports until release or cancel. onLayout creates the split rectangles and
 * icon size on the first layout only, and a setProgress call made earlier is applied there.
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

public class MyViewBG extends View {
    /**
     * Full-size layers rebuilt in onDraw; only the slice above or below progressY reaches the
     * screen.
     */
    private Bitmap shadowBitmap;
    private Bitmap highlightBitmap;
    private Bitmap iconBitmap;
    private Bitmap overlayBitmap;

    private Paint shadowPaint;
    private Paint highlightPaint;
    private Rect topRect;
    private Rect bottomRect;

    /**
     * Split position in pixels from the top. The value -1 means no layout has placed it yet, which
     * setProgress uses to choose between storing and applying.
     */
    private int progressY = -1;
    /**
     * Percentage from setProgress, kept until the first onLayout turns it into progressY.
     */
    private int initialProgress;
    private int cornerRadius;
    /**
     * Set on first layout to a quarter of the height minus 10, e.g. 90 for height 400.
     */
    private int iconSize;

    private Vibrator vibrator;
    private boolean vibrateEnabled;
    /**
     * Cleared by the long-press runnable and set again on up or cancel. While it is false, moves
     * still shift the split but report no progress.
     */
    boolean tracking = true;
    private boolean canVibrate = true;

    private SwipeListener listener;

    private Handler handler;
    /**
     * Posted on touch down and removed on up, on cancel or on a move beyond 20 px, so it only runs
     * for a held, steady press.
     */
    private final Runnable longPressRunnable = new LongPressRunnable(this);

    // rounded rect path
    private static Path roundedRectPath(float width, float height, float rx, float ry) {
        // Clamps each radius to the range from 0 to half its side, then traces counterclockwise
        // from the right edge at y = ry using quadratic corners. For example, width 100, height 40
        // and radius 30 keep rx at 30 but cut ry to 20, leaving straight edges of 40 horizontally
        // and 0 vertically.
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

    public MyViewBG(Context context) {
        super(context);
        initPaints();
    }

    public MyViewBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyViewBG(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Alpha 77 and 200 are out of 255. The no-argument Handler binds to the constructing thread's
     * Looper, which is where the long-press runnable later runs.
     */
    private void initPaints() {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(77);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAlpha(200);
        cornerRadius = (int) getResources().getDimension(R.dimen.radius);
        handler = new Handler();
    }

    /**
     * onDraw checks only overlayBitmap before drawing both: iconBitmap goes on the shadow layer
     * and overlayBitmap on the highlight layer.
     */
    public final void setBitmaps(Bitmap iconBitmap, Bitmap overlayBitmap) {
        this.iconBitmap = iconBitmap;
        this.overlayBitmap = overlayBitmap;
        invalidate();
    }

    /**
     * Without a listener, touches still move the split but trigger no callbacks, long press or
     * vibration. The vibrator is used only when vibrateEnabled is true.
     */
    public final void setListener(SwipeListener listener, boolean vibrateEnabled, Vibrator vibrator) {
        this.listener = listener;
        this.vibrateEnabled = vibrateEnabled;
        this.vibrator = vibrator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first onLayout topRect is null. The resulting NullPointerException is caught
        // and printed, and that frame draws nothing.
        try {
            // Create the bitmaps based on the view size
            if (overlayBitmap != null) {
                // The icon top sits at 17/25 of the height, centered horizontally. With height 400
                // and iconSize 90 it spans y 272 to 362.
                int iconTop = 17 * getHeight() / 25;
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
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Later layouts at a new size keep the first progressY and iconSize, although onDraw sizes
        // both rects to the current width and height each frame.
        super.onLayout(changed, left, top, right, bottom);
        // set top & bottom rect only once at first onLayout run only
        if (topRect == null) {
            // reposition progressY
            if (progressY == -1) {
                // Progress counts from the bottom: height 400 and initialProgress 25 give
                // progressY 300, so the lower quarter is highlighted.
                progressY = getHeight() - getHeight() * initialProgress / 100;
            }
            // create topRect & bottomRect (shadowRectBitmap or highlightRectBitmap )
            topRect = new Rect(0, 0, getWidth(), progressY);
            bottomRect = new Rect(0, progressY, getWidth(), getHeight());
            // calculate icon size
            iconSize = getHeight() / 4 - 10;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action moves the split, listener or not, clamped to 0 through the height.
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
                    listener.onTouchDown2();
                    handler.postDelayed(longPressRunnable, 350);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - downY) > 20) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                    if (tracking) {
                        int height = getHeight();
                        // Height 400 and a finger at y 100 report 100 * 300 / 400 = 75; integer
                        // division truncates any fraction.
                        listener.onProgressChanged(this, 100 * (height - progressY) / getHeight());
                        // Vibrates once on reaching the bottom edge; canVibrate is reset only on
                        // release or cancel.
                        if (progressY == height && vibrateEnabled && canVibrate) {
                            vibrator.vibrate(30);
                            canVibrate = false;
                        }

                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(longPressRunnable);
                    listener.onTouchUp2();
                    // Resetting both flags lets the next gesture report progress and vibrate
                    // again.
                    tracking = true;
                    canVibrate = true;
                    break;
                default:
                    break;
            }
        }
        // Returning true claims the gesture, so the later move and up events keep arriving here.
        return true;
    }

    /**
     * Y of the touch down; each move is compared with it to decide whether the long press is
     * cancelled.
     */
    private int downY;

    /**
     * Before the first layout the value is stored for onLayout; afterwards it moves the split at
     * once. Either way it counts from the bottom, as onLayout and the listener do.
     */
    public void setProgress(int progress) {
        if (progressY == -1) {
            initialProgress = progress;
        } else {
            progressY = getHeight() - getHeight() * progress / 100;
            invalidate();
        }
    }

    /**
     * onProgressChanged gets 0 to 100, counted from the bottom. onLongPress comes from the handler
     * after a held press.
     */
    public interface SwipeListener {
        void onProgressChanged(MyViewBG view, int progress);

        void onTouchDown2();

        void onTouchUp2();

        void onLongPress(MyViewBG view);
    }

    /**
     * An inner class, so the tracking it clears is the enclosing view's field; owner is that same
     * view, passed when the field is initialized.
     */
    final class LongPressRunnable implements Runnable {
        final MyViewBG owner;

        LongPressRunnable(MyViewBG owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            // Only posted while a listener is set. After it runs, moves stop calling
            // onProgressChanged until up or cancel.
            owner.listener.onLongPress(owner);
            tracking = false;
        }
    }
}
