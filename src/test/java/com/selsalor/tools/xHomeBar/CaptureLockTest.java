/*
 * Drives the screen capture screen, the lock prompt and both lock methods under Robolectric. Each
 * test checks its outcome through the last broadcast, the views held by the window manager,
 * started intents, or private fields read by reflection. tapBar stores a tap action and then taps
 * every overlay window, which is how the accessibility service's bar is reached. grantedProjection
 * builds the projection token that the capture result carries. The capture tests need the
 * activity's handler to exist before the result is delivered. After that they idle the main looper
 * 250 ms and then the handler's own looper.
 */
package com.selsalor.tools.xHomeBar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Surface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selsalor.tools.xHomeBar.activity.CustomDialog;
import com.selsalor.tools.xHomeBar.activity.LockActivity;
import com.selsalor.tools.xHomeBar.screenshot.ScreenCaptureActivity;
import com.selsalor.tools.xHomeBar.service.HomeButtonAccessibility;
import com.selsalor.tools.xHomeBar.service.ScreenService;
import com.selsalor.tools.xHomeBar.utils.AdminReceiver;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screenshot and lock, with the lock methods. */
@RunWith(RobolectricTestRunner.class)
public class CaptureLockTest {
    /**
     * The one application context that every helper and test in this class reads and writes
     * settings through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the action of the most recent broadcast. If nothing has been broadcast yet, get(-1)
     * throws IndexOutOfBoundsException.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private List<View> windows() {
        // The views are copied into a new list, so a size taken before a service adds or removes a
        // window stays a fixed count to compare against afterwards.
        return new ArrayList<>(((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews());
    }

    /** A single tap on the bar, which runs the stored tap action (TOUCH2). */
    private void tapBar(int action) {
        // The action is stored before the tap so the bar reads the new value when the tap lands;
        // for example, 7 leads to the lock path in both lock tests.
        HomeBarUtils.setTrayInt(app, "com.selsalor.tools.xHomeBar.TOUCH2", action);
        // No single bar view is picked out, so every window view gets the down/up pair at (5,5).
        for (View bar : windows()) {
            long t = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // The up event comes 10 ms after the down, at the same point, so it reads as a short
            // press rather than a drag.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // Advances the main looper's clock 500 ms so any work the tap posted with a delay has run
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The token the capture dialog hands back: a projection that keeps the callback it is started with. */
    private static IBinder grantedProjection(IMediaProjectionCallback[] started) {
        // This binder is both what asBinder returns and what the activity receives in the result
        // extra.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    // Keeps the callback handed to start, so the test can later call onStop as the
                    // system would.
                    if (method.getName().equals("start")) {
                        started[0] = (IMediaProjectionCallback) args[0];
                    }
                    Class<?> type = method.getReturnType();
                    // Default answers: methods returning IBinder get the token, boolean methods
                    // get true, int methods get 0, and everything else, void included, gets null.
                    return type == IBinder.class ? token : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // attachInterface makes queryLocalInterface on the token return the proxy, so
        // IMediaProjection.Stub.asInterface yields the proxy directly with no binder transaction.
        token.attachInterface(projection, IMediaProjection.class.getName());
        return token;
    }

    @Test
    public void screenshotAsksForProjection() throws Exception {
        // Without the storage permission, the first instance asks for WRITE_EXTERNAL_STORAGE
        // before anything else.
        ScreenCaptureActivity activity = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial, delivered with request code 1, finishes the screen.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        // With the permission granted, a fresh instance skips the request and goes straight to the
        // projection prompt with request code 100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenCaptureActivity capture = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        // Polls until the activity has created its handler, because the test then needs that
        // handler's looper to run the capture work.
        ChoosersTest.waitFor(() -> ReflectionHelpers.getField(capture, "handler") != null);
        // Granted: the bar steps aside and, 250 ms later, the capture display and its reader listener
        // are set up; the display goes when the projection stops. Refused: the bar comes back and the
        // screen closes.
        IMediaProjectionCallback[] projectionCallback = new IMediaProjectionCallback[1];
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, grantedProjection(projectionCallback)));
        assertEquals("com.selsalor.tools.xHomeBar.remove", lastBroadcast());
        assertFalse(capture.isFinishing());
        // The capture work runs on this separate looper, which the test must idle by hand after
        // the main looper.
        Looper capturing = ((Handler) ReflectionHelpers.getField(capture, "handler")).getLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        shadowOf(capturing).idle();
        assertNotNull(ReflectionHelpers.getField(capture, "virtualDisplay"));
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "imageReader"), "mListener"));
        // Simulates the system stopping the projection through the callback captured in
        // grantedProjection.
        projectionCallback[0].onStop();
        shadowOf(capturing).idle();
        assertNull(ReflectionHelpers.getField(capture, "virtualDisplay"));
        // A second result, this time canceled, is delivered to the same activity.
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("com.selsalor.tools.xHomeBar.add", lastBroadcast());
        assertTrue(capture.isFinishing());
    }

    @Test
    public void failedSaveStillEndsCapture() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ScreenCaptureActivity> controller = Robolectric.buildActivity(ScreenCaptureActivity.class).setup();
        ScreenCaptureActivity capture = controller.get();
        ShadowActivity.IntentForResult request = shadowOf(capture).getNextStartedActivityForResult();
        ChoosersTest.waitFor(() -> ReflectionHelpers.getField(capture, "handler") != null);
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, grantedProjection(new IMediaProjectionCallback[1])));
        Looper capturing = ((Handler) ReflectionHelpers.getField(capture, "handler")).getLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        shadowOf(capturing).idle();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // A frame arrives but cannot be saved (the host gives the image no planes): the screen
        // closes, and its destruction releases the display, restores the bar and stops the orientation listener.
        Surface surface = ((ImageReader) ReflectionHelpers.getField(capture, "imageReader")).getSurface();
        // Posting an empty canvas to the reader's surface produces one frame, which reaches the
        // reader listener on the capture looper.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(capturing).idle();
        assertTrue(capture.isFinishing());
        // Runs onDestroy. The assertions after it check that destruction, not the failed save,
        // releases the display, re-adds the bar and unregisters the sensor listener.
        controller.destroy();
        assertNull(ReflectionHelpers.getField(capture, "virtualDisplay"));
        assertEquals("com.selsalor.tools.xHomeBar.add", lastBroadcast());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void lockAsksForDeviceAdmin() {
        // Creates the accessibility service, whose bar windows tapBar touches.
        Robolectric.setupService(HomeButtonAccessibility.class);
        // Tap action 7 starts CustomDialog when no device admin is active.
        tapBar(7);
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomDialog.class.getName(), dialog.getComponent().getClassName());
        CustomDialog ask = Robolectric.buildActivity(CustomDialog.class, dialog).setup().get();
        // Idles the main looper so the dialog created during setup is showing before its button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isFinishing());
        Intent next = shadowOf(ask).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        // LockActivity immediately asks the system to add the device admin for AdminReceiver.
        ShadowActivity.IntentForResult admin = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
        assertEquals(new ComponentName(app, AdminReceiver.class), admin.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // An OK from the admin prompt becomes LockActivity's own result, and the activity then
        // finishes.
        shadowOf(lock).receiveResult(admin.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockMethods() throws Exception {
        Robolectric.setupService(HomeButtonAccessibility.class);
        // Method 0: the screen-off overlay, which sets the timeout to 0 and restores it when it goes.
        HomeBarUtils.setTrayInt(app, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 0);
        Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 60000);
        // Drains the services the bar started during setup, so the next started service is the one
        // the tap starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services the bar started on its own
        }
        tapBar(7);
        assertEquals(ScreenService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The window count is taken before the overlay service is created, so exactly one added
        // window can be checked.
        int before = windows().size();
        ServiceController<ScreenService> overlay = Robolectric.buildService(ScreenService.class).create();
        List<View> shown = windows();
        assertEquals(before + 1, shown.size());
        // The newest window is the overlay, recognised by its R.id.time view.
        assertTrue(shown.get(shown.size() - 1).findViewById(R.id.time) != null);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
        overlay.destroy();
        assertEquals(before, windows().size());
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));

        // Method 1 with the device admin held: the screen locks at once.
        HomeBarUtils.setTrayInt(app, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 1);
        // Marks AdminReceiver as an active admin, so method 1 locks through DevicePolicyManager
        // instead of asking for admin first.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        tapBar(7);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }
}
