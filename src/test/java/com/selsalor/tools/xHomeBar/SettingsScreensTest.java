/*
 * Checks the gesture, control panel and bar settings screens through their preference lists. pref,
 * click and choose find a row in android.R.id.list by key, tap it, and pick an entry in the dialog
 * it opens. They idle the main looper so posted work lands before the next check. next reports
 * what a screen started, as a class name or, for implicit intents, an action. Gesture values 16,
 * 17 and 20 are gated on the static paid flag, which each test resets afterwards.
 */
package com.selsalor.tools.xHomeBar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListView;

import com.selsalor.tools.xHomeBar.ImageDowload.DownloadImage;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseApp;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xHomeBar.activity.CustomPositionActivity;
import com.selsalor.tools.xHomeBar.activity.LockActivity;
import com.selsalor.tools.xHomeBar.activity.Settings2Activity;
import com.selsalor.tools.xHomeBar.activity.Settings3Activity;
import com.selsalor.tools.xHomeBar.activity.SettingsActivity;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.Paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three settings screens and the pro gate of the gesture values. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Prefix of the app's tray keys, broadcast actions and intent extra values.
     */
    static final String P = "com.selsalor.tools.xHomeBar.";

    @After
    public void unpaid() {
        Paid.set(false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Preference pref(Activity activity, String key) {
        // Idling first lets the adapter reflect preference changes made by the previous step.
        idle();
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not preferences are skipped; a key not in the list fails with the key
            // named.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Taps the preference row with this key, as a user would in the screen's list. */
    static void click(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        Preference target = pref(activity, key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by identity and taps at the row's position, so the list's own click handling
            // runs as it does for a user.
            if (list.getAdapter().getItem(i) == target) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Opens a list preference and picks the entry at this index in its dialog. */
    static void choose(Activity activity, String key, int index) {
        click(activity, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing started, a class name for explicit intents, and otherwise the
        // action, as for system settings screens.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void gestureSettings() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Back", pref(activity, "swipe_left").getSummary());
        // Without storage access the choice waits for the grant, then the chosen action is stored.
        choose(activity, "swipe_left", 3);
        // The choice is not stored yet; the earlier value 2 remains until storage access arrives.
        assertEquals(2, HomeBarUtils.getSwipeLeftAction(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants the permission, then calls the fragment's result callback directly with request
        // code 1, as the system would after its dialog.
        activity.getFragmentManager().findFragmentById(R.id.settings_fragment).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, HomeBarUtils.getSwipeLeftAction(app));
        assertEquals("Recent apps", pref(activity, "swipe_left").getSummary());
        // click stays disabled while unpaid.
        assertFalse(pref(activity, "click").isEnabled());

        click(activity, "screen_shot_mute");
        assertTrue(HomeBarUtils.isScreenShotMuted(app));

        // Withdrawing the write-settings op makes the lock choice send the user to the system
        // permission screen, while the method is still stored as 1.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(activity, "lock_method", 0);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next(activity));
        assertEquals(1, HomeBarUtils.getLockMethod(app));

        // Device admin first asks for confirmation in a support-library dialog, and its positive
        // button opens LockActivity.
        click(activity, "start_device_admin");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LockActivity.class.getName(), next(activity));
    }

    @Test
    public void proGateOfGestureValues() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int value : new int[]{16, 17, 20}) {
            // Resetting means a toast from the previous pass cannot satisfy the check; each
            // rejected value leaves swipe_up at 1.
            ShadowToast.reset();
            choose(activity, "swipe_up", value);
            assertEquals(app.getString(R.string.update_pro), ShadowToast.getTextOfLatestToast());
            assertEquals(1, HomeBarUtils.getSwipeUpAction(app));
        }
        // No rejected choice opened a screen.
        assertNull(next(activity));

        Paid.set(true);
        // A new screen is built after paying, and click is then enabled.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(pref(activity, "click").isEnabled());
        choose(activity, "swipe_up", 17);
        assertEquals(17, HomeBarUtils.getSwipeUpAction(app));
        // Touch value 16 is stored and opens the default-app chooser, told through its extra which
        // key to fill, and the summary switches to open_app_require.
        choose(activity, "click", 16);
        assertEquals(16, HomeBarUtils.getTouchAction(app));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChooseAppDefault.class.getName(), chooser.getComponent().getClassName());
        assertEquals(P + "TOUCH_APP", chooser.getStringExtra("choose_app_default"));
        assertEquals(app.getString(R.string.open_app_require), pref(activity, "click").getSummary());
    }

    @Test
    public void controlPanelSettings() {
        // Background mode 2 is seeded before building, and in that mode blur is disabled.
        HomeBarUtils.setTrayInt(RuntimeEnvironment.getApplication(), P + "background_mode", 2);
        Settings2Activity activity = Robolectric.buildActivity(Settings2Activity.class).setup().get();
        assertFalse(pref(activity, "blur_background").isEnabled());
        click(activity, "open_app_shortcut");
        assertEquals(ActivityChooseApp.class.getName(), next(activity));
        click(activity, "music_default");
        assertEquals(ActivityChooseAppAudio.class.getName(), next(activity));
        click(activity, "set_control_background");
        assertEquals(DownloadImage.class.getName(), next(activity));
        // Mode 1 enables blur and disables the custom background image row.
        choose(activity, "background_mode", 1);
        assertEquals(1, HomeBarUtils.getBackgroundMode(activity));
        assertTrue(pref(activity, "blur_background").isEnabled());
        assertFalse(pref(activity, "set_control_background").isEnabled());
    }

    @Test
    public void barSettings() {
        Settings3Activity activity = Robolectric.buildActivity(Settings3Activity.class).setup().get();
        click(activity, "position");
        assertEquals(CustomPositionActivity.class.getName(), next(activity));
        // The disable row turns on hide-on-fullscreen, and its last broadcast carries P + DISABLE2
        // as both action and boolean extra key.
        click(activity, "disable");
        assertTrue(HomeBarUtils.isHideOnFullscreen(activity));
        java.util.List<Intent> sentAll = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent sent = sentAll.get(sentAll.size() - 1);
        assertEquals(P + "DISABLE2", sent.getAction());
        assertTrue(sent.getBooleanExtra(P + "DISABLE2", false));
    }
}
