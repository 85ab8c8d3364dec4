/*
 * Shows a screen of six switches for the permissions and special access the app uses: camera,
 * storage, write settings, screen overlay, do-not-disturb access and notification listener. It
 * keeps each switch in line with the system's real grant state. Taps come into onPreferenceClick,
 * which either asks for a runtime permission or opens the matching system settings screen,
 * sometimes after an explanation dialog. Most grants happen in system screens outside the app, so
 * onResume re-reads every state through the update methods when the user comes back. Everything
 * relies on the activity field set in onAttach.
 */
package com.selsalor.tools.xHomeBar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.activity.RequestPermissionActivity;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

/**
 * Acts as the click listener for all six switches itself, so onPreferenceClick tells them apart by
 * comparing the clicked preference with each field by reference.
 */
public class PermissionRequestFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Request codes tag each request so results can be matched. The write-settings and overlay
     * codes are package-visible, while the camera and storage ones are private. The write-settings
     * code is used both for the settings screen and for the plain permission request below API 23.
     */
    static int requestWriteSettings = 9966;
    static int requestOverlay = 9968;
    private static int requestCamera = 9967;
    private static int requestStorage = 9965;
    /**
     * Host activity, set in onAttach only when it is a RequestPermissionActivity and left null
     * otherwise. Every update method and click handler passes it to HomeBarUtils, Settings or
     * ActivityCompat.
     */
    RequestPermissionActivity activity;
    /**
     * The switch fields are bound in onCreate from the preference XML and used for the rest of the
     * fragment's life.
     */
    private SwitchPreference cameraPermission;
    private SwitchPreference notificationService;
    private SwitchPreference storagePermission;
    private SwitchPreference writeSettingPermission;
    private SwitchPreference overlayPermission;
    private SwitchPreference doNotDisturb;

    /**
     * Sets the write-settings switch without asking the system; each caller passes the result of
     * its own check.
     */
    private void setWriteSettingChecked(boolean iSChecked) {
        writeSettingPermission.setChecked(iSChecked);
    }

    /**
     * Mirrors the current camera grant into the switch in both directions, so the switch also goes
     * from on to off if the grant was removed in app settings.
     */
    private void updateCameraPermission() {
        if (HomeBarUtils.hasCameraPermission(activity)) {
            cameraPermission.setChecked(true);
        } else {
            cameraPermission.setChecked(false);
        }
    }

    private void updateStoragePermission() {
        if (HomeBarUtils.hasExternalStoragePermission(activity)) {
            storagePermission.setChecked(true);
        } else {
            storagePermission.setChecked(false);
        }
    }

    /**
     * Opens the system app-details page for this package, where the user can change this app's
     * permissions. It is used when a runtime-permission switch has just been turned off.
     */
    private void openAppSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }

    /**
     * Settings.System.canWrite exists only from API 23, so below that this method leaves the
     * switch as it is.
     */
    public final void updateWriteSettingState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(activity);
            if (!settingsCanWrite) {
                writeSettingPermission.setChecked(false);
            } else {
                writeSettingPermission.setChecked(true);
            }
        }
    }

    /**
     * Uses the same pattern as updateWriteSettingState, with Settings.canDrawOverlays, which also
     * needs API 23.
     */
    public final void updateOverlayState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                overlayPermission.setChecked(false);
            } else {
                overlayPermission.setChecked(true);
            }
        }
    }

    /**
     * Uses the same pattern for notification policy (do-not-disturb) access, queried through
     * HomeBarUtils. Below API 23 the switch does not change.
     */
    public final void updateDoNotDisturbState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!HomeBarUtils.hasNotificationPolicyAccess(activity)) {
                doNotDisturb.setChecked(false);
            } else {
                doNotDisturb.setChecked(true);
            }
        }
    }

    /**
     * Only the write-settings code is handled here, and only to turn the switch on. A denial or
     * any other code leaves the switch for onResume to correct, including the overlay screen that
     * this fragment starts for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestWriteSettings) {
            if (Settings.System.canWrite(activity)) {
                setWriteSettingChecked(true);
            }
        }
    }

    /**
     * Older Activity overload of onAttach. Both overloads store the host in the same field, so the
     * field is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity == null) {
            return;
        }
        if (activity instanceof RequestPermissionActivity) {
            this.activity = (RequestPermissionActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context == null) {
            return;
        }
        if (context instanceof RequestPermissionActivity) {
            this.activity = (RequestPermissionActivity) context;
        }
    }


    /**
     * Loads the switches from R.xml.request_permission and registers this fragment as their click
     * listener. Each key must exist in that XML exactly as spelled here; otherwise findPreference
     * returns null and the next setOnPreferenceClickListener call throws a NullPointerException.
     * The casts also assume each entry is a SwitchPreference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.request_permission);
        cameraPermission = (SwitchPreference) findPreference("camera_permission");
        cameraPermission.setOnPreferenceClickListener(this);
        notificationService = (SwitchPreference) findPreference("notification_service");
        notificationService.setOnPreferenceClickListener(this);
        storagePermission = (SwitchPreference) findPreference("storage_permisson");
        storagePermission.setOnPreferenceClickListener(this);
        writeSettingPermission = (SwitchPreference) findPreference("write_setting_perrmission");
        writeSettingPermission.setOnPreferenceClickListener(this);
        overlayPermission = (SwitchPreference) findPreference("draw_overlay_permission");
        overlayPermission.setOnPreferenceClickListener(this);
        doNotDisturb = (SwitchPreference) findPreference("do_not_disturb");
        doNotDisturb.setOnPreferenceClickListener(this);
    }

    /**
     * A SwitchPreference flips its checked state before this listener runs, so isChecked() here
     * returns the state the user just chose. Returning true marks every click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (cameraPermission == preference) {
            // Turned off: send the user to app settings to withdraw the grant. Turned on: ask for
            // the runtime permission, whose outcome reaches the switch through
            // onRequestPermissionsResult or onResume.
            if (!cameraPermission.isChecked()) {
                openAppSettings();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA}, requestCamera);
            }


        } else if (preference == storagePermission) {
            if (!storagePermission.isChecked()) {
                openAppSettings();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestStorage);
            }
        } else if (writeSettingPermission == preference) {
            // Turned off: on API 23 and above open the system write-settings screen for this
            // package, started on the activity under requestWriteSettings. Below API 23 request
            // WRITE_SETTINGS as a normal permission.
            if (!writeSettingPermission.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    writeIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(writeIntent, requestWriteSettings);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, requestWriteSettings);
                }
            } else {
                // Turned on: if the permission is already held, keep the switch on. Otherwise turn
                // it back off until the user grants it, and explain why in a dialog first.
                boolean settingsCanWrite = HomeBarUtils.hasWriteSettingsPermission(activity);
                if (settingsCanWrite) {
                    setWriteSettingChecked(true);
                } else {
                    setWriteSettingChecked(false);
                    //ask the user for permission
                    final RequestPermissionActivity context = activity;
                    // Both buttons get null listeners here and real ones in onShow, because
                    // getButton returns the buttons only once the dialog is shown. Listeners set
                    // that way do not close the dialog on their own, hence the explicit
                    // di.dismiss() calls.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                    builder.setTitle(getString(R.string.rq_write_permision_title));
                    builder.setMessage(getString(R.string.rq_write_permision_content));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.go_to_setting), null);
                    builder.setNegativeButton(android.R.string.cancel, null);

                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(final DialogInterface di) {
                            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button c = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            b.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Closes the dialog and then opens the same screen as the
                                    // turned-off path. The dismiss listener refreshes the switch
                                    // at once, and onResume refreshes it again when the user
                                    // returns.
                                    di.dismiss();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        writeIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                                        activity.startActivityForResult(writeIntent, requestWriteSettings);
                                    } else {
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, requestWriteSettings);
                                    }
                                }
                            });
                            c.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Refreshes the switch from the system so it stays off if
                                    // nothing was granted. The dismiss listener then runs the same
                                    // refresh once more.
                                    di.dismiss();
                                    updateWriteSettingState();
                                }
                            });
                        }
                    });
                    dialog.show();
                    // This listener is set right after show(), before any close can happen, so it
                    // catches every way the dialog closes. That includes back or a tap outside,
                    // since the dialog is cancelable, and each close re-syncs the switch.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateWriteSettingState();
                        }
                    });
                }
            }
        } else if (overlayPermission == preference) {
            // Turned off on API 23 and above: open the overlay settings screen for this package.
            // Below API 23 the tap only toggles the switch, and updateOverlayState never changes
            // it back there.
            if (!overlayPermission.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    overlayIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                    // Started from the fragment rather than the activity, so the result comes back
                    // to this fragment's onActivityResult, which does not act on this code. The
                    // switch is corrected in onResume.
                    startActivityForResult(overlayIntent, PermissionRequestFragment.requestOverlay);
                }
            } else {

                // Turned on: on API 23 and above without the grant, explain in a dialog set up
                // like the write-settings one. If the grant exists, or below API 23, nothing else
                // happens and the switch stays on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        //ask the user for permission

                        final RequestPermissionActivity context = activity;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                        builder.setTitle(getString(R.string.rq_screen_ov_permision_title));
                        builder.setMessage(getString(R.string.rq_screen_ov_permision_content));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.go_to_setting), null);
                        builder.setNegativeButton(android.R.string.cancel, null);

                        final AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(final DialogInterface di) {
                                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                Button c = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                b.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        di.dismiss();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                            overlayIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                                            startActivityForResult(overlayIntent, PermissionRequestFragment.requestOverlay);
                                        }
                                    }
                                });
                                c.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        di.dismiss();
                                        updateOverlayState();
                                    }
                                });
                            }
                        });
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                updateOverlayState();
                            }
                        });
                    }
                }
            }

        } else if (doNotDisturb == preference) {
            // Turned off: open the system list of apps with notification policy access, on API 23
            // and above only. The new state is read in onResume.
            if (!doNotDisturb.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent doNotDisturbIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(doNotDisturbIntent);
                }
            } else {
                // Turned on without access: the same explain-then-open dialog pattern. This check
                // runs on any API level, while the positive button acts only on API 23 and above.
                if (!HomeBarUtils.hasNotificationPolicyAccess(activity)) {
                    final RequestPermissionActivity context = activity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                    builder.setTitle(getString(R.string.do_not_disturb));
                    builder.setMessage(getString(R.string.do_not_disturb_sum));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.go_to_setting), null);
                    builder.setNegativeButton(android.R.string.cancel, null);

                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(final DialogInterface di) {
                            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button c = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            b.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    di.dismiss();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent doNotDisturbIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        startActivity(doNotDisturbIntent);
                                    }
                                }
                            });
                            c.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    di.dismiss();
                                    updateDoNotDisturbState();
                                }
                            });
                        }
                    });
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateDoNotDisturbState();
                        }
                    });
                }
            }

        } else if (notificationService == preference) {
            // Opens the notification listener settings by action string, whatever the switch
            // state. The switch itself is re-read from HomeBarUtils.isNotificationServiceEnabled
            // in onResume.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
        }
        return true;
    }

    /**
     * Reads only the first entry of grantResults, since each request in this class asks for one
     * permission. A denial changes nothing, and the switch keeps the tapped state until the next
     * onResume. Write settings sets the switch directly, while the other branches re-read the
     * system state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == requestWriteSettings && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWriteSettingChecked(true);
        } else if (requestCode == requestCamera && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateCameraPermission();
        } else if (requestCode == requestStorage && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateStoragePermission();
        } else if (requestCode == requestOverlay && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateOverlayState();
        }
    }

    /**
     * Runs on first display and on every return from a system settings screen, so this is where
     * grants made outside the app reach the switches. All six switches are refreshed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateWriteSettingState();
        updateCameraPermission();
        updateStoragePermission();
        updateOverlayState();
        updateDoNotDisturbState();
        boolean isNotificationEnable = HomeBarUtils.isNotificationServiceEnabled(activity);
        if (isNotificationEnable) {
            notificationService.setChecked(true);
        } else notificationService.setChecked(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Hides the scroll bar of the preference list. The null check covers a layout without the
        // standard android.R.id.list.
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        if (lv != null) lv.setVerticalScrollBarEnabled(false);
    }

}
