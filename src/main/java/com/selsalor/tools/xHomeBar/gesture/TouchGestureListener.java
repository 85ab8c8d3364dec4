/*
 * Turns raw touch events on a view into gesture callbacks by passing them to a GestureDetector.
 * Its inner callback sorts flings by direction and length and forwards taps and long presses to
 * empty hooks. The context is kept so the screen height can size upward swipes.
 */
package com.selsalor.tools.xHomeBar.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

/**
 * Touch listener that turns taps, double taps, long presses and swipes into callbacks.
 * Subclasses override the callbacks they need.
 */
public class TouchGestureListener implements View.OnTouchListener {
    private Context context;
    private GestureDetector detector;

    public TouchGestureListener(Context ctx) {
        context = ctx;
        detector = new GestureDetector(ctx, new GestureCallback());
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUpShort() {
    }

    public void onSwipeUpLong() {
    }

    public void onSingleTap() {
    }

    public void onDoubleTapped() {
    }
    public void onLongPressed() {
    }

    public void onSwipeDown() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE events are not given to the detector and are reported as unhandled.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        } else {
            return detector.onTouchEvent(event);
        }
    }

    private final class GestureCallback extends GestureDetector.SimpleOnGestureListener {
        /**
         * One pixel and one pixel per second, so nearly any fling counts as a swipe.
         */
        private float minDistance = 1.0f;
        private float minVelocity = 1.0f;

        @Override
        public final boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public final boolean onFling(MotionEvent msd, MotionEvent med, float velx, float vely) {
            float dy = med.getY() - msd.getY();
            float dx = med.getX() - msd.getX();
            try {
                // The larger axis decides the direction; when |dx| equals |dy|, the vertical
                // branch is taken.
                if ((Math.abs(dx) > Math.abs(dy))) {
                    if (Math.abs(dx) > minDistance && Math.abs(velx) > minVelocity) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(dy) > minDistance && Math.abs(vely) > minVelocity) {
                    // Y grows downward, so a positive dy is a downward swipe. With a screen height
                    // of 2000 the cut-off is 500, so dy -300 gives a short swipe up and -600 a
                    // long one.
                    if (dy > 0) {
                        onSwipeDown();
                    } else if (Math.abs(dy) < (HomeBarUtils.getScreenHeight(context) / 4)) {
                        // upward swipe shorter than a quarter of the screen height
                        onSwipeUpShort();
                    } else {
                        onSwipeUpLong();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always reports the fling as unhandled, whichever callback ran.
            return false;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return super.onDoubleTap(e);

        }
        @Override
        public final void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            onLongPressed();
        }
    }
}
