// Stand-in for the material intro screen library's intro activity: the slides added with a(d) are shown
// in a ViewPager, the next/finish control c_4 walks them and calls b() after the last one.
package agency.tango.materialintroscreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends FragmentActivity {

    /** The slide pager; its flag b lets a swipe turn the slides (off by default: only the controls do). */
    public Pager a;
    /** Back control: shows the previous slide. */
    public Button b;
    /** Next/finish control: shows the next slide, on the last one calls b(). */
    public Button c_4;
    /** Applies the page transformer put in its field b, if any, to the slides. */
    public Transform d_4;
    private final List<d> slides = new ArrayList<>();
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a = new Pager(this);
        a.setId(View.generateViewId());
        a.setAdapter(new Slides());
        d_4 = new Transform();
        a.setPageTransformer(false, d_4);
        b = new Button(this);
        b.setText("Back");
        b.setOnClickListener(v -> a.setCurrentItem(a.getCurrentItem() - 1));
        c_4 = new Button(this);
        c_4.setOnClickListener(new a_2$2(this));
        LinearLayout controls = new LinearLayout(this);
        controls.addView(b);
        controls.addView(c_4);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(a, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(controls);
        setContentView(root);
    }

    /** Adds a slide after the ones already added. */
    public void a(d slide) {
        slides.add(slide);
        a.getAdapter().notifyDataSetChanged();
    }

    /** Called when the control is pressed on the last slide: closes the intro. */
    public void b() {
        finish();
    }

    final class Slides extends FragmentPagerAdapter {
        Slides() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return slides.get(position);
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        /** The slide on screen gives the screen its background and the controls their colour. */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            d slide = slides.get(position);
            root.setBackgroundColor(ContextCompat.getColor(a_2.this, slide.a()));
            b.setTextColor(ContextCompat.getColor(a_2.this, slide.b()));
            c_4.setTextColor(ContextCompat.getColor(a_2.this, slide.b()));
            c_4.setText(position == slides.size() - 1 ? "Done" : "Next");
        }
    }

    public static final class Pager extends ViewPager {
        /** Whether a swipe turns the slides. */
        public boolean b;

        Pager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return b && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return b && super.onTouchEvent(ev);
        }
    }

    public static final class Transform implements ViewPager.PageTransformer {
        public agency.tango.materialintroscreen.b.a_2 b;

        @Override
        public void transformPage(View page, float position) {
            if (b != null) {
                b.transformPage(page, position);
            }
        }
    }
}
