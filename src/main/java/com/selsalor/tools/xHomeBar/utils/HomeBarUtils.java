/*
 * Reads and writes the bar's settings in the default shared preferences, and each getter supplies
 * the value used before anything is stored. It also holds the key and action strings that the
 * settings screens, the bar service and the music panels share. Several constants are aliases of
 * one string, so code that uses different names still meets on the same key or broadcast. The rest
 * parses the app rows the choosers store, checks permissions and platform state, calls the device
 * admin, sends the broadcasts that make the bar service reload, and loads images through Glide.
 * Every member is static, and the class keeps no state beyond the preference store.
 */
package com.selsalor.tools.xHomeBar.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.service.HomeButtonAccessibility;
import com.selsalor.tools.xHomeBar.view.BounceInterpolator;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import billing.Billing;

/**
 * The bar's settings, kept in the app's one preference store, with the broadcasts that tell the
 * bar service about them, the permission checks and the device actions the screens share.
 */
public class HomeBarUtils {

    // Bar position (CustomPositionActivity): seek bar ranges and the values used before any is
    // stored.
    public static final int MAX_LAYOUT_WIDTH = 1000;
    public static final int MIN_LAYOUT_WIDTH = 300;
    public static final int DEFAULT_TOUCH_SIZE = 100;
    public static final int DEFAULT_BAR_HEIGHT = 50;
    /**
     * Range of the offset seek bar, whose centre is no offset.
     */
    public static final int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_MARGIN = 50;
    public static final int DEFAULT_HEIGHT = 100;
    public static final int DEFAULT_PADDING = 10;
    public static final int DEFAULT_RADIUS = 10;

    // Bar position broadcasts; each carries its value in an extra named like the action, and is
    // stored under the same name.
    public static final String touchableUpdatePositionAction = "com.selsalor.tools.xHomeBar.update_position";
    public static final String touchableUpdateWidthAction = "com.selsalor.tools.xHomeBar.update_width";
    /**
     * This action string is also the preference key that getHeightSetting reads, so renaming it
     * moves the setting and leaves stored heights behind.
     */
    public static final String touchableUpdateHeightAction = "com.selsalor.tools.xHomeBar.update_height";
    public static final String touchableUpdateMarginAction = "com.selsalor.tools.xHomeBar.update_margin";
    public static final String touchableUpdatePlusAction = "com.selsalor.tools.xHomeBar.update_plus";
    public static final String touchableUpdateDynamicXyAction = "com.selsalor.tools.xHomeBar.update_dynamic_xy";
    public static final String touchableUpdateDynamicXyRealAction = "com.selsalor.tools.xHomeBar.update_dynamic_xy_real";
    public static final String showBySystemNavigationAction = "com.selsalor.tools.xHomeBar.show_by_system_navigation";
    public static final String keyboardKey = "com.selsalor.tools.xHomeBar.keyboard";

    // Music: RemoteControllerService sends, the portrait panel reads the first name and the
    // landscape panel the second, so each pair holds one value.
    public static final String updateSongNameAction = "com.selsalor.tools.xHomeBar.update_song_name";
    /**
     * Each alias holds the same string, so either name matches when an intent's action or extra
     * name is compared.
     */
    public static final String ACTION_SONG_CHANGED = updateSongNameAction;
    public static final String trackNameKey = "com.selsalor.tools.xHomeBar.track_name";
    public static final String EXTRA_TITLE = trackNameKey;
    public static final String artistNameKey = "com.selsalor.tools.xHomeBar.artist_name";
    public static final String EXTRA_SUBTITLE = artistNameKey;
    public static final String albumNameKey = "com.selsalor.tools.xHomeBar.album_name";
    public static final String EXTRA_ALBUM = albumNameKey;
    public static final String albumArtistNameKey = "com.selsalor.tools.xHomeBar.album_artist_name";
    public static final String EXTRA_DESCRIPTION = albumArtistNameKey;
    public static final String albumArtUriKey = "com.selsalor.tools.xHomeBar.album_art_uri";
    public static final String EXTRA_ART_URI = albumArtUriKey;
    public static final String musicListQueueKey = "com.selsalor.tools.xHomeBar.music_queue";
    public static final String ACTION_QUEUE_CHANGED = musicListQueueKey;
    public static final String musicPlaybackStateKey = "com.selsalor.tools.xHomeBar.playback_state";
    public static final String ACTION_PLAYBACK_STATE = musicPlaybackStateKey;
    public static final String musicPlaybackStatePressKey = "com.selsalor.tools.xHomeBar.playback_state_press";
    public static final String ACTION_MEDIA_UPDATE = musicPlaybackStatePressKey;
    public static final String useMusicDefaultKey = "com.selsalor.tools.xHomeBar.use_music_default";
    public static final String ACTION_MUSIC_APP_RESET = useMusicDefaultKey;
    public static final String collapseControlKey = "com.selsalor.tools.xHomeBar.collapse_control";
    public static final String ACTION_DISMISS_PANEL = collapseControlKey;
    public static final String musicPlaybackPlayQueueIdAction = "com.selsalor.tools.xHomeBar.play_queue_id";
    public static final String ACTION_PLAY_QUEUE_ITEM = musicPlaybackPlayQueueIdAction;
    public static final String musicPlaybackPrevAction = "com.selsalor.tools.xHomeBar.playback_prev";
    public static final String musicPlaybackNextAction = "com.selsalor.tools.xHomeBar.playback_next";
    public static final String musicPlaybackPlayPauseAction = "com.selsalor.tools.xHomeBar.playback_play_pause";
    /**
     * The package of the music app that gets the media keys.
     */
    public static final String packetActiveMediaKey = "com.selsalor.tools.xHomeBar.active_media_package";
    /**
     * Three names for one key: a value written under any of them is read under the others.
     */
    public static final String KEY_MUSIC_PACKAGE = packetActiveMediaKey;
    public static final String musicPackageKey = packetActiveMediaKey;
    /**
     * The class in that package that gets the media keys.
     */
    public static final String componentActiveMediaKey = "com.selsalor.tools.xHomeBar.active_media_component";
    public static final String KEY_MUSIC_CLASS = componentActiveMediaKey;
    public static final String musicAppNameKey = componentActiveMediaKey;
    public static final String stringSignatureKey = "com.selsalor.tools.xHomeBar.artwork_signature";
    public static final String artworkSignatureKey = stringSignatureKey;
    public static final String firstChoosePlayerKey = "com.selsalor.tools.xHomeBar.first_choose_player";

    public static final String backgroundPathKey = "com.selsalor.tools.xHomeBar.background_path";
    public static final String screenShotMuteKey = "com.selsalor.tools.xHomeBar.screen_shot_mute";

    /**
     * Every setting lives in the default shared preferences of the given context, so any context
     * of the app reads the same values.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getTrayInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setTrayInt(Context context, String key, int value) {
        // apply changes the in-memory map at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getTrayString(Context context, String key, String defaultValue) {
        // A key stored as an int makes getString throw ClassCastException, so each key must always
        // keep the one type it was first written with.
        return prefs(context).getString(key, defaultValue);
    }

    public static void setTrayString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putTrayString(Context context, String key, String value) {
        setTrayString(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getTrayString(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        setTrayString(context, key, value);
    }

    // Gesture actions: numbers of HomeButtonAccessibility.performAction.

    public static int getTouchAction(Context context) {
        // Before any choice is stored, a tap runs action 1, and a long or double tap runs action
        // 0.
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.TOUCH2", 1);
    }

    public static int getLongTouchAction(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.LONG_TOUCH2", 0);
    }

    public static int getDoubleTouchAction(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.DOUBLE_TOUCH2", 0);
    }

    /**
     * The swipe defaults in the order of these getters are 1, 3, 2, 21 and 9, used until the user
     * picks another action.
     */
    public static int getSwipeUpAction(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.SWIPE_UP2", 1);
    }

    public static int getSwipeUpFarAction(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.SWIPE_UP_FAR2", 3);
    }

    public static int getSwipeLeftAction(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.SWIPE_LEFT", 2);
    }

    public static int getSwipeRightAction(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.SWIPE_RIGHT", 21);
    }

    public static int getSwipeDownAction(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.SWIPE_DOWN", 9);
    }

    /**
     * 0 locks through ScreenService (needs the write settings permission), otherwise through
     * the device admin.
     */
    public static int getLockMethod(Context context) {
        // The default of 1 is not 0, so a fresh install locks through the device admin.
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.LOCK_METHOD2", 1);
    }

    public static boolean isHomeButtonEnabled(Context context) {
        // Switches are stored as ints and only 1 counts as on, so any other stored value reads as
        // off, while an unset switch here reads as on.
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.HOME_BUTTON2", 1) == 1;
    }

    public static boolean isVisibleEnabled(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.VISIBLE2", 1) == 1;
    }

    public static boolean isAnimEnabled(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.ANIM", 1) == 1;
    }

    public static boolean isHideOnFullscreen(Context context) {
        // Unlike the switches above, this one is off until it is set.
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.DISABLE2", 0) == 1;
    }

    public static int getColor(Context context) {
        // Colours are stored as ARGB ints, and the bar defaults to opaque white.
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.COLOR", Color.WHITE);
    }

    public static int getNightColor(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.COLOR_NIGHT", 0x4DFF9800);
    }

    public static int getVibrateDuration(Context context) {
        // In milliseconds, handed to vibrate, where 0 means no vibration.
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.VIBRATE2", 30);
    }

    public static int getAnimationMode(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.animation_mode", 0);
    }

    public static int getBackgroundMode(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.background_mode", 0);
    }

    public static int getBlurRatio(Context context) {
        // The default of 25 becomes a size multiplier of 1 - 25 × 0.009 = 0.775 in blur.
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.blur_ratio", 25);
    }

    /**
     * The stored bar height (0 to 100), which the bar windows start from as a percent of the
     * navigation bar height.
     */
    public static int getHeightSetting(Context context) {
        return getTrayInt(context, touchableUpdateHeightAction, DEFAULT_BAR_HEIGHT);
    }

    /**
     * True when the panels keep the camera for the torch and the strobe.
     */
    public static boolean isCameraIssueEnabled(Context context) {
        return getTrayInt(context, "com.selsalor.tools.xHomeBar.camera_issue", 0) == 1;
    }

    public static boolean isTorchModeEnabled(Context context) {
        return isCameraIssueEnabled(context);
    }

    /**
     * While this is true ScreenCaptureActivity captures without the shutter sound.
     */
    public static boolean isScreenShotMuted(Context context) {
        return getTrayInt(context, screenShotMuteKey, 0) == 1;
    }

    public static boolean isProVersion(Context context) {
        // Asks Billing on every call and keeps no copy, so the answer follows the purchase state
        // at once.
        return Billing.isPurchased(context);
    }

    public static boolean showAds(Context context) {
        // Ads are shown exactly when the pro version is not bought.
        return !isProVersion(context);
    }

    /**
     * 0 when the device has a camera flash, 1 when it has none.
     */
    public static int getCameraFlashMode(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? 0 : 1;
    }

    public static int getFlashState(Context context) {
        return getCameraFlashMode(context);
    }

    // Stored app rows.

    private static Drawable loadIcon(Context context, String packageName) {
        try {
            // Null for a package that is not installed, so rows of removed apps still parse but
            // carry no icon.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the rows ActivityChooseApp stores: "id-_-name-_-package" (the shortcut list) or
     * "index-_-name-_-count-_-package" (its saved state). The record gets the name in label and
     * the package in packageName.
     */
    public static ArrayList<AppRecord> parseAppItemString(Context context, String separator, String rowSeparator, String rows) {
        ArrayList<AppRecord> records = new ArrayList<>();
        // separator and rowSeparator are regular expressions for String.split. An empty stored
        // string gives one row with a single field, which is skipped, so nothing stored gives an
        // empty list.
        for (String row : rows.split(rowSeparator)) {
            // A limit of -1 keeps trailing empty fields, so a row that ends in the separator keeps
            // its full field count.
            String[] fields = row.split(separator, -1);
            if (fields.length >= 3) {
                AppRecord record = new AppRecord();
                record.label = fields[1];
                // Taking the last field lets both row shapes work. For example,
                // "0-_-Maps-_-2-_-a.b.c" gives label Maps, count 2 and package a.b.c, while
                // "0-_-Maps-_-a.b.c" gives the same label and package and leaves count unset.
                record.packageName = fields[fields.length - 1];
                if (fields.length > 3) {
                    // If this field is not a number, parseInt throws NumberFormatException, which
                    // ends the whole parse rather than skipping the row.
                    record.count = Integer.parseInt(fields[2]);
                }
                record.icon = loadIcon(context, record.packageName);
                records.add(record);
            }
        }
        return records;
    }

    public static ArrayList<AppRecord> parseAppItems(Context context, String separator, String rowSeparator, String key) {
        // A missing key reads as the empty string, which parses to an empty list.
        return parseAppItemString(context, separator, rowSeparator, getTrayString(context, key, ""));
    }

    public static ArrayList<AppRecord> loadAppItems(Context context, String separator, String rowSeparator, String key) {
        return parseAppItems(context, separator, rowSeparator, key);
    }

    /**
     * Reads the one row the single-app choosers store: "1-_-activityName-_-name-_-package" (for
     * a music app: "1-_-app name-_-receiver class-_-package"). An empty row gives an empty list.
     */
    public static ArrayList<AppRecord> parseSingleAppItem(Context context, String separator, String key) {
        ArrayList<AppRecord> records = new ArrayList<>();
        String[] fields = getTrayString(context, key, "").split(separator, -1);
        // Exactly four fields are needed, and a row with more or fewer separators is dropped
        // whole. Field 0 is never read.
        if (fields.length == 4) {
            AppRecord record = new AppRecord();
            record.activityName = fields[1];
            record.label = fields[2];
            record.packageName = fields[3];
            record.icon = loadIcon(context, record.packageName);
            records.add(record);
        }
        return records;
    }

    public static ArrayList<AppRecord> getAppList(Context context, String separator, String key) {
        return parseSingleAppItem(context, separator, key);
    }

    // Permissions and platform state.

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasExternalStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canModifySystemSettings(Context context) {
        // Before Android 6.0 this permission is granted at install, so only later versions ask
        // Settings.System.canWrite.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        return canModifySystemSettings(context);
    }

    public static boolean hasNotificationPolicyAccess(Context context) {
        // Do not disturb access is likewise only checked from Android 6.0 on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }

    public static boolean isNotificationServiceEnabled(Context context) {
        // The secure setting lists the enabled listeners as flattened component names joined by
        // colons, and a substring test looks for this app's package. A null setting, when no
        // listener is enabled, reads as false.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    public static boolean isNotificationAccessGranted(Context context) {
        return isNotificationServiceEnabled(context);
    }

    /**
     * Everything PermissionRequestFragment asks for: camera, storage, write settings, overlay,
     * do not disturb and notification access.
     */
    public static boolean hasAllRequiredPermissions(Context context) {
        // The checks run in order and stop at the first one that fails. The overlay test applies
        // only from Android 6.0, since earlier versions grant it at install.
        return hasCameraPermission(context)
                && hasExternalStoragePermission(context)
                && canModifySystemSettings(context)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))
                && hasNotificationPolicyAccess(context)
                && isNotificationServiceEnabled(context);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the platform will report, and
        // each is matched on its class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHomeButtonServiceRunning(Context context) {
        return isServiceRunning(context, HomeButtonAccessibility.class);
    }

    public static boolean isDefaultLauncher(Context context, String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        // Null when no home activity resolves, which reads as false.
        return info != null && info.activityInfo.packageName.equals(packageName);
    }

    public static boolean isAudioInCall(Context context) {
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
        // A phone call and a voice or video call inside an app both count as being in a call.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isNougatMr1OrLater() {
        // N_MR1 is Android 7.1, API level 25.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static int getScreenHeight(Context context) {
        // In pixels for the current orientation, so the value changes on rotation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getCurrentTime() {
        // A 24-hour clock, so 9:05 in the evening comes out as 21:05.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    // Device admin.

    private static ComponentName adminComponent(Context context) {
        // This must name the same receiver that LockActivity asks the system to activate, or the
        // admin checks below look at a different component.
        return new ComponentName(context, AdminReceiver.class);
    }

    public static boolean isDeviceAdminActive(Context context) {
        // True only after the user has accepted the request that LockActivity starts.
        return ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(adminComponent(context));
    }

    /**
     * After removal, lockScreen fails until LockActivity has been run again.
     */
    public static void removeDeviceAdmin(Context context) {
        ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(adminComponent(context));
    }

    /**
     * lockNow needs this app's admin to be active, or the platform throws SecurityException, so
     * callers check isDeviceAdminActive first.
     */
    public static void lockScreen(Context context) {
        ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
    }

    // Broadcasts to the bar service.

    /**
     * The bar reloads its settings and shows or hides itself as the home button switch says.
     */
    public static void broadcastOpenSettings(Context context) {
        // The bar service tells these broadcasts apart by their action strings alone, and none of
        // them carries extras.
        context.sendBroadcast(new Intent("com.selsalor.tools.xHomeBar.actions_settings"));
    }

    public static void broadcastAdd(Context context) {
        context.sendBroadcast(new Intent("com.selsalor.tools.xHomeBar.add"));
    }

    public static void broadcastRemove(Context context) {
        context.sendBroadcast(new Intent("com.selsalor.tools.xHomeBar.remove"));
    }

    // Device actions.

    /**
     * A duration of 0 ms does not vibrate.
     */
    public static void vibrate(Context context, int duration) {
        // Negative durations are skipped as well, since only positive ones reach the vibrator.
        if (duration > 0) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
        }
    }

    public static void showToast(Context context, String message) {
        // Must run on a thread with a Looper, such as the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        // Throws ActivityNotFoundException when no app handles the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the gallery; SellectImageActivity takes the result under request code 12457.
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 12457);
    }

    public static void startBounceAnimation(View view, Context context) {
        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
        // The interpolator set here replaces any that the animation resource declares, because it
        // is set after loading.
        bounce.setInterpolator(new BounceInterpolator(0.4, 16));
        view.startAnimation(bounce);
    }

    public static void playClickFeedback(View view, Context context) {
        startBounceAnimation(view, context);
    }

    // Images.

    /**
     * The track's art from the metadata, or read from its art address.
     */
    public static Bitmap getAlbumArt(Context context, MediaMetadata metadata) throws FileNotFoundException {
        // The embedded bitmap wins, and the address is opened only when the metadata has no
        // bitmap. The result is null when neither exists or when the stream does not decode.
        Bitmap art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        String uri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
        if (art == null && uri != null) {
            // A URI that cannot be opened throws FileNotFoundException, which reaches the caller.
            art = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(uri)));
        }
        return art;
    }

    public static void loadImage(Context context, ImageView view, String path) {
        Glide.with(context).load(path).into(view);
    }

    /**
     * The image at path, blurred by the ratio (0 to 100).
     */
    public static void loadRoundedImage(Context context, ImageView view, String path, int blurRatio) {
        // The same path loading as loadImage, with the request run through blur before it targets
        // the view.
        blur(context, Glide.with(context).load(path), blurRatio).into(view);
    }

    /**
     * The device wallpaper, blurred by the ratio (0 to 100). Nothing is loaded when the
     * wallpaper is not a bitmap or cannot be read: without the permission to read it, or where
     * the wallpaper manager cannot load (as under Robolectric on SDK 35).
     */
    public static void loadBlurredWallpaper(Context context, ImageView view, int blurRatio) {
        Drawable wallpaper;
        try {
            wallpaper = WallpaperManager.getInstance(context).getDrawable();
        } catch (SecurityException | NoClassDefFoundError e) {
            return;
        }
        if (wallpaper instanceof BitmapDrawable) {
            // The bitmap is re-encoded as PNG bytes so Glide can load it like any other source and
            // apply the same blur. PNG is lossless, so the quality value of 100 has no effect.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ((BitmapDrawable) wallpaper).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bytes);
            blur(context, Glide.with(context).load(bytes.toByteArray()), blurRatio).into(view);
        }
    }

    /**
     * A higher ratio decodes the image smaller before the blur, so it comes out softer.
     */
    private static DrawableRequestBuilder<?> blur(Context context, DrawableRequestBuilder<?> request, int blurRatio) {
        // The multiplier falls in a straight line from 1 at ratio 0 to 0.1 at ratio 100. At ratio
        // 50 it is 1 - 0.45 = 0.55, so the image is decoded at 55% of its target size before the
        // transformation runs.
        return request.sizeMultiplier(1f - blurRatio * 0.009f).bitmapTransform(new a.a.a.a.b(context));
    }
}
