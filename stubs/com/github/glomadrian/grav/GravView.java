// Stand-in for the Grav library's animated background view: a plain View.
package com.github.glomadrian.grav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GravView extends View {
    public GravView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
