package com.selsalor.tools.xHomeBar.view;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;

/**
 * Strobe speed slider: MyViewBG2's vertical swipe control, reporting only the progress (filled
 * from the bottom) and always vibrating once on reaching the bottom.
 */
public class MyViewBGTorch extends MyViewBG2 {

    public MyViewBGTorch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(final OnStrobeSliderListener listener, Vibrator vibrator) {
        setListener(new ProgressListener() {
            @Override
            public void onProgressChanged(MyViewBG2 view, int progress) {
                listener.onStrobeProgress(progress);
            }

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {
            }
        }, true, vibrator);
    }

    public interface OnStrobeSliderListener {
        void onStrobeProgress(int progress);
    }
}
