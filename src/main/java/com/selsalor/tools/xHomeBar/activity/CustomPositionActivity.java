/*
 * Lets the user place and size the touchable home bar with one radio group and four seek bars.
 * Each change is written to tray storage through HomeBarUtils and then sent as a broadcast, so the
 * stored value and any running receiver stay in step. On creation the listeners are attached
 * first, then the stored values are loaded back into the controls. An ad banner is requested, and
 * an ActivityHelper is started at the end of onCreate and stopped on both exit paths, back and any
 * menu item.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.ActivityHelper;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

public class CustomPositionActivity extends AppCompatActivity {


    /**
     * Seek bars whose release, not each move, saves and broadcasts their value. onProgressChanged
     * is left empty in all four.
     */
    AppCompatSeekBar widthSeekBar, heightSeekBar, dynamicSeekBar, marginSeekBar;
    RadioGroup radioGroup;
    Context context;
    /**
     * Multiplier that turns one unit of the dynamic seek bar into offset units; the dynamic
     * listener shows worked values.
     */
    int step = 10;
    AdView adView;
    /**
     * Set only in the ad listener's a() callback, just before the visibility check that reads it.
     */
    boolean adLoaded = false;
    private AdRequest adRequest;
    private ActivityHelper touchBarManager;

    /**
     * Sends an implicit broadcast whose action and extra key are the same string, so a receiver
     * reads the value with getIntExtra(action, ...). No component or package is set, so any
     * receiver registered for the action gets it. Callers save the value to tray storage first, so
     * a receiver started later can still read it.
     */
    public final void broadcastSetting(String action, int data) {
        Intent dataIntent = new Intent();
        dataIntent.setAction(action);
        dataIntent.putExtra(action, data);
        sendBroadcast(dataIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Stops the helper started at the end of onCreate. The menu path does the same, so both
        // exits release it.
        touchBarManager.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_position);
        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        radioGroup = (RadioGroup) findViewById(R.id.radio1);
        widthSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_width);
        heightSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_height);
        dynamicSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_dynamic);
        marginSeekBar = (AppCompatSeekBar) findViewById(R.id.touch_setting_seekbar_magin);

        widthSeekBar.setMax(HomeBarUtils.MAX_LAYOUT_WIDTH);
        heightSeekBar.setMax(HomeBarUtils.DEFAULT_TOUCH_SIZE);
        dynamicSeekBar.setMax(HomeBarUtils.DEFAULT_WIDTH);
        marginSeekBar.setMax(HomeBarUtils.DEFAULT_HEIGHT);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The stored position is the index 0 to 3 of the checked button, and it is saved
                // before it is broadcast. An id not listed here falls through with nothing saved.
                switch (checkedId) {
                    case R.id.radio_swipe_center_1:
                        HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdatePositionAction, 0);
                        broadcastSetting(HomeBarUtils.touchableUpdatePositionAction, 0);
                        break;
                    case R.id.radio_swipe_center_2:
                        HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdatePositionAction, 1);
                        broadcastSetting(HomeBarUtils.touchableUpdatePositionAction, 1);
                        break;
                    case R.id.radio_swipe_center_3:
                        HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdatePositionAction, 2);
                        broadcastSetting(HomeBarUtils.touchableUpdatePositionAction, 2);
                        break;
                    case R.id.radio_swipe_center_4:
                        HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdatePositionAction, 3);
                        broadcastSetting(HomeBarUtils.touchableUpdatePositionAction, 3);
                        break;
                }

            }
        });
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is read once the thumb is released, so one drag gives one save and one
                // broadcast rather than one per step.
                HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdateWidthAction, seekBar.getProgress());
                broadcastSetting(HomeBarUtils.touchableUpdateWidthAction, seekBar.getProgress());
            }
        });
        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdateHeightAction, seekBar.getProgress());
                broadcastSetting(HomeBarUtils.touchableUpdateHeightAction, seekBar.getProgress());
                // a small bar close to the edge gets a doubled extra offset
                int add_y = HomeBarUtils.DEFAULT_RADIUS;
                // The margin is read back from storage, so this rule uses the last saved margin,
                // not an unsaved position of the margin bar.
                int margin_progress = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateMarginAction, HomeBarUtils.DEFAULT_PADDING);
                if (seekBar.getProgress() <= HomeBarUtils.DEFAULT_MARGIN && margin_progress <= 6)
                    add_y = HomeBarUtils.DEFAULT_RADIUS * 2;
                // The plus value is rebuilt from scratch on each height change, and the margin
                // listener rebuilds it the same way, so whichever of the two was adjusted last
                // decides it.
                HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdatePlusAction, add_y);
                broadcastSetting(HomeBarUtils.touchableUpdatePlusAction, add_y);
            }
        });
        dynamicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // progress 50 is the center; the offset is the scaled distance from it
                int progress = seekBar.getProgress();
                // The raw position is kept separately so the bar can be restored to where the user
                // left it; only the scaled value is broadcast.
                int _real_progress = progress;
                // With step 10: progress 0 gives -500, 30 gives -200, 50 gives 0 and 75 gives 250.
                // The zero branch yields the same result as the general formula.
                if (progress >= 0 && progress < 50) {
                    if (progress == 0) {
                        progress = (0 - 50) * step;
                    } else {
                        progress = (progress - 50) * step;
                    }
                } else if (progress == 50) {
                    progress = 0;
                } else if (progress > 50) {
                    progress = (progress - 50) * step;
                }
                HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdateDynamicXyAction, progress);
                HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdateDynamicXyRealAction, _real_progress);
                broadcastSetting(HomeBarUtils.touchableUpdateDynamicXyAction, progress);
            }
        });
        marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdateMarginAction, seekBar.getProgress());
                broadcastSetting(HomeBarUtils.touchableUpdateMarginAction, seekBar.getProgress());
                int add_y = HomeBarUtils.DEFAULT_RADIUS;
                // Mirrors the height rule from the other side: the margin just set must be at most
                // 6 and the stored height at most DEFAULT_BAR_HEIGHT. That constant is also the
                // default when no height is saved, so with nothing saved only the margin test
                // decides.
                int height_progress = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateHeightAction, HomeBarUtils.DEFAULT_BAR_HEIGHT);
                if (seekBar.getProgress() <= 6 && height_progress <= HomeBarUtils.DEFAULT_BAR_HEIGHT)
                    add_y = HomeBarUtils.DEFAULT_RADIUS * 2;
                HomeBarUtils.setTrayInt(context, HomeBarUtils.touchableUpdatePlusAction, add_y);
                broadcastSetting(HomeBarUtils.touchableUpdatePlusAction, add_y);
            }
        });
        // The saved position is used as a child index, so the radio buttons must be laid out in
        // the same order as the indexes 0 to 3 written by the listener. A missing value selects
        // the second child. Checking a button also fires the listener above, which saves and
        // broadcasts the restored position again.
        int side = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdatePositionAction, 1);
        radioGroup.check(radioGroup.getChildAt(side).getId());

        int currentWidth = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateWidthAction, HomeBarUtils.MIN_LAYOUT_WIDTH);
        // setProgress only reaches onProgressChanged, which is empty, so restoring the seek bars
        // saves and broadcasts nothing.
        widthSeekBar.setProgress(currentWidth);
        int currentHeight = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateHeightAction, HomeBarUtils.DEFAULT_BAR_HEIGHT);
        heightSeekBar.setProgress(currentHeight);
        // The raw position is restored, not the scaled offset, because the seek bar works in raw
        // units.
        int currentDynamic = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateDynamicXyRealAction, HomeBarUtils.DEFAULT_MARGIN);
        dynamicSeekBar.setProgress(currentDynamic);

        int currentMargin = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateMarginAction, HomeBarUtils.DEFAULT_PADDING);
        marginSeekBar.setProgress(currentMargin);

        //ads
        adView = (AdView) findViewById(R.id.adView);
        // An exception while attaching the listener or loading the ad is printed and ignored, so
        // an ad failure here does not stop onCreate from finishing.
        try {
            adView.setAdListener(new AdListener() {
                @Override
                public void a() {
                    super.a();
                    adLoaded = true;
                    // adLoaded was just set to true, so the view becomes visible only when showAds
                    // returns true.
                    if (HomeBarUtils.showAds(context) && adView != null && adLoaded) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        touchBarManager = new ActivityHelper(context);
        touchBarManager.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes the screen. The
        // transition and the helper stop follow the same order as onBackPressed.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        touchBarManager.stop();
        return super.onOptionsItemSelected(item);
    }
}
