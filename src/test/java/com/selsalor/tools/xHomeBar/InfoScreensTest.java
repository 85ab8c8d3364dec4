package com.selsalor.tools.xHomeBar;

import android.app.Activity;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.activity.AccessActivityDisable;
import com.selsalor.tools.xHomeBar.activity.AccessActivityEnable;
import com.selsalor.tools.xHomeBar.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 20 and 21: the access info screens and the privacy screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void accessInfoScreensCloseOnOk() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(AccessActivityEnable.class, AccessActivityDisable.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            activity.findViewById(R.id.textOk).performClick();
            assertTrue(type.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void privacyScreenShowsItsText() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.privacy_text);
        assertEquals(activity.getString(R.string.privacy_policy), text.getText().toString());
        assertTrue(text.isShown() && text.length() > 0);
    }
}
