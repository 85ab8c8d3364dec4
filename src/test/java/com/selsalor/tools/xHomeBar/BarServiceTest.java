package com.selsalor.tools.xHomeBar;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 and 18: the bar's windows, its gestures and settings, and the control panel it opens. */
@RunWith(RobolectricTestRunner.class)
public class BarServiceTest {
    private static final String KEY = "com.selsalor.tools.xHomeBar.";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<HomeButtonAccessibility> controller;
    private HomeButtonAccessibility service;

    private void startBar() {
        controller = Robolectric.buildService(HomeButtonAccessibility.class).create();
        service = controller.get();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The bar window that takes the gestures, null while it is not shown. */
    private static View touchBar() {
        for (View window : windows()) {
            if (shadowOf(window).getOnTouchListener() != null) {
                return window;
            }
        }
        return null;
    }

    /** Down, optionally held, then moved by dy and lifted within 40 ms; then idles past the double-tap wait. */
    private static void gesture(float dy, long holdMs) {
        View bar = touchBar();
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 500, 0));
        idle(holdMs);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_MOVE, 100, 500 + dy / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, t + 40, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
        idle(1000);
    }

    private List<Integer> globalActions() {
        return ((ShadowAccessibilityService) Shadow.extract(service)).getGlobalActionsPerformed();
    }

    private static View find(int id) {
        for (View window : windows()) {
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
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/x");
    }

    /**
     * ActivityChooseApp's saved rows ("id-_-name-_-package"): an app since uninstalled, then this
     * app, which the grid shows first.
     */
    private void saveShortcuts() {
        PackageManager pm = app.getPackageManager();
        String name = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).get(0).loadLabel(pm).toString();
        HomeBarUtils.setTrayString(app, ActivityChooseApp.APP_LIST_KEY, "100-_-Mail-_-com.example.mail___101-_-" + name + "-_-" + app.getPackageName() + "___");
    }

    @Test
    public void barAddsItsWindowsAndATapGoesHome() {
        startBar();
        assertEquals(2, windows().size());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, lp.type);
        gesture(0, 0);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), globalActions());
    }

    @Test
    public void controlPanelOpensWithMusicCardToggleAndShortcutGrid() throws Exception {
        grantAll();
        HomeBarUtils.setTrayInt(app, KEY + "TOUCH2", 10);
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
            queue.get(i).title = i == 20 ? "Song" : "T" + i;
        }
        app.sendBroadcast(new Intent(HomeBarUtils.musicListQueueKey).putParcelableArrayListExtra(HomeBarUtils.musicListQueueKey, queue));
        idle(5000);
        assertEquals(19, ((LinearLayoutManager) ((RecyclerView) find(R.id.list_queue_mussic)).getLayoutManager()).findFirstVisibleItemPosition());
        HomeBarUtils.setTrayInt(app, KEY + "camera_issue", 1);
        find(R.id.im_flash).performLongClick();
        idle(0);
        View strobe = find(R.id.stroboscope_control);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            strobe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, strobe.getHeight() * 3 / 4, 0));
        }
        Field interval = TorchController.class.getDeclaredField("strobeInterval");
        interval.setAccessible(true);
        assertEquals(1500, interval.getInt(null));
        find(R.id.im_stroboscope).performClick(); // the drag started the strobe; this stops it

        find(R.id.im_rotate).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        find(R.id.im_data).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // the saved shortcuts, then the refresh request
        saveShortcuts();
        controller.withIntent(new Intent(app, HomeButtonAccessibility.class).setAction(Actions.ACTION_REFRESH_APPS)).startCommand(0, 1);
        idle(0);
        ((ViewGroup) ((ViewGroup) find(R.id.ll_app)).getChildAt(0)).getChildAt(0).performClick();
        idle(500);
        assertEquals(SplashActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertNull("panel closed", find(R.id.tv_name_song));
    }

    /** The landscape panel's grid, past a saved app since uninstalled, starts the app it shows first. */
    @Test
    @Config(qualifiers = "land")
    public void landscapePanelGridStartsTheAppShown() {
        grantAll();
        HomeBarUtils.setTrayInt(app, KEY + "TOUCH2", 10);
        saveShortcuts();
        startBar();
        gesture(0, 0);
        ((ViewGroup) ((ViewGroup) find(R.id.ll_app)).getChildAt(0)).getChildAt(0).performClick();
        idle(500);
        assertEquals(SplashActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gesturesRunTheStoredActions() {
        HomeBarUtils.setTrayInt(app, KEY + "SWIPE_UP2", 2);
        HomeBarUtils.setTrayInt(app, KEY + "SWIPE_UP_FAR2", 3);
        HomeBarUtils.setTrayInt(app, KEY + "LONG_TOUCH2", 16);
        startBar();
        gesture(-40, 0);
        gesture(-400, 0);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS), globalActions());

        // open app (16) before an app is chosen, then with the one ActivityChooseAppDefault stored
        gesture(0, 1000);
        assertEquals(app.getString(R.string.open_app_require), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(service).getNextStartedActivity());
        HomeBarUtils.setTrayString(app, KEY + "LONG_TOUCH_APP", "1-_-" + SplashActivity.class.getName() + "-_-Bar-_-" + app.getPackageName());
        gesture(0, 1000);
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void settingsBroadcastsMoveAndSwitchOffTheBar() {
        startBar();
        View bar = touchBar();
        CustomPositionActivity position = Robolectric.buildActivity(CustomPositionActivity.class).setup().get();
        ((RadioButton) position.findViewById(R.id.radio_swipe_center_1)).setChecked(true);
        idle(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar.getLayoutParams();
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, lp.gravity);
        assertEquals(HomeBarUtils.MIN_LAYOUT_WIDTH, lp.height);

        // the main screen's home-button switch: store 0 and broadcast
        HomeBarUtils.setTrayInt(app, KEY + "HOME_BUTTON2", 0);
        HomeBarUtils.broadcastOpenSettings(app);
        idle(0);
        assertEquals(View.GONE, windows().get(0).getVisibility());
        gesture(0, 0);
        assertTrue(globalActions().isEmpty());
    }
}
