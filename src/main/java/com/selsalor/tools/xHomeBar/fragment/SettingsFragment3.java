/*
 * Edits the home bar's stored appearance settings from a preference list: visibility, a visibility
 * animation, color, vibration length, position and a disable switch. onAttach keeps the host as a
 * Settings3Activity, and onCreate loads settings_fragment_3 and makes this fragment the listener
 * for each entry. onResume enables the editable entries only while Utils.isHomeBarEnabled is true,
 * then copies the stored switch states back. Handlers flip or write ints through Utils.putInt and,
 * for some keys, then call a Utils method, so the stored values decide what each toggle does next.
 */
package com.selsalor.tools.xHomeBar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPreference;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.activity.CustomPositionActivity;
import com.selsalor.tools.xHomeBar.activity.Settings3Activity;
import com.selsalor.tools.xHomeBar.utils.Utils;

import java.util.ArrayList;

public class SettingsFragment3 extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * These permissions are rechecked for request code 1, and all of them must be granted before a
     * gesture key is written.
     */
    private static final String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    Settings3Activity activity;
    private SwitchPreference visiblePreference;
    private SwitchPreference visibleAnimPreference;
    private ColorPreference colorPreference;
    private PreferenceScreen positionPreference;
    private PreferenceScreen vibratePreference;
    private SwitchPreference disablePreference;
    /**
     * Selects the gesture key that is set to 5 after a granted request. It starts at 0, which
     * picks TOUCH2.
     */
    private int touchType = 0;
    private ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * A field so that the seekbar and OK-button listeners can share it. It holds the slider's
     * duration until OK stores it.
     */
    int vibrateDuration = 0;

    /**
     * Sets the switches from the stored flags so they match what Utils reports.
     */
    private void refreshSwitchStates() {
        visiblePreference.setChecked(Utils.isVisible(activity));
        visibleAnimPreference.setChecked(Utils.isAnimEnabled(activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 5000 and ignores the result code. LOCK_METHOD2 becomes 0 if
        // the lock permission is now granted and 1 if not.
        if (requestCode == 5000) {
            if (Utils.isLockPermissionGranted(getActivity())) {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 0);
            } else {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 1);
            }
        }
    }

    /**
     * Both overloads store the host for the handlers, and the cast throws ClassCastException under
     * any other activity type.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (Settings3Activity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Settings3Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded without any package check. Every key below must exist in settings_fragment_3, or
        // findPreference returns null and the listener call throws.
        addPreferencesFromResource(R.xml.settings_fragment_3);

        visiblePreference = (SwitchPreference) findPreference("visible");
        visiblePreference.setOnPreferenceClickListener(this);

        visibleAnimPreference = (SwitchPreference) findPreference("visible_anim");
        visibleAnimPreference.setOnPreferenceClickListener(this);

        colorPreference = (ColorPreference) findPreference("color");
        colorPreference.setOnPreferenceChangeListener(this);

        vibratePreference = (PreferenceScreen) findPreference("vibrate2");
        vibratePreference.setOnPreferenceClickListener(this);

        positionPreference = (PreferenceScreen) findPreference("position");
        positionPreference.setOnPreferenceClickListener(this);

        disablePreference = (SwitchPreference) findPreference("disable");
        disablePreference.setOnPreferenceClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true at the end lets the color preference keep its own copy of the value too.
        if (getActivity().getApplicationContext() == null) {
            return false;
        }
        // The color value must parse as an int, or parseInt throws NumberFormatException.
        int value = Integer.parseInt(newValue.toString());
        if (preference == colorPreference) {
            Utils.putInt(activity, "com.selsalor.tools.xHomeBar.COLOR", value);
            // Stores the color before calling updateHomeBar, so the new value is already saved
            // when that call runs.
            Utils.updateHomeBar(activity);
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (activity == null)
            return false;

        // Flips DISABLE2 from the stored state: when Utils reports the bar disabled it writes 0
        // and passes false, otherwise it writes 1 and passes true to setDisabled.
        if (preference == disablePreference) {
            if (Utils.isDisabled(activity)) {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.DISABLE2", 0);
                Utils.setDisabled(activity, false);
            } else {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.DISABLE2", 1);
                Utils.setDisabled(activity, true);
            }
        } else if (preference == visiblePreference) {
            // Flips VISIBLE2 from the stored value and calls updateHomeBar in both branches.
            if (Utils.isVisible(activity)) {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.VISIBLE2", 0);
                Utils.updateHomeBar(activity);
            } else {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.VISIBLE2", 1);
                Utils.updateHomeBar(activity);
            }
        } else if (preference == visibleAnimPreference) {
            // ANIM is only stored, with no update call afterwards.
            if (Utils.isAnimEnabled(activity)) {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.ANIM", 0);
            } else {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.ANIM", 1);
            }
        } else if (preference == vibratePreference) {
            // Vibration dialog: the slider runs 0..100 with an ms label and starts at the stored
            // duration. Releasing the slider plays a vibration of the current length, and only OK
            // stores it as VIBRATE2. For example, dragging to 30 and letting go shows "30 ms" and
            // calls Utils.vibrate with 30.
            LayoutInflater inflater;
            inflater = LayoutInflater.from(activity);
            View customView = inflater.inflate(R.layout.change_vibrate_layout, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            alertDialogBuilder.setView(customView);
            alertDialogBuilder.setTitle(getResources().getString(R.string.vibrate));
            final TextView sizeValueView = (TextView) customView.findViewById(R.id.sizeValue);
            SeekBar seekBar = (SeekBar) customView.findViewById(R.id.seekBar);
            vibrateDuration = Utils.getVibrateDuration(activity);

            seekBar.setMax(100);
            // setProgress clamps to 0..100, while the label below shows the unclamped stored
            // duration. The listener is attached afterwards, so this initial value does not fire
            // onProgressChanged.
            seekBar.setProgress(vibrateDuration);
            sizeValueView.setText(vibrateDuration + " ms");
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    vibrateDuration = progress;
                    sizeValueView.setText(progress + " ms");
                }

                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                public final void onStopTrackingTouch(SeekBar seekBar) {
                    // Plays the chosen length as a preview; the value is not stored until OK is
                    // pressed.
                    Utils.vibrate(activity, vibrateDuration);
                }
            });

            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Utils.putInt(activity, "com.selsalor.tools.xHomeBar.VIBRATE2", vibrateDuration);
                }
            });

            alertDialogBuilder.show();

        } else if (preference == positionPreference) {
            Intent intent = new Intent(activity, CustomPositionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Called right after startActivity so the slide animations replace the default
            // transition.
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks each storage permission with ContextCompat rather than reading grantResults.
        // When none are missing, the key chosen by touchType gets 5 (touchType 0 writes TOUCH2 =
        // 5) and the switches are refreshed.
        if (requestCode == 1) {
            missingPermissions.clear();
            for (String permission : storagePermissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }

            boolean permissionsGranted = missingPermissions.isEmpty();
            if (permissionsGranted) {
                switch (touchType) {
                    case 0:
                        Utils.putInt(activity, "com.selsalor.tools.xHomeBar.TOUCH2", 5);
                        break;
                    case 1:
                        Utils.putInt(activity, "com.selsalor.tools.xHomeBar.LONG_TOUCH2", 5);
                        break;
                    case 2:
                        Utils.putInt(activity, "com.selsalor.tools.xHomeBar.DOUBLE_TOUCH2", 5);
                        break;
                    case 3:
                        Utils.putInt(activity, "com.selsalor.tools.xHomeBar.SWIPE_UP2", 5);
                        break;
                }
                refreshSwitchStates();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility, animation, vibration, color and position are enabled only while the home bar
        // is enabled. The disable switch is not changed here.
        boolean enable = Utils.isHomeBarEnabled(activity);
        visiblePreference.setEnabled(enable);
        visibleAnimPreference.setEnabled(enable);
        vibratePreference.setEnabled(enable);
        colorPreference.setEnabled(enable);
        positionPreference.setEnabled(enable);
        refreshSwitchStates();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Hides the scroll bar and dividers of the PreferenceFragment's list when the layout
        // contains one.
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setDivider(null);
        }
    }

}
