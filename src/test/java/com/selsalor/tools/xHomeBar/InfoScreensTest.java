/*
 * Checks that the accessibility service opens one info screen when it connects and another when it
 * is unbound, and that both carry FLAG_ACTIVITY_NEW_TASK and close on OK. It also checks that the
 * privacy screen shows its policy text.
 */
package com.selsalor.tools.xHomeBar;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.activity.AccessActivityDisable;
import com.selsalor.tools.xHomeBar.activity.AccessActivityEnable;
import com.selsalor.tools.xHomeBar.activity.PrivacyActivity;
import com.selsalor.tools.xHomeBar.service.HomeButtonAccessibility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The access info screens and the privacy screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /** The service shows the first screen when access is turned on and the second when it is turned off. */
    @Test
    public void accessInfoScreensFollowTheServiceAndCloseOnOk() throws Exception {
        // Created but not connected, so the enable screen appears only after the explicit
        // onServiceConnected call.
        ServiceController<HomeButtonAccessibility> service = Robolectric.buildService(HomeButtonAccessibility.class).create();
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        // Drains activities started during creation, so the next two intents are the enable and
        // disable screens.
        while (started.getNextStartedActivity() != null) {
            // what the bar started on its own
        }
        ReflectionHelpers.callInstanceMethod(service.get(), "onServiceConnected");
        Intent enable = started.getNextStartedActivity();
        // Unbinding is what starts the disable screen.
        service.unbind();
        Intent disable = started.getNextStartedActivity();
        assertEquals(AccessActivityEnable.class.getName(), enable.getComponent().getClassName());
        assertEquals(AccessActivityDisable.class.getName(), disable.getComponent().getClassName());
        for (Intent intent : java.util.Arrays.asList(enable, disable)) {
            // The flag is required because both screens are started from a service, not from an
            // activity.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            activity.findViewById(R.id.textOk).performClick();
            assertTrue(intent.getComponent().getClassName(), activity.isFinishing());
        }
    }

    @Test
    public void privacyScreenShowsItsText() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.privacy_text);
        // The text view must show exactly the privacy_policy string resource.
        assertEquals(activity.getString(R.string.privacy_policy), text.getText().toString());
        assertTrue(text.isShown() && text.length() > 0);
    }
}
