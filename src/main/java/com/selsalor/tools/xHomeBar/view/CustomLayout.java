/*
 * Shows the saved apps as a grid of square icon views, four to a row, and passes taps to a
 * listener. loadApps reads the saved records through HomeBarUtils.parseAppItems and runs an
 * AppLoadTask. When the task delivers the loaded items, it keeps those that match a record, in
 * record order, pads the list to at least four entries and rebuilds the rows. Each icon's view id
 * is its index in shownApps, which is how onClick finds the tapped item. The public context and
 * launchListener fields are read by loadApps and onClick, but this class never assigns them.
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
 * The one instance serves as both click and touch listener for every icon it creates.
 */
public class CustomLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public Context context;
    public AppLaunchListener launchListener;
    /**
     * Built once by the constructors and handed to every icon, so all icons share one LayoutParams
     * object with the same size and margins.
     */
    private LinearLayout.LayoutParams iconParams;
    /**
     * Items in display order; onClick indexes it by view id, so it has to match the views built
     * from it.
     */
    private ArrayList<AppItem> shownApps;
    /**
     * Records from parseAppItems; their order sets the display order.
     */
    private ArrayList<AppRecord> savedApps;

    public CustomLayout(Context context) {
        super(context);
        initLayoutParams();
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutParams();
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayoutParams();
    }

    /**
     * Icons are squares of size_layout_small, truncated to whole pixels, with a _5dp margin on
     * every side. Every constructor calls this, so iconParams exists before loadApps.
     */
    private void initLayoutParams() {
        Float iconDim = getResources().getDimension(R.dimen.size_layout_small);
        int iconDimInt = iconDim.intValue();
        iconParams = new LinearLayout.LayoutParams(iconDimInt, iconDimInt);
        int margin = (int) getResources().getDimension(R.dimen._5dp);
        iconParams.setMargins(margin, margin, margin, margin);
    }

    public final void loadApps() {
        savedApps = HomeBarUtils.parseAppItems(context, "-_-", "___", ActivityChooseApp.APP_LIST_KEY);
        shownApps = new ArrayList<>();
        // With no saved records no task runs, and the existing child views are left as they are.
        if (savedApps.size() > 0) {
            new AppLoadTask(getContext()) {
                @Override
                protected final void onPostExecute(ArrayList<AppItem> apps) {
                    super.onPostExecute(apps);
                    // keep the saved order, taking each saved app's loaded item
                    for (AppRecord c : savedApps) {
                        for (AppItem e : apps) {
                            // A record matches an item whose label equals the record's packageName
                            // and whose packageName equals the record's label. Only the first
                            // match counts, records with no match are dropped, and a record saved
                            // twice adds its item twice. For example, records A, B, C with only A
                            // and C loaded give A, C, then two empty slots.
                            if (c.packageName.equals(e.label) && c.label.equals(e.packageName)) {
                                shownApps.add(e);
                                break;
                            }
                        }
                    }
                    // fill the remaining slots with empty items
                    int shownCount = shownApps.size();
                    // Pads up to four slots, e.g. 1 shown app gives 1 real item plus 3 empty ones;
                    // with 4 or more shown apps no padding is added.
                    if (shownCount < 4) {
                        for (int i = 0; i < 4 - shownCount; i++)
                            shownApps.add(new AppItem());
                    }
                    // Old views are removed first, so repeated loads do not stack extra rows.
                    removeAllViews();
                    LinearLayout rowLayout = null;
                    if (shownApps.size() > 0) {
                        for (int i = 0; i < shownApps.size(); i++) {
                            // Create a row layout for every four apps
                            if (i % 4 == 0) {
                                // With 6 items, indices 0 and 4 open rows, giving rows of 4 and 2.
                                rowLayout = new LinearLayout(getContext());
                                rowLayout.setGravity(Gravity.LEFT);
                                // Rows wrap their content in width and are size_layout_small_2
                                // high.
                                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        ((int) CustomLayout.this.getResources()
                                                .getDimension(R.dimen.size_layout_small_2))
                                );
                                CustomLayout.this.addView(rowLayout, rowParams);
                            }
                            // add App items
                            //     create app item square holds the app/shortcut icon and blackBox
                            ImageView itemView = new ImageView(getContext());
                            //     set layoutParams (touch detection, padding)
                            itemView.setId(i);
                            itemView.setLayoutParams(iconParams);
                            itemView.setImageDrawable(shownApps.get(i).icon);
                            // Only items with a non-null packageName get the black background, so
                            // empty slots show just their icon drawable.
                            if (shownApps.get(i).packageName != null) {
                                itemView.setBackgroundResource(R.drawable.bg_black);
                            }
                            // The _14dp padding on each side insets the drawable within the
                            // square.
                            int padding = (int) CustomLayout.this.getResources().getDimension(R.dimen._14dp);
                            itemView.setPadding(padding, padding, padding, padding);
                            // set listener for the item
                            itemView.setOnClickListener(CustomLayout.this);
                            itemView.setOnTouchListener(CustomLayout.this);
                            // add current app item to the row layout
                            if (rowLayout != null) {
                                rowLayout.addView(itemView);
                            }
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Any failure, such as an empty slot, which has no package, or a missing listener, falls
        // through to the collapse broadcast below.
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
            // The collapse broadcast carries only the action HomeBarUtils.collapseControlKey, with
            // no extras.
            intent.setAction(HomeBarUtils.collapseControlKey);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public boolean onTouch(View iconView, MotionEvent event) {
        // ACTION_DOWN shrinks the icon by 0.11 of scale on each axis over 100 ms. Up or cancel
        // stops any running animation and returns the icon to scale 1 over 400 ms.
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
        // Returning false leaves the event unconsumed, so the view still processes it and the
        // click listener fires.
        return false;
    }

    /**
     * Receives the label of the tapped item from onClick.
     */
    public interface AppLaunchListener {
        void onAppSelected(String packageName);
    }
}
