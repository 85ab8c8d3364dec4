/*
 * Runs a five-slide introduction and, when the overridden b() is reached, routes the user onward.
 * onCreate sets up the inherited views and the page transformer, then adds one IntroFragment per
 * slide. The routing calls HomeBarUtils.hasAllRequiredPermissions to choose between
 * HomeButtonActivity and RequestPermissionActivity. In both cases it stores KEY_INTRO_SHOWN as 1,
 * which SplashActivity reads so that later launches do not come back here.
 */
package com.selsalor.tools.xHomeBar.activity;

import agency.tango.materialintroscreen.a_2$2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.fragment.IntroFragment;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

public class IntroActivity extends agency.tango.materialintroscreen.a_2 {

    @Override
    public final void b() {
        super.b();
        if (HomeBarUtils.hasAllRequiredPermissions(this)) {
            Intent intent = new Intent(IntroActivity.this, HomeButtonActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            // Writing 1 makes SplashActivity's check against 0 fail on later launches, so those
            // launches go to the permission check instead of this intro.
            DeviceUtils.putInt(IntroActivity.this, DeviceUtils.KEY_INTRO_SHOWN, 1);
            // Finishing removes the intro from the back stack, so Back from the next screen does
            // not return here.
            finish();
        } else {
            Intent intent = new Intent(IntroActivity.this, RequestPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            DeviceUtils.putInt(IntroActivity.this, DeviceUtils.KEY_INTRO_SHOWN, 1);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a.b = true;

        b.setVisibility(View.GONE);
        c_4.setVisibility(View.VISIBLE);

        c_4.setOnClickListener(new a_2$2(this));


        d_4.b = new agency.tango.materialintroscreen.b.a_2() {
            // Sets each page's alpha directly to the position value it receives, so a position of
            // 0.5 draws the page at half opacity.
            @Override
            public final void a(View page, float position) {
                page.setAlpha(position);
            }
        };


        //custom your color
        IntroFragment firstSlide = new IntroFragment();
        // Each slide gets a colour resource for the background, a colour resource for the buttons,
        // a drawable and a string.
        firstSlide.setSlideValues(R.color.first_slide_background, R.color.first_slide_buttons, R.drawable.s1, R.string.tutorial_1);
        a(firstSlide);

        //custom your color
        IntroFragment secondSlide = new IntroFragment();
        secondSlide.setSlideValues(R.color.second_slide_background, R.color.second_slide_buttons,
                R.drawable.s2, R.string.tutorial_2);
        a(secondSlide);

        //custom your color
        IntroFragment thirdSlide = new IntroFragment();
        thirdSlide.setSlideValues(R.color.third_slide_background, R.color.third_slide_buttons,
                R.drawable.s3, R.string.tutorial_3);
        a(thirdSlide);

        //custom your color
        IntroFragment fourthSlide = new IntroFragment();
        fourthSlide.setSlideValues(R.color.fourth_slide_background, R.color.fourth_slide_buttons,
                R.drawable.s4, R.string.tutorial_4);
        a(fourthSlide);

        //custom your color
        IntroFragment fiveSlide = new IntroFragment();
        fiveSlide.setSlideValues(R.color.five_slide_background, R.color.five_slide_buttons,
                R.drawable.s5, R.string.tutorial_5);
        a(fiveSlide);
    }
}
