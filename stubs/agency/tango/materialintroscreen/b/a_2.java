// Stand-in for the material intro screen library's page animation: a ViewPager.PageTransformer that hands
// a(page, position) the share of the page on screen, 1 when it fills the screen, 0 when it is off screen.
package agency.tango.materialintroscreen.b;

import android.support.v4.view.ViewPager;
import android.view.View;

public interface a_2 extends ViewPager.PageTransformer {

    void a(View page, float position);

    @Override
    default void transformPage(View page, float position) {
        a(page, Math.max(0f, 1f - Math.abs(position)));
    }
}
