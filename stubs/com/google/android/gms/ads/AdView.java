// Stand-in for the Play-services AdView banner that the settings layouts inflate: it stays hidden,
// and every load ends in a failure reported to the listener, so no ad ever shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    /** The error code of a request that got no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setAdListener(AdListener adListener) {
        this.listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }
}
