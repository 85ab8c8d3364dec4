/*
 * Drives the main settings screen: a preference fragment that inflates an XML preference tree,
 * keeps a reference to each entry, and routes clicks on them through one listener. That listener
 * opens other settings activities, flips the stored home-button flag, or opens mail and store
 * pages. Settings are stored with HomeBarUtils.setTrayInt under string keys. onResume enables or
 * disables the home switch and the settings entry according to whether the home-button service is
 * running, then refreshes the switch and the pro title. The host must be a HomeButtonActivity,
 * captured in onAttach before onCreate reads it.
 */
package com.selsalor.tools.xHomeBar.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.activity.HomeButtonActivity;
import com.selsalor.tools.xHomeBar.activity.PrivacyActivity;
import com.selsalor.tools.xHomeBar.activity.RequestPermissionActivity;
import com.selsalor.tools.xHomeBar.activity.Settings2Activity;
import com.selsalor.tools.xHomeBar.activity.Settings3Activity;
import com.selsalor.tools.xHomeBar.activity.SettingsActivity;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import java.util.ArrayList;

public class HomeButtonFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Permissions that onRequestPermissionsResult checks again for request code 1; all of them
     * must be granted before a gesture value is written.
     */
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * onCreate builds the screen only when the running app's package equals this value; otherwise
     * every preference field stays null.
     */
    public static String appPackage = "com.selsalor.tools.xHomeBar";
    /**
     * Set by both onAttach overloads; the cast throws ClassCastException if the host is any other
     * activity type.
     */
    private HomeButtonActivity activity;
    private SwitchPreference homeButtonPref;
    private PreferenceCategory mainCategory;
    /**
     * Chooses which gesture key receives value 5 once storage permission is granted: 0 tap, 1 long
     * press, 2 double tap, 3 swipe up; any other value writes nothing.
     */
    private int gestureType = 0;
    private PreferenceScreen controlPanelPref;
    private PreferenceScreen supportPref;
    private PreferenceScreen touchSettingsPref;
    private PreferenceScreen removeAdsPref;
    private PreferenceScreen otherApps1Pref;
    private PreferenceScreen otherApps2Pref;
    private PreferenceScreen otherApps3Pref;
    private PreferenceScreen permissionPref;
    private PreferenceScreen privacyPref;
    private PreferenceScreen reviewPref;
    private PreferenceScreen settingsPref;
    /**
     * Cleared and rebuilt on each permission result, so entries from an earlier request never
     * carry over.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();
    private int retryCount = 0;

    /**
     * Copies the stored enabled state into the switch; setChecked does not invoke the click
     * listener, so this does not toggle the flag again.
     */
    private void refreshHomeButtonSwitch() {
        this.homeButtonPref.setChecked(HomeBarUtils.isHomeButtonEnabled(this.activity));
    }

    /**
     * For pro users, removes the remove-ads entry and sets the title to the app name plus "
     * (PRO)". It runs on every resume, but the title is rebuilt from the app name each time, so
     * the suffix is never doubled; a second removePreference just returns false.
     */
    public final void refreshProTitle() {
        if (HomeBarUtils.isProVersion(this.activity)) {
            this.mainCategory.removePreference(this.removeAdsPref);
            HomeButtonActivity act = (HomeButtonActivity) getActivity();
            // Any exception, such as a null support action bar, is swallowed and the title stays
            // as it was.
            try {
                act.getSupportActionBar().setTitle(act.getString(R.string.app_name) + " (PRO)");
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request 5000, lock method 0 is stored if the app can modify system settings and 1
        // if it cannot, so the stored value follows the permission as it stands on return.
        if (requestCode == 5000) {

            if (HomeBarUtils.canModifySystemSettings(getActivity())) {
                HomeBarUtils.setTrayInt(this.activity, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 0);
            } else {
                HomeBarUtils.setTrayInt(this.activity, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 1);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (HomeButtonActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (HomeButtonActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this package check fails, no preferences are inflated and every field below stays
        // null.
        if (this.activity.getApplicationContext().getPackageName().equals(appPackage)) {
            // findPreference can find keys only after the XML is added, so inflation must come
            // first; a key missing from the XML leaves a null that fails on the next line.
            addPreferencesFromResource(R.xml.home_button_fragment);
            this.homeButtonPref = (SwitchPreference) findPreference("home_button");
            this.homeButtonPref.setOnPreferenceClickListener(this);
            this.settingsPref = (PreferenceScreen) findPreference("settings");
            this.settingsPref.setOnPreferenceClickListener(this);
            this.reviewPref = (PreferenceScreen) findPreference("review");
            this.reviewPref.setOnPreferenceClickListener(this);
            this.supportPref = (PreferenceScreen) findPreference("support");
            this.mainCategory = (PreferenceCategory) findPreference("main_screen");
            this.supportPref.setOnPreferenceClickListener(this);
            this.touchSettingsPref = (PreferenceScreen) findPreference("touch_settings");
            this.touchSettingsPref.setOnPreferenceClickListener(this);
            this.privacyPref = (PreferenceScreen) findPreference("security_privacy");
            this.privacyPref.setOnPreferenceClickListener(this);
            this.controlPanelPref = (PreferenceScreen) findPreference("control_panel_settings");
            this.controlPanelPref.setOnPreferenceClickListener(this);
            this.permissionPref = (PreferenceScreen) findPreference("permission_settings");
            this.permissionPref.setOnPreferenceClickListener(this);
            this.removeAdsPref = (PreferenceScreen) findPreference("remove_ads");
            this.removeAdsPref.setOnPreferenceClickListener(this);
            this.otherApps1Pref = (PreferenceScreen) findPreference("other_apps_1");
            this.otherApps1Pref.setOnPreferenceClickListener(this);
            this.otherApps2Pref = (PreferenceScreen) findPreference("other_apps_2");
            this.otherApps2Pref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return getActivity().getApplicationContext() != null;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // With no host the fragment is detached, so the click is left unhandled.
        if (this.activity == null) {
            return false;
        }
        // Matches by identity against the stored references; a preference that matches no branch
        // still returns true.
        if (preference == this.settingsPref) {
            Intent settingsActivity = new Intent(this.activity, SettingsActivity.class);
            settingsActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(settingsActivity);
            // The slide animation is applied right after startActivity, when
            // overridePendingTransition takes effect.
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == this.homeButtonPref) {
            // Stores the opposite of the current state: if the button is enabled, HOME_BUTTON2
            // becomes 0, otherwise 1. broadcastOpenSettings is sent in both cases.
            if (HomeBarUtils.isHomeButtonEnabled(this.activity)) {
                HomeBarUtils.setTrayInt(this.activity, "com.selsalor.tools.xHomeBar.HOME_BUTTON2", 0);
                HomeBarUtils.broadcastOpenSettings(this.activity);
            } else {
                HomeBarUtils.setTrayInt(this.activity, "com.selsalor.tools.xHomeBar.HOME_BUTTON2", 1);
                HomeBarUtils.broadcastOpenSettings(this.activity);
            }
        } else if (preference == this.supportPref) {
            // Mail intent with the app name in the subject, shown through a chooser so the user
            // picks the handler.
            Intent supportIntent = new Intent("android.intent.action.SENDTO");
            supportIntent.setType("text/plain");
            supportIntent.setData(Uri.parse("mailto:support@homebar.example"));
            supportIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name) + " Report");
            startActivity(Intent.createChooser(supportIntent, getString(R.string.app_name) + " Report"));
        } else if (preference == this.touchSettingsPref) {
            Intent settings3Activity = new Intent(this.activity, Settings3Activity.class);
            settings3Activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(settings3Activity);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == this.reviewPref) {
            // Opens the store page for this app's own package. NEW_TASK is added because the start
            // goes through a plain Context. If no handler exists, ActivityNotFoundException is
            // ignored and the click does nothing.
            Context context = this.activity;
            Intent rateIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + context.getPackageName()));
            try {
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(rateIntent);
            } catch (ActivityNotFoundException ex) {
            }
        } else if (preference == this.privacyPref) {
            Intent displayActivity = new Intent(this.activity, PrivacyActivity.class);
            displayActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(displayActivity);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == this.controlPanelPref) {
            Intent settings2Activity = new Intent(this.activity, Settings2Activity.class);
            settings2Activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(settings2Activity);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == this.permissionPref) {
            Intent permissionIntent = new Intent(this.activity, RequestPermissionActivity.class);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(permissionIntent);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == this.removeAdsPref) {
            ((HomeButtonActivity) getActivity()).onUpgradeAppButtonClicked();
        } else if (preference == this.otherApps1Pref) {
            HomeBarUtils.openUrl(this.activity, "https://play.google.com/store/apps/details?id=com.example.tools.xhomebarSimple");
        } else if (preference == this.otherApps2Pref) {
            HomeBarUtils.openUrl(this.activity, "https://play.google.com/store/apps/details?id=com.example.tools.s8navigation");
        } else if (preference == this.otherApps3Pref) {
            HomeBarUtils.openUrl(this.activity, "https://play.google.com/store/apps/details?id=corners.rounded.s8.RoundedCornersNote8");
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the storage request. The grant state is read again with
        // checkSelfPermission rather than taken from grantResults.
        if (requestCode == 1) {
            this.missingPermissions.clear();
            for (String perm : storagePermissions) {
                if (ContextCompat.checkSelfPermission(this.activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    this.missingPermissions.add(perm);
                }
            }
            // Only when no storage permission is missing is 5 written to the key chosen by
            // gestureType; for example, gestureType 2 stores DOUBLE_TOUCH2 = 5.
            if (this.missingPermissions.isEmpty()) {
                switch (this.gestureType) {
                    case 0:
                        HomeBarUtils.setTrayInt(this.activity, "com.selsalor.tools.xHomeBar.TOUCH2", 5);
                        break;
                    case 1:
                        HomeBarUtils.setTrayInt(this.activity, "com.selsalor.tools.xHomeBar.LONG_TOUCH2", 5);
                        break;
                    case 2:
                        HomeBarUtils.setTrayInt(this.activity, "com.selsalor.tools.xHomeBar.DOUBLE_TOUCH2", 5);
                        break;
                    case 3:
                        HomeBarUtils.setTrayInt(this.activity, "com.selsalor.tools.xHomeBar.SWIPE_UP2", 5);
                        break;
                }
                refreshHomeButtonSwitch();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // showServiceWarning receives true when the service is not running, and the switch and
        // settings entry stay disabled until it runs. The null checks cover the case where
        // onCreate skipped setup.
        boolean serviceRunning = HomeBarUtils.isHomeButtonServiceRunning(this.activity);
        this.activity.showServiceWarning(!serviceRunning);
        if (this.homeButtonPref != null) {
            this.homeButtonPref.setEnabled(serviceRunning);
        }
        if (this.settingsPref != null) {
            this.settingsPref.setEnabled(serviceRunning);
        }
        this.activity.showServiceWarning(!serviceRunning);
        // Refreshing on every resume shows changes made on other screens when the user returns.
        refreshHomeButtonSwitch();
        refreshProTitle();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looks up only the built-in list id; if it is absent, the scroll bar and divider are left
        // as they are.
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setDivider(null);
        }
    }
}
