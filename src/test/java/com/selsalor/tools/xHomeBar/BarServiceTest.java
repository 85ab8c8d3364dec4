/*
 * Drives HomeButtonAccessibility through Robolectric's ServiceController. startBar creates the
 * service and drains the main looper, windows and touchBar read the views it added to the shadow
 * window manager, and gesture feeds MotionEvents to the bar while idle moves the looper clock
 * forward. Before the bar starts, tests seed HomeBarUtils tray values under SettingsScreensTest.P,
 * system Settings, AudioManager levels and granted permissions. Results come back from recorded
 * global actions, started intents, toasts, system settings and private fields read by reflection.
 * find searches every added window, so the panel's views can be reached once a tap has opened the
 * panel.
 */
package com.selsalor.tools.xHomeBar;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.activity.ActivityChooseApp;
import com.selsalor.tools.xHomeBar.activity.CustomPositionActivity;
import com.selsalor.tools.xHomeBar.activity.SplashActivity;
import com.selsalor.tools.xHomeBar.model.SongInfo;
import com.selsalor.tools.xHomeBar.service.HomeButtonAccessibility;
import com.selsalor.tools.xHomeBar.torch.TorchController;
import com.selsalor.tools.xHomeBar.utils.Actions;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bar's windows, its gestures and settings, and the control panel it opens. */
@RunWith(RobolectricTestRunner.class)
public class BarServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can later send the running service a start command, as the refresh
     * request does.
     */
    private ServiceController<HomeButtonAccessibility> controller;
    private HomeButtonAccessibility service;

    private void startBar() {
        // Only create runs here. No start command is sent until a test sends one.
        controller = Robolectric.buildService(HomeButtonAccessibility.class).create();
        service = controller.get();
        // Runs the work onCreate posted before any window is checked.
        idle(0);
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward by ms and runs the tasks due by then.
        // SystemClock.uptimeMillis moves with it, and gesture relies on that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The bar window that takes the gestures, null while it is not shown. */
    private static View touchBar() {
        for (View window : windows()) {
            // The first window with a touch listener counts as the bar, whatever its visibility.
            if (shadowOf(window).getOnTouchListener() != null) {
                return window;
            }
        }
        return null;
    }

    /** Down, optionally held, then moved by dy and lifted within 40 ms; then idles past the double-tap wait. */
    private static void gesture(float dy, long holdMs) {
        // The bar must be added: with touchBar null, the first dispatch throws.
        View bar = touchBar();
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 500, 0));
        idle(holdMs);
        // After idle(holdMs) the clock has moved, so t is down + holdMs. A 1000 ms hold therefore
        // puts the lift 1040 ms after the down.
        long t = SystemClock.uptimeMillis();
        // A negative dy moves up the screen: gesture(-40, 0) moves to y 480 and lifts at y 460.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_MOVE, 100, 500 + dy / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, t + 40, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
        idle(1000);
    }

    private List<Integer> globalActions() {
        // Each code the service passed to performGlobalAction, in call order.
        return ((ShadowAccessibilityService) Shadow.extract(service)).getGlobalActionsPerformed();
    }

    private static View find(int id) {
        for (View window : windows()) {
            // Windows are searched in the order they were added, and the first match wins.
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // Lists a component in this app's package among the enabled notification listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/x");
    }

    /**
     * ActivityChooseApp's saved rows ("id-_-name-_-package"): an app since uninstalled, then this
     * app, which the grid shows first.
     */
    private void saveShortcuts() {
        PackageManager pm = app.getPackageManager();
        // Takes the label of the first launcher activity found, which the row for this app
        // carries. At least one launcher activity must exist or get(0) throws.
        String name = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).get(0).loadLabel(pm).toString();
        // Each row ends in "___" and its fields are split by "-_-". The Mail row names a package
        // that is not installed.
        HomeBarUtils.setTrayString(app, ActivityChooseApp.APP_LIST_KEY, "100-_-Mail-_-com.example.mail___101-_-" + name + "-_-" + app.getPackageName() + "___");
    }

    @Test
    public void barAddsItsWindowsAndATapGoesHome() {
        startBar();
        // Exactly two windows are expected, and the params checked are those of the first.
        assertEquals(2, windows().size());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, lp.type);
        // With nothing stored for TOUCH2, a tap is expected to perform HOME once.
        gesture(0, 0);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), globalActions());
    }

    @Test
    public void controlPanelOpensWithMusicCardToggleAndShortcutGrid() throws Exception {
        grantAll();
        // With TOUCH2 stored as 10, the tap is expected to open the panel and hide the bar, as the
        // next assertions check.
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "TOUCH2", 10);
        startBar();
        gesture(0, 0);
        TextView title = (TextView) find(R.id.tv_name_song);
        assertNotNull("panel shown", title);
        assertNull("bar hidden", touchBar());
        assertEquals(app.getString(R.string.title_deafult_music), title.getText().toString());

        MediaListenerTest.startPlayer(app, new StringBuilder());
        assertEquals("Song", title.getText().toString());
        assertEquals("Artist", ((TextView) find(R.id.tv_album_song)).getText().toString());
        // the music page's queue glides to the row above the playing song; dragging the strobe slider
        // (torch page, camera issue on) from the middle down to a quarter sets a 1500 ms interval
        find(R.id.ll_music).performLongClick();
        ArrayList<SongInfo> queue = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            queue.add(new SongInfo());
            // Index 20 holds "Song", the title the card shows after startPlayer. The other rows
            // are T0 to T29, without T20.
            queue.get(i).title = i == 20 ? "Song" : "T" + i;
        }
        app.sendBroadcast(new Intent(HomeBarUtils.musicListQueueKey).putParcelableArrayListExtra(HomeBarUtils.musicListQueueKey, queue));
        // 5000 ms lets the queue's scroll finish before the first visible row is read.
        idle(5000);
        assertEquals(19, ((LinearLayoutManager) ((RecyclerView) find(R.id.list_queue_mussic)).getLayoutManager()).findFirstVisibleItemPosition());
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "camera_issue", 1);
        find(R.id.im_flash).performLongClick();
        idle(0);
        View strobe = find(R.id.stroboscope_control);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up all land at three quarters of the slider's height.
            strobe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, strobe.getHeight() * 3 / 4, 0));
        }
        Field interval = TorchController.class.getDeclaredField("strobeInterval");
        interval.setAccessible(true);
        // getInt(null) works because strobeInterval is a static field of TorchController.
        assertEquals(1500, interval.getInt(null));
        find(R.id.im_stroboscope).performClick(); // the drag started the strobe; this stops it

        // a second tap on the chosen screen timeout clears the choice and keeps the timeout
        find(R.id.time_3).performClick();
        find(R.id.time_3).performClick();
        // Read with a default of 0. After the two taps the timeout is expected to be 60000.
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

        find(R.id.im_rotate).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        find(R.id.im_data).performClick();
        // Starting from normal, one tap on im_data is expected to switch the ringer to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // the saved shortcuts, then the refresh request
        saveShortcuts();
        // The refresh action reaches the running service through onStartCommand with flags 0 and
        // start id 1.
        controller.withIntent(new Intent(app, HomeButtonAccessibility.class).setAction(Actions.ACTION_REFRESH_APPS)).startCommand(0, 1);
        idle(0);
        ((ViewGroup) ((ViewGroup) find(R.id.ll_app)).getChildAt(0)).getChildAt(0).performClick();
        // 500 ms lets a delayed launch and the closing of the panel run.
        idle(500);
        assertEquals(SplashActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertNull("panel closed", find(R.id.tv_name_song));
    }

    /** The landscape panel's grid, past a saved app since uninstalled, starts the app it shows first. */
    @Test
    @Config(qualifiers = "land")
    public void landscapePanelGridStartsTheAppShown() {
        grantAll();
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "TOUCH2", 10);
        saveShortcuts();
        startBar();
        gesture(0, 0);
        ((ViewGroup) ((ViewGroup) find(R.id.ll_app)).getChildAt(0)).getChildAt(0).performClick();
        idle(500);
        assertEquals(SplashActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    /** Where a slider splits its shadow (above) from its highlight (below), in px from its top. */
    private static int split(View slider) throws Exception {
        // getDeclaredField looks only in the slider's own class, not in its superclasses.
        Field y = slider.getClass().getDeclaredField("progressY");
        y.setAccessible(true);
        return y.getInt(slider);
    }

    /**
     * The landscape panel's sliders follow the levels, counted from the bottom as a drag reports
     * them; a default calculator or a grid app that cannot be launched any more is skipped.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeSlidersFollowTheLevelsAndMissingAppsAreSkipped() throws Exception {
        grantAll();
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "TOUCH2", 10);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer is set to its maximum before the bar starts.
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        startBar();
        gesture(0, 0);
        View volume = find(R.id.view_v);
        int h = volume.getHeight();
        // a long press opens the sound page: the ringer at its full 7 steps fills its slider
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, h / 4, 0));
        // The press is held for 400 ms of looper time between the down and the up.
        idle(400);
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, h / 4, 0));
        idle(0);
        assertEquals(0, split(find(R.id.volume_ringtone)));
        // closing the sound and brightness pages shows media 5 of 15 and brightness 102 of 255
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        find(R.id.main_level2_sound_config).performClick();
        // 5 * 100 / 15 truncates to 33, so with h = 300 the split is 300 - 99 = 201.
        assertEquals(h - h * 33 / 100, split(volume));
        find(R.id.main_level2_brightness_config).performClick();
        View brightness = find(R.id.view_b);
        // 102 * 100 / 255 is exactly 40, so a 250 px slider splits at 150.
        assertEquals(brightness.getHeight() - brightness.getHeight() * 40 / 100, split(brightness));

        // a saved calculator and a grid app that are gone start nothing and crash nothing
        HomeBarUtils.setTrayString(app, "calculator_default", "1-_-com.example.calc.Main-_-Calc-_-com.example.calc");
        find(R.id.im_cal).performClick();
        idle(500);
        // The private landscapePanelController is reached by reflection so that onAppSelected can
        // be called directly with the uninstalled Mail package.
        Field panel = HomeButtonAccessibility.class.getDeclaredField("landscapePanelController");
        panel.setAccessible(true);
        Object landscape = panel.get(service);
        Method select = landscape.getClass().getDeclaredMethod("onAppSelected", String.class);
        select.setAccessible(true);
        select.invoke(landscape, "com.example.mail");
        idle(500);
        // Null means neither the calculator tap nor the selection queued a start.
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void gesturesRunTheStoredActions() {
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "SWIPE_UP2", 2);
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "SWIPE_UP_FAR2", 3);
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "LONG_TOUCH2", 16);
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "TOUCH2", 15);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        startBar();
        // 40 px up is expected to run SWIPE_UP2's stored action and 400 px up SWIPE_UP_FAR2's,
        // recorded as BACK and then RECENTS.
        gesture(-40, 0);
        gesture(-400, 0);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS), globalActions());

        // open app (16) before an app is chosen, then with the one ActivityChooseAppDefault stored
        gesture(0, 1000);
        assertEquals(app.getString(R.string.open_app_require), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(service).getNextStartedActivity());
        HomeBarUtils.setTrayString(app, SettingsScreensTest.P + "LONG_TOUCH_APP", "1-_-" + SplashActivity.class.getName() + "-_-Bar-_-" + app.getPackageName());
        // After the app is stored, the same 1000 ms hold is expected to start SplashActivity.
        gesture(0, 1000);
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // A start from a service context needs FLAG_ACTIVITY_NEW_TASK, so the flag is checked.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // brightness up (15) when the system refuses the settings write, as without write-settings access
        app.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Throws on any change under Settings.System from now on. The brightness written
                // earlier in this test was stored before the observer was registered.
                throw new SecurityException("not granted android.permission.WRITE_SETTINGS");
            }
        });
        gesture(0, 0);
        // The bar is expected to stay up after the refused write.
        assertNotNull("bar still up", touchBar());
    }

    @Test
    public void settingsBroadcastsMoveAndSwitchOffTheBar() {
        startBar();
        // The view is kept before the move, and its params are read from the same view afterwards.
        View bar = touchBar();
        CustomPositionActivity position = Robolectric.buildActivity(CustomPositionActivity.class).setup().get();
        ((RadioButton) position.findViewById(R.id.radio_swipe_center_1)).setChecked(true);
        // Lets the change caused by the radio button reach the service.
        idle(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar.getLayoutParams();
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, lp.gravity);
        // Moved to the side, the bar's thickness is expected as its height: MIN_LAYOUT_WIDTH.
        assertEquals(HomeBarUtils.MIN_LAYOUT_WIDTH, lp.height);

        // the main screen's home-button switch: store 0 and broadcast
        HomeBarUtils.setTrayInt(app, SettingsScreensTest.P + "HOME_BUTTON2", 0);
        HomeBarUtils.broadcastOpenSettings(app);
        idle(0);
        // Only the visibility changes. The window stays added, so touchBar still finds it and the
        // gesture below still reaches it.
        assertEquals(View.GONE, windows().get(0).getVisibility());
        gesture(0, 0);
        // With the bar switched off, the tap is expected to perform no global action.
        assertTrue(globalActions().isEmpty());
    }
}
