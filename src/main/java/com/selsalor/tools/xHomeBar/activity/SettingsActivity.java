/*
 * Shows the settings screen from the activity_settings layout, with an up arrow in its toolbar,
 * and requests a banner ad. An ActivityHelper is created and started in onCreate and is told
 * onExit on both exit paths, Back and the up arrow. Each exit path also plays a fade transition.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.ActivityHelper;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

public class SettingsActivity extends AppCompatActivity {

    Context context;
    AdView adView;
    boolean adLoaded = false;
    private AdRequest adRequest;
    private ActivityHelper helper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        helper.onExit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar; the up arrow it enables reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        helper = new ActivityHelper(context);
        helper.start();

        // Load admob
        adView = (AdView) findViewById(R.id.adView);

        // Any exception while attaching the listener or starting the load is printed and ignored,
        // so the screen stays usable without an ad.
        try {
            adView.setAdListener(new AdListener() {
                @Override
                public final void a() {
                    super.a();
                    adLoaded = true;
                    if (!HomeBarUtils.isProVersion(context))
                        if (adView != null)
                            if (adLoaded)
                                adView.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });

            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                helper.onExit();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
