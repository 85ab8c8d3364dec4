/*
 * Runs an accessibility service that floats a small bar at one screen edge over other apps and
 * turns taps and swipes on it into system actions, app launches or a pull-up control panel.
 * onCreate loads the bar's geometry from stored settings, inflates the bar, panel and background
 * views, and registers one broadcast receiver that later moves, re-shows or hides those windows
 * through WindowManager. Each window has a boolean shown-flag that guards its addView/removeView
 * pair, so show and hide calls can be repeated. Window-state events record the last two foreground
 * activities, so action 21 can switch back to the previous one. Each panel exists in a portrait
 * and a landscape form, and a configuration-change broadcast moves an open panel from one to the
 * other.
 */
package com.selsalor.tools.xHomeBar.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.activity.AccessActivityDisable;
import com.selsalor.tools.xHomeBar.activity.AccessActivityEnable;
import com.selsalor.tools.xHomeBar.activity.CustomDialog;
import com.selsalor.tools.xHomeBar.activity.RequestPermissionActivity;
import com.selsalor.tools.xHomeBar.activity.SplashActivity;
import com.selsalor.tools.xHomeBar.gesture.TouchGestureListener;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.screenshot.ScreenCaptureActivity;
import com.selsalor.tools.xHomeBar.utils.Actions;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;
import com.selsalor.tools.xHomeBar.utils.ScreenStateMonitor;

import java.util.ArrayList;

/**
 * Lifecycle: onCreate builds every view and window, onServiceConnected narrows the events
 * received, and onDestroy removes the windows and receivers. Between these, work is driven by
 * broadcasts, gesture callbacks on the secondary bar view, and onAccessibilityEvent.
 */
public class HomeButtonAccessibility extends AccessibilityService {
    /**
     * Reports home and recents presses to the listener set in onCreate; its receiver is registered
     * at the end of onCreate and unregistered in onDestroy.
     */
    private ScreenStateMonitor screenStateMonitor;
    /**
     * Parent of the inflated portrait panel layout; its dispatchKeyEvent override closes the panel
     * on BACK or HOME.
     */
    private RelativeLayout portraitPanelRoot;
    /**
     * Landscape counterpart of portraitPanelRoot, with the same BACK and HOME handling.
     */
    private RelativeLayout landscapePanelRoot;
    /**
     * Binds the portrait panel's widgets; showPortraitPanel fills its media, volume and timeout
     * views each time the panel opens.
     */
    private HomeBarPanel portraitPanelController;
    /**
     * Binds the landscape panel's widgets; on tablets it serves both orientations, because
     * showPanelForOrientation falls through to the landscape case.
     */
    private HomeBarController landscapePanelController;
    /**
     * Shown or hidden by createBackgroundParams according to lockScreenMode, and always hidden on
     * Android O and later.
     */
    private ImageView openButton;
    /**
     * Full-screen window that showNaviBar adds behind the panel and hideNaviBar removes.
     */
    private RelativeLayout panelBackgroundView;
    AudioManager audioManager;
    /**
     * 1x1 window whose position on screen tells checkFullscreen whether another app is running
     * full screen; addLayoutProbe creates a new one each time.
     */
    private View layoutProbeView;
    /**
     * Created once and reused, so removeLayoutProbe detaches the same listener instance that
     * addLayoutProbe attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Read once in onCreate; when true, the layout probe is installed so the bar hides in
     * full-screen apps.
     */
    private boolean hideOnFullscreen;
    Context context;
    FrameLayout homeButtonView;
    /**
     * Overwritten by every createPanelLayoutParams call; both panels use the same instance.
     */
    WindowManager.LayoutParams panelLayoutParams;
    /**
     * Full-screen tinted layer that lets touches pass through; its color comes from
     * HomeBarUtils.getNightColor.
     */
    RelativeLayout nightModeOverlay;
    /**
     * Read from a resource boolean in onCreate; when true, portrait orientation also uses the
     * landscape panel.
     */
    boolean isTablet;
    WindowManager windowManager;
    private FrameLayout secondHomeButtonView;
    /**
     * Rebuilt by showButton and changed in place by refreshButtonLayout, so showButton must run
     * once before refreshButtonLayout can use it.
     */
    private WindowManager.LayoutParams homeButtonParams;
    /**
     * Layout of the secondary bar window, which receives the gestures; built by
     * showSecondaryButton and resized by refreshPanelLayout.
     */
    private WindowManager.LayoutParams secondButtonParams;
    private RelativeLayout portraitPanelView, landscapePanelView;
    private AppCompatImageView portraitBackgroundPanel;
    private AppCompatImageView landscapeBackgroundPanel;
    /**
     * Image view inside panelBackgroundView that receives the wallpaper or picture chosen by
     * backgroundType.
     */
    private AppCompatImageView backgroundPanelNew;
    /**
     * Class name from the latest accessibility event that had both a package and a class name.
     */
    private String currentClassName = "";
    /**
     * True while homeButtonView is attached to the window manager; checked before every addView,
     * removeView and updateViewLayout on it.
     */
    private boolean homeButtonShown = false;
    /**
     * True while secondHomeButtonView is attached; plays the same guard role as homeButtonShown.
     */
    private boolean secondButtonShown = false;
    // 0 left, 1 bottom, 2 right, 3 top
    private int navPosition = 1;
    /**
     * Bar geometry: navThickness, navLength, navOffset and navInset are loaded from tray settings
     * in onCreate and replaced by the matching update broadcasts; refreshButtonLayout shows which
     * one becomes width, height, x or y for each edge.
     */
    private int navThickness = HomeBarUtils.MIN_LAYOUT_WIDTH;
    private int navLength = HomeBarUtils.DEFAULT_BAR_HEIGHT;
    private int navOffset = 0;
    private int navInset = HomeBarUtils.DEFAULT_PADDING;
    /**
     * Adds only to the secondary strip's length (see refreshPanelLayout), so its broadcast
     * refreshes just that window.
     */
    private int navPadding = HomeBarUtils.DEFAULT_RADIUS;
    private boolean portraitPanelShown = false;
    private boolean landscapePanelShown = false;
    /**
     * Ratio handed to the background loaders; reloaded from HomeBarUtils.getBlurRatio before
     * background types 1 and 3 use it, so the initial 25 is replaced on those paths.
     */
    private int panelAlpha = 25;
    /**
     * Animation mode, re-read from settings on every createPanelLayoutParams call.
     */
    private int animationStyle = 0;
    /**
     * Background mode 0 to 3, re-read in showNaviBar and updateNaviBar; any other value loads no
     * image.
     */
    private int backgroundType = 0;
    /**
     * 0 or 1, read by createBackgroundParams to choose the background window type and the
     * openButton visibility; any other value leaves both unchanged.
     */
    private int lockScreenMode = 1;
    /**
     * True while nightModeOverlay is attached; keeps showNightModeOverlay and hideNightModeOverlay
     * from adding or removing it twice.
     */
    boolean nightModeShown = false;
    /**
     * True while panelBackgroundView is attached; set in showNaviBar and cleared in hideNaviBar.
     */
    private boolean naviBarShown = false;
    /**
     * Set in onCreate from HomeBarUtils.isNougatMr1OrLater; when true, the bar and background
     * windows use TYPE_SYSTEM_ERROR, otherwise TYPE_TOAST.
     */
    private boolean useOverlayWindowType = true;
    /**
     * Activity that was in the foreground before lastClassName; action 21 starts it.
     */
    String previousClassName = "";
    String previousPackageName = "";
    /**
     * Most recent app package that passed the filters in onAccessibilityEvent; it moves into
     * previousPackageName when a different app arrives.
     */
    private String lastPackageName = "";
    private String lastClassName = "";
    /**
     * A Configuration orientation constant; 1 equals ORIENTATION_PORTRAIT. The
     * configuration-change branch of the receiver updates it, and onCreate sets it from the
     * current configuration.
     */
    int orientation = 1;

    /**
     * Returns null when the event's class is not a registered activity of that package, for
     * example a widget or dialog class name. onAccessibilityEvent then leaves the app history
     * untouched.
     */
    private ActivityInfo getActivityInfo(ComponentName componentName) {
        ActivityInfo activityInfo = null;
        try {
            activityInfo = getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return activityInfo;
    }

    /**
     * Paints the primary bar. When enabled, it chooses the rounded drawable for the current edge
     * and tints it with the user's color; when disabled, it uses the hide drawable tinted
     * transparent, so the bar stays touchable but cannot be seen.
     */
    private void updateButtonBackground(boolean enable) {
        if (enable) {
            try {
                // If navPosition is outside 0 to 3, no drawable is set, and the tint below goes
                // onto whatever background the view already has.
                switch (navPosition) {
                    case 0:
                        homeButtonView.setBackground(getResources().getDrawable(R.drawable.touch_bg_left));
                        break;
                    case 1:
                        homeButtonView.setBackground(getResources().getDrawable(R.drawable.touch_bg_bottom));
                        break;
                    case 2:
                        homeButtonView.setBackground(getResources().getDrawable(R.drawable.touch_bg_right));
                        break;
                    case 3:
                        homeButtonView.setBackground(getResources().getDrawable(R.drawable.touch_bg_top));
                        break;
                }
                ((GradientDrawable) homeButtonView.getBackground()).setColor(HomeBarUtils.getColor(context));
            } catch (Exception ignored) {
            }
        } else {
            // The disabled path is not inside a try, so a failed cast here reaches the caller.
            homeButtonView.setBackground(getResources().getDrawable(R.drawable.touch_bg_left_hide));
            ((GradientDrawable) homeButtonView.getBackground()).setColor(Color.TRANSPARENT);
        }
    }

    /**
     * Builds a new full-screen layout each call for the night overlay. FLAG_NOT_TOUCHABLE and
     * FLAG_NOT_FOCUSABLE let every touch and key go to the windows below, and the NO_LIMITS and
     * IN_SCREEN flags let it also cover the system bar areas.
     */
    public static WindowManager.LayoutParams createFullScreenParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.windowAnimations = android.R.style.Animation_Toast;
        return params;
    }

    /**
     * Runs the system action mapped to a stored gesture code. Codes 0, 16 and any unlisted value
     * fall to the default branch and do nothing here; callers send code 16 to launchFirstAppFor
     * instead.
     */
    private void performAction(int action) {
        // Any nonzero code vibrates first, even one that has no case below, using the duration
        // stored in settings.
        if (action != 0) {
            HomeBarUtils.vibrate(context, HomeBarUtils.getVibrateDuration(context));
        }
        switch (action) {
            case 1:
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 2:
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 3:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            case 4:
                ((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;
            case 5:
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 6:
                startActivity(new Intent(this, ScreenCaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 7:
                // Lock method 0 hands the lock to ScreenService. Otherwise the device-admin lock
                // is used when admin rights are active, and if they are not, CustomDialog is
                // opened.
                if (HomeBarUtils.getLockMethod(this) == 0) {
                    startService(new Intent(context, ScreenService.class));
                } else if (HomeBarUtils.isDeviceAdminActive(context)) {
                    HomeBarUtils.lockScreen(context);
                } else {
                    final Intent intent = new Intent(this, CustomDialog.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case 8:
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                break;
            case 9:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 10:
                // Opening the panel hides both bar windows, adds the background window first, then
                // adds the panel for the current orientation above it. Without the required
                // permissions, the permission request screen opens instead.
                if (HomeBarUtils.hasAllRequiredPermissions(this)) {
                    hideSecondaryButton();
                    hideButton();
                    showNaviBar();
                    showPanelForOrientation(orientation);
                } else {
                    startActivity(new Intent(this, RequestPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case 11:
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case 12:
                try {
                    // Not every device has a handler for ACTION_ASSIST; the failure is caught and
                    // shown as an error toast instead of crashing the service.
                    startActivity(new Intent(Intent.ACTION_ASSIST).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (Exception e) {
                    e.printStackTrace();
                    HomeBarUtils.showToast(context, getString(R.string.error));
                }
                break;
            case 13:
                try {
                    startActivity(new Intent(Intent.ACTION_VOICE_COMMAND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (Exception e) {
                    e.printStackTrace();
                    HomeBarUtils.showToast(context, getString(R.string.error));
                }
                break;
            case 14:
                try {
                    final Intent intent = new Intent(context, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    HomeBarUtils.showToast(context, getString(R.string.error));
                }
                break;
            case 15:
                try {
                    // Raises brightness by 20 only while the result stays under 255. For example,
                    // 200 becomes 220, but at 240 the sum 260 fails the check and nothing changes.
                    // The same happens when no brightness setting exists or the write is refused.
                    int currentBr = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    if (currentBr < 255 && (currentBr + 20) < 255) {
                        currentBr += 20;
                        // The mode is switched to manual before the new level is written, and the
                        // toast appears only after both writes succeed.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBr);
                        Toast.makeText(this, getString(R.string.br_up), Toast.LENGTH_SHORT).show();
                    }
                } catch (Settings.SettingNotFoundException | SecurityException e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                try {
                    // Steps music volume up by one unit with flag 0, so no system volume panel
                    // appears; at the top of the range, for example 15 of 15, only the max-volume
                    // toast appears.
                    int currentMedVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxMedVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (currentMedVol < maxMedVol) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++currentMedVol, 0);
                        Toast.makeText(this, getString(R.string.volume_up), Toast.LENGTH_SHORT).show();
                    } else if (currentMedVol == maxMedVol) {
                        Toast.makeText(this, getString(R.string.max_volume), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                try {
                    // Steps music volume down by one unit; at 0 it shows the minimum toast and
                    // leaves the volume unchanged.
                    int currentMedVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (currentMedVol > 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --currentMedVol, 0);
                        Toast.makeText(this, getString(R.string.volume_down), Toast.LENGTH_SHORT).show();
                    } else if (currentMedVol == 0) {
                        Toast.makeText(this, getString(R.string.min_volume), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                try {
                    int currentBr = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    // Lowers brightness by 30 only while the result stays above 0. For example,
                    // 100 becomes 70, but 25 would become -5 and is left unchanged.
                    if (currentBr > 0 && (currentBr - 30) > 0) {
                        currentBr -= 30;
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBr);
                        Toast.makeText(this, getString(R.string.br_down), Toast.LENGTH_SHORT).show();
                    }
                } catch (Settings.SettingNotFoundException | SecurityException e) {
                    e.printStackTrace();
                }
                break;
            case 20:
                try {
                    // Cycles the ringer normal → vibrate → silent → normal, one step per call.
                    // Devices that refuse ringer changes throw, and the exception is only printed.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            Toast.makeText(this, getString(R.string.sound_mode), Toast.LENGTH_SHORT).show();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            Toast.makeText(this, getString(R.string.silent_mode), Toast.LENGTH_SHORT).show();
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            Toast.makeText(this, getString(R.string.vibrate_mode), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                // Action 21 switches to the activity recorded before the current app in
                // onAccessibilityEvent.
                if (previousPackageName != null && previousClassName != null && context != null) {
                    // When the latest event came from the default launcher, the action acts as
                    // Home instead of relaunching the previous app.
                    if (HomeBarUtils.isDefaultLauncher(this, currentPackageName)) {
                        performGlobalAction(GLOBAL_ACTION_HOME);
                        break;
                    }
                    try {
                        // First tries the exact recorded activity, which can fail if that activity
                        // is not exported or no longer exists.
                        final ComponentName componentName = new ComponentName(previousPackageName, previousClassName);
                        final Intent intent = new Intent();
                        intent.setComponent(componentName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception ignored) {
                        // Falls back to the package's launcher entry; when the package has none,
                        // getLaunchIntentForPackage returns null and nothing starts.
                        final Intent launchIntent = context.getPackageManager()
                                .getLaunchIntentForPackage(previousPackageName);
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchIntent);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // Hides the buttons while the probe window sits at the screen origin
    private void checkFullscreen() {
        // Re-evaluated on every global layout of the probe. showButton and hideButton return early
        // when the window is already in the wanted state, so repeated layouts do not stack
        // windows.
        final int[] containerLocation = new int[2];
        layoutProbeView.getLocationOnScreen(containerLocation);
        if (containerLocation[0] == 0 && containerLocation[1] == 0) {
            hideButton();
            hideSecondaryButton();
        } else {
            showButton();
            showSecondaryButton();
        }
    }

    /**
     * Checked by onAccessibilityEvent and the USER_PRESENT branch, so the app history and bar
     * visibility are not changed while the lock screen is up.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager myKM = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return myKM.isKeyguardLocked();
    }

    /**
     * Opens the portrait panel and refreshes its contents. The window is added first, then the
     * media cards, volume bar, music icon, play state and screen-timeout selector are filled from
     * live system state, and only then is portraitPanelShown set. If addView throws, the flag
     * stays false.
     */
    private void showPortraitPanel() {
        if (!portraitPanelShown && portraitPanelView != null && windowManager != null) {
            windowManager.addView(portraitPanelView, createPanelLayoutParams());
            // Starts RemoteControllerService in the background if it is not already running, so
            // the panel's media data can be supplied.
            new RemoteStarterTask(this).execute();
            HomeBarPanel panel = portraitPanelController;
            // Fill the media cards with the current track or the first audio app
            try {
                // Three cases: a known track with a title shows its text and artwork; a track with
                // a null title, or no track at all, shows the first app from the stored audio-app
                // list; an empty list shows the default prompt texts.
                if (panel.titleView != null && panel.artistView != null) {
                    if (panel.nowPlaying != null) {
                        // An empty title or artist is replaced by the "unknown" string after being
                        // set, so the card never shows a blank line.
                        if (panel.nowPlaying.title != null) {
                            panel.titleView.setText(panel.nowPlaying.title);
                            if (TextUtils.isEmpty(panel.nowPlaying.title)) {
                                panel.titleView.setText(getString(R.string.unknown));
                            }
                            panel.artistView.setText(panel.nowPlaying.artist);
                            if (TextUtils.isEmpty(panel.nowPlaying.artist)) {
                                panel.artistView.setText(getString(R.string.unknown));
                            }
                            // The signature comes from a stored tray string, so a new value makes
                            // Glide treat the artwork as a new cache entry and load it again.
                            Glide.with(panel.accessibilityService).load(panel.nowPlaying.albumArtUri).bitmapTransform(new a.a.a.a.b(panel.accessibilityService))
                                    .placeholder(R.drawable.ic_list_on)
                                    .signature(new StringSignature(HomeBarUtils.getTrayString(this, HomeBarUtils.artworkSignatureKey, "")))
                                    .into(panel.artworkView);
                        } else {
                            // The audio-app list is parsed again from the stored "arr_app_audio"
                            // item each time the panel opens.
                            panel.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                            if (panel.audioApps.size() == 0) {
                                panel.artworkView.setImageResource(R.drawable.ic_list_on);
                                panel.titleView.setText(getString(R.string.title_deafult_music));
                                panel.artistView.setText(getString(R.string.title_show_list_app_music));
                                panel.defaultMusicIcon.setVisibility(View.INVISIBLE);
                            } else {
                                // The first audio app's package and label are saved to tray
                                // settings; the default-music-icon step below reads that package
                                // back.
                                HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, panel.audioApps.get(0).packageName);
                                HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, panel.audioApps.get(0).label);
                                panel.artworkView.setImageDrawable(panel.audioApps.get(0).icon);
                                panel.titleView.setText(getString(R.string.unknown));
                                panel.artistView.setText(getString(R.string.unknown));
                            }
                        }
                    } else {
                        panel.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                        if (panel.audioApps.size() == 0) {
                            panel.artworkView.setImageResource(R.drawable.ic_list_on);
                            panel.titleView.setText(getString(R.string.title_deafult_music));
                            panel.artistView.setText(getString(R.string.title_show_list_app_music));
                        } else {
                            HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, panel.audioApps.get(0).packageName);
                            HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, panel.audioApps.get(0).label);
                            panel.artworkView.setImageDrawable(panel.audioApps.get(0).icon);
                            panel.titleView.setText(getString(R.string.unknown));
                            panel.artistView.setText(getString(R.string.unknown));
                        }
                    }
                }
                // The mini media card follows the same rules as the main card, but fills the mini
                // title, artist and artwork views.
                if (panel.miniTitleView != null && panel.miniArtistView != null) {
                    if (panel.nowPlaying != null) {
                        if (panel.nowPlaying.title != null) {
                            panel.miniTitleView.setText(panel.nowPlaying.title);
                            if (TextUtils.isEmpty(panel.nowPlaying.title)) {
                                panel.miniTitleView.setText(getString(R.string.unknown));
                            }
                            panel.miniArtistView.setText(panel.nowPlaying.artist);
                            if (TextUtils.isEmpty(panel.nowPlaying.artist)) {
                                panel.miniArtistView.setText(getString(R.string.unknown));
                            }
                            Glide.with(panel.accessibilityService).load(panel.nowPlaying.albumArtUri).bitmapTransform(new a.a.a.a.b(panel.accessibilityService))
                                    .placeholder(R.drawable.ic_list_on)
                                    .signature(new StringSignature(HomeBarUtils.getTrayString(this, HomeBarUtils.artworkSignatureKey, "")))
                                    .into(panel.miniArtworkView);
                        } else {
                            panel.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                            if (panel.audioApps.size() == 0) {
                                panel.miniArtworkView.setImageResource(R.drawable.ic_list_on);
                                panel.miniTitleView.setText(getString(R.string.title_deafult_music));
                                panel.miniArtistView.setText(getString(R.string.title_show_list_app_music));
                            } else {
                                HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, panel.audioApps.get(0).packageName);
                                HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, panel.audioApps.get(0).label);
                                panel.miniArtworkView.setImageDrawable(panel.audioApps.get(0).icon);
                                panel.miniTitleView.setText(getString(R.string.unknown));
                                panel.miniArtistView.setText(getString(R.string.unknown));
                            }
                        }
                    } else {
                        panel.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                        if (panel.audioApps.size() == 0) {
                            panel.miniArtworkView.setImageResource(R.drawable.ic_list_on);
                            panel.miniTitleView.setText(getString(R.string.title_deafult_music));
                            panel.miniArtistView.setText(getString(R.string.title_show_list_app_music));
                        } else {
                            HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, panel.audioApps.get(0).packageName);
                            HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, panel.audioApps.get(0).label);
                            panel.miniArtworkView.setImageDrawable(panel.audioApps.get(0).icon);
                            panel.miniTitleView.setText(getString(R.string.unknown));
                            panel.miniArtistView.setText(getString(R.string.unknown));
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the card code above is handled by filling both cards from the
                // audio-app list in one step, or from the default texts when the list is empty.
                panel.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                if (panel.audioApps.size() == 0) {
                    panel.artworkView.setImageResource(R.drawable.ic_list_on);
                    panel.titleView.setText(getString(R.string.title_deafult_music));
                    panel.artistView.setText(getString(R.string.title_show_list_app_music));
                    panel.miniArtworkView.setImageResource(R.drawable.ic_list_on);
                    panel.miniTitleView.setText(getString(R.string.title_deafult_music));
                    panel.miniArtistView.setText(getString(R.string.title_show_list_app_music));
                    panel.defaultMusicIcon.setVisibility(View.INVISIBLE);
                } else {
                    HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, panel.audioApps.get(0).packageName);
                    HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, panel.audioApps.get(0).label);
                    panel.artworkView.setImageDrawable(panel.audioApps.get(0).icon);
                    panel.titleView.setText(getString(R.string.unknown));
                    panel.artistView.setText(getString(R.string.unknown));
                    panel.miniArtworkView.setImageDrawable(panel.audioApps.get(0).icon);
                    panel.miniTitleView.setText(getString(R.string.unknown));
                    panel.miniArtistView.setText(getString(R.string.unknown));
                }
            }
            // The volume bar's progress is set to the current music stream volume.
            if (panel.volumeSeekbar != null) {
                panel.volumeSeekbar.setProgress(panel.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            try {
                // An empty or uninstalled stored package makes getApplicationIcon throw
                // NameNotFoundException, and the icon is then hidden.
                String musicPackage = HomeBarUtils.getTrayString(panel.accessibilityService, HomeBarUtils.musicPackageKey, "");
                Drawable applicationIcon = panel.accessibilityService.getPackageManager().getApplicationIcon(musicPackage);
                panel.defaultMusicIcon.setBackground(applicationIcon);
                panel.defaultMusicIcon.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                panel.defaultMusicIcon.setVisibility(View.INVISIBLE);
            }
            // Sets both play/pause views from whether any music is playing right now.
            if (panel.audioManager.isMusicActive()) {
                panel.playPauseView.a(false, false);
                panel.playPauseViewSecond.a(false, false);
            } else {
                panel.playPauseView.a(true, false);
                panel.playPauseViewSecond.a(true, false);
            }
            int timeout;
            // A missing timeout setting is treated as 0, which maps to no highlighted option
            // below.
            try {
                timeout = Settings.System.getInt(panel.accessibilityService.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                timeout = 0;
            }
            int timeoutIndex;
            // Maps the screen-off timeout in milliseconds to a 1-based option index. For example,
            // 60000 ms gives index 3, and any value outside the six listed gives 0.
            switch (timeout) {
                case 15000:
                    timeoutIndex = 1;
                    break;
                case 30000:
                    timeoutIndex = 2;
                    break;
                case 60000:
                    timeoutIndex = 3;
                    break;
                case 120000:
                    timeoutIndex = 4;
                    break;
                case 300000:
                    timeoutIndex = 5;
                    break;
                case 600000:
                    timeoutIndex = 6;
                    break;
                default:
                    timeoutIndex = 0;
                    break;
            }
            // Resets all six labels, then highlights the matching one; for index 3 that is
            // timeTexts[2]. Index 0 leaves the labels unchanged.
            if (timeoutIndex != 0) {
                for (int index = 0; index < 6; index++) {
                    panel.timeTexts[index].setBackgroundResource(R.drawable.rounded_corner_time);
                }
                panel.timeTexts[timeoutIndex - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
            }
            // The index, including 0 for an unmatched timeout, is stored in DeviceUtils so the
            // panel's own timeout controls can read it.
            DeviceUtils.putInt(panel.accessibilityService, DeviceUtils.screenTimeoutKey, timeoutIndex);
            portraitPanelShown = true;
            // The controller's bars are refreshed only after the panel is marked shown.
            portraitPanelController.refreshVolumeBars();
            portraitPanelController.refreshBrightnessBar();
            portraitPanelController.updateAutoBrightnessIcon();
        }
    }

    /**
     * Calls showPlayState on the controller before the window is removed; portraitPanelShown keeps
     * a second call from removing the view again.
     */
    public final void hidePortraitPanel() {
        if (portraitPanelShown && portraitPanelView != null && windowManager != null) {
            portraitPanelController.showPlayState();
            windowManager.removeView(portraitPanelView);
            portraitPanelShown = false;
        }
    }

    /**
     * Builds the panel window layout and stores it in panelLayoutParams. NOT_TOUCH_MODAL with
     * WATCH_OUTSIDE_TOUCH lets touches outside the window reach other windows, and because
     * FLAG_NOT_FOCUSABLE is absent the panel can take key focus, which the root's BACK and HOME
     * handling needs.
     */
    private WindowManager.LayoutParams createPanelLayoutParams() {
        panelLayoutParams = new WindowManager.LayoutParams();
        panelLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        panelLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        panelLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        panelLayoutParams.format = PixelFormat.TRANSLUCENT;
        panelLayoutParams.gravity = Gravity.CENTER;
        animationStyle = HomeBarUtils.getAnimationMode(context);
        // Mode 0 slides in from the bar's edge; for example, navPosition 1 (bottom) uses the
        // bottom-to-top animation. Modes 1 to 8 use a fixed style whatever the edge, and any other
        // mode uses the input-method animation.
        switch (animationStyle) {
            case 0:
                switch (navPosition) {
                    case 0:
                        panelLayoutParams.windowAnimations = R.style.custom_animation_ltr;
                        break;
                    case 1:
                        panelLayoutParams.windowAnimations = R.style.custom_animation_btt;
                        break;
                    case 2:
                        panelLayoutParams.windowAnimations = R.style.custom_animation_rtl;
                        break;
                    case 3:
                        panelLayoutParams.windowAnimations = R.style.custom_animation_ttb;
                        break;
                }
                break;
            case 1:
                panelLayoutParams.windowAnimations = android.R.style.Animation_Toast;
                break;
            case 2:
                panelLayoutParams.windowAnimations = R.style.custom_animation_zoom;
                break;
            case 3:
                panelLayoutParams.windowAnimations = R.style.custom_animation_btt;
                break;
            case 4:
                panelLayoutParams.windowAnimations = R.style.custom_animation_ttb;
                break;
            case 5:
                panelLayoutParams.windowAnimations = R.style.custom_animation_left_corner;
                break;
            case 6:
                panelLayoutParams.windowAnimations = R.style.custom_animation_right_corner;
                break;
            case 7:
                panelLayoutParams.windowAnimations = R.style.custom_animation_ltr;
                break;
            case 8:
                panelLayoutParams.windowAnimations = R.style.custom_animation_rtl;
                break;
            default:
                panelLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;
                break;
        }
        // Both panels are created as TYPE_SYSTEM_ERROR windows whatever useOverlayWindowType says.
        panelLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        return panelLayoutParams;
    }

    /**
     * Builds the background window's layout and, as a side effect, sets openButton's visibility.
     * lockScreenMode 0 hides the button and uses TYPE_PRIORITY_PHONE; mode 1 shows it and follows
     * useOverlayWindowType.
     */
    private WindowManager.LayoutParams createBackgroundParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        switch (lockScreenMode) {
            case 0:
                openButton.setVisibility(View.INVISIBLE);
                params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                break;
            case 1:
                openButton.setVisibility(View.VISIBLE);
                if (!useOverlayWindowType) {
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
                break;
        }
        // On Android O and later the open button is always hidden, overriding the choice made in
        // the switch above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openButton.setVisibility(View.INVISIBLE);
        }
        // The background cannot be touched or focused, so the panel window above it receives input
        // and keys pass on to other windows.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        params.windowAnimations = R.style.alpha_slider;
        return params;
    }

    /**
     * Installs the full-screen probe, but only while the primary bar is attached. Any earlier
     * probe is removed first, so only one listener and one probe window are active.
     */
    private void addLayoutProbe() {
        if (homeButtonShown) {
            removeLayoutProbe();
            if (layoutListener == null) {
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        checkFullscreen();
                    }
                };
            }
            // A new View is created each time, because the removed one has been detached from the
            // window manager.
            layoutProbeView = new View(this);
            layoutProbeView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            WindowManager.LayoutParams layoutParams =
                    new WindowManager.LayoutParams();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // A 1x1 TYPE_PHONE window at the top-left corner, without FLAG_LAYOUT_IN_SCREEN;
            // checkFullscreen reads its screen position on each layout.
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.width = 1;
            layoutParams.height = 1;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(layoutProbeView, layoutParams);
        }
    }

    /**
     * Detaches the listener and the probe window. A probe that is no longer attached makes
     * removeView throw IllegalArgumentException, which is caught and clears the reference, so
     * repeated calls only print a stack trace.
     */
    private void removeLayoutProbe() {
        try {
            if (windowManager != null && layoutProbeView != null) {
                layoutProbeView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                windowManager.removeView(layoutProbeView);
            }
        } catch (IllegalArgumentException ex) {
            layoutProbeView = null;
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            layoutProbeView = null;
            ex.printStackTrace();
        }
    }

    /**
     * Landscape twin of showPortraitPanel. It applies the same media-card, volume, music-icon,
     * play-state and timeout steps to HomeBarController, whose fields use different names
     * (volumeSeekBar, timeoutLabels, playPause, service).
     */
    private void showLandscapePanel() {
        if (!landscapePanelShown
                && landscapePanelView != null
                && windowManager != null) {
            // The window is added before anything is filled in, and landscapePanelShown is set
            // only at the end, so a failed addView leaves the flag false.
            windowManager.addView(landscapePanelView, createPanelLayoutParams());
            new RemoteStarterTask(this).execute();
            HomeBarController controller = landscapePanelController;
            // Fill the media cards with the current track or the first audio app
            try {
                // Same three-way choice as the portrait panel: a titled track, the first stored
                // audio app, or the default prompts.
                if (controller.titleView != null && controller.artistView != null) {
                    if (controller.nowPlaying != null) {
                        if (controller.nowPlaying.title != null) {
                            controller.titleView.setText(controller.nowPlaying.title);
                            if (TextUtils.isEmpty(controller.nowPlaying.title)) {
                                controller.titleView.setText(getString(R.string.unknown));
                            }
                            controller.artistView.setText(controller.nowPlaying.artist);
                            if (TextUtils.isEmpty(controller.nowPlaying.artist)) {
                                controller.artistView.setText(getString(R.string.unknown));
                            }
                            Glide.with(controller.service).load(controller.nowPlaying.albumArtUri).bitmapTransform(new a.a.a.a.b(controller.service))
                                    .placeholder(R.drawable.ic_list_on)
                                    .signature(new StringSignature(HomeBarUtils.getTrayString(this, HomeBarUtils.artworkSignatureKey, "")))
                                    .into(controller.artworkView);
                        } else {
                            // The audio-app list is parsed again from "arr_app_audio" every time
                            // the panel opens.
                            controller.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                            if (controller.audioApps.size() == 0) {
                                controller.artworkView.setImageResource(R.drawable.ic_list_on);
                                controller.titleView.setText(getString(R.string.title_deafult_music));
                                controller.artistView.setText(getString(R.string.title_show_list_app_music));
                                controller.defaultMusicIcon.setVisibility(View.INVISIBLE);
                            } else {
                                HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, controller.audioApps.get(0).packageName);
                                HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, controller.audioApps.get(0).label);
                                controller.artworkView.setImageDrawable(controller.audioApps.get(0).icon);
                                controller.titleView.setText(getString(R.string.unknown));
                                controller.artistView.setText(getString(R.string.unknown));
                            }
                        }
                    } else {
                        controller.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                        if (controller.audioApps.size() == 0) {
                            controller.artworkView.setImageResource(R.drawable.ic_list_on);
                            controller.titleView.setText(getString(R.string.title_deafult_music));
                            controller.artistView.setText(getString(R.string.title_show_list_app_music));
                        } else {
                            HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, controller.audioApps.get(0).packageName);
                            HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, controller.audioApps.get(0).label);
                            controller.artworkView.setImageDrawable(controller.audioApps.get(0).icon);
                            controller.titleView.setText(getString(R.string.unknown));
                            controller.artistView.setText(getString(R.string.unknown));
                        }
                    }
                }
                // The mini card is filled by the same rules, using the mini views.
                if (controller.miniTitleView != null && controller.miniArtistView != null) {
                    if (controller.nowPlaying != null) {
                        if (controller.nowPlaying.title != null) {
                            controller.miniTitleView.setText(controller.nowPlaying.title);
                            if (TextUtils.isEmpty(controller.nowPlaying.title)) {
                                controller.miniTitleView.setText(getString(R.string.unknown));
                            }
                            controller.miniArtistView.setText(controller.nowPlaying.artist);
                            if (TextUtils.isEmpty(controller.nowPlaying.artist)) {
                                controller.miniArtistView.setText(getString(R.string.unknown));
                            }
                            Glide.with(controller.service).load(controller.nowPlaying.albumArtUri).bitmapTransform(new a.a.a.a.b(controller.service))
                                    .placeholder(R.drawable.ic_list_on)
                                    .signature(new StringSignature(HomeBarUtils.getTrayString(this, HomeBarUtils.artworkSignatureKey, "")))
                                    .into(controller.miniArtworkView);
                        } else {
                            controller.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                            if (controller.audioApps.size() == 0) {
                                controller.miniArtworkView.setImageResource(R.drawable.ic_list_on);
                                controller.miniTitleView.setText(getString(R.string.title_deafult_music));
                                controller.miniArtistView.setText(getString(R.string.title_show_list_app_music));
                            } else {
                                HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, controller.audioApps.get(0).packageName);
                                HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, controller.audioApps.get(0).label);
                                controller.miniArtworkView.setImageDrawable(controller.audioApps.get(0).icon);
                                controller.miniTitleView.setText(getString(R.string.unknown));
                                controller.miniArtistView.setText(getString(R.string.unknown));
                            }
                        }
                    } else {
                        controller.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                        if (controller.audioApps.size() == 0) {
                            controller.miniArtworkView.setImageResource(R.drawable.ic_list_on);
                            controller.miniTitleView.setText(getString(R.string.title_deafult_music));
                            controller.miniArtistView.setText(getString(R.string.title_show_list_app_music));
                        } else {
                            HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, controller.audioApps.get(0).packageName);
                            HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, controller.audioApps.get(0).label);
                            controller.miniArtworkView.setImageDrawable(controller.audioApps.get(0).icon);
                            controller.miniTitleView.setText(getString(R.string.unknown));
                            controller.miniArtistView.setText(getString(R.string.unknown));
                        }
                    }
                }
            } catch (Exception e) {
                // Falls back to filling both cards from the audio-app list when anything above
                // throws.
                controller.audioApps = HomeBarUtils.parseSingleAppItem(this, "-_-", "arr_app_audio");
                if (controller.audioApps.size() == 0) {
                    controller.artworkView.setImageResource(R.drawable.ic_list_on);
                    controller.titleView.setText(getString(R.string.title_deafult_music));
                    controller.artistView.setText(getString(R.string.title_show_list_app_music));
                    controller.miniArtworkView.setImageResource(R.drawable.ic_list_on);
                    controller.miniTitleView.setText(getString(R.string.title_deafult_music));
                    controller.miniArtistView.setText(getString(R.string.title_show_list_app_music));
                    controller.defaultMusicIcon.setVisibility(View.INVISIBLE);
                } else {
                    HomeBarUtils.putTrayString(this, HomeBarUtils.musicPackageKey, controller.audioApps.get(0).packageName);
                    HomeBarUtils.putTrayString(this, HomeBarUtils.musicAppNameKey, controller.audioApps.get(0).label);
                    controller.artworkView.setImageDrawable(controller.audioApps.get(0).icon);
                    controller.titleView.setText(getString(R.string.unknown));
                    controller.artistView.setText(getString(R.string.unknown));
                    controller.miniArtworkView.setImageDrawable(controller.audioApps.get(0).icon);
                    controller.miniTitleView.setText(getString(R.string.unknown));
                    controller.miniArtistView.setText(getString(R.string.unknown));
                }
            }
            if (controller.volumeSeekBar != null) {
                controller.volumeSeekBar.setProgress(controller.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            try {
                // Reads the music package saved by the card step; an empty or uninstalled package
                // hides the default icon.
                String musicPackage = HomeBarUtils.getTrayString(controller.service, HomeBarUtils.musicPackageKey, "");
                Drawable applicationIcon = controller.service.getPackageManager().getApplicationIcon(musicPackage);
                controller.defaultMusicIcon.setBackground(applicationIcon);
                controller.defaultMusicIcon.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                controller.defaultMusicIcon.setVisibility(View.INVISIBLE);
            }
            if (controller.audioManager.isMusicActive()) {
                controller.playPause.a(false, false);
                controller.secondPlayPause.a(false, false);
            } else {
                controller.playPause.a(true, false);
                controller.secondPlayPause.a(true, false);
            }
            int timeout;
            try {
                timeout = Settings.System.getInt(controller.service.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                timeout = 0;
            }
            int timeoutIndex;
            // Same mapping as the portrait panel: 15000, 30000, 60000, 120000, 300000 and 600000
            // ms give 1 to 6, anything else gives 0.
            switch (timeout) {
                case 15000:
                    timeoutIndex = 1;
                    break;
                case 30000:
                    timeoutIndex = 2;
                    break;
                case 60000:
                    timeoutIndex = 3;
                    break;
                case 120000:
                    timeoutIndex = 4;
                    break;
                case 300000:
                    timeoutIndex = 5;
                    break;
                case 600000:
                    timeoutIndex = 6;
                    break;
                default:
                    timeoutIndex = 0;
                    break;
            }
            if (timeoutIndex != 0) {
                for (int index = 0; index < 6; index++) {
                    controller.timeoutLabels[index].setBackgroundResource(R.drawable.rounded_corner_time);
                }
                // Index 6 (600000 ms), for example, highlights timeoutLabels[5].
                controller.timeoutLabels[timeoutIndex - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
            }
            DeviceUtils.putInt(controller.service, DeviceUtils.screenTimeoutKey, timeoutIndex);
            landscapePanelShown = true;
            // The sliders are synced only after the panel is marked shown.
            landscapePanelController.syncVolumeSliders();
            landscapePanelController.syncBrightnessSlider();
            landscapePanelController.updateAutoBrightnessIcon();
        }
    }

    /**
     * Resets both play/pause views with a(true, true) before removing the window; the flag makes
     * repeated calls do nothing.
     */
    public final void hideLandscapePanel() {
        if (landscapePanelShown
                && landscapePanelView != null
                && windowManager != null) {
            landscapePanelController.playPause.a(true, true);
            landscapePanelController.secondPlayPause.a(true, true);
            windowManager.removeView(landscapePanelView);
            landscapePanelShown = false;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // While the keyguard is locked, the event is ignored, so lock-screen windows neither hide
        // the bar nor enter the history.
        if (event == null || isKeyguardLocked()) {
            return;
        }
        if (event.getPackageName() != null && event.getClassName() != null) {
            currentPackageName = event.getPackageName().toString();
            currentClassName = event.getClassName().toString();
            ComponentName componentName = new ComponentName(
                    currentPackageName,
                    currentClassName
            );
            if (HomeBarUtils.isHomeButtonEnabled(this)) {
                String packageName = currentPackageName;
                // Hides the primary bar over the package installer on Android M and later, and
                // over the phone app's AlertDialog; every other event shows it again.
                if ((HomeBarUtils.getSdkVersion() >= Build.VERSION_CODES.M && !TextUtils.isEmpty(packageName)
                        && packageName.contains("com.google.android.packageinstaller"))
                        || (currentPackageName.equals("com.android.phone")
                        && currentClassName.equals("android.app.AlertDialog"))) {
                    setHomeButtonVisible(false);
                } else {
                    setHomeButtonVisible(true);
                }
                // The history moves only when the class resolves to a real activity, its package
                // differs from the last recorded one, it is not the default launcher and it is not
                // com.android.systemui. For example, going from app A to app B sets previous to A
                // and last to B, while A → launcher → A leaves it unchanged.
                ActivityInfo activityInfo = getActivityInfo(componentName);
                boolean visible = activityInfo != null;
                if (visible) {
                    if (!lastPackageName.equals(currentPackageName)) {
                        if (!HomeBarUtils.isDefaultLauncher(this, currentPackageName)) {
                            if (!currentPackageName.equals("com.android.systemui")) {
                                previousPackageName = lastPackageName;
                                previousClassName = lastClassName;
                                lastPackageName = currentPackageName;
                                lastClassName = currentClassName;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes only the primary bar's visibility; the window stays attached, and the secondary bar,
     * which handles gestures, is left as it is.
     */
    public final void setHomeButtonVisible(boolean visible) {
        homeButtonView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles every action registered in onCreate. Settings screens send broadcasts here to toggle
     * the bar, move or resize it, switch night mode, change lock-screen behavior and open the
     * panel, and the system sends configuration changes and USER_PRESENT.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context receiverContext, final Intent intent) {
            if (intent != null && intent.getAction() != null) {
                final String action = intent.getAction();
                if ("android.intent.action.USER_PRESENT".equals(action)) {
                    // After unlock, the bar is shown only if it is enabled and the keyguard has
                    // really gone.
                    setHomeButtonVisible(HomeBarUtils.isHomeButtonEnabled(receiverContext) && !isKeyguardLocked());
                } else if ("com.selsalor.tools.xHomeBar.actions_settings".equals(action)) {
                    // A settings change re-applies visibility. When the bar is enabled, it also
                    // re-applies geometry and night mode; when disabled, it always removes the
                    // night overlay.
                    setHomeButtonVisible(HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context));
                    if (HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                        refreshButtonLayout();
                        refreshPanelLayout();
                        if (DeviceUtils.isNightModeEnabled(HomeButtonAccessibility.this.context)) {
                            showNightModeOverlay();
                        } else {
                            hideNightModeOverlay();
                        }
                    } else {
                        hideNightModeOverlay();
                    }
                } else if ("com.selsalor.tools.xHomeBar.remove".equals(action)) {
                    // remove and add take both bar windows off or put them back; the primary bar
                    // is shown first, and the secondary is hidden first.
                    hideSecondaryButton();
                    hideButton();
                } else if ("com.selsalor.tools.xHomeBar.add".equals(action)) {
                    showButton();
                    showSecondaryButton();
                } else if ("com.selsalor.tools.xHomeBar.DISABLE2".equals(action)) {
                    // The extra with the same name as the action decides whether the full-screen
                    // probe is installed or removed.
                    if (intent.getBooleanExtra("com.selsalor.tools.xHomeBar.DISABLE2", false)) {
                        addLayoutProbe();
                    } else {
                        removeLayoutProbe();
                    }
                } else if (HomeBarUtils.touchableUpdatePositionAction.equals(action)) {
                    // Each geometry broadcast carries its new value in an extra named after the
                    // action, with the same default that onCreate uses, and then re-lays out the
                    // windows that value affects.
                    navPosition = intent.getIntExtra(HomeBarUtils.touchableUpdatePositionAction, 1);
                    refreshButtonLayout();
                    refreshPanelLayout();
                } else if (HomeBarUtils.touchableUpdateWidthAction.equals(action)) {
                    navThickness = intent.getIntExtra(HomeBarUtils.touchableUpdateWidthAction, HomeBarUtils.MIN_LAYOUT_WIDTH);
                    refreshButtonLayout();
                    refreshPanelLayout();
                } else if (HomeBarUtils.touchableUpdateHeightAction.equals(action)) {
                    navLength = intent.getIntExtra(HomeBarUtils.touchableUpdateHeightAction, HomeBarUtils.DEFAULT_BAR_HEIGHT);
                    refreshButtonLayout();
                    refreshPanelLayout();
                } else if (HomeBarUtils.touchableUpdatePlusAction.equals(action)) {
                    // The padding value only lengthens the secondary strip, so only
                    // refreshPanelLayout runs.
                    navPadding = intent.getIntExtra(HomeBarUtils.touchableUpdatePlusAction, HomeBarUtils.DEFAULT_RADIUS);
                    refreshPanelLayout();
                } else if (HomeBarUtils.touchableUpdateMarginAction.equals(action)) {
                    navInset = intent.getIntExtra(HomeBarUtils.touchableUpdateMarginAction, HomeBarUtils.DEFAULT_PADDING);
                    refreshButtonLayout();
                    refreshPanelLayout();
                } else if (HomeBarUtils.touchableUpdateDynamicXyAction.equals(action)) {
                    navOffset = intent.getIntExtra(HomeBarUtils.touchableUpdateDynamicXyAction, 0);
                    refreshButtonLayout();
                    refreshPanelLayout();
                } else if ("com.selsalor.tools.xHomeBar.show_in_lock_screen".equals(action)) {
                    // Re-adds both bar windows with newly built params. The new lockScreenMode is
                    // read by createBackgroundParams the next time the background is shown or
                    // updated.
                    lockScreenMode = intent.getIntExtra("com.selsalor.tools.xHomeBar.show_in_lock_screen", 1);
                    hideSecondaryButton();
                    hideButton();
                    showButton();
                    showSecondaryButton();
                } else if ("com.selsalor.tools.xHomeBar.update_night_mode_color".equals(action)) {
                    // The color is applied only while the overlay is attached, so updateViewLayout
                    // never targets a detached view.
                    if (nightModeShown && homeButtonView != null && windowManager != null) {
                        nightModeOverlay.setBackgroundColor(HomeBarUtils.getNightColor(context));
                        windowManager.updateViewLayout(nightModeOverlay, createFullScreenParams());
                    }
                } else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    // Moves an open panel to the new orientation. Any open sub-layout is first
                    // swapped back to the main layout, then the old panel is closed, and the new
                    // one opens only if the old one was showing.
                    try {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            final boolean wasPortraitShowing = portraitPanelShown;
                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                            HomeBarPanel homeBarPanel = portraitPanelController;
                            try {
                                // Each visible sub-layout (screen-off, sound, brightness, torch)
                                // is swapped back to mainLayout, so the portrait panel reopens on
                                // its main page.
                                if (homeBarPanel.screenOffLayout.getVisibility() == View.VISIBLE) {
                                    homeBarPanel.swapViews(homeBarPanel.screenOffLayout, homeBarPanel.mainLayout);
                                }
                                if (homeBarPanel.soundConfigLayout.getVisibility() == View.VISIBLE) {
                                    homeBarPanel.swapViews(homeBarPanel.soundConfigLayout, homeBarPanel.mainLayout);
                                }
                                if (homeBarPanel.brightnessConfigLayout.getVisibility() == View.VISIBLE) {
                                    homeBarPanel.swapViews(homeBarPanel.brightnessConfigLayout, homeBarPanel.mainLayout);
                                }
                                if (homeBarPanel.torchConfigLayout.getVisibility() == View.VISIBLE) {
                                    homeBarPanel.swapViews(homeBarPanel.torchConfigLayout, homeBarPanel.mainLayout);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hidePortraitPanel();
                            // The background window stays attached across the switch;
                            // updateNaviBar reloads its image and params for the new orientation.
                            if (wasPortraitShowing) {
                                showLandscapePanel();
                                updateNaviBar();
                            }
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            final boolean wasLandscapeShowing = landscapePanelShown;
                            orientation = Configuration.ORIENTATION_PORTRAIT;
                            HomeBarController homeBarController = landscapePanelController;
                            try {
                                if (homeBarController.screenOffPanel.getVisibility() == View.VISIBLE) {
                                    homeBarController.switchPanel(homeBarController.screenOffPanel, homeBarController.mainLayout);
                                }
                                if (homeBarController.soundPanel.getVisibility() == View.VISIBLE) {
                                    homeBarController.switchPanel(homeBarController.soundPanel, homeBarController.mainLayout);
                                }
                                if (homeBarController.brightnessPanel.getVisibility() == View.VISIBLE) {
                                    homeBarController.switchPanel(homeBarController.brightnessPanel, homeBarController.mainLayout);
                                }
                                if (homeBarController.torchPanel.getVisibility() == View.VISIBLE) {
                                    homeBarController.switchPanel(homeBarController.torchPanel, homeBarController.mainLayout);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hideLandscapePanel();
                            if (wasLandscapeShowing) {
                                // On tablets the landscape panel is reopened even in portrait,
                                // matching showPanelForOrientation.
                                if (isTablet) {
                                    showLandscapePanel();
                                    updateNaviBar();
                                } else {
                                    showPortraitPanel();
                                    updateNaviBar();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(HomeBarUtils.showBySystemNavigationAction)) {
                    hideSecondaryButton();
                    hideButton();
                    showNaviBar();
                    showPanelForOrientation(orientation);
                }
            }
        }
    };
    /**
     * Package name from the latest accessibility event that had both a package and a class name;
     * action 21 compares it with the default launcher.
     */
    String currentPackageName = "";

    /**
     * Starts the first app stored under the given setting key, or shows a toast asking the user to
     * choose one when the list is empty. Any exception, including the one caused by a package with
     * no launch intent, is printed and swallowed.
     */
    public final void launchFirstAppFor(String key) {
        try {
            final ArrayList<AppRecord> appRecords = HomeBarUtils.parseSingleAppItem(context, "-_-", key);
            if (appRecords.size() > 0) {
                final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appRecords.get(0).packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.open_app_require), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies edge, size and offsets to the primary bar. Bottom and top edges use navLength as
     * height and navThickness as width, with navInset as y and navOffset as x; left and right swap
     * each pair. For example, at bottom with navInset 10 and navOffset 0, the bar sits 10 px above
     * the edge and is centered.
     */
    public final void refreshButtonLayout() {
        switch (navPosition) {
            case 0:
                homeButtonParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                homeButtonParams.height = navThickness;
                homeButtonParams.width = navLength;
                homeButtonParams.y = navOffset;
                homeButtonParams.x = navInset;
                break;
            case 1:
                homeButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                homeButtonParams.height = navLength;
                homeButtonParams.width = navThickness;
                homeButtonParams.y = navInset;
                homeButtonParams.x = navOffset;
                break;
            case 2:
                homeButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                homeButtonParams.height = navThickness;
                homeButtonParams.width = navLength;
                homeButtonParams.y = navOffset;
                homeButtonParams.x = navInset;
                break;
            case 3:
                homeButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                homeButtonParams.height = navLength;
                homeButtonParams.width = navThickness;
                homeButtonParams.y = navInset;
                homeButtonParams.x = navOffset;
                break;
        }
        // The background is refreshed even while the bar is hidden, so it already matches when the
        // bar reappears.
        updateButtonBackground(HomeBarUtils.isVisibleEnabled(context));
        // updateViewLayout is called only while the view is attached.
        if (homeButtonShown && homeButtonView != null && windowManager != null) {
            windowManager.updateViewLayout(homeButtonView, homeButtonParams);
        }
    }

    /**
     * In portrait on a phone, the portrait panel is closed. On a tablet, the portrait case falls
     * through and closes the landscape panel.
     */
    public final void hidePanelForOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (!isTablet) {
                    hidePortraitPanel();
                    break;
                }
            case Configuration.ORIENTATION_LANDSCAPE:
                hideLandscapePanel();
                break;
        }
    }

    /**
     * Lays out the secondary strip, which covers the primary bar and the gap to the screen edge.
     * Its length is navLength + navInset + navPadding, measured from offset 0 at the edge. For
     * example, bottom with 20, 10 and 5 gives a 35 px strip starting at the bottom edge.
     */
    public final void refreshPanelLayout() {
        switch (navPosition) {
            case 0:
                secondButtonParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                secondButtonParams.height = navThickness;
                secondButtonParams.width = navLength + navInset + navPadding;
                secondButtonParams.y = navOffset;
                secondButtonParams.x = 0;
                break;
            case 1:
                secondButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                secondButtonParams.height = navLength + navInset + navPadding;
                secondButtonParams.width = navThickness;
                secondButtonParams.y = 0;
                secondButtonParams.x = navOffset;
                break;
            case 2:
                secondButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                secondButtonParams.height = navThickness;
                secondButtonParams.width = navLength + navInset + navPadding;
                secondButtonParams.y = navOffset;
                secondButtonParams.x = 0;
                break;
            case 3:
                secondButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                secondButtonParams.height = navLength + navInset + navPadding;
                secondButtonParams.width = navThickness;
                secondButtonParams.y = 0;
                secondButtonParams.x = navOffset;
                break;
        }
        if (secondButtonShown && secondHomeButtonView != null && windowManager != null) {
            windowManager.updateViewLayout(secondHomeButtonView, secondButtonParams);
        }
    }

    /**
     * Mirrors hidePanelForOrientation: portrait opens the portrait panel on phones and falls
     * through to the landscape panel on tablets; other orientation values open nothing.
     */
    public final void showPanelForOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (!isTablet) {
                    showPortraitPanel();
                    break;
                }
            case Configuration.ORIENTATION_LANDSCAPE:
                showLandscapePanel();
                break;
        }
    }

    /**
     * Adds the primary bar with newly built params. The constructor size comes from resource
     * dimensions, and the edge switch then replaces width and height for positions 0 to 3.
     */
    public final void showButton() {
        if (!homeButtonShown && homeButtonView != null && windowManager != null) {
            // The height is a percentage of the navi_height dimension; for example, a setting of
            // 80 gives 0.8 times that pixel size, truncated to int.
            homeButtonParams = new WindowManager.LayoutParams(
                    (int) getResources().getDimension(R.dimen.navi_in_width),
                    (int) (HomeBarUtils.getHeightSetting(this) / 100.0 * getResources().getDimensionPixelSize(R.dimen.navi_height)),
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            // On Android N MR1 and later, with the system navigation bar hidden, the flags are
            // replaced by a set that allows layout outside the screen limits and passes touches
            // outside the bar to other windows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && DeviceUtils.isNavigationBarHidden(context.getResources())) {
                homeButtonParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            switch (navPosition) {
                case 0:
                    homeButtonParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    homeButtonParams.height = navThickness;
                    homeButtonParams.width = navLength;
                    homeButtonParams.y = navOffset;
                    homeButtonParams.x = navInset;
                    break;
                case 1:
                    homeButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    homeButtonParams.height = navLength;
                    homeButtonParams.width = navThickness;
                    homeButtonParams.y = navInset;
                    homeButtonParams.x = navOffset;
                    break;
                case 2:
                    homeButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    homeButtonParams.height = navThickness;
                    homeButtonParams.width = navLength;
                    homeButtonParams.y = navOffset;
                    homeButtonParams.x = navInset;
                    break;
                case 3:
                    homeButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    homeButtonParams.height = navLength;
                    homeButtonParams.width = navThickness;
                    homeButtonParams.y = navInset;
                    homeButtonParams.x = navOffset;
                    break;
            }
            // The window type is chosen here, after the constructor, according to
            // useOverlayWindowType.
            homeButtonParams.type = !useOverlayWindowType ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            windowManager.addView(homeButtonView, homeButtonParams);
            homeButtonShown = true;
        }
    }

    /**
     * Adds the gesture-receiving secondary strip with the same rules as showButton, using the
     * longer edge-anchored geometry of refreshPanelLayout.
     */
    public final void showSecondaryButton() {
        if (!secondButtonShown && secondHomeButtonView != null && windowManager != null) {
            secondButtonParams = new WindowManager.LayoutParams(
                    (int) getResources().getDimension(R.dimen.navi_in_width),
                    (int) (HomeBarUtils.getHeightSetting(this) / 100.0 * getResources().getDimensionPixelSize(R.dimen.navi_height)),
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && DeviceUtils.isNavigationBarHidden(context.getResources())) {
                secondButtonParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            switch (navPosition) {
                case 0:
                    secondButtonParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    secondButtonParams.height = navThickness;
                    secondButtonParams.width = navLength + navInset + navPadding;
                    secondButtonParams.y = navOffset;
                    secondButtonParams.x = 0;
                    break;
                case 1:
                    secondButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    secondButtonParams.height = navLength + navInset + navPadding;
                    secondButtonParams.width = navThickness;
                    secondButtonParams.y = 0;
                    secondButtonParams.x = navOffset;
                    break;
                case 2:
                    secondButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    secondButtonParams.height = navThickness;
                    secondButtonParams.width = navLength + navInset + navPadding;
                    secondButtonParams.y = navOffset;
                    secondButtonParams.x = 0;
                    break;
                case 3:
                    secondButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    secondButtonParams.height = navLength + navInset + navPadding;
                    secondButtonParams.width = navThickness;
                    secondButtonParams.y = 0;
                    secondButtonParams.x = navOffset;
                    break;
            }
            secondButtonParams.type = !useOverlayWindowType ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            windowManager.addView(secondHomeButtonView, secondButtonParams);
            secondButtonShown = true;
        }
    }

    /**
     * Plays a swipe-direction exit animation on the bar. The matching window animation is set on
     * the attached bar, both windows are removed so it runs, and then both are re-added after the
     * time_for_x resource minus 10 ms. The shown-flags stay true, because the views come back.
     */
    public final void applyButtonAnimation(int animId) {
        if (HomeBarUtils.isAnimEnabled(context)) {
            if (homeButtonShown && homeButtonView != null && windowManager != null) {
                final WindowManager.LayoutParams params = (WindowManager.LayoutParams) homeButtonView.getLayoutParams();
                switch (animId) {
                    case Actions.ANIM_SWIPE_LEFT:
                        params.windowAnimations = R.style.custom_animation_rtl_for_x;
                        break;
                    case Actions.ANIM_SWIPE_RIGHT:
                        params.windowAnimations = R.style.custom_animation_ltr_for_x;
                        break;
                    case Actions.ANIM_SWIPE_DOWN:
                        params.windowAnimations = R.style.custom_animation_ttb_for_x;
                        break;
                    case Actions.ANIM_SWIPE_UP:
                        params.windowAnimations = R.style.custom_animation_btt_for_x;
                        break;
                }
                // updateViewLayout runs before removeView, so the window already carries the new
                // animation when it is removed.
                windowManager.updateViewLayout(homeButtonView, params);
                windowManager.removeView(homeButtonView);
                // The secondary strip is removed immediately, without waiting for an animation.
                windowManager.removeViewImmediate(secondHomeButtonView);
                final int times = getResources().getInteger(R.integer.time_for_x);
                // The Handler is bound to the calling thread's looper; the gesture callbacks that
                // call this method run on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        windowManager.addView(homeButtonView, params);
                        windowManager.addView(secondHomeButtonView, secondButtonParams);
                    }
                }, times - 10);
            }
        }
    }

    /**
     * Clears the bar's window animation, so a later removal, such as when the panel opens, happens
     * without animation.
     */
    public final void clearButtonAnimation() {
        if (homeButtonShown && homeButtonView != null && windowManager != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) homeButtonView.getLayoutParams();
            params.windowAnimations = 0;
            windowManager.updateViewLayout(homeButtonView, params);
        }
    }

    /**
     * Removes the primary bar window only if it is attached, then clears the flag.
     */
    public final void hideButton() {
        if (homeButtonShown &&
                homeButtonView != null &&
                windowManager != null) {
            windowManager.removeView(homeButtonView);
            homeButtonShown = false;
        }
    }

    /**
     * Removes the secondary strip only if it is attached, then clears the flag.
     */
    public final void hideSecondaryButton() {
        if (secondButtonShown &&
                secondHomeButtonView != null &&
                windowManager != null) {
            windowManager.removeView(secondHomeButtonView);
            secondButtonShown = false;
        }
    }

    /**
     * The flag is set before addView; the overlay takes its current night color each time it is
     * added.
     */
    public final void showNightModeOverlay() {
        if (!nightModeShown) {
            nightModeShown = true;
            nightModeOverlay.setBackgroundColor(HomeBarUtils.getNightColor(context));
            windowManager.addView(nightModeOverlay, createFullScreenParams());
        }
    }

    /**
     * Removes the overlay and then calls stopSelf; it does nothing when the overlay is not
     * attached.
     */
    public final void hideNightModeOverlay() {
        if (nightModeShown) {
            nightModeShown = false;
            windowManager.removeView(nightModeOverlay);
            stopSelf();
        }
    }

    /**
     * Adds the panel background window and loads its image according to backgroundType: 0 is
     * wallpaper with ratio 0 on a transparent view, 1 is wallpaper with the blur ratio, 2 is the
     * stored image path, and 3 is the stored image with the ratio.
     */
    public final void showNaviBar() {
        if (!naviBarShown && panelBackgroundView != null && windowManager != null) {
            backgroundType = HomeBarUtils.getBackgroundMode(context);
            naviBarShown = true;
            // The window is added before the image loads, so the loaders draw into a view that is
            // already attached.
            windowManager.addView(panelBackgroundView, createBackgroundParams());
            switch (backgroundType) {
                case 0:
                    backgroundPanelNew.setBackgroundColor(Color.TRANSPARENT);
                    HomeBarUtils.loadBlurredWallpaper(context, backgroundPanelNew, 0);
                    break;
                case 1:
                    panelAlpha = HomeBarUtils.getBlurRatio(context);
                    HomeBarUtils.loadBlurredWallpaper(context, backgroundPanelNew, panelAlpha);
                    break;
                case 2: {
                    String path = HomeBarUtils.getTrayString(this, HomeBarUtils.backgroundPathKey, "");
                    HomeBarUtils.loadImage(this, backgroundPanelNew, path);
                    break;
                }
                case 3: {
                    panelAlpha = HomeBarUtils.getBlurRatio(context);
                    String path = HomeBarUtils.getTrayString(this, HomeBarUtils.backgroundPathKey, "");
                    HomeBarUtils.loadRoundedImage(this, backgroundPanelNew, path, panelAlpha);
                    break;
                }
            }
        }
    }

    /**
     * Reloads the background image for the current mode and re-applies new params, which also
     * re-applies the openButton visibility rules. It does nothing unless the background is already
     * attached.
     */
    public final void updateNaviBar() {
        if (naviBarShown && panelBackgroundView != null && windowManager != null) {
            backgroundType = HomeBarUtils.getBackgroundMode(context);
            naviBarShown = true;
            switch (backgroundType) {
                case 0:
                    backgroundPanelNew.setBackgroundColor(Color.TRANSPARENT);
                    HomeBarUtils.loadBlurredWallpaper(context, backgroundPanelNew, 0);
                    break;
                case 1:
                    panelAlpha = HomeBarUtils.getBlurRatio(context);
                    HomeBarUtils.loadBlurredWallpaper(context, backgroundPanelNew, panelAlpha);
                    break;
                case 2: {
                    String path = HomeBarUtils.getTrayString(this, HomeBarUtils.backgroundPathKey, "");
                    HomeBarUtils.loadImage(this, backgroundPanelNew, path);
                    break;
                }
                case 3: {
                    panelAlpha = HomeBarUtils.getBlurRatio(context);
                    String path = HomeBarUtils.getTrayString(this, HomeBarUtils.backgroundPathKey, "");
                    HomeBarUtils.loadRoundedImage(this, backgroundPanelNew, path, panelAlpha);
                    break;
                }
            }
            windowManager.updateViewLayout(panelBackgroundView, createBackgroundParams());
        }
    }

    /**
     * Removes the background window and calls stopSelf; it does nothing while the background is
     * not attached.
     */
    public final void hideNaviBar() {
        if (naviBarShown &&
                panelBackgroundView != null &&
                windowManager != null) {
            naviBarShown = false;
            windowManager.removeView(panelBackgroundView);
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context is this service itself, so the receiver and gesture callbacks use the service
        // wherever they need a Context.
        context = this;
        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        // Must be set before the first showButton call below, because it picks the bar's window
        // type.
        useOverlayWindowType = HomeBarUtils.isNougatMr1OrLater();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("com.selsalor.tools.xHomeBar.actions_settings");
        filter.addAction("com.selsalor.tools.xHomeBar.remove");
        filter.addAction("com.selsalor.tools.xHomeBar.add");
        filter.addAction(HomeBarUtils.touchableUpdateHeightAction);
        filter.addAction(HomeBarUtils.touchableUpdateWidthAction);
        filter.addAction(HomeBarUtils.touchableUpdatePositionAction);
        filter.addAction(HomeBarUtils.touchableUpdateDynamicXyAction);
        filter.addAction(HomeBarUtils.touchableUpdatePlusAction);
        filter.addAction(HomeBarUtils.touchableUpdateMarginAction);
        filter.addAction("com.selsalor.tools.xHomeBar.update_night_mode_color");
        filter.addAction("com.selsalor.tools.xHomeBar.show_in_lock_screen");
        filter.addAction(HomeBarUtils.showBySystemNavigationAction);
        filter.addAction("com.selsalor.tools.xHomeBar.DISABLE2");
        filter.addAction(HomeBarUtils.keyboardKey);
        // The receiver is registered before any window exists, so a broadcast that arrives early
        // only changes fields or finds the shown-flags false.
        context.registerReceiver(actionReceiver, filter);
        // Lock-screen mode and bar geometry are restored from tray settings, using the same keys
        // and defaults that the receiver's broadcasts use.
        lockScreenMode = HomeBarUtils.getTrayInt(context, "com.selsalor.tools.xHomeBar.show_lock", 1);
        navPosition = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdatePositionAction, 1);
        navLength = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateHeightAction, HomeBarUtils.DEFAULT_BAR_HEIGHT);
        navThickness = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateWidthAction, HomeBarUtils.MIN_LAYOUT_WIDTH);
        navOffset = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateDynamicXyAction, 0);
        navInset = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdateMarginAction, HomeBarUtils.DEFAULT_PADDING);
        navPadding = HomeBarUtils.getTrayInt(context, HomeBarUtils.touchableUpdatePlusAction, HomeBarUtils.DEFAULT_RADIUS);
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        // The same layout is inflated twice: the primary bar is visual only, and the secondary
        // copy receives the gestures set up below.
        homeButtonView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.home_button, null);
        secondHomeButtonView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.home_button, null);
        // Action 16 opens the app picked for the gesture; action 10 (panel) skips the exit animation
        secondHomeButtonView.setOnTouchListener(new TouchGestureListener(context) {
            @Override
            public final void onSingleTap() {
                // Taps are handled without the in-call check that the swipe handlers apply.
                super.onSingleTap();
                if (HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                    final int touchAction = HomeBarUtils.getTouchAction(HomeButtonAccessibility.this.context);
                    if (touchAction != 16) {
                        performAction(touchAction);
                    } else {
                        launchFirstAppFor("com.selsalor.tools.xHomeBar.TOUCH_APP");
                    }
                }
            }

            @Override
            public final void onSwipeUpShort() {
                super.onSwipeUpShort();
                // Swipes are ignored during a call and while the bar is disabled.
                if (!HomeBarUtils.isAudioInCall(HomeButtonAccessibility.this.context)
                        && HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                    final int touchAction = HomeBarUtils.getSwipeUpAction(HomeButtonAccessibility.this.context);
                    // Any action except 10 plays the swipe animation. Action 10 clears it instead,
                    // so the bar leaves without animation as the panel opens.
                    if (touchAction != 10) {
                        applyButtonAnimation(Actions.ANIM_SWIPE_UP);
                    } else {
                        clearButtonAnimation();
                    }
                    if (touchAction != 16) {
                        performAction(touchAction);
                    } else {
                        launchFirstAppFor("com.selsalor.tools.xHomeBar.SWIPE_UP_APP");
                    }
                }
            }

            @Override
            public final void onSwipeUpLong() {
                super.onSwipeUpLong();
                if (!HomeBarUtils.isAudioInCall(HomeButtonAccessibility.this.context)
                        && HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                    final int touchAction = HomeBarUtils.getSwipeUpFarAction(HomeButtonAccessibility.this.context);
                    if (touchAction != 10) {
                        applyButtonAnimation(Actions.ANIM_SWIPE_UP);
                    } else {
                        clearButtonAnimation();
                    }
                    if (touchAction != 16) {
                        performAction(touchAction);
                    } else {
                        launchFirstAppFor("com.selsalor.tools.xHomeBar.SWIPE_UP_FAR_APP");
                    }
                }
            }

            @Override
            public final void onDoubleTapped() {
                super.onDoubleTapped();
                if (HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                    final int touchAction = HomeBarUtils.getDoubleTouchAction(HomeButtonAccessibility.this.context);
                    if (touchAction != 16) {
                        performAction(touchAction);
                    } else {
                        launchFirstAppFor("com.selsalor.tools.xHomeBar.DOUBLE_TOUCH_APP");
                    }
                }
            }

            @Override
            public final void onLongPressed() {
                super.onLongPressed();
                if (HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                    final int touchAction = HomeBarUtils.getLongTouchAction(HomeButtonAccessibility.this.context);
                    if (touchAction != 16) {
                        performAction(touchAction);
                    } else {
                        launchFirstAppFor("com.selsalor.tools.xHomeBar.LONG_TOUCH_APP");
                    }
                }
            }

            @Override
            public final void onSwipeLeft() {
                super.onSwipeLeft();
                if (!HomeBarUtils.isAudioInCall(HomeButtonAccessibility.this.context)
                        && HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                    final int touchAction = HomeBarUtils.getSwipeLeftAction(HomeButtonAccessibility.this.context);
                    if (touchAction != 10) {
                        applyButtonAnimation(Actions.ANIM_SWIPE_LEFT);
                    } else {
                        clearButtonAnimation();
                    }
                    if (touchAction != 16) {
                        performAction(touchAction);
                    } else {
                        launchFirstAppFor("com.selsalor.tools.xHomeBar.SWIPE_LEFT_APP");
                    }
                }
            }

            @Override
            public final void onSwipeRight() {
                super.onSwipeRight();
                if (!HomeBarUtils.isAudioInCall(HomeButtonAccessibility.this.context)
                        && HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                    final int touchAction = HomeBarUtils.getSwipeRightAction(HomeButtonAccessibility.this.context);
                    if (touchAction != 10) {
                        applyButtonAnimation(Actions.ANIM_SWIPE_RIGHT);
                    } else {
                        clearButtonAnimation();
                    }
                    if (touchAction != 16) {
                        performAction(touchAction);
                    } else {
                        launchFirstAppFor("com.selsalor.tools.xHomeBar.SWIPE_RIGHT_APP");
                    }
                }
            }

            @Override
            public final void onSwipeDown() {
                super.onSwipeDown();
                if (!HomeBarUtils.isAudioInCall(HomeButtonAccessibility.this.context)
                        && HomeBarUtils.isHomeButtonEnabled(HomeButtonAccessibility.this.context)) {
                    final int touchAction = HomeBarUtils.getSwipeDownAction(HomeButtonAccessibility.this.context);
                    if (touchAction != 10) {
                        applyButtonAnimation(Actions.ANIM_SWIPE_DOWN);
                    } else {
                        clearButtonAnimation();
                    }
                    if (touchAction != 16) {
                        performAction(HomeBarUtils.getSwipeDownAction(HomeButtonAccessibility.this.context));
                    } else {
                        launchFirstAppFor("com.selsalor.tools.xHomeBar.SWIPE_DOWN_APP");
                    }
                }
            }
        });
        // The primary bar is painted once before the panels are built; refreshButtonLayout
        // repaints it later.
        updateButtonBackground(HomeBarUtils.isVisibleEnabled(this));
        // Catches BACK and HOME while the panel window has focus, closes panel and background, and
        // brings both bars back; returning true consumes the key, and every other key is handled
        // normally.
        portraitPanelRoot = new RelativeLayout(context) {
            @Override
            public final boolean dispatchKeyEvent(KeyEvent event) {
                boolean handled = true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    hidePortraitPanel();
                    hideNaviBar();
                    showButton();
                    showSecondaryButton();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    hidePortraitPanel();
                    hideNaviBar();
                    showButton();
                    showSecondaryButton();
                } else {
                    handled = super.dispatchKeyEvent(event);
                }
                return handled;
            }
        };
        // Inflating with the custom root as parent returns that root, so portraitPanelView is the
        // layout whose dispatchKeyEvent closes the panel.
        portraitPanelView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_service, portraitPanelRoot);
        portraitBackgroundPanel = (AppCompatImageView) portraitPanelView.findViewById(R.id.back_ground_panel);
        // A tap on the panel's backdrop closes it the same way as BACK.
        portraitBackgroundPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                hidePortraitPanel();
                hideNaviBar();
                showButton();
                showSecondaryButton();
            }
        });
        // Landscape version of the key-handling root, closing the landscape panel instead.
        landscapePanelRoot = new RelativeLayout(context) {
            @Override
            public final boolean dispatchKeyEvent(KeyEvent event) {
                boolean handled = true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    hideLandscapePanel();
                    hideNaviBar();
                    showButton();
                    showSecondaryButton();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    hideLandscapePanel();
                    hideNaviBar();
                    showButton();
                    showSecondaryButton();
                } else {
                    handled = super.dispatchKeyEvent(event);
                }
                return handled;
            }
        };
        // Inflating into landscapePanelRoot returns that root, so the key override applies to the
        // landscape panel too.
        landscapePanelView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_service_land, landscapePanelRoot);
        landscapeBackgroundPanel = (AppCompatImageView) landscapePanelView.findViewById(R.id.back_ground_panel);
        landscapeBackgroundPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                hideLandscapePanel();
                hideNaviBar();
                showButton();
                showSecondaryButton();
            }
        });
        // The starting orientation is read before any panel can open.
        orientation = getResources().getConfiguration().orientation;
        showButton();
        showSecondaryButton();
        // The shown-flags all start false, so these hide calls do nothing at this point, and
        // hideNaviBar does not reach stopSelf.
        hidePortraitPanel();
        hideLandscapePanel();
        // isTablet is set here, before any panel can open; the bar calls above do not read it.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        hideNaviBar();
        // Applies the enabled setting to the primary bar's visibility after its window has been
        // added.
        if (HomeBarUtils.isHomeButtonEnabled(context)) {
            if (homeButtonView != null) {
                homeButtonView.setVisibility(View.VISIBLE);
            }
        } else if (homeButtonView != null) {
            homeButtonView.setVisibility(View.GONE);
        }
        // Home and recents presses close the panel and background and bring both bars back, just
        // as BACK does.
        screenStateMonitor = new ScreenStateMonitor(this);
        screenStateMonitor.listener = new ScreenStateMonitor.OnSystemKeyListener() {
            @Override
            public final void onHomePressed() {
                hidePanelForOrientation(orientation);
                hideNaviBar();
                showButton();
                showSecondaryButton();
            }

            @Override
            public final void onRecentsPressed() {
                hidePanelForOrientation(orientation);
                hideNaviBar();
                showButton();
                showSecondaryButton();
            }
        };
        // The monitor's receiver is built here and registered on the monitor's own context with
        // its own filter.
        screenStateMonitor.receiver = screenStateMonitor.new SystemKeyReceiver();
        if (screenStateMonitor.receiver != null) {
            screenStateMonitor.context.registerReceiver(screenStateMonitor.receiver, screenStateMonitor.filter);
        }
        // nightModeShown starts false, so if night mode is off, hideNightModeOverlay does nothing
        // and does not reach stopSelf.
        nightModeOverlay = new RelativeLayout(this);
        nightModeOverlay.setBackgroundColor(HomeBarUtils.getNightColor(context));
        if (DeviceUtils.isNightModeEnabled(this)) {
            showNightModeOverlay();
        } else {
            hideNightModeOverlay();
        }
        // The background view and its open button must exist before any call to showNaviBar or
        // createBackgroundParams.
        panelBackgroundView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_service_bg, null);
        backgroundPanelNew = (AppCompatImageView) panelBackgroundView.findViewById(R.id.back_ground_panel_new);
        openButton = (ImageView) panelBackgroundView.findViewById(R.id.im_open);
        // The controllers bind to the panel views inflated above; a missing system setting during
        // init is only printed, and the controller is kept.
        portraitPanelController = new HomeBarPanel(this);
        try {
            portraitPanelController.init(portraitPanelView);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        landscapePanelController = new HomeBarController(this);
        try {
            landscapePanelController.init(landscapePanelView);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Starts the media controller service that the panels rely on; RemoteStarterTask starts it
        // again later if it is not running.
        startService(new Intent(context, RemoteControllerService.class));
        // The probe is installed only if the primary bar is already shown, which it is at this
        // point if showButton succeeded above.
        hideOnFullscreen = HomeBarUtils.isHideOnFullscreen(context);
        if (hideOnFullscreen) {
            addLayoutProbe();
        } else {
            removeLayoutProbe();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the torch before anything else is torn down.
        portraitPanelController.releaseTorch();
        try {
            if (context != null) {
                // Unregistering is wrapped in a try, so a receiver that was never registered does
                // not stop the rest of the cleanup.
                context.unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each hide call removes only a window whose flag says it is attached;
        // hideNightModeOverlay and hideNaviBar may also call stopSelf here.
        hideNightModeOverlay();
        hideSecondaryButton();
        hideButton();
        removeLayoutProbe();
        hidePortraitPanel();
        hideLandscapePanel();
        hideNaviBar();
        if (screenStateMonitor.receiver != null) {
            screenStateMonitor.context.unregisterReceiver(screenStateMonitor.receiver);
        }
        // Unregisters the receiver held by the portrait controller.
        unregisterReceiver(portraitPanelController.receiver);
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        setServiceInfo(info);
        startActivity(new Intent(this, AccessActivityEnable.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        startActivity(new Intent(this, AccessActivityDisable.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(Actions.ACTION_REFRESH_APPS)) {
                portraitPanelController.appLayout.loadApps();
                landscapePanelController.appLayout.loadApps();
            }
        }
        return START_STICKY;
    }

    /**
     * Checks off the UI thread whether RemoteControllerService is running and starts it if not; it
     * is run each time a panel opens.
     */
    public final class RemoteStarterTask extends AsyncTask<Void, Void, Void> {
        private Context appContext;

        public RemoteStarterTask(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            // Service start goes through the outer service instance; appContext is used only for
            // the running check and the intent.
            if (!HomeBarUtils.isServiceRunning(appContext, RemoteControllerService.class)) {
                HomeButtonAccessibility.this.startService(new Intent(appContext, RemoteControllerService.class));
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
