/*
 * Checks CustomPositionActivity, where seek bars and radio buttons set the bar's width, height,
 * margin, offset and position. Each change is stored in the tray store and broadcast under the
 * same key. sent reads the newest broadcast of a key and asserts the stored value matches it. drag
 * moves a seek bar and then releases it in code, as a user would.
 */
package com.selsalor.tools.xHomeBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.selsalor.tools.xHomeBar.activity.CustomPositionActivity;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Bar position, and the offset and radius rules of CustomPositionActivity. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Moves a seek bar and lets go of it, which is when the screen stores and broadcasts. */
    private static void drag(Activity activity, int id, int progress) {
        // setProgress alone does not call onStopTrackingTouch, so the listener is read from the
        // SeekBar's private field by reflection and called directly; this depends on that
        // framework field name.
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        listener.onStopTrackingTouch(bar);
    }

    /** The value the last broadcast of this action carried; it must equal the stored value. */
    private int sent(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                // Integer.MIN_VALUE marks a missing value on both sides. If both were missing this
                // check would pass, and the caller's own assertion then fails on the returned
                // sentinel.
                int value = sent.get(i).getIntExtra(action, Integer.MIN_VALUE);
                assertEquals(value, HomeBarUtils.getTrayInt(app, action, Integer.MIN_VALUE));
                return value;
            }
        }
        throw new AssertionError("not broadcast: " + action);
    }

    @Test
    public void barPosition() {
        // Seeded before the activity is built so it loads them on create.
        HomeBarUtils.setTrayInt(app, HomeBarUtils.touchableUpdateWidthAction, 700);
        HomeBarUtils.setTrayInt(app, HomeBarUtils.touchableUpdateDynamicXyRealAction, 20);
        CustomPositionActivity activity = Robolectric.buildActivity(CustomPositionActivity.class).setup().get();
        assertEquals(700, ((SeekBar) activity.findViewById(R.id.touch_setting_seekbar_width)).getProgress());
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.touch_setting_seekbar_dynamic)).getProgress());
        // With no position stored, radio_swipe_center_2 starts checked.
        assertEquals(R.id.radio_swipe_center_2, ((RadioGroup) activity.findViewById(R.id.radio1)).getCheckedRadioButtonId());

        ((RadioButton) activity.findViewById(R.id.radio_swipe_center_4)).performClick();
        // radio_swipe_center_4 stores and sends position 3.
        assertEquals(3, sent(HomeBarUtils.touchableUpdatePositionAction));
        drag(activity, R.id.touch_setting_seekbar_width, 450);
        assertEquals(450, sent(HomeBarUtils.touchableUpdateWidthAction));
        drag(activity, R.id.touch_setting_seekbar_height, 80);
        assertEquals(80, sent(HomeBarUtils.touchableUpdateHeightAction));
        drag(activity, R.id.touch_setting_seekbar_magin, 30);
        assertEquals(30, sent(HomeBarUtils.touchableUpdateMarginAction));
    }

    @Test
    public void offsetAndDoubledRadius() {
        CustomPositionActivity activity = Robolectric.buildActivity(CustomPositionActivity.class).setup().get();
        // Pairs of slider progress and the offset broadcast for it: 20 gives -300 and 50 gives 0.
        int[][] offsets = {{20, -300}, {50, 0}};
        for (int[] pair : offsets) {
            drag(activity, R.id.touch_setting_seekbar_dynamic, pair[0]);
            assertEquals(pair[1], sent(HomeBarUtils.touchableUpdateDynamicXyAction));
            // The raw progress is kept under the Real key, unchanged.
            assertEquals(pair[0], HomeBarUtils.getTrayInt(app, HomeBarUtils.touchableUpdateDynamicXyRealAction, -1));
        }

        // The radius doubles only for a bar no higher than 50 with a margin of 6 or less.
        drag(activity, R.id.touch_setting_seekbar_magin, 6);
        // Height is untouched so far, so radius 20 at margin 6 shows that the starting height
        // qualifies. Height 51 then gives 10, 50 gives 20 again, and margin 7 gives 10, so both
        // limits are inclusive.
        assertEquals(20, sent(HomeBarUtils.touchableUpdatePlusAction));
        drag(activity, R.id.touch_setting_seekbar_height, 51);
        assertEquals(10, sent(HomeBarUtils.touchableUpdatePlusAction));
        drag(activity, R.id.touch_setting_seekbar_height, 50);
        assertEquals(20, sent(HomeBarUtils.touchableUpdatePlusAction));
        drag(activity, R.id.touch_setting_seekbar_magin, 7);
        assertEquals(10, sent(HomeBarUtils.touchableUpdatePlusAction));
    }
}
