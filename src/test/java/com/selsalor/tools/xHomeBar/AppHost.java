/*
 * Prints what the app shows instead of asserting it. Each screen in the start walk is built and
 * set up, the main looper is drained, its decor view is printed, and the intent that screen
 * started becomes the next screen. service first seeds system settings and a camera, then creates
 * the accessibility service and prints every window the shadow window manager received. Both use
 * print, which walks a view tree depth-first.
 */
package com.selsalor.tools.xHomeBar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.activity.SplashActivity;
import com.selsalor.tools.xHomeBar.service.HomeButtonAccessibility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host under Robolectric (not a test): `start` launches SplashActivity as a fresh install
 * would, follows each activity a screen starts and prints what it shows; `service` creates the
 * accessibility service and prints the bar windows it added.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.selsalor.tools.xHomeBar",
                SplashActivity.class.getName());
        // The walk ends when a screen starts nothing or after 8 screens, so two screens that start
        // each other cannot loop for ever.
        for (int screens = 0; next != null && screens < 8; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Draining the main looper runs the work the activity posted during setup before its
            // views are printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + type.getSimpleName() + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            // Takes the intent this screen started from its shadow. A null result ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    @Test
    public void service() {
        // A device has these system values and a camera; Robolectric starts without them.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.provider.Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        android.provider.Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        shadowOf((android.hardware.camera2.CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CAMERA_SERVICE))
                .addCamera("0", org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
        Robolectric.setupService(HomeButtonAccessibility.class);
        shadowOf(Looper.getMainLooper()).idle();
        for (View window : ((ShadowWindowManagerImpl) shadowOf(
                (android.view.WindowManager) RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("== window " + window.getClass().getSimpleName() + " type " + lp.type + " "
                    + lp.width + "x" + lp.height + " gravity " + lp.gravity + " at " + lp.x + "," + lp.y
                    + (window.getBackground() instanceof android.graphics.drawable.GradientDrawable
                    ? String.format(" colour #%08X", ((android.graphics.drawable.GradientDrawable) window.getBackground())
                    .getColor().getDefaultColor()) : ""));
            // Measures and lays out the window at exactly its LayoutParams size, so the sizes
            // print reports match that window.
            window.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, lp.width, lp.height);
            print(window, "  ");
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with its whole subtree. An attached view is also skipped
        // when no part of it is on screen.
        if (view.getVisibility() != View.VISIBLE || (view.isAttachedToWindow() && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        // A TextView with text prints that text, plus [on] or [off] for a checkable button. An
        // empty TextView falls to the next branch and prints as a sized entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(indent + ((TextView) view).getText() + state);
        } else if (!(view instanceof ViewGroup)) {
            // Other leaves print their class name, their resource entry name when they have an id,
            // and width x height, for example (ImageView icon 48x48).
            System.out.println(indent + "(" + view.getClass().getSimpleName() + (view.getId() == View.NO_ID ? ""
                    : " " + view.getResources().getResourceEntryName(view.getId())) + " " + view.getWidth() + "x" + view.getHeight() + ")");
        }
        if (view instanceof ViewGroup) {
            // Children print at the same indent, so the output is a flat list of leaves in child
            // order, not a nested tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
