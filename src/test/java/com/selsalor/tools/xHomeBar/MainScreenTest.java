/*
 * Checks HomeButtonActivity, the main settings screen. serviceRunning fakes the activity manager's
 * list of running services so the screen sees HomeButtonAccessibility as running. Without it, the
 * screen shows its service warning and disables the home switch and settings entry. fragment and
 * list reach the preference list inside content_frame, and opened taps a row by its text and
 * returns the class of the screen it started. The paid flag decides the title suffix and whether
 * the remove-ads entry exists.
 */
package com.selsalor.tools.xHomeBar;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.selsalor.tools.xHomeBar.activity.HomeButtonActivity;
import com.selsalor.tools.xHomeBar.activity.PrivacyActivity;
import com.selsalor.tools.xHomeBar.activity.Settings2Activity;
import com.selsalor.tools.xHomeBar.activity.Settings3Activity;
import com.selsalor.tools.xHomeBar.activity.SettingsActivity;
import com.selsalor.tools.xHomeBar.service.HomeButtonAccessibility;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListView;

import java.util.Collections;

import billing.Paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its pro title and its service warning. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The paid flag is set through a static call, so each test ends by clearing it and the next
     * one starts unpaid.
     */
    @After
    public void unpaid() {
        Paid.set(false);
    }

    private void serviceRunning() {
        // A single entry naming HomeButtonAccessibility replaces the shadow's service list; no
        // other field of the info is filled.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, HomeButtonAccessibility.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    private static PreferenceFragment fragment(HomeButtonActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ShadowListView list(HomeButtonActivity activity) {
        return shadowOf((ListView) fragment(activity).getView().findViewById(android.R.id.list));
    }

    /**
     * Taps the first row whose text contains entry and returns the class name of the activity it
     * started; if nothing started, the null intent throws.
     */
    private static String opened(HomeButtonActivity activity, String entry) {
        list(activity).clickFirstItemContainingText(entry);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeSwitchStoresAndBroadcastsAndEntriesOpenScreens() {
        serviceRunning();
        HomeButtonActivity activity = Robolectric.buildActivity(HomeButtonActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.service_warning).getVisibility());
        SwitchPreference homeSwitch = (SwitchPreference) fragment(activity).findPreference("home_button");
        assertTrue(homeSwitch.isChecked());
        // The switch row is found by its summary text. The tap turns it off, stores the disabled
        // state and sends a broadcast, which must be the first one of the test.
        list(activity).clickFirstItemContainingText(homeSwitch.getSummary().toString());
        assertFalse(HomeBarUtils.isHomeButtonEnabled(app));
        assertFalse(homeSwitch.isChecked());
        assertEquals("com.selsalor.tools.xHomeBar.actions_settings",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Entries are matched by their English titles, so these lines follow the default string
        // resources.
        assertEquals(SettingsActivity.class.getName(), opened(activity, "Gestures"));
        assertEquals(Settings3Activity.class.getName(), opened(activity, "Bar settings"));
        assertEquals(Settings2Activity.class.getName(), opened(activity, "Control panel"));
        assertEquals(PrivacyActivity.class.getName(), opened(activity, "Privacy"));
    }

    @Test
    public void proTitleOnlyWhenPaid() {
        HomeButtonActivity activity = Robolectric.buildActivity(HomeButtonActivity.class).setup().get();
        // Tapping Remove ads while unpaid leaves the title without the suffix and the entry in
        // place.
        list(activity).clickFirstItemContainingText("Remove ads");
        assertFalse(activity.getSupportActionBar().getTitle().toString().contains("(PRO)"));
        assertNotNull(fragment(activity).findPreference("remove_ads"));

        // Title and entries are read when the screen is created, so a new activity is built after
        // paying.
        Paid.set(true);
        activity = Robolectric.buildActivity(HomeButtonActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name) + " (PRO)", activity.getSupportActionBar().getTitle().toString());
        assertNull(fragment(activity).findPreference("remove_ads"));
    }

    @Test
    public void serviceWarningWhileServiceOff() {
        // There is no serviceRunning call here, so the service list is empty and the warning
        // shows.
        HomeButtonActivity activity = Robolectric.buildActivity(HomeButtonActivity.class).setup().get();
        View warning = activity.findViewById(R.id.service_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertFalse(fragment(activity).findPreference("home_button").isEnabled());
        assertFalse(fragment(activity).findPreference("settings").isEnabled());
        // The warning is tappable and leads to the system accessibility settings.
        warning.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
