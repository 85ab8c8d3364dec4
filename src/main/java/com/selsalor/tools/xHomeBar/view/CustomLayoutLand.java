/*
 * Builds a grid of square app icons, four per row, from the saved app records, and passes taps to
 * a listener. loadApps parses the records, runs an AppLoadTask, keeps the matching loaded items in
 * record order, pads them to at least four, and hands the list to showApps, which rebuilds all
 * rows. With no saved records it skips the task and shows four empty slots at once. Icon view ids
 * are indexes into shownApps, which onClick uses to find the tapped item. The public context and
 * launchListener fields are never assigned inside this class.
 */
package com.selsalor.tools.xHomeBar.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseApp;
import com.selsalor.tools.xHomeBar.model.AppItem;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.utils.AppLoadTask;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * This one instance is the click and touch listener for every icon it creates.
 */
public class CustomLayoutLand extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public Context context;
    public LandAppLaunchListener launchListener;
    private ArrayList<AppItem> shownApps;
    private ArrayList<AppRecord> savedApps;
    /**
     * One LayoutParams object shared by every icon, so all icons have the same square size and
     * margins.
     */
    private LayoutParams iconParams;

    public CustomLayoutLand(Context context) {
        super(context);
        initLayoutParams();
    }

    public CustomLayoutLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutParams();
    }

    public CustomLayoutLand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayoutParams();
    }

    /**
     * Each item becomes an ImageView whose id is its index in apps, while onClick looks ids up in
     * shownApps. That lookup only works because both calls in loadApps pass shownApps itself.
     */
    private void showApps(ArrayList<AppItem> apps) {
        removeAllViews();
        LinearLayout rowLayout = null;
        if (apps.size() > 0) {
            for (int i = 0; i < apps.size(); i++) {
                // Create a row layout for every four apps
                if (i % 4 == 0) {
                    // With 5 items, indices 0 and 4 open rows, giving rows of 4 and 1.
                    rowLayout = new LinearLayout(getContext());
                    rowLayout.setGravity(Gravity.LEFT);
                    LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            ((int) CustomLayoutLand.this.getResources().getDimension(R.dimen.size_layout_small_2)));
                    CustomLayoutLand.this.addView(rowLayout, rowParams);
                }
                // add App items
                //     create app item square holds the app/shortcut icon and blackBox
                ImageView itemView = new ImageView(getContext());
                //     set layoutParams (touch detection, padding)
                itemView.setId(i);
                itemView.setLayoutParams(iconParams);
                itemView.setImageDrawable(apps.get(i).icon);
                // Only items with a non-null packageName get the black background; empty slots
                // show just their icon drawable.
                if (apps.get(i).packageName != null) {
                    itemView.setBackgroundResource(R.drawable.bg_black);
                }
                int padding = (int) CustomLayoutLand.this.getResources().getDimension(R.dimen._14dp);
                itemView.setPadding(padding, padding, padding, padding);
                // set listener for the item
                itemView.setOnClickListener(CustomLayoutLand.this);
                itemView.setOnTouchListener(CustomLayoutLand.this);
                // add current app item to the row layout
                if (rowLayout != null) {
                    rowLayout.addView(itemView);
                }
            }
        }
    }

    /**
     * Icons are size_layout_small squares, truncated to whole pixels, with _5dp margins; every
     * constructor runs this before any load.
     */
    private void initLayoutParams() {
        Float iconDim = getResources().getDimension(R.dimen.size_layout_small);
        int iconDimInt = iconDim.intValue();
        iconParams = new LayoutParams(iconDimInt, iconDimInt);
        int margin = (int) getResources().getDimension(R.dimen._5dp);
        iconParams.setMargins(margin, margin, margin, margin);
    }

    public final void loadApps() {
        // parseAppItems gets the public context field rather than getContext().
        savedApps = HomeBarUtils.parseAppItems(context, "-_-", "___", ActivityChooseApp.APP_LIST_KEY);
        shownApps = new ArrayList<>();
        if (savedApps.size() > 0) {
            new AppLoadTask(getContext()) {
                @Override
                protected final void onPostExecute(ArrayList<AppItem> apps) {
                    super.onPostExecute(apps);
                    // keep the saved order, taking each saved app's loaded item
                    for (AppRecord record : savedApps) {
                        for (AppItem item : apps) {
                            // An item matches when its label equals the record's packageName and
                            // its packageName equals the record's label. Only the first match per
                            // record counts, and records without one are dropped.
                            if (record.packageName.equals(item.label) && record.label.equals(item.packageName)) {
                                shownApps.add(item);
                                break;
                            }
                        }
                    }
                    // fill the remaining slots with empty items
                    int remainingApps = shownApps.size();
                    // Pads up to four slots; e.g. 2 shown apps gives 2 empty items appended.
                    if (remainingApps < 4) {
                        for (int i = 0; i < 4 - remainingApps; i++)
                            shownApps.add(new AppItem());
                    }
                    showApps(shownApps);
                }
            }.execute();
        } else {
            // Without saved records the grid still gets four empty slots, so it is never left
            // blank.
            shownApps = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                shownApps.add(new AppItem());
            }
            showApps(shownApps);
        }
    }

    @Override
    public void onClick(View v) {
        // Failures, including a tap on an empty slot, which has no package, send the collapse
        // broadcast instead.
        try {
            // Bounce Animation
            Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
            BounceInterpolator interpolator = new BounceInterpolator(0.5, 18);
            bounce.setInterpolator(interpolator);
            v.startAnimation(bounce);
            // launch app
            String packageName = Objects.requireNonNull(shownApps.get(v.getId()).label);
            launchListener.onAppSelected(packageName);
        } catch (Exception e) {
            Context context = v.getContext();
            Intent intent = new Intent();
            // The broadcast carries only the action HomeBarUtils.collapseControlKey.
            intent.setAction(HomeBarUtils.collapseControlKey);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public boolean onTouch(View iconView, MotionEvent event) {
        // Down shrinks the icon by 0.11 of scale in 100 ms; up or cancel stops that animation and
        // restores scale 1 in 400 ms.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                iconView.animate().scaleXBy(-0.11f).setDuration(100).start();
                iconView.animate().scaleYBy(-0.11f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                iconView.animate().cancel();
                iconView.animate().scaleX(1).setDuration(400).start();
                iconView.animate().scaleY(1).setDuration(400).start();
                break;
        }
        // Returning false leaves the event to the view, so the click listener still fires.
        return false;
    }

    /**
     * Receives the label of the tapped item.
     */
    public interface LandAppLaunchListener {
        void onAppSelected(String packageName);
    }
}
