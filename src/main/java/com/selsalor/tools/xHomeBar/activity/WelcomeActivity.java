/*
 * Shows a swipeable welcome tour over a background image loaded with Glide, with an ink page
 * indicator bound to the pager and a start button that leaves the tour. WelcomePagerAdapter builds
 * the pages by pairing slideImages and slideTitles by index. The start button routes like
 * IntroActivity: to HomeButtonActivity when all required permissions are held, otherwise to
 * RequestPermissionActivity. In both cases it stores KEY_INTRO_SHOWN as 1. The page-change
 * callbacks and the touch callback do nothing.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {


    ViewPager pager;
    /**
     * Parallel to slideTitles, so page n shows slideImages[n] with slideTitles[n]. The page count
     * comes from this array, so slideTitles must be at least as long.
     */
    private int[] slideImages = {
            R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4,
            R.drawable.s5
    };
    private int[] slideTitles = {
            R.string.tutorial_1, R.string.tutorial_2, R.string.tutorial_3, R.string.tutorial_4, R.string.tutorial_5
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcenter_welcome_activity);

        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewById(R.id.im_bg);
        Glide.with(WelcomeActivity.this).load(R.raw.a22).into(appCompatImageView);

        pager = (ViewPager) findViewById(R.id.pager_introduction);
        WelcomePagerAdapter pagerAdapter = new WelcomePagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        InkPageIndicator inkPageIndicator = (InkPageIndicator) findViewById(R.id.indicator);
        inkPageIndicator.setViewPager(pager);

        TextView textView = (TextView) findViewById(R.id.btn_welcome_start);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeBarUtils.hasAllRequiredPermissions(WelcomeActivity.this)) {
                    Intent intent = new Intent(WelcomeActivity.this, HomeButtonActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    // Storing 1 here makes SplashActivity skip the intro on later launches.
                    DeviceUtils.putInt(WelcomeActivity.this, DeviceUtils.KEY_INTRO_SHOWN, 1);
                    finish();
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, RequestPermissionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    DeviceUtils.putInt(WelcomeActivity.this, DeviceUtils.KEY_INTRO_SHOWN, 1);
                    finish();
                }
            }
        });
        // onTouch returns false, so touches are not consumed and the click listener above still
        // fires.
        textView.setOnTouchListener(this);


    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    final class WelcomePagerAdapter extends PagerAdapter {
        WelcomePagerAdapter() {
        }

        @Override
        public final int getCount() {
            // With the arrays as written, this gives five pages.
            return WelcomeActivity.this.slideImages.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.fcenter_welcome_pager_item, container, false);
            ImageView mImageView = (ImageView) view.findViewById(R.id.img_pager_item);
            ((TextView) view.findViewById(R.id.tv_welcome_guide)).setText(WelcomeActivity.this.slideTitles[position]);

            Glide.with(WelcomeActivity.this).load(WelcomeActivity.this.slideImages[position]).into(mImageView);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The cast needs the root of fcenter_welcome_pager_item to be a RelativeLayout; any
            // other root type throws ClassCastException here.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
