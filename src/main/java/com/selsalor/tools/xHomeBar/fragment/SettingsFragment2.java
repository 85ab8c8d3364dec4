/*
 * Edits the app's stored settings from a preference list: animation and background modes, night
 * color, blur ratio, lock-screen display and a camera-issue switch, plus entries that open app
 * pickers or an image activity. onAttach keeps the host as a Settings2Activity. onCreate loads the
 * preferences and wires this fragment as their listener, but only when the package name matches
 * HomeButtonFragment.appPackage. onResume copies the stored values back onto the widgets. Changes
 * are written with Utils.putInt under fixed keys, and the handlers read those stored values back
 * before toggling or redisplaying.
 */
package com.selsalor.tools.xHomeBar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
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
import com.selsalor.tools.xHomeBar.ImageDowload.DownloadImage;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseApp;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xHomeBar.activity.Settings2Activity;
import com.selsalor.tools.xHomeBar.utils.Utils;

import java.util.ArrayList;

public class SettingsFragment2 extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * These permissions are rechecked for request code 1, and all of them must be granted before a
     * gesture key is written.
     */
    private static final String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    Settings2Activity activity;
    private ColorPreference colorNightPreference;
    private PreferenceScreen blurPreference;
    private ListPreference animationPreference;
    private ListPreference backgroundPreference;
    private PreferenceScreen openAppShortcutPreference;
    private PreferenceScreen musicDefaultPreference;
    private PreferenceScreen controlBackgroundPreference;
    private SwitchPreference showInLockPreference;
    private SwitchPreference preventCameraPreference;
    /**
     * Selects which gesture key onRequestPermissionsResult sets to 5. It starts at 0, which picks
     * TOUCH2.
     */
    private int touchType = 0;
    /**
     * Rebuilt from scratch on each permission result, so it lists only the permissions missing at
     * that moment.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * A field rather than a local because both the seekbar listener and the OK listener use it. It
     * carries the slider value from dragging to the OK press.
     */
    int blurRatio = 0;

    /**
     * Update preferences from the stored settings
     */
    private void refreshPreferenceValues() {
        // The stored mode indexes two parallel arrays: listValuesAnimation supplies the value
        // string the list keeps, and listEntriesAnimation supplies the label at the same position.
        // Mode 1 picks element 1 of each, and a mode outside the arrays throws
        // ArrayIndexOutOfBoundsException.
        animationPreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesAnimation)[Utils.getAnimationMode(activity)]);
        animationPreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesAnimation)[Utils.getAnimationMode(activity)]);

        backgroundPreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesBackground)[Utils.getBackgroundMode(activity)]);
        backgroundPreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesBackground)[Utils.getBackgroundMode(activity)]);

        showInLockPreference.setChecked(Utils.isShowInLockScreen(activity));

        // Runs after setValue because it reads the list's current value to decide what to enable.
        updateControlsEnabled();
    }

    /**
     * Enables the blur and control-background entries by background mode: 0 enables neither, 1
     * blur only, 2 control background only, and 3 both. Any other number leaves both entries as
     * they were.
     */
    private void updateControlsEnabled() {
        try {
            // parseInt throws NumberFormatException on a null or non-numeric value. The catch
            // below only logs it, so the enabled states stay unchanged.
            int background = Integer.parseInt(backgroundPreference.getValue());
            switch (background) {
                case 0:
                    blurPreference.setEnabled(false);
                    controlBackgroundPreference.setEnabled(false);
                    break;
                case 1:
                    blurPreference.setEnabled(true);
                    controlBackgroundPreference.setEnabled(false);
                    break;
                case 2:
                    blurPreference.setEnabled(false);
                    controlBackgroundPreference.setEnabled(true);
                    break;
                case 3:
                    blurPreference.setEnabled(true);
                    controlBackgroundPreference.setEnabled(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5000 is handled. The result code is ignored and the lock permission is
        // checked directly, storing LOCK_METHOD2 as 0 when granted and 1 when not.
        if (requestCode == 5000) {
            if (Utils.isLockPermissionGranted(getActivity())) {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 0);
            } else {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 1);
            }
        }
    }

    /**
     * Both overloads store the host, and the cast throws ClassCastException under any other
     * activity type. The field must be set before onCreate, which reads it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (Settings2Activity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Settings2Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and listeners are set up only when the running package name equals
        // HomeButtonFragment.appPackage. Otherwise every preference field stays null.
        if (activity.getApplicationContext().getPackageName().equals(HomeButtonFragment.appPackage)) {

            addPreferencesFromResource(R.xml.settings_fragment_2);

            // Each key must exist in settings_fragment_2. If one is missing, findPreference
            // returns null and the listener call throws.
            colorNightPreference = (ColorPreference) findPreference("color_night_mode");
            colorNightPreference.setOnPreferenceChangeListener(this);

            blurPreference = (PreferenceScreen) findPreference("blur_background");
            blurPreference.setOnPreferenceClickListener(this);

            animationPreference = (ListPreference) findPreference("animation_mode");
            // The list entries get both listeners. The click handler has no branch for them and
            // just returns true, while value changes go through onPreferenceChange.
            animationPreference.setOnPreferenceClickListener(this);
            animationPreference.setOnPreferenceChangeListener(this);

            backgroundPreference = (ListPreference) findPreference("background_mode");
            backgroundPreference.setOnPreferenceClickListener(this);
            backgroundPreference.setOnPreferenceChangeListener(this);

            openAppShortcutPreference = (PreferenceScreen) findPreference("open_app_shortcut");
            openAppShortcutPreference.setOnPreferenceClickListener(this);

            musicDefaultPreference = (PreferenceScreen) findPreference("music_default");
            musicDefaultPreference.setOnPreferenceClickListener(this);

            controlBackgroundPreference = (PreferenceScreen) findPreference("set_control_background");
            controlBackgroundPreference.setOnPreferenceClickListener(this);

            showInLockPreference = (SwitchPreference) findPreference("show_in_lock_screen");
            showInLockPreference.setOnPreferenceClickListener(this);

            preventCameraPreference = (SwitchPreference) findPreference("prevent_camera_issue");
            preventCameraPreference.setOnPreferenceClickListener(this);
        }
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
        // Returning true at the end lets the preference keep the new value in addition to the copy
        // stored through Utils.
        if (getActivity().getApplicationContext() == null) {
            return false;
        }
        // Every handled value is parsed as an int, so the color value and each list value must be
        // decimal integer text, or parseInt throws NumberFormatException.
        int value = Integer.parseInt(newValue.toString());
        if (preference == colorNightPreference) {
            Utils.putInt(activity, "com.selsalor.tools.xHomeBar.COLOR_NIGHT", value);
            Utils.updateNightColor(activity);
        } else if (preference == animationPreference) {
            Utils.putInt(activity, "com.selsalor.tools.xHomeBar.animation_mode", value);
            // Re-reads the stored mode instead of using newValue, so the list shows what
            // Utils.getAnimationMode returns after the write.
            animationPreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesAnimation)[Utils.getAnimationMode(activity)]);
            animationPreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesAnimation)[Utils.getAnimationMode(activity)]);
        } else if (preference == backgroundPreference) {
            Utils.putInt(activity, "com.selsalor.tools.xHomeBar.background_mode", value);
            backgroundPreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesBackground)[Utils.getBackgroundMode(activity)]);
            backgroundPreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesBackground)[Utils.getBackgroundMode(activity)]);

            // Called after setValue above so it sees the new mode. For example, picking mode 2
            // enables only the control-background entry.
            updateControlsEnabled();
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (activity == null)
            return false;

        // Blur dialog: the slider starts at the stored ratio and updates blurRatio and its label
        // while dragging. Only the OK button stores the value, so closing the dialog any other way
        // drops it. For example, a stored 40 dragged to 65 writes 65 to blur_ratio on OK.
        if (preference == blurPreference) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(activity);
            View customView = inflater.inflate(R.layout.change_blur_layout, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            alertDialogBuilder.setView(customView);
            alertDialogBuilder.setTitle(getResources().getString(R.string.blur_background));
            final TextView sizeValueView = (TextView) customView.findViewById(R.id.sizeValue);
            SeekBar seekBar = (SeekBar) customView.findViewById(R.id.seekBar);
            blurRatio = Utils.getBlurRatio(activity);

            seekBar.setMax(100);
            // setProgress clamps to 0..100, while the label shows the unclamped stored ratio. The
            // listener is attached afterwards, so this initial progress does not fire
            // onProgressChanged.
            seekBar.setProgress(blurRatio);
            sizeValueView.setText(blurRatio + "");
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    blurRatio = progress;
                    sizeValueView.setText(String.valueOf(blurRatio));
                }

                public final void onStartTrackingTouch(SeekBar seekBar) {

                }

                public final void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Utils.putInt(activity, "com.selsalor.tools.xHomeBar.blur_ratio", blurRatio);
                }
            });

            alertDialogBuilder.show();
        } else if (preference == openAppShortcutPreference) {
            Intent intent = new Intent(activity, ActivityChooseApp.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Called right after startActivity so the slide animations replace the default
            // transition.
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == musicDefaultPreference) {
            Intent intent = new Intent(activity, ActivityChooseAppAudio.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == controlBackgroundPreference) {
            Intent intent = new Intent(activity, DownloadImage.class);
            // setFlags replaces any existing flags, and this launch uses NEW_TASK where the two
            // entries above use CLEAR_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == showInLockPreference) {
            // Flips the stored show_lock value rather than reading the switch's checked state. It
            // writes 0 when Utils reports the bar is shown and 1 otherwise, and updateShowInLock
            // receives the same number.
            if (Utils.isShowInLockScreen(activity)) {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.show_lock", 0);
                Utils.updateShowInLock(activity, 0);
            } else {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.show_lock", 1);
                Utils.updateShowInLock(activity, 1);
            }
        } else if (preference == preventCameraPreference) {
            // Flips the stored camera_issue flag the same way, then calls updateCameraIssue for
            // either branch.
            if (Utils.isCameraIssueSet(activity)) {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.camera_issue", 0);
            } else {
                Utils.putInt(activity, "com.selsalor.tools.xHomeBar.camera_issue", 1);
            }
            Utils.updateCameraIssue(activity);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is handled by rechecking each permission with ContextCompat instead of
        // reading grantResults. When none are missing, the touchType key is set to 5 and the
        // screen is refreshed; for example, touchType 0 writes TOUCH2 = 5. An unlisted touchType
        // writes nothing but still triggers the refresh.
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
                refreshPreferenceValues();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the lists and the lock switch so the widgets match the stored values each time
        // the screen comes back.
        refreshPreferenceValues();
        // The camera switch is checked when isCameraIssueSet is false and unchecked when it is
        // true.
        if (Utils.isCameraIssueSet(activity)) {
            preventCameraPreference.setChecked(false);
        } else {
            preventCameraPreference.setChecked(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // android.R.id.list is the list a PreferenceFragment shows its entries in, and the null
        // check covers a layout without it.
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setDivider(null);
        }
    }

}
