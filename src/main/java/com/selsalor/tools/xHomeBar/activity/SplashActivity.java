/*
 * Picks the first real screen at launch, starts it, and then finishes itself so it does not stay
 * in the back stack.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        // A value of 0 means neither IntroActivity nor WelcomeActivity has stored 1 under
        // KEY_INTRO_SHOWN yet, so the intro comes before any permission check.
        if (DeviceUtils.getInt(this, DeviceUtils.KEY_INTRO_SHOWN) == 0) {
            intent = new Intent(SplashActivity.this, IntroActivity.class);
        } else if (HomeBarUtils.hasAllRequiredPermissions(this)) {
            intent = new Intent(this, HomeButtonActivity.class);
        } else {
            intent = new Intent(this, RequestPermissionActivity.class);
        }
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        // Finish SplashScreen
        finish();
    }
}
