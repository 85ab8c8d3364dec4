// Stand-in for the material intro screen library's next/finish click handler (the intro activity's own
// listener, here a top-level class under its binary name): shows the next slide, on the last one calls b().
package agency.tango.materialintroscreen;

import android.view.View;

public final class a_2$2 implements View.OnClickListener {
    private final a_2 activity;

    public a_2$2(a_2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int next = activity.a.getCurrentItem() + 1;
        if (next < activity.a.getAdapter().getCount()) {
            activity.a.setCurrentItem(next);
        } else {
            activity.b();
        }
    }
}
