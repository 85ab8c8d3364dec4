/*
 * Drives the app's launch routing under Robolectric. SplashActivity goes to the intro while no
 * intro-shown flag is stored. It then goes to RequestPermissionActivity until all six required
 * conditions hold, and to HomeButtonActivity after that. The intro and welcome screens end in the
 * same choice between the last two. grant toggles one condition through its shadow so a test can
 * remove exactly one, and next returns the started intent after checking that the source activity
 * finished.
 */
package com.selsalor.tools.xHomeBar;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.selsalor.tools.xHomeBar.activity.HomeButtonActivity;
import com.selsalor.tools.xHomeBar.activity.IntroActivity;
import com.selsalor.tools.xHomeBar.activity.RequestPermissionActivity;
import com.selsalor.tools.xHomeBar.activity.SplashActivity;
import com.selsalor.tools.xHomeBar.activity.WelcomeActivity;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch routing, intro, welcome pager, permission switches; the routing rules they share. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preference keys of the permission screen's switches, spelled as the screen uses them. Index
     * i here and case i in grant name the same condition, so loops over SWITCHES.length cover all
     * six.
     */
    private static final String[] SWITCHES = {"camera_permission", "storage_permisson", "write_setting_perrmission",
            "draw_overlay_permission", "do_not_disturb", "notification_service"};

    /** Grants or withdraws the n-th of the six things HomeBarUtils.hasAllRequiredPermissions checks (SWITCHES order). */
    private void grant(int n, boolean on) {
        String pkg = app.getPackageName();
        // Cases 0 and 1 are runtime permissions, 2 is the write-settings app op, 3 the overlay
        // flag and 4 do-not-disturb policy access. Any other index, in practice 5, falls to the
        // notification listener setting.
        switch (n) {
            case 0:
            case 1:
                String permission = n == 0 ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (on) shadowOf(app).grantPermissions(permission); else shadowOf(app).denyPermissions(permission);
                break;
            case 2: shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                    Process.myUid(), pkg, on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED); break;
            case 3: ShadowSettings.setCanDrawOverlays(on); break;
            case 4: shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .setNotificationPolicyAccessGranted(on); break;
            // The secure setting holds package/class of enabled listeners; an empty string
            // withdraws access, and either write replaces any earlier value.
            default: Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    on ? pkg + "/" + pkg + ".service.RemoteControllerService" : "");
        }
    }

    /**
     * Returns the started intent, or null if none, and fails unless the activity also finished,
     * since every route tested here hands off and closes.
     */
    private Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        return intent;
    }

    private Intent splash() {
        // setup runs create through resume, and the splash screen has routed by the time it
        // returns.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static void assertOpens(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstLaunchOpensIntro() {
        // A fresh test has no intro flag stored, so the intro comes first.
        assertOpens(IntroActivity.class, splash());
    }

    @Test
    public void introShowsFiveSlidesThenStoresFlagAndRoutes() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(5, intro.a.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            intro.c_4.performClick();
        }
        // With nothing granted in a fresh test, finishing the intro routes to the permission
        // screen, and the flag is then stored as 1.
        assertOpens(RequestPermissionActivity.class, next(intro));
        assertEquals(1, DeviceUtils.getInt(app, DeviceUtils.KEY_INTRO_SHOWN));
    }

    @Test
    public void welcomeStartRoutes() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(5, ((ViewPager) welcome.findViewById(R.id.pager_introduction)).getAdapter().getCount());
        // The start button has the same effect as finishing the intro: the flag is stored and the
        // route is the same.
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        assertOpens(RequestPermissionActivity.class, next(welcome));
        assertEquals(1, DeviceUtils.getInt(app, DeviceUtils.KEY_INTRO_SHOWN));
    }

    @Test
    public void permissionSwitchesFollowRealGrants() {
        grant(2, false); // Robolectric allows writing settings by default
        // The controller is kept so the activity can later be paused and resumed, making the
        // screen read the real grants again.
        ActivityController<RequestPermissionActivity> controller = Robolectric.buildActivity(RequestPermissionActivity.class).setup();
        RequestPermissionActivity activity = controller.get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // Every switch starts off; this relies on the other five conditions being absent in a
        // fresh environment.
        for (String key : SWITCHES) {
            assertFalse(key, ((SwitchPreference) fragment.findPreference(key)).isChecked());
        }
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Tapping the camera row, found by its title, requests the camera permission rather than
        // just flipping the switch.
        shadowOf(list).clickFirstItemContainingText(fragment.findPreference("camera_permission").getTitle().toString());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(list).clickFirstItemContainingText(fragment.findPreference("notification_service").getTitle().toString());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        for (int i = 0; i < SWITCHES.length; i++) {
            grant(i, true);
        }
        // Pause and resume make the screen read the six grants again, after which every switch
        // must be on.
        controller.pause().resume();
        for (String key : SWITCHES) {
            assertTrue(key, ((SwitchPreference) fragment.findPreference(key)).isChecked());
        }
    }

    @Test
    public void routingWaitsForEveryPermission() {
        // Marks the intro as shown so only the permission rule decides the route.
        DeviceUtils.putInt(app, DeviceUtils.KEY_INTRO_SHOWN, 1);
        for (int i = 0; i < SWITCHES.length; i++) {
            grant(i, true);
        }
        // Withdraws one condition at a time and then restores it. With i = 3 only the overlay flag
        // is missing, and that alone keeps the splash on the permission screen.
        for (int i = 0; i < SWITCHES.length; i++) {
            grant(i, false);
            assertOpens(RequestPermissionActivity.class, splash());
            grant(i, true);
        }
        assertOpens(HomeButtonActivity.class, splash());
        // With all six granted, the intro and welcome screens also route straight to the home
        // screen.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.b();
        assertOpens(HomeButtonActivity.class, next(intro));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        assertOpens(HomeButtonActivity.class, next(welcome));
    }
}
