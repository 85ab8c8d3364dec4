/*
 * A TextView that adds nothing: each constructor only passes its arguments to the matching
 * TextView constructor.
 */
package com.selsalor.tools.xHomeBar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomText extends TextView {

    public CustomText(Context context) {
        super(context);
    }

    public CustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
