/*
 * Settings screen that binds each bar gesture (click, long click, double click, swipe up, far
 * swipe up, left, right and down) to an action index stored through HomeBarUtils.setTrayInt, plus
 * a lock method, a screenshot-mute flag and a device-admin switch. onCreate inflates the
 * preference XML and registers this fragment as click and change listener, and onResume redraws
 * every gesture from stored values through the refresh methods. onPreferenceChange parses the
 * chosen index and sends it down one of three paths: indices RANGE_MIN to RANGE_MAX and
 * OPEN_APP_VALUE need isProVersion, and any other index first needs requiredPermissions, parking
 * the choice until onRequestPermissionsResult stores it.
 */
package com.selsalor.tools.xHomeBar.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xHomeBar.activity.LockActivity;
import com.selsalor.tools.xHomeBar.activity.SettingsActivity;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.utils.ActivityHelper;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import java.util.ArrayList;

/**
 * The host must be a SettingsActivity because onAttach casts to it, and the preference fields are
 * only filled in onCreate, so every later callback depends on onCreate having run.
 */
public class SettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Checked before storing any gesture index that is neither in the RANGE_MIN to RANGE_MAX range
     * nor OPEN_APP_VALUE; with one entry, missingPermissions never holds more than one item.
     */
    private static final String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ListPreference clickPref;
    private ListPreference lockMethodPref;
    private ListPreference swipeUpPref;
    private ListPreference swipeUpFarPref;
    private ListPreference swipeLeftPref;
    private ListPreference swipeRightPref;
    private ListPreference swipeDownPref;
    private ListPreference longClickPref;
    private ListPreference doubleClickPref;
    private SwitchPreference screenShotMutePref;
    private SwitchPreference deviceAdminPref;
    /**
     * Set in onAttach and used as the Context for reads, writes and intents; onPreferenceClick
     * does nothing and returns false while it is null.
     */
    private SettingsActivity settingsActivity;
    /**
     * Created and set up once in onCreate, then told of each handled change at the end of
     * onPreferenceChange.
     */
    private ActivityHelper billingHelper;
    /**
     * Request code for LockActivity; onActivityResult matches it to resync the device-admin
     * switch.
     */
    static int LOCK_REQUEST_CODE = 9678;


    /**
     * Which gesture is waiting for a permission grant: 0 click, 1 long click, 2 double click, 3
     * swipe up, 4 far swipe up, 5 swipe left, 6 swipe right, 7 swipe down, matching the switch in
     * onRequestPermissionsResult. Only the latest request is kept, so a second parked choice
     * overwrites the first.
     */
    private int pendingPermissionAction = 0;
    /**
     * Action index to store for the parked gesture once the grant arrives.
     */
    private int pendingPermissionValue = 0;
    /**
     * Filled by hasMissingPermissions and read by requestMissingPermissions, so the check must run
     * before the request.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();

    /**
     * Action index meaning launch a chosen app; the refresh methods then show the app label from
     * the matching *_APP key instead of the list entry.
     */
    public static int OPEN_APP_VALUE = 16;
    /**
     * Inclusive bounds of the indices gated by isProVersion, that is 17, 18, 19 and 20; for
     * example 18 passes both tests in onPreferenceChange, while 21 fails the upper one and falls
     * to the permission path.
     */
    public static int RANGE_MIN=17;
    public static int RANGE_MAX=20;
    /**
     * Extra name under which launchChooseApp passes the storage key to ActivityChooseAppDefault.
     */
    private String extraKey = "choose_app_default";

    /**
     * Opens ActivityChooseAppDefault with the *_APP key to fill. It is started without a result,
     * so the caller's refresh right after runs before any app is picked, and the summary catches
     * up when onResume runs on return.
     */
    private void launchChooseApp(String whichShowKey) {
        Intent intent = new Intent(settingsActivity, ActivityChooseAppDefault.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(extraKey, whichShowKey);
        // Start ChooseApp activity
        startActivity(intent);
    }

    /**
     * Rebuilds missingPermissions from scratch on each call and returns true when at least one
     * entry of requiredPermissions is not granted; clearing first keeps an entry from an earlier
     * call from lingering after it was granted.
     */
    private boolean hasMissingPermissions() {
        missingPermissions.clear();
        for (String p : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(settingsActivity, p) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(p);
            }
        }
        if (missingPermissions.isEmpty()) return false;
        else return true;
    }

    /**
     * Asks for every permission in missingPermissions with request code 1, the code
     * onRequestPermissionsResult checks. Below Android M no request is made and no callback
     * follows, so a parked value is not stored by this path.
     */
    private void requestMissingPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1);
        }
    }


    /**
     * Uses the stored swipe-left index to pick both the list value and the display entry, so
     * listValues and listEntries must be parallel and longer than any stored index; index 5, for
     * example, selects listValues[5] and shows listEntries[5].
     */
    private void refreshSwipeLeft() {
        int action = HomeBarUtils.getSwipeLeftAction(settingsActivity);
        swipeLeftPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[action]);
        swipeLeftPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[action]);

        // For OPEN_APP_VALUE the generic entry is replaced by the label of the first app parsed
        // from SWIPE_LEFT_APP with the "-_-" argument, or by the open_app_require prompt when that
        // yields no app.
        if (action == OPEN_APP_VALUE) {
            ArrayList<AppRecord> listApp = HomeBarUtils.parseSingleAppItem(settingsActivity, "-_-", "com.selsalor.tools.xHomeBar.SWIPE_LEFT_APP");
            if (listApp.size() > 0)
                swipeLeftPref.setSummary(settingsActivity.getString(R.string.open) + " " + listApp.get(0).label);
            else
                swipeLeftPref.setSummary(settingsActivity.getString(R.string.open_app_require));
        }
    }

    /**
     * Same steps as refreshSwipeLeft, using the swipe-right index and SWIPE_RIGHT_APP.
     */
    private void refreshSwipeRight() {
        int action = HomeBarUtils.getSwipeRightAction(settingsActivity);
        swipeRightPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[action]);
        swipeRightPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[action]);

        if (action == OPEN_APP_VALUE) {
            ArrayList<AppRecord> listApp = HomeBarUtils.parseSingleAppItem(settingsActivity, "-_-", "com.selsalor.tools.xHomeBar.SWIPE_RIGHT_APP");
            if (listApp.size() > 0)
                swipeRightPref.setSummary(settingsActivity.getString(R.string.open) + " " + listApp.get(0).label);
            else
                swipeRightPref.setSummary(settingsActivity.getString(R.string.open_app_require));
        }
    }


    /**
     * Same steps as refreshSwipeLeft, using the far swipe-up index and SWIPE_UP_FAR_APP.
     */
    private void refreshSwipeUpFar() {
        int action = HomeBarUtils.getSwipeUpFarAction(settingsActivity);
        swipeUpFarPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[action]);
        swipeUpFarPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[action]);

        if (action == OPEN_APP_VALUE) {
            ArrayList<AppRecord> listApp = HomeBarUtils.parseSingleAppItem(settingsActivity, "-_-", "com.selsalor.tools.xHomeBar.SWIPE_UP_FAR_APP");
            if (listApp.size() > 0)
                swipeUpFarPref.setSummary(settingsActivity.getString(R.string.open) + " " + listApp.get(0).label);
            else
                swipeUpFarPref.setSummary(settingsActivity.getString(R.string.open_app_require));
        }
    }

    /**
     * Same steps as refreshSwipeLeft, using the swipe-up index and SWIPE_UP_APP.
     */
    private void refreshSwipeUp() {
        int action = HomeBarUtils.getSwipeUpAction(settingsActivity);
        swipeUpPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[action]);
        swipeUpPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[action]);

        if (action == OPEN_APP_VALUE) {
            ArrayList<AppRecord> listApp = HomeBarUtils.parseSingleAppItem(settingsActivity, "-_-", "com.selsalor.tools.xHomeBar.SWIPE_UP_APP");
            if (listApp.size() > 0)
                swipeUpPref.setSummary(settingsActivity.getString(R.string.open) + " " + listApp.get(0).label);
            else
                swipeUpPref.setSummary(settingsActivity.getString(R.string.open_app_require));
        }
    }

    /**
     * Same steps as refreshSwipeLeft, using the swipe-down index and SWIPE_DOWN_APP.
     */
    private void refreshSwipeDown() {
        int action = HomeBarUtils.getSwipeDownAction(settingsActivity);
        swipeDownPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[action]);
        swipeDownPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[action]);

        if (action == OPEN_APP_VALUE) {
            ArrayList<AppRecord> listApp = HomeBarUtils.parseSingleAppItem(settingsActivity, "-_-", "com.selsalor.tools.xHomeBar.SWIPE_DOWN_APP");
            if (listApp.size() > 0)
                swipeDownPref.setSummary(settingsActivity.getString(R.string.open) + " " + listApp.get(0).label);
            else
                swipeDownPref.setSummary(settingsActivity.getString(R.string.open_app_require));
        }
    }

    /**
     * Same steps as refreshSwipeLeft, using getTouchAction and TOUCH_APP.
     */
    private void refreshClick() {

        int action = HomeBarUtils.getTouchAction(settingsActivity);
        clickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[action]);
        clickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[action]);

        // Example: stored index 16 with an app labelled Notes under TOUCH_APP gives the summary
        // made of the open string, a space and Notes; with no app it shows open_app_require.
        if (action == OPEN_APP_VALUE) {
            ArrayList<AppRecord> listApp = HomeBarUtils.parseSingleAppItem(settingsActivity, "-_-", "com.selsalor.tools.xHomeBar.TOUCH_APP");
            if (listApp.size() > 0)
                clickPref.setSummary(settingsActivity.getString(R.string.open) + " " + listApp.get(0).label);
            else
                clickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
        }

    }

    /**
     * Same steps as refreshSwipeLeft, using getDoubleTouchAction and DOUBLE_TOUCH_APP.
     */
    private void refreshDoubleClick() {
        int action = HomeBarUtils.getDoubleTouchAction(settingsActivity);
        doubleClickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[action]);
        doubleClickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[action]);
        if (action == OPEN_APP_VALUE) {
            ArrayList<AppRecord> listApp = HomeBarUtils.parseSingleAppItem(settingsActivity, "-_-", "com.selsalor.tools.xHomeBar.DOUBLE_TOUCH_APP");
            if (listApp.size() > 0)
                doubleClickPref.setSummary(settingsActivity.getString(R.string.open) + " " + listApp.get(0).label);
            else
                doubleClickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
        }

    }

    /**
     * Same steps as refreshSwipeLeft, using getLongTouchAction and LONG_TOUCH_APP.
     */
    private void refreshLongClick() {
        int action = HomeBarUtils.getLongTouchAction(settingsActivity);
        longClickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[action]);
        longClickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[action]);
        if (action == OPEN_APP_VALUE) {
            ArrayList<AppRecord> listApp = HomeBarUtils.parseSingleAppItem(settingsActivity, "-_-", "com.selsalor.tools.xHomeBar.LONG_TOUCH_APP");
            if (listApp.size() > 0)
                longClickPref.setSummary(settingsActivity.getString(R.string.open) + " " + listApp.get(0).label);
            else
                longClickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
        }
    }

    /**
     * Sets the switch from the live device-admin state rather than from its own checked value, so
     * it can be called after any admin change, cancel or dismissal to bring the switch back in
     * line.
     */
    public final void refreshDeviceAdmin() {
        if (HomeBarUtils.isDeviceAdminActive(settingsActivity)) {
            deviceAdminPref.setChecked(true);
        } else {
            deviceAdminPref.setChecked(false);
        }
    }

    /**
     * Handles two request codes: 5000 from the system write-settings screen opened in
     * onPreferenceChange, and LOCK_REQUEST_CODE from LockActivity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not used; the lock method is decided by whether the app can now
        // modify system settings, storing 0 if so and 1 otherwise, so 0 is only kept together with
        // that permission.
        if (requestCode == 5000) {
            if (HomeBarUtils.canModifySystemSettings(getActivity())) {
                HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 0);
            } else {
                HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 1);
            }
        }
        // Device-admin state may have changed inside LockActivity, so the switch is re-read.
        if (requestCode == LOCK_REQUEST_CODE) {
            refreshDeviceAdmin();
        }
    }

    /**
     * Kept alongside the Context overload for platforms whose Fragment only calls
     * onAttach(Activity); the cast throws ClassCastException if the host is not a
     * SettingsActivity.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.settingsActivity = (SettingsActivity) activity;
    }

    /**
     * Newer platforms call this overload; the same cast and the same field are used, so either
     * path leaves settingsActivity set.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.settingsActivity = (SettingsActivity) context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are looked up by the keys below; a missing key or one of another type makes
        // the cast or listener call throw, so the XML keys must match these strings.
        addPreferencesFromResource(R.xml.settings_fragment);

        clickPref = (ListPreference) findPreference("click");
        clickPref.setOnPreferenceClickListener(this);
        clickPref.setOnPreferenceChangeListener(this);

        longClickPref = (ListPreference) findPreference("long_click");
        longClickPref.setOnPreferenceClickListener(this);
        longClickPref.setOnPreferenceChangeListener(this);

        doubleClickPref = (ListPreference) findPreference("double_click");
        doubleClickPref.setOnPreferenceClickListener(this);
        doubleClickPref.setOnPreferenceChangeListener(this);

        swipeUpPref = (ListPreference) findPreference("swipe_up");
        swipeUpPref.setOnPreferenceClickListener(this);
        swipeUpPref.setOnPreferenceChangeListener(this);

        swipeUpFarPref = (ListPreference) findPreference("swipe_up_far");
        swipeUpFarPref.setOnPreferenceClickListener(this);
        swipeUpFarPref.setOnPreferenceChangeListener(this);

        swipeLeftPref = (ListPreference) findPreference("swipe_left");
        swipeLeftPref.setOnPreferenceClickListener(this);
        swipeLeftPref.setOnPreferenceChangeListener(this);

        swipeRightPref = (ListPreference) findPreference("swipe_right");
        swipeRightPref.setOnPreferenceClickListener(this);
        swipeRightPref.setOnPreferenceChangeListener(this);

        swipeDownPref = (ListPreference) findPreference("swipe_down");
        swipeDownPref.setOnPreferenceClickListener(this);
        swipeDownPref.setOnPreferenceChangeListener(this);

        lockMethodPref = (ListPreference) findPreference("lock_method");
        lockMethodPref.setOnPreferenceClickListener(this);
        lockMethodPref.setOnPreferenceChangeListener(this);

        // The two switches only get click listeners; their effect is applied in onPreferenceClick,
        // not through onPreferenceChange.
        screenShotMutePref = (SwitchPreference) findPreference("screen_shot_mute");
        screenShotMutePref.setOnPreferenceClickListener(this);

        deviceAdminPref = (SwitchPreference) findPreference("start_device_admin");
        deviceAdminPref.setOnPreferenceClickListener(this);

        // Built here, after onAttach, because it takes settingsActivity.
        billingHelper = new ActivityHelper(settingsActivity);
        billingHelper.setup();

    }

    public void onDestroy() {
        super.onDestroy();

    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Parses the chosen entry value as an int and routes it by preference; Integer.parseInt throws
     * NumberFormatException if an entry value in the XML arrays is not numeric.
     */
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        Context appContext = getActivity().getApplicationContext();
        // When the application context is null nothing is stored and billingHelper is not told.
        if (appContext != null) {
            int value = Integer.parseInt(newValue.toString());





            // Lock method: any non-zero value is stored at once, while 0 needs permission to
            // modify system settings; without it the system write-settings screen for this package
            // opens with request code 5000 and onActivityResult decides what is stored.
            if (pref == lockMethodPref) {
                if (value!=0){

                    HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", value);
                }else {

                    if (HomeBarUtils.canModifySystemSettings(appContext)) {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", value);
                    } else {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        startActivityForResult(intent, 5000);
                    }
                }

                // Value and summary come from what is stored, not from newValue, so when the
                // settings screen was just opened the previous method stays displayed. This
                // preference uses listValuesOff and listEntriesOff, not the gesture arrays.
                lockMethodPref.setValue(getActivity().getResources().getStringArray(R.array.listValuesOff)[HomeBarUtils.getLockMethod(appContext)]);
                lockMethodPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesOff)[HomeBarUtils.getLockMethod(appContext)]);
            }

            else if (pref == clickPref) {
                // Three paths, repeated for every gesture below: indices 17 to 20 are stored only
                // when isProVersion holds, else a toast shows and nothing changes; OPEN_APP_VALUE
                // also needs isProVersion and opens the app chooser; any other index is stored
                // once nothing in requiredPermissions is missing.
                if (RANGE_MIN <= value && value <= RANGE_MAX) {

                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.TOUCH2", value);
                        refreshClick();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (value == OPEN_APP_VALUE) {
                    // The index is stored before the chooser opens, so until an app is saved under
                    // TOUCH_APP refreshClick shows the open_app_require prompt.
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.TOUCH2", value);
                        launchChooseApp("com.selsalor.tools.xHomeBar.TOUCH_APP");
                        refreshClick();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A missing permission parks the choice as action 0 with its index, to be
                    // applied by onRequestPermissionsResult.
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 0;
                        pendingPermissionValue = value;
                        requestMissingPermissions();
                    } else {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.TOUCH2", value);
                        refreshClick();
                    }
                }

            } else if (pref == longClickPref) {

                // Long click: the same three paths, using LONG_TOUCH2 and LONG_TOUCH_APP, parked
                // as action 1.
                if (RANGE_MIN<= value && value <= RANGE_MAX) {

                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.LONG_TOUCH2", value);
                        refreshLongClick();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (value == OPEN_APP_VALUE) {
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.LONG_TOUCH2", value);
                        launchChooseApp("com.selsalor.tools.xHomeBar.LONG_TOUCH_APP");
                        refreshLongClick();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 1;
                        pendingPermissionValue = value;
                        requestMissingPermissions();
                    } else {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.LONG_TOUCH2", value);
                        refreshLongClick();
                    }
                }

            } else if (pref == doubleClickPref) {

                // Double click: the same three paths, using DOUBLE_TOUCH2 and DOUBLE_TOUCH_APP,
                // parked as action 2.
                if (RANGE_MIN <= value && value <= RANGE_MAX) {

                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.DOUBLE_TOUCH2", value);
                        refreshDoubleClick();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (value == OPEN_APP_VALUE) {
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.DOUBLE_TOUCH2", value);
                        launchChooseApp("com.selsalor.tools.xHomeBar.DOUBLE_TOUCH_APP");
                        refreshDoubleClick();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 2;
                        pendingPermissionValue = value;
                        requestMissingPermissions();
                    } else {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.DOUBLE_TOUCH2", value);
                        refreshDoubleClick();
                    }
                }

            } else if (pref == swipeUpPref) {

                // Swipe up: the same three paths, using SWIPE_UP2 and SWIPE_UP_APP, parked as
                // action 3.
                if (RANGE_MIN <= value && value <= RANGE_MAX) {

                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_UP2", value);
                        refreshSwipeUp();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (value == OPEN_APP_VALUE) {
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_UP2", value);
                        launchChooseApp("com.selsalor.tools.xHomeBar.SWIPE_UP_APP");
                        refreshSwipeUp();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 3;
                        pendingPermissionValue = value;
                        requestMissingPermissions();
                    } else {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.SWIPE_UP2", value);
                        refreshSwipeUp();
                    }
                }

            } else if (pref == swipeUpFarPref) {
                // Far swipe up: the same three paths, using SWIPE_UP_FAR2 and SWIPE_UP_FAR_APP,
                // parked as action 4.
                if (RANGE_MIN <= value && value <= RANGE_MAX) {

                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_UP_FAR2", value);
                        refreshSwipeUpFar();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (value == OPEN_APP_VALUE) {
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_UP_FAR2", value);
                        launchChooseApp("com.selsalor.tools.xHomeBar.SWIPE_UP_FAR_APP");
                        refreshSwipeUpFar();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 4;
                        pendingPermissionValue = value;
                        requestMissingPermissions();
                    } else {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.SWIPE_UP_FAR2", value);
                        refreshSwipeUpFar();
                    }
                }

            } else if (pref == swipeLeftPref) {
                // Swipe left: the same three paths, using SWIPE_LEFT and SWIPE_LEFT_APP, parked as
                // action 5.
                if (RANGE_MIN <= value && value <= RANGE_MAX) {

                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_LEFT", value);
                        refreshSwipeLeft();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (value == OPEN_APP_VALUE) {
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_LEFT", value);
                        launchChooseApp("com.selsalor.tools.xHomeBar.SWIPE_LEFT_APP");
                        refreshSwipeLeft();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                }

                else {
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 5;
                        pendingPermissionValue = value;
                        requestMissingPermissions();
                    } else {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.SWIPE_LEFT", value);
                        refreshSwipeLeft();
                    }
                }

            } else if (pref==swipeRightPref) {
                // Swipe right: the same three paths, using SWIPE_RIGHT and SWIPE_RIGHT_APP, parked
                // as action 6.
                if (RANGE_MIN <= value && value <= RANGE_MAX) {

                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_RIGHT", value);
                        refreshSwipeRight();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (value == OPEN_APP_VALUE) {
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_RIGHT", value);
                        launchChooseApp("com.selsalor.tools.xHomeBar.SWIPE_RIGHT_APP");
                        refreshSwipeRight();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 6;
                        pendingPermissionValue = value;
                        requestMissingPermissions();
                    } else {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.SWIPE_RIGHT", value);
                        refreshSwipeRight();
                    }
                }

            }

            else if (pref==swipeDownPref){
                // Swipe down: the same three paths, using SWIPE_DOWN and SWIPE_DOWN_APP, parked as
                // action 7.
                if (RANGE_MIN <= value && value <= RANGE_MAX) {
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_DOWN", value);
                        refreshSwipeDown();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (value == OPEN_APP_VALUE) {
                    if (HomeBarUtils.isProVersion(appContext)) {
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_DOWN", value);
                        launchChooseApp("com.selsalor.tools.xHomeBar.SWIPE_DOWN_APP");
                        refreshSwipeDown();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 7;
                        pendingPermissionValue = value;
                        requestMissingPermissions();
                    } else {
                        HomeBarUtils.setTrayInt(appContext, "com.selsalor.tools.xHomeBar.SWIPE_DOWN", value);
                        refreshSwipeDown();
                    }
                }
            }

            // Runs after every routed change, including refused and parked ones, and also for a
            // preference that matches no branch.
            billingHelper.onSettingChanged();
        }

        // Each branch shows the stored action itself, so a refused or pending choice is not kept.
        return false;
    }

    /**
     * Flips the screenshot-mute flag or the device-admin state; returns true whenever a host
     * activity is attached, and false with nothing done otherwise.
     */
    public boolean onPreferenceClick(Preference pref) {
        boolean clicked = false;
        if (this.settingsActivity != null) {

            // The flag is stored as 0 when isScreenShotMuted is true and as 1 otherwise,
            // independent of the switch's own checked state.
            if (screenShotMutePref == pref) {
                if (HomeBarUtils.isScreenShotMuted(settingsActivity)) {
                    HomeBarUtils.setTrayInt(settingsActivity, HomeBarUtils.screenShotMuteKey, 0);
                } else {
                    HomeBarUtils.setTrayInt(settingsActivity, HomeBarUtils.screenShotMuteKey, 1);
                }
            } else if (pref == deviceAdminPref) {
                // An active admin is removed straight away with no confirmation dialog.
                if (HomeBarUtils.isDeviceAdminActive(settingsActivity)) {
                    HomeBarUtils.removeDeviceAdmin(settingsActivity);
                } else {

                    // Captured as final so the dialog listeners below can use it.
                    final SettingsActivity activity = this.settingsActivity;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
                    builder.setTitle(getString(R.string.request_device_admin_permisson));
                    builder.setMessage(getString(R.string.request_device_admin_permisson_content));
                    builder.setCancelable(true);
                    // Buttons get null listeners here and real ones in onShow, so the default
                    // dismiss-on-click is replaced by the handlers below.
                    builder.setPositiveButton(getString(R.string.go_to_setting), null);
                    builder.setNegativeButton(android.R.string.cancel, null);

                    final AlertDialog dialog = builder.create();
                    // getButton only returns the buttons once the dialog is shown, which is why
                    // the handlers are attached in onShow.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        public final void onShow(final DialogInterface di) {
                            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View view) {
                                    di.dismiss();
                                    // Started through the fragment, so the result returns to this
                                    // fragment's onActivityResult with LOCK_REQUEST_CODE.
                                    Intent intent = new Intent(activity, LockActivity.class);
                                    startActivityForResult(intent, LOCK_REQUEST_CODE);
                                }
                            });
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View view) {
                                    // Cancel resyncs the switch to the real admin state before
                                    // closing.
                                    refreshDeviceAdmin();
                                    di.dismiss();
                                }
                            });
                        }
                    });
                    dialog.show();

                    // Attached after show, yet it still fires on any later dismissal, including a
                    // back press since the dialog is cancelable, so every way out leaves the
                    // switch matching the real admin state.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public final void onDismiss(DialogInterface dialogInterface) {
                            refreshDeviceAdmin();
                        }
                    });

                }
            }

            clicked = true;
        }
        return clicked;
    }

    /**
     * Applies the parked choice only for request code 1 and only if hasMissingPermissions now
     * finds nothing missing; if the grant was refused, the parked choice is dropped without being
     * stored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (!hasMissingPermissions()) {
                // Each case stores pendingPermissionValue under that gesture's key and redraws
                // value and summary from the stored index; no app label lookup is done, since
                // OPEN_APP_VALUE never reaches the permission path.
                switch (pendingPermissionAction) {
                    case 0:
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.TOUCH2", pendingPermissionValue);
                        clickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[HomeBarUtils.getTouchAction(settingsActivity)]);
                        clickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[HomeBarUtils.getTouchAction(settingsActivity)]);
                        break;
                    case 1:
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.LONG_TOUCH2", pendingPermissionValue);
                        longClickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[HomeBarUtils.getLongTouchAction(settingsActivity)]);
                        longClickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[HomeBarUtils.getLongTouchAction(settingsActivity)]);
                        break;
                    case 2:
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.DOUBLE_TOUCH2", pendingPermissionValue);
                        doubleClickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[HomeBarUtils.getDoubleTouchAction(settingsActivity)]);
                        doubleClickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[HomeBarUtils.getDoubleTouchAction(settingsActivity)]);
                        break;
                    case 3:
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_UP2", pendingPermissionValue);
                        swipeUpPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[HomeBarUtils.getSwipeUpAction(settingsActivity)]);
                        swipeUpPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[HomeBarUtils.getSwipeUpAction(settingsActivity)]);
                        break;
                    case 4:
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_UP_FAR2", pendingPermissionValue);
                        swipeUpFarPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[HomeBarUtils.getSwipeUpFarAction(settingsActivity)]);
                        swipeUpFarPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[HomeBarUtils.getSwipeUpFarAction(settingsActivity)]);
                        break;
                    case 5:
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_LEFT", pendingPermissionValue);
                        swipeLeftPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[HomeBarUtils.getSwipeLeftAction(settingsActivity)]);
                        swipeLeftPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[HomeBarUtils.getSwipeLeftAction(settingsActivity)]);
                        break;

                    case 6:
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_RIGHT", pendingPermissionValue);
                        swipeRightPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[HomeBarUtils.getSwipeRightAction(settingsActivity)]);
                        swipeRightPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[HomeBarUtils.getSwipeRightAction(settingsActivity)]);
                        break;

                    case 7:
                        HomeBarUtils.setTrayInt(settingsActivity, "com.selsalor.tools.xHomeBar.SWIPE_DOWN", pendingPermissionValue);
                        swipeDownPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[HomeBarUtils.getSwipeDownAction(settingsActivity)]);
                        swipeDownPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[HomeBarUtils.getSwipeDownAction(settingsActivity)]);
                        break;

                }
            }
        }
    }

    /**
     * Every gesture and the device-admin switch are redrawn on each return to the screen, which
     * also picks up an app chosen in ActivityChooseAppDefault.
     */
    public void onResume() {
        super.onResume();
        refreshClick();
        refreshDoubleClick();
        refreshLongClick();
        refreshSwipeDown();

        refreshSwipeUp();
        refreshSwipeUpFar();

        refreshSwipeLeft();
        refreshSwipeRight();


        refreshDeviceAdmin();
        // Only click, long click, double click and swipe down are disabled and retitled without
        // isProVersion; the swipe up, far swipe up, left and right lists stay enabled and their
        // gated indices are checked in onPreferenceChange instead.
        boolean isPro = HomeBarUtils.isProVersion(settingsActivity);

        clickPref.setEnabled(isPro);
        longClickPref.setEnabled(isPro);
        doubleClickPref.setEnabled(isPro);
        swipeDownPref.setEnabled(isPro);

        if (!isPro) {
            // Titles are set in both branches, so a change of isProVersion between resumes shows
            // up on the next resume.
            clickPref.setTitle(getString(R.string.click) + " " + getString(R.string.pro_feature));
            longClickPref.setTitle(getString(R.string.long_click) + " " + getString(R.string.pro_feature));
            doubleClickPref.setTitle(getString(R.string.double_click) + " " + getString(R.string.pro_feature));
            swipeDownPref.setTitle(getString(R.string.swipe_down) + " " + getString(R.string.pro_feature));

        } else {
            clickPref.setTitle(getString(R.string.click));
            longClickPref.setTitle(getString(R.string.long_click));
            doubleClickPref.setTitle(getString(R.string.double_click));
            swipeDownPref.setTitle(getString(R.string.swipe_down));
        }


    }

    public void onStop() {
        super.onStop();

    }

    /**
     * Hides the scroll bar and row dividers of the preference list when a view with
     * android.R.id.list is present.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setDivider(null);
        }
    }
}
