// Stand-in for the PlayPauseView library: a button that draws a play triangle or two pause bars.
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean play = true;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Shows the play icon when play is true, else the pause icon; animate fades the new icon in. */
    public void a(boolean play, boolean animate) {
        this.play = play;
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f);
        }
        invalidate();
    }

    /** Swaps play and pause. */
    public void a(boolean animate) {
        a(!play, animate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), s = Math.min(w, h) / 2, cx = w / 2, cy = h / 2;
        path.reset();
        if (play) {
            path.moveTo(cx - s / 2, cy - s / 2);
            path.lineTo(cx + s / 2, cy);
            path.lineTo(cx - s / 2, cy + s / 2);
            path.close();
        } else {
            path.addRect(cx - s / 2, cy - s / 2, cx - s / 6, cy + s / 2, Path.Direction.CW);
            path.addRect(cx + s / 6, cy - s / 2, cx + s / 2, cy + s / 2, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
