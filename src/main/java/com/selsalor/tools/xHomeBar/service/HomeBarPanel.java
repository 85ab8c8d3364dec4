/*
 * Drives a quick-settings and music panel for the accessibility service. It offers toggles for
 * airplane mode, Wi-Fi, Bluetooth, ringer, rotation, night mode, flash and strobe, sliders for
 * volume and brightness, and a media player with a queue list. The constructor registers one
 * broadcast receiver that keeps icons and now-playing info in step with system and player
 * broadcasts. init binds the views, seeds them from current settings and makes this object their
 * click, long-click, touch and slider listener. Sliders report percents from 0 to 100, scaled to
 * stream indexes or the 0-255 brightness range. Sub-layouts swap in place of the main layout, and
 * most failures end by dismissing the panel through the service.
 */
package com.selsalor.tools.xHomeBar.service;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.glomadrian.grav.GravView;
import com.ohoussein.playpause.PlayPauseView;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.adapter.MusicListAdapter;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xHomeBar.torch.TorchController;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.model.SongInfo;
import com.selsalor.tools.xHomeBar.utils.BlurHelper;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.FlashOffTask;
import com.selsalor.tools.xHomeBar.utils.FlashOnTask;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;
import com.selsalor.tools.xHomeBar.utils.RecyclerItemClickListener;
import com.selsalor.tools.xHomeBar.view.BounceInterpolator;
import com.selsalor.tools.xHomeBar.view.CustomLayout;
import com.selsalor.tools.xHomeBar.view.CustomScrollView;
import com.selsalor.tools.xHomeBar.view.CustomText;
import com.selsalor.tools.xHomeBar.view.MyViewBG;
import com.selsalor.tools.xHomeBar.view.MyViewBG2;
import com.selsalor.tools.xHomeBar.view.MyViewBGTorch;
import com.selsalor.tools.xHomeBar.view.SpeedyLinearLayoutManager;

import java.util.ArrayList;

/**
 * One instance serves one inflated panel. It hears its own views through the implemented listener
 * interfaces and outside events through receiver. The service passed to the constructor is the
 * context for settings, resources, system services and every activity launch.
 */
final class HomeBarPanel implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, CustomLayout.AppLaunchListener, MyViewBG.SwipeListener, MyViewBG2.ProgressListener, MyViewBGTorch.OnStrobeSliderListener {

    /**
     * Static, so the camera opened when the legacy flash path turns on outlives this instance and
     * is the one handed to the turn-off task on the next press.
     */
    private static Camera camera;
    /**
     * Static slider views: each init call overwrites them with the views of the newest panel, and
     * the icon helpers and onClick read them from here.
     */
    private static MyViewBG volumeView, brightnessView;
    ImageView miniArtworkView;
    private ImageView airplaneIcon;
    private ImageView bluetoothIcon;
    private ImageView ringerIcon;
    private ImageView mobileDataIcon;
    private ImageView nightModeIcon;
    private ImageView rotateIcon;
    private ImageView wifiIcon;
    private ImageView flashIcon;
    private ImageView autoBrightnessIcon;
    private ImageView strobeIcon;
    private LinearLayout autoLayout;
    private Vibrator vibrator;
    private CustomScrollView scrollView;
    private TextView albumNameText;
    private TextView songNameText;
    /**
     * Flipped on each press in the Camera-based flash path of onClick; the TorchController path
     * does not read it.
     */
    private boolean flashOn;
    private ArrayList<AppRecord> calculatorApps, cameraApps;
    /**
     * Built in init, rebuilt or released by the camera-issue broadcast, and null after
     * releaseTorch.
     */
    private TorchController torch;
    private GravView gravView;
    private RecyclerView queueList;
    /**
     * Starts as the empty list the adapter is built with in init; the queue broadcast replaces the
     * whole object.
     */
    ArrayList<SongInfo> queueItems;
    private MusicListAdapter queueAdapter;
    private SpeedyLinearLayoutManager queueLayoutManager;
    private RelativeLayout musicPlayLayout, backMusicLayout;
    private TextView albumNameTextSecond, songNameTextSecond;
    CustomLayout appLayout;
    PlayPauseView playPauseView;
    ImageView artworkView;
    CustomText titleView, artistView;
    LinearLayout mainLayout;
    RelativeLayout screenOffLayout, soundConfigLayout, brightnessConfigLayout, torchConfigLayout;
    MyViewBG2 ringtoneVolume, mediaVolume, notificationVolume, systemVolume, brightnessControl;
    MyViewBGTorch torchControl;
    ArrayList<AppRecord> audioApps;
    CustomText miniArtistView, miniTitleView;
    /**
     * Rebuilt from extras on each song-name broadcast; a missing extra leaves its field null.
     */
    SongInfo nowPlaying;
    SeekBar volumeSeekbar;
    ImageView defaultMusicIcon;
    PlayPauseView playPauseViewSecond;
    /**
     * Last screen_brightness_mode read by updateAutoBrightnessIcon. The im_time click toggles from
     * this cached value, and a failed read keeps the previous one, which is 0 (manual) at start.
     */
    private int brightnessMode = 0;
    private String controllerTag = "NotiController";
    /**
     * Six screen-timeout chips: entry i-1 stands for saved index i, and saved index 0 means no
     * chip is selected.
     */
    TextView[] timeTexts = new TextView[6];
    HomeButtonAccessibility accessibilityService;
    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    AudioManager audioManager;
    /**
     * Extra key under which the chooser activities receive which default slot, such as
     * calculator_default or camera_default, they should fill.
     */
    private String chooseAppExtraKey = "choose_app_default";
    /**
     * Handles every action registered in the constructor. Each branch compares the action and
     * updates only the views it concerns. A return inside a branch only leaves onReceive.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, final Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Mobile-data state is derived again from the active network rather than from
                    // the broadcast's extras.
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        updateMobileDataIcon();
                    } else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                        // Wi-Fi and Bluetooth states are read back from their managers instead of
                        // from the intent's state extra.
                        updateWifiIcon(wifiManager.isWifiEnabled());
                    } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                        updateBluetoothIcon(bluetoothAdapter.isEnabled());
                    } else if (action.equals("android.intent.action.AIRPLANE_MODE")) {
                        if (isAirplaneModeOn()) {
                            airplaneIcon.setImageResource(R.drawable.ic_air_ena);
                        } else {
                            airplaneIcon.setImageResource(R.drawable.ic_air);
                        }
                    } else if (action.equals("com.selsalor.tools.xHomeBar.camera_issue")) {
                        // The current controller is always released first so two controllers never
                        // hold the camera. A new one is built only while camera-issue mode is on.
                        if (HomeBarUtils.isCameraIssueEnabled(accessibilityService)) {
                            releaseTorch();
                            torch = new TorchController(accessibilityService);
                        } else {
                            releaseTorch();
                        }
                    } else if (action.equals(HomeBarUtils.updateSongNameAction)) {
                        // A fresh object for each broadcast, so no field from the previous song
                        // survives into the new one.
                        nowPlaying = new SongInfo();
                        nowPlaying.title = intent.getStringExtra(HomeBarUtils.trackNameKey);
                        nowPlaying.artist = intent.getStringExtra(HomeBarUtils.artistNameKey);
                        nowPlaying.album = intent.getStringExtra(HomeBarUtils.albumNameKey);
                        nowPlaying.albumArtistName = intent.getStringExtra(HomeBarUtils.albumArtistNameKey);
                        nowPlaying.albumArtUri = intent.getStringExtra(HomeBarUtils.albumArtUriKey);
                        // The queue list is re-synced and scrolled to the new track before the
                        // labels change.
                        refreshMusicQueue();
                        if (miniTitleView != null && miniArtistView != null && nowPlaying != null) {
                            miniTitleView.setText(nowPlaying.title);
                            // A null or empty title falls back to the localized unknown text; the
                            // artist line below follows the same rule.
                            if (TextUtils.isEmpty(nowPlaying.title)) {
                                miniTitleView.setText(accessibilityService.getString(R.string.unknown));
                            }
                            miniArtistView.setText(nowPlaying.artist);
                            if (TextUtils.isEmpty(nowPlaying.artist)) {
                                miniArtistView.setText(accessibilityService.getString(R.string.unknown));
                            }
                            // Disk caching is turned off, so each update loads the art again. The
                            // placeholder drawable shows until the image arrives.
                            Glide.with(accessibilityService).load(nowPlaying.albumArtUri).bitmapTransform(new a.a.a.a.b(accessibilityService))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_list_on).dontAnimate().into(miniArtworkView);
                            // The icon of the saved active-media package marks the current player.
                            // A package the PackageManager cannot find throws
                            // NameNotFoundException, and the icon is then hidden.
                            try {
                                String packageName = HomeBarUtils.getTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, "");
                                Drawable applicationIcon = accessibilityService.getPackageManager().getApplicationIcon(packageName);
                                defaultMusicIcon.setBackground(applicationIcon);
                                defaultMusicIcon.setVisibility(View.VISIBLE);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                defaultMusicIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Same fill for the large player card. Both cards share defaultMusicIcon,
                        // so the last block run decides its state.
                        if (titleView != null && artistView != null && nowPlaying != null) {
                            titleView.setText(nowPlaying.title);
                            if (TextUtils.isEmpty(nowPlaying.title)) {
                                titleView.setText(accessibilityService.getString(R.string.unknown));
                            }
                            artistView.setText(nowPlaying.artist);
                            if (TextUtils.isEmpty(nowPlaying.artist)) {
                                artistView.setText(accessibilityService.getString(R.string.unknown));
                            }
                            Glide.with(accessibilityService).load(nowPlaying.albumArtUri).bitmapTransform(new a.a.a.a.b(accessibilityService))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_list_on).dontAnimate().into(artworkView);
                            try {
                                String packageName = HomeBarUtils.getTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, "");
                                Drawable applicationIcon = accessibilityService.getPackageManager().getApplicationIcon(packageName);
                                defaultMusicIcon.setBackground(applicationIcon);
                                defaultMusicIcon.setVisibility(View.VISIBLE);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                defaultMusicIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (action.equals(HomeBarUtils.musicListQueueKey)) {
                        // The extra replaces the list object, and refreshMusicQueue hands that new
                        // list to the adapter.
                        queueItems = intent.getParcelableArrayListExtra(HomeBarUtils.musicListQueueKey);
                        refreshMusicQueue();
                    } else if (action.equals(HomeBarUtils.musicPlaybackStateKey)) {
                        // A missing extra reads as 0, which PlaybackState defines as STATE_NONE,
                        // so it takes the reset path below.
                        switch (intent.getIntExtra(HomeBarUtils.musicPlaybackStateKey, 0)) {
                            case PlaybackState.STATE_NONE:
                            case PlaybackState.STATE_STOPPED:
                            case PlaybackState.STATE_ERROR:
                                playPauseView.a(true, false);
                                playPauseViewSecond.a(true, false);
                                // When playback ends, the active media target resets to the first
                                // saved audio app. If none is saved it is cleared, so the next
                                // media key goes through sendMediaKey's fallback.
                                audioApps = HomeBarUtils.parseSingleAppItem(accessibilityService, "-_-", "arr_app_audio");
                                if (audioApps.size() != 0) {
                                    HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, audioApps.get(0).packageName);
                                    HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.componentActiveMediaKey, audioApps.get(0).label);
                                    return;
                                }
                                HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, "");
                                HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.componentActiveMediaKey, "");
                                return;
                            case PlaybackState.STATE_PLAYING:
                                playPauseView.a(false, false);
                                playPauseViewSecond.a(false, false);
                                return;
                            // Paused, buffering and every other state share the not-playing look
                            // of the first case.
                            default:
                                playPauseView.a(true, false);
                                playPauseViewSecond.a(true, false);
                                return;
                        }
                    } else if (action.equals(HomeBarUtils.useMusicDefaultKey)) {
                        // The saved target is cleared first. The blocks below then reselect the
                        // first saved audio app, or show the prompt text when the list is empty.
                        HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, "");
                        HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.componentActiveMediaKey, "");
                        if (miniTitleView != null && miniArtistView != null) {
                            audioApps = HomeBarUtils.parseSingleAppItem(accessibilityService, "-_-", "arr_app_audio");
                            if (audioApps.size() == 0) {
                                miniArtworkView.setImageResource(R.drawable.ic_list_on);
                                miniTitleView.setText(accessibilityService.getString(R.string.title_deafult_music));
                                miniArtistView.setText(accessibilityService.getString(R.string.title_show_list_app_music));
                                defaultMusicIcon.setVisibility(View.INVISIBLE);
                            } else {
                                HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, audioApps.get(0).packageName);
                                HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.componentActiveMediaKey, audioApps.get(0).label);
                                miniArtworkView.setImageDrawable(audioApps.get(0).icon);
                                miniTitleView.setText(accessibilityService.getString(R.string.unknown));
                                miniArtistView.setText(accessibilityService.getString(R.string.unknown));
                                defaultMusicIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        // Repeats the lookup for the large card. Its early return on an empty list
                        // only ends onReceive, since this block is the last step.
                        if (titleView != null && artistView != null) {
                            audioApps = HomeBarUtils.parseSingleAppItem(accessibilityService, "-_-", "arr_app_audio");
                            if (audioApps.size() == 0) {
                                artworkView.setImageResource(R.drawable.ic_list_on);
                                titleView.setText(accessibilityService.getString(R.string.title_deafult_music));
                                artistView.setText(accessibilityService.getString(R.string.title_show_list_app_music));
                                defaultMusicIcon.setVisibility(View.INVISIBLE);
                                return;
                            }
                            HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, audioApps.get(0).packageName);
                            HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.componentActiveMediaKey, audioApps.get(0).label);
                            artworkView.setImageDrawable(audioApps.get(0).icon);
                            titleView.setText(accessibilityService.getString(R.string.unknown));
                            artistView.setText(accessibilityService.getString(R.string.unknown));
                            defaultMusicIcon.setVisibility(View.VISIBLE);
                        }
                    } else if (action.equals(HomeBarUtils.collapseControlKey)) {
                        // Lets other components close the panel with a broadcast.
                        dismissPanel();
                    }
                }
            }
        }
    };

    /**
     * Only gathers system services and registers the receiver; views are bound later by init.
     */
    HomeBarPanel(HomeButtonAccessibility accessibilityService) {
        this.accessibilityService = accessibilityService;
        wifiManager = (WifiManager) accessibilityService.getSystemService("wifi");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) accessibilityService.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.AIRPLANE_MODE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction(HomeBarUtils.updateSongNameAction);
        filter.addAction(HomeBarUtils.musicListQueueKey);
        filter.addAction(HomeBarUtils.musicPlaybackStateKey);
        filter.addAction(HomeBarUtils.musicPlaybackStatePressKey);
        filter.addAction(HomeBarUtils.useMusicDefaultKey);
        filter.addAction(HomeBarUtils.collapseControlKey);
        filter.addAction("com.selsalor.tools.xHomeBar.camera_issue");
        // Registration uses the service as context, so broadcasts arrive for as long as the
        // service keeps the receiver registered.
        accessibilityService.registerReceiver(receiver, filter);
    }

    /**
     * Only the background changes: on gets a tinted background from BlurHelper, off gets the
     * shared off drawable, and the icon image stays.
     */
    private void updateWifiIcon(boolean enabled) {
        if (enabled) {
            wifiIcon.setBackground(BlurHelper.createBackground(Color.parseColor("#2196F3"), accessibilityService));
        } else {
            wifiIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Picks a speaker icon from a 0-100 percent: 0-5 mute, 6-15 level 0, 16-45 level 1, 46-80
     * level 2, above 80 full. The same bitmap fills both slots of setBitmaps. A negative value
     * passes the i <= 45 test and gets the full icon, e.g. -1.
     */
    private void updateVolumeIcon(int i) {
        if (i >= 0 && i <= 5) {
            volumeView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume_mute), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume_mute));
        } else if (i > 5 && i <= 15) {
            volumeView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume_0), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume_0));
        } else if (i > 15 && i <= 45) {
            volumeView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume_1), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume_1));
        } else if (i <= 45 || i > 80) {
            volumeView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume));
        } else {
            volumeView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume_2), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_volume_2));
        }
    }

    /**
     * Loads the shared bounce animation and runs it with fixed interpolator settings 0.4 and 16.0
     * on the given view.
     */
    private void bounceView(View view) {
        Animation loadAnimation = AnimationUtils.loadAnimation(accessibilityService, R.anim.bounce);
        loadAnimation.setInterpolator(new BounceInterpolator(0.4d, 16.0d));
        view.startAnimation(loadAnimation);
    }

    /**
     * Same thresholds as updateVolumeIcon, applied to a sub-panel bar: e.g. 30 gives level 1 and
     * 81 gives the full icon.
     */
    private void updateVolumeBar(MyViewBG2 view, int i) {
        if (i >= 0 && i <= 5) {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume_mute), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume_mute));
        } else if (i > 5 && i <= 15) {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume_0), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume_0));
        } else if (i > 15 && i <= 45) {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume_1), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume_1));
        } else if (i <= 45 || i > 80) {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume));
        } else {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume_2), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_volume_2));
        }
    }

    /**
     * Same on/off background scheme as the Wi-Fi icon, with its own tint.
     */
    private void updateBluetoothIcon(boolean enabled) {
        if (enabled) {
            bluetoothIcon.setBackground(BlurHelper.createBackground(Color.parseColor("#FB8C00"), accessibilityService));
        } else {
            bluetoothIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Brightness icon from a percent: 0-15 level 0, 16-40 level 1, 41-85 level 2, above 85 full. A
     * negative value also reaches the full icon.
     */
    private void updateBrightnessIcon(int i) {
        if (i >= 0 && i <= 15) {
            brightnessView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_brightness_0), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_brightness_0));
        } else if (i > 15 && i <= 40) {
            brightnessView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_brightness_1), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_brightness_1));
        } else if (i <= 40 || i > 85) {
            brightnessView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_brightness), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_brightness));
        } else {
            brightnessView.setBitmaps(BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_brightness_2), BitmapFactory.decodeResource(this.accessibilityService.getResources(), R.drawable.ic_brightness_2));
        }
    }

    /**
     * Sub-panel version of updateBrightnessIcon with the same thresholds, e.g. 40 gives level 1
     * and 41 gives level 2.
     */
    private void updateBrightnessBar(MyViewBG2 view, int i) {
        if (i >= 0 && i <= 15) {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_brightness_0), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_brightness_0));
        } else if (i > 15 && i <= 40) {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_brightness_1), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_brightness_1));
        } else if (i <= 40 || i > 85) {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_brightness), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_brightness));
        } else {
            view.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_brightness_2), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_brightness_2));
        }
    }

    /**
     * Sends one media key press to the player saved in the tray strings. If no package is saved,
     * it falls back to the first saved audio app. When there is none, it opens the audio chooser
     * instead and dismisses the panel.
     */
    private void sendMediaKey(int keyCode) {
        String packageName = HomeBarUtils.getTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, "");
        String className = HomeBarUtils.getTrayString(accessibilityService, HomeBarUtils.componentActiveMediaKey, "");
        // The list is re-read on each call, and the audioApps field is overwritten as a side
        // effect.
        audioApps = HomeBarUtils.parseSingleAppItem(accessibilityService, "-_-", "arr_app_audio");
        if (packageName.equals("")) {
            if (audioApps.size() == 0) {
                // The chooser starts 300 ms later while the panel is dismissed at once, so the
                // launch comes after the panel is gone.
                new Handler().postDelayed(new Runnable() {

                    public final void run() {
                        Intent intent = new Intent(accessibilityService, ActivityChooseAppAudio.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(chooseAppExtraKey, "calculator_default");
                        accessibilityService.startActivity(intent);
                    }
                }, 300);
                dismissPanel();
                return;
            } else if (audioApps.get(0).packageName.equals("")) {
                new Handler().postDelayed(new Runnable() {

                    public final void run() {
                        Intent intent = new Intent(accessibilityService, ActivityChooseAppAudio.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(chooseAppExtraKey, "calculator_default");
                        accessibilityService.startActivity(intent);
                    }
                }, 300);
                dismissPanel();
                return;
            } else {
                // The first saved audio app becomes the active target and is persisted, so later
                // presses skip this lookup. Its label field is what gets used as the component's
                // class name.
                packageName = audioApps.get(0).packageName;
                className = audioApps.get(0).label;
                HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, packageName);
                HomeBarUtils.setTrayString(accessibilityService, HomeBarUtils.componentActiveMediaKey, className);
            }
        }
        // A down event and an up event go as two ordered broadcasts, in that order, to the one
        // component, together making a full key press.
        Intent downIntent = new Intent("android.intent.action.MEDIA_BUTTON", null);
        Intent upIntent = new Intent("android.intent.action.MEDIA_BUTTON", null);
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        downIntent.putExtra("android.intent.extra.KEY_EVENT", downEvent);
        upIntent.putExtra("android.intent.extra.KEY_EVENT", upEvent);
        ComponentName componentName = new ComponentName(packageName, className);
        downIntent.setComponent(componentName);
        upIntent.setComponent(componentName);
        accessibilityService.sendOrderedBroadcast(downIntent, null);
        accessibilityService.sendOrderedBroadcast(upIntent, null);
        // 6688 ms later, if no music is active, both play/pause views get a(true, true), whatever
        // key was sent.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                if (!audioManager.isMusicActive()) {
                    playPauseViewSecond.a(true, true);
                    playPauseView.a(true, true);
                }
            }
        }, 6688);
    }

    /**
     * Mobile data counts as on only when an active network exists and is of mobile type. With
     * Wi-Fi active it reads off even if mobile data is enabled. Returns the same flag it draws.
     */
    private boolean updateMobileDataIcon() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) accessibilityService.getSystemService("connectivity")).getActiveNetworkInfo();
        boolean mobileConnected = false;
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            mobileConnected = true;
        }
        if (mobileConnected) {
            mobileDataIcon.setBackground(BlurHelper.createBackground(Color.parseColor("#AB47BC"), accessibilityService));
        } else {
            mobileDataIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
        return mobileConnected;
    }

    /**
     * A missing airplane_mode_on setting defaults to 0 and reads as off.
     */
    private boolean isAirplaneModeOn() {
        return Settings.System.getInt(accessibilityService.getContentResolver(), "airplane_mode_on", 0) == 1;
    }

    /**
     * accelerometer_rotation equal to 1 means auto-rotate; a missing setting reads as 0 and shows
     * the locked icon.
     */
    private void updateRotationIcon() {
        if (Settings.System.getInt(accessibilityService.getContentResolver(), "accelerometer_rotation", 0) == 1) {
            rotateIcon.setImageResource(R.drawable.ic_lock_rotate_ena);
        } else {
            rotateIcon.setImageResource(R.drawable.ic_lock_rotate);
        }
    }

    /**
     * Besides the icon, it shows or hides the service's night overlay, so calling it after a
     * toggle also applies the change.
     */
    private void updateNightIcon() {
        if (DeviceUtils.isNightModeOn(accessibilityService)) {
            nightModeIcon.setImageResource(R.drawable.ic_night_ena);
            accessibilityService.showNightModeOverlay();
            return;
        }
        nightModeIcon.setImageResource(R.drawable.ic_night);
        accessibilityService.hideNightModeOverlay();
    }

    /**
     * Linear search for the first queue entry whose title equals the stored track name. A null or
     * empty queue, or no match, gives 0, so index 0 and not found look the same.
     */
    private int findSelectedQueueIndex() {
        if (queueItems == null || queueItems.size() == 0) {
            return 0;
        }
        for (int i = 0; i < queueItems.size(); i++) {
            try {
                if (HomeBarUtils.getTrayString(accessibilityService, HomeBarUtils.trackNameKey, "").equals(queueItems.get(i).title)) {
                    return i;
                }
            } catch (NullPointerException e) {
                // skip entries that cannot be compared
            }
        }
        return 0;
    }

    /**
     * Nulls the field after release, so a second call does nothing.
     */
    public final void releaseTorch() {
        if (torch != null) {
            torch.release();
            torch = null;
        }
    }

    /**
     * Any strobe slider move starts the strobe if it is off, then maps progress to a period of
     * 2000 - 20*i ms: 0 gives 2000, 50 gives 1000 and 100 gives 0. The period is set through a
     * static method, not on this torch instance. Any exception dismisses the panel.
     */
    @Override
    public final void onStrobeProgress(int i) {
        try {
            if (torch != null && !torch.strobeRunning) {
                torch.toggleStrobe(strobeIcon);
            }
            if (torch != null) {
                TorchController.setStrobeInterval(2000 - (i * 20));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissPanel();
        }
    }

    /**
     * Must run once on the inflated panel before listeners or the receiver touch the views. It
     * binds views, wires listeners, seeds controls from current state, and builds the torch and
     * queue list. The declared SettingNotFoundException from the brightness read is caught inside.
     */
    final void init(View view) throws Settings.SettingNotFoundException {
        this.vibrator = (Vibrator) this.accessibilityService.getSystemService("vibrator");
        this.scrollView = view.findViewById(R.id.list);
        this.airplaneIcon = view.findViewById(R.id.im_air);
        this.ringerIcon = view.findViewById(R.id.im_data);
        this.mobileDataIcon = view.findViewById(R.id.im_data_3g);
        this.wifiIcon = view.findViewById(R.id.im_wifi);
        this.bluetoothIcon = view.findViewById(R.id.im_blu);
        this.rotateIcon = view.findViewById(R.id.im_rotate);
        this.nightModeIcon = view.findViewById(R.id.im_night);
        this.autoLayout = view.findViewById(R.id.ll_auto);
        this.playPauseView = view.findViewById(R.id.im_play);
        this.flashIcon = view.findViewById(R.id.im_flash);
        this.artworkView = view.findViewById(R.id.album_image);
        this.artistView = view.findViewById(R.id.tv_album_song);
        this.titleView = view.findViewById(R.id.tv_name_song);
        this.autoBrightnessIcon = view.findViewById(R.id.im_time);
        this.strobeIcon = view.findViewById(R.id.im_stroboscope);
        this.miniArtistView = view.findViewById(R.id.tv_album_song_2);
        this.miniTitleView = view.findViewById(R.id.tv_name_song_2);
        this.volumeSeekbar = view.findViewById(R.id.volumeSeekbar);
        this.defaultMusicIcon = view.findViewById(R.id.mussic_default);
        this.playPauseViewSecond = view.findViewById(R.id.im_play_2);
        this.playPauseViewSecond.setOnClickListener(this);
        this.playPauseViewSecond.setOnTouchListener(this);
        view.findViewById(R.id.im_pre_2).setOnClickListener(this);
        view.findViewById(R.id.im_pre_2).setOnTouchListener(this);
        view.findViewById(R.id.im_next_2).setOnClickListener(this);
        view.findViewById(R.id.im_next_2).setOnTouchListener(this);
        // These ids are the same ones bound to miniTitleView and miniArtistView above, so both
        // fields hold the same views.
        this.songNameTextSecond = view.findViewById(R.id.tv_name_song_2);
        this.albumNameTextSecond = view.findViewById(R.id.tv_album_song_2);
        view.findViewById(R.id.ll_music_2).setOnLongClickListener(this);
        view.findViewById(R.id.ll_music_2).setOnTouchListener(this);
        this.miniArtworkView = view.findViewById(R.id.album_image_2);
        this.miniArtworkView.setOnTouchListener(this);
        this.miniArtworkView.setOnClickListener(this);
        this.musicPlayLayout = view.findViewById(R.id.layout_music_play);
        this.backMusicLayout = view.findViewById(R.id.back_music);
        this.backMusicLayout.setOnClickListener(this);
        this.airplaneIcon.setOnClickListener(this);
        this.airplaneIcon.setOnTouchListener(this);
        this.ringerIcon.setOnClickListener(this);
        this.ringerIcon.setOnTouchListener(this);
        this.wifiIcon.setOnClickListener(this);
        this.wifiIcon.setOnTouchListener(this);
        this.bluetoothIcon.setOnClickListener(this);
        this.bluetoothIcon.setOnTouchListener(this);
        this.rotateIcon.setOnClickListener(this);
        this.rotateIcon.setOnTouchListener(this);
        this.nightModeIcon.setOnClickListener(this);
        this.nightModeIcon.setOnTouchListener(this);
        this.mobileDataIcon.setOnClickListener(this);
        this.mobileDataIcon.setOnTouchListener(this);
        this.autoLayout.setOnClickListener(this);
        this.autoLayout.setOnTouchListener(this);
        this.flashIcon.setOnClickListener(this);
        this.flashIcon.setOnLongClickListener(this);
        this.flashIcon.setOnTouchListener(this);
        this.playPauseView.setOnClickListener(this);
        this.playPauseView.setOnTouchListener(this);
        this.autoBrightnessIcon.setOnClickListener(this);
        this.strobeIcon.setOnClickListener(this);
        this.artworkView.setOnTouchListener(this);
        this.artworkView.setOnClickListener(this);
        this.autoBrightnessIcon.setOnTouchListener(this);
        this.strobeIcon.setOnTouchListener(this);
        view.findViewById(R.id.im_cal).setOnClickListener(this);
        view.findViewById(R.id.im_cal).setOnTouchListener(this);
        view.findViewById(R.id.im_cal).setOnLongClickListener(this);
        view.findViewById(R.id.im_camera).setOnClickListener(this);
        view.findViewById(R.id.im_camera).setOnLongClickListener(this);
        view.findViewById(R.id.im_camera).setOnTouchListener(this);
        view.findViewById(R.id.im_pre).setOnClickListener(this);
        view.findViewById(R.id.im_pre).setOnTouchListener(this);
        view.findViewById(R.id.im_next).setOnClickListener(this);
        view.findViewById(R.id.im_next).setOnTouchListener(this);
        // Same ids as titleView and artistView, so the marquee settings below apply to the large
        // card's labels.
        this.songNameText = (TextView) view.findViewById(R.id.tv_name_song);
        this.albumNameText = (TextView) view.findViewById(R.id.tv_album_song);
        this.appLayout = (CustomLayout) view.findViewById(R.id.ll_app);
        // Listener and context are set on the app strip before loadApps runs; taps come back
        // through onAppSelected.
        this.appLayout.launchListener = this;
        this.appLayout.context = this.accessibilityService;
        this.appLayout.loadApps();
        view.findViewById(R.id.ll_music).setOnLongClickListener(this);
        view.findViewById(R.id.ll_music).setOnTouchListener(this);
        view.findViewById(R.id.rl_main).setOnLongClickListener(this);
        view.findViewById(R.id.rl_main).setOnTouchListener(this);
        brightnessView = view.findViewById(R.id.view_b);
        // Brightness gets false and volume true as the setListener flag. onProgressChanged and
        // onLongPress later tell the two views apart by id.
        brightnessView.setListener(this, false, this.vibrator);
        brightnessView.setOnTouchListener(this);
        volumeView = view.findViewById(R.id.view_v);
        volumeView.setListener(this, true, this.vibrator);
        volumeView.setOnTouchListener(this);
        volumeView.setOnLongClickListener(this);
        this.gravView = view.findViewById(R.id.grav);
        int brightness = 0;
        try {
            // Converts the 0-255 level to a percent by integer division, e.g. 128 becomes 50. A
            // missing setting leaves 0.
            brightness = (Settings.System.getInt(accessibilityService.getContentResolver(), "screen_brightness") * 100) / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        updateBrightnessIcon(brightness);
        // Media volume as a percent of its max index, e.g. 7 of 15 becomes 46, which is the level
        // 2 icon.
        int streamVolume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        updateVolumeIcon(streamVolume);
        brightnessView.setProgress(brightness);
        volumeView.setProgress(streamVolume);
        if (isAirplaneModeOn()) {
            airplaneIcon.setImageResource(R.drawable.ic_air_ena);
        } else {
            airplaneIcon.setImageResource(R.drawable.ic_air);
        }
        updateMobileDataIcon();
        updateBluetoothIcon(bluetoothAdapter.isEnabled());
        updateWifiIcon(wifiManager.isWifiEnabled());
        // A ringer mode other than the three listed leaves the layout's default icon.
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            ringerIcon.setImageResource(R.drawable.ic_silent);
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            ringerIcon.setImageResource(R.drawable.ic_vibration);
        } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            ringerIcon.setImageResource(R.drawable.ic_ring);
        }
        updateRotationIcon();
        updateNightIcon();
        updateAutoBrightnessIcon();
        this.mainLayout = view.findViewById(R.id.ll_app_view_main);
        this.screenOffLayout = view.findViewById(R.id.main_level2_screen_off);
        this.soundConfigLayout = view.findViewById(R.id.main_level2_sound_config);
        this.brightnessConfigLayout = view.findViewById(R.id.main_level2_brightness_config);
        this.torchConfigLayout = view.findViewById(R.id.main_level2_torch_config);
        this.screenOffLayout.setOnClickListener(this);
        this.soundConfigLayout.setOnClickListener(this);
        this.brightnessConfigLayout.setOnClickListener(this);
        this.torchConfigLayout.setOnClickListener(this);
        this.timeTexts[0] = view.findViewById(R.id.time_1);
        this.timeTexts[1] = view.findViewById(R.id.time_2);
        this.timeTexts[2] = view.findViewById(R.id.time_3);
        this.timeTexts[3] = view.findViewById(R.id.time_4);
        this.timeTexts[4] = view.findViewById(R.id.time_5);
        this.timeTexts[5] = view.findViewById(R.id.time_6);
        // Saved index 1-6 highlights its chip; 0, or any value outside 1-6, highlights none.
        int savedTimeoutIndex = DeviceUtils.getIntPref(accessibilityService, DeviceUtils.timeoutIndexKey);
        for (int i = 1; i <= 6; i++) {
            if (i == savedTimeoutIndex) {
                this.timeTexts[i - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
            }
            this.timeTexts[i - 1].setOnTouchListener(this);
            this.timeTexts[i - 1].setOnClickListener(this);
        }
        this.ringtoneVolume = view.findViewById(R.id.volume_ringtone);
        this.mediaVolume = view.findViewById(R.id.volume_media);
        this.notificationVolume = view.findViewById(R.id.volume_notification);
        this.systemVolume = view.findViewById(R.id.volume_system);
        this.ringtoneVolume.setListener(this, true, this.vibrator);
        this.ringtoneVolume.setOnTouchListener(this);
        this.mediaVolume.setListener(this, true, this.vibrator);
        this.mediaVolume.setOnTouchListener(this);
        this.notificationVolume.setListener(this, true, this.vibrator);
        this.notificationVolume.setOnTouchListener(this);
        this.systemVolume.setListener(this, true, this.vibrator);
        this.systemVolume.setOnTouchListener(this);
        this.brightnessControl = view.findViewById(R.id.brightness_control);
        this.brightnessControl.setListener(this, false, this.vibrator);
        this.brightnessControl.setOnTouchListener(this);
        this.torchControl = view.findViewById(R.id.stroboscope_control);
        this.torchControl.setListener(this, this.vibrator);
        this.torchControl.setOnTouchListener(this);
        this.songNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.songNameText.setSingleLine(true);
        this.songNameText.setSelected(true);
        this.albumNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.albumNameText.setSingleLine(true);
        this.albumNameText.setSelected(true);
        this.songNameTextSecond.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.songNameTextSecond.setSingleLine(true);
        this.songNameTextSecond.setSelected(true);
        this.albumNameTextSecond.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.albumNameTextSecond.setSingleLine(true);
        this.albumNameTextSecond.setSelected(true);
        try {
            String packageName = HomeBarUtils.getTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, "");
            Drawable applicationIcon = accessibilityService.getPackageManager().getApplicationIcon(packageName);
            this.defaultMusicIcon.setBackground(applicationIcon);
            this.defaultMusicIcon.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            this.defaultMusicIcon.setVisibility(View.INVISIBLE);
        }
        refreshVolumeBars();
        refreshBrightnessBar();
        // The torch slider starts at its midpoint, and the strobe icon starts in its off look.
        this.torchControl.setBitmaps(BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_sun_w_1), BitmapFactory.decodeResource(accessibilityService.getResources(), R.drawable.ic_sun_w_1));
        this.torchControl.setProgress(50);
        this.strobeIcon.setImageResource(R.drawable.ic_power);
        this.strobeIcon.setBackgroundResource(R.drawable.bg_item_off);
        // Built whatever the camera-issue mode; the camera-issue broadcast later rebuilds or
        // releases it.
        this.torch = new TorchController(accessibilityService);
        try {
            // This seek bar works in raw stream steps, not percents. Its max is the stream's max
            // index, and progress goes straight to setStreamVolume with flags 0, so no system
            // volume UI appears.
            this.volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            this.volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            this.volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.queueItems = new ArrayList<>();
        this.queueAdapter = new MusicListAdapter(this.queueItems, accessibilityService);
        this.queueList = view.findViewById(R.id.list_queue_mussic);
        this.queueLayoutManager = new SpeedyLinearLayoutManager(accessibilityService);
        this.queueList.setLayoutManager(this.queueLayoutManager);
        this.queueList.setAdapter(this.queueAdapter);
        // A tap on row i broadcasts that item's queueId. A row past the end of the list, or a null
        // entry, dismisses the panel instead.
        this.queueList.addOnItemTouchListener(new RecyclerItemClickListener(accessibilityService, this.queueList, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public final void onItemClick(int i) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(HomeBarUtils.musicPlaybackPlayQueueIdAction);
                    intent.putExtra(HomeBarUtils.musicPlaybackPlayQueueIdAction, queueItems.get(i).queueId);
                    accessibilityService.sendBroadcast(intent);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    e.printStackTrace();
                    dismissPanel();
                }
            }
        }));
    }

    /**
     * Switches which of two layouts shows. Alpha and visibility change at once, and the hide and
     * show animations are attached with setAnimation rather than started directly.
     */
    final void swapViews(View hideView, View showView) {
        hideView.setAlpha(0.0f);
        showView.setAlpha(1.0f);
        hideView.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(accessibilityService, R.anim.show_view);
        hideView.setAnimation(AnimationUtils.loadAnimation(accessibilityService, R.anim.hide_view));
        showView.setAnimation(loadAnimation);
    }

    /**
     * Sub-panel sliders. Each maps its percent to a stream index as max*i/100 with integer
     * division, e.g. max 7 at 50 gives 3, then redraws that bar's icon.
     */
    @Override
    public final void onProgressChanged(MyViewBG2 view, int i) {
        if (view.getId() == R.id.volume_ringtone) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * i) / 100, 0);
            updateVolumeBar(ringtoneVolume, i);
        } else if (view.getId() == R.id.volume_media) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * i) / 100, 0);
            updateVolumeBar(mediaVolume, i);
        } else if (view.getId() == R.id.volume_notification) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * i) / 100, 0);
            updateVolumeBar(notificationVolume, i);
        } else if (view.getId() == R.id.volume_system) {
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * i) / 100, 0);
            updateVolumeBar(systemVolume, i);
        } else if (view.getId() == R.id.brightness_control) {
            // Forces manual mode before writing the level, so the 0-255 value is the one in use;
            // e.g. 50 becomes 127. The auto icon is then redrawn to show manual.
            Settings.System.putInt(accessibilityService.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(accessibilityService.getContentResolver(), "screen_brightness", (i * 255) / 100);
            updateBrightnessBar(brightnessControl, i);
            updateAutoBrightnessIcon();
        }
    }

    /**
     * Vibrates, then opens the brightness or sound sub-layout for a long press on the main slider.
     * Brightness bars refresh before the swap, volume bars after. Any failure dismisses the panel.
     */
    @Override
    public final void onLongPress(MyViewBG view) {
        HomeBarUtils.vibrate(accessibilityService, HomeBarUtils.getVibrateDuration(accessibilityService));
        if (view.getId() == R.id.view_b) {
            try {
                refreshBrightnessBar();
                swapViews(mainLayout, brightnessConfigLayout);
                updateAutoBrightnessIcon();
            } catch (Exception e) {
                e.printStackTrace();
                dismissPanel();
            }
        } else if (view.getId() == R.id.view_v) {
            try {
                swapViews(mainLayout, soundConfigLayout);
                refreshVolumeBars();
            } catch (Exception e) {
                e.printStackTrace();
                dismissPanel();
            }
        }
    }

    /**
     * Main sliders use the same scaling as the sub-panel ones: brightness 50 writes 127 in manual
     * mode, and media volume 50 on a max of 15 writes 7.
     */
    @Override
    public final void onProgressChanged(MyViewBG view, int i) {
        if (view.getId() == R.id.view_b) {
            Settings.System.putInt(accessibilityService.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(accessibilityService.getContentResolver(), "screen_brightness", (i * 255) / 100);
            updateBrightnessIcon(i);
        } else if (view.getId() == R.id.view_v) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * i) / 100, 0);
            updateVolumeIcon(i);
        }
    }

    /**
     * Dismisses first and launches 200 ms later. A package with no launch intent is silently
     * skipped.
     */
    @Override
    public final void onAppSelected(final String packageName) {
        dismissPanel();
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                Intent launchIntentForPackage = accessibilityService.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntentForPackage == null) return;
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                accessibilityService.startActivity(launchIntentForPackage);
            }
        }, 200);
    }

    /**
     * Re-reads the mode into brightnessMode. In manual mode the plain auto icon sits on a tinted
     * background. In automatic mode the enabled auto icon sits on the off background.
     */
    public final void updateAutoBrightnessIcon() {
        try {
            brightnessMode = Settings.System.getInt(accessibilityService.getContentResolver(), "screen_brightness_mode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            autoBrightnessIcon.setImageResource(R.drawable.ic_auto_brighness);
            autoBrightnessIcon.setBackground(BlurHelper.createBackground(Color.parseColor("#FB8C00"), accessibilityService));
            return;
        }
        autoBrightnessIcon.setImageResource(R.drawable.ic_auto_brighness_ena);
        autoBrightnessIcon.setBackgroundResource(R.drawable.bg_item_off);
    }

    /**
     * Scrolling stops while a finger is on a slider, so the scroll view does not take the vertical
     * drag; onTouchUp2 turns it back on.
     */
    @Override
    public final void onTouchDown2() {
        scrollView.setEnableScrolling(false);
    }

    @Override
    public final void onTouchUp2() {
        scrollView.setEnableScrolling(true);
    }

    /**
     * Closes the panel and restores the service's floating buttons; the many error paths use it as
     * their common exit.
     */
    public final void dismissPanel() {
        accessibilityService.hidePortraitPanel();
        accessibilityService.hideNaviBar();
        accessibilityService.showButton();
        accessibilityService.showSecondaryButton();
    }

    /**
     * Each bar's progress is set to 100 minus the stream percent, while the icon uses the percent
     * itself. E.g. ring at 5 of 7 is 71 percent, so the bar gets 29 and the icon is level 2.
     */
    public final void refreshVolumeBars() {
        int ringtonePercent = (audioManager.getStreamVolume(AudioManager.STREAM_RING) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int mediaPercent = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int notificationPercent = (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int systemPercent = (audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        ringtoneVolume.setProgress(100 - ringtonePercent);
        mediaVolume.setProgress(100 - mediaPercent);
        notificationVolume.setProgress(100 - notificationPercent);
        systemVolume.setProgress(100 - systemPercent);
        updateVolumeBar(ringtoneVolume, ringtonePercent);
        updateVolumeBar(mediaVolume, mediaPercent);
        updateVolumeBar(notificationVolume, notificationPercent);
        updateVolumeBar(systemVolume, systemPercent);
    }

    /**
     * Same inverted progress as the volume bars. A missing setting counts as 0, so the bar gets
     * 100 and the lowest icon.
     */
    public final void refreshBrightnessBar() {
        int brightness;
        try {
            brightness = (Settings.System.getInt(accessibilityService.getContentResolver(), "screen_brightness") * 100) / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            brightness = 0;
        }
        updateBrightnessBar(brightnessControl, brightness);
        brightnessControl.setProgress(100 - brightness);
    }

    /**
     * Same scroll lock as onTouchDown2, for the other slider callbacks.
     */
    @Override
    public final void onTouchDown() {
        scrollView.setEnableScrolling(false);
    }

    @Override
    public final void onTouchUp() {
        scrollView.setEnableScrolling(true);
    }

    /**
     * Pushes the current list into the adapter, then scrolls one row above the playing track. E.g.
     * a match at 4 scrolls to 3, while a match at 0, or no match, scrolls to 0.
     */
    public final void refreshMusicQueue() {
        if (queueItems != null) {
            queueAdapter.updateSongs(queueItems);
        }
        int position = findSelectedQueueIndex();
        if (position != 0) {
            position -= 1;
        }
        queueList.smoothScrollToPosition(position);
    }

    /**
     * Gives both play/pause views the same a(true, true) call as sendMediaKey's delayed check when
     * nothing is playing.
     */
    public final void showPlayState() {
        playPauseView.a(true, true);
        playPauseViewSecond.a(true, true);
    }

    /**
     * Works in two phases: first the timeout chips are checked, then every click bounces and is
     * dispatched by view id. An exception in either phase dismisses the panel.
     */
    @Override
    public final void onClick(View view) {
        try {
            // Timeout chips have no case in the switch below, so this loop is their only handler.
            for (int i = 1; i <= 6; i++) {
                if (view.getId() == this.timeTexts[i - 1].getId()) {
                    int savedTimeoutIndex = DeviceUtils.getIntPref(accessibilityService, DeviceUtils.timeoutIndexKey);
                    int timeoutIndex;
                    if (savedTimeoutIndex == i) {
                        // tapping the selected entry clears the selection
                        this.timeTexts[i - 1].setBackgroundResource(R.drawable.rounded_corner_time);
                        timeoutIndex = 0;
                    } else {
                        // The previous chip is unhighlighted before the new one lights up; saved
                        // index 0 has no chip to clear.
                        if (savedTimeoutIndex != 0) {
                            this.timeTexts[savedTimeoutIndex - 1].setBackgroundResource(R.drawable.rounded_corner_time);
                        }
                        this.timeTexts[i - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
                        timeoutIndex = i;
                    }
                    DeviceUtils.setIntPref(accessibilityService, DeviceUtils.timeoutIndexKey, timeoutIndex);
                    int timeoutMillis;
                    // Index to milliseconds: 1 is 15 s, 2 is 30 s, 3 is 1 min, 4 is 2 min, 5 is 5
                    // min and 6 is 10 min. Index 0 leaves the system timeout as it was.
                    switch (timeoutIndex) {
                        case 1:
                            timeoutMillis = 15000;
                            break;
                        case 2:
                            timeoutMillis = 30000;
                            break;
                        case 3:
                            timeoutMillis = 60000;
                            break;
                        case 4:
                            timeoutMillis = 120000;
                            break;
                        case 5:
                            timeoutMillis = 300000;
                            break;
                        case 6:
                            timeoutMillis = 600000;
                            break;
                        default:
                            timeoutMillis = 0;
                            break;
                    }
                    if (timeoutIndex != 0) {
                        Settings.System.putInt(accessibilityService.getContentResolver(), "screen_off_timeout", timeoutMillis);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissPanel();
            return;
        }
        try {
            // The timeout entry chip gets its own bounce settings (0.3, 19.0); all other views get
            // 0.5 and 18.0.
            if (view.getId() == R.id.ll_auto) {
                Animation loadAnimation = AnimationUtils.loadAnimation(accessibilityService, R.anim.bounce);
                loadAnimation.setInterpolator(new BounceInterpolator(0.3d, 19.0d));
                view.startAnimation(loadAnimation);
            } else {
                Animation loadAnimation = AnimationUtils.loadAnimation(accessibilityService, R.anim.bounce);
                loadAnimation.setInterpolator(new BounceInterpolator(0.5d, 18.0d));
                view.startAnimation(loadAnimation);
            }
            switch (view.getId()) {
                // Opens the saved player 200 ms after the panel closes. With no launch intent,
                // addFlags on the null result throws NullPointerException, and the audio chooser
                // opens instead.
                case R.id.album_image:
                    try {
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                try {
                                    Intent launchIntentForPackage = accessibilityService.getPackageManager().getLaunchIntentForPackage(HomeBarUtils.getTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, ""));
                                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    accessibilityService.startActivity(launchIntentForPackage);
                                } catch (NullPointerException e) {
                                    Intent intent = new Intent(accessibilityService, ActivityChooseAppAudio.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    accessibilityService.startActivity(intent);
                                }
                            }
                        }, 200);
                        dismissPanel();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissPanel();
                        return;
                    }
                // Same behavior as album_image, for the mini card's artwork.
                case R.id.album_image_2:
                    try {
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                try {
                                    Intent launchIntentForPackage = accessibilityService.getPackageManager().getLaunchIntentForPackage(HomeBarUtils.getTrayString(accessibilityService, HomeBarUtils.packetActiveMediaKey, ""));
                                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    accessibilityService.startActivity(launchIntentForPackage);
                                } catch (NullPointerException e) {
                                    Intent intent = new Intent(accessibilityService, ActivityChooseAppAudio.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    accessibilityService.startActivity(intent);
                                }
                            }
                        }, 200);
                        dismissPanel();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissPanel();
                        return;
                    }
                // Returns to the main layout only while the music layout is showing; otherwise the
                // click does nothing.
                case R.id.back_music:
                    if (musicPlayLayout.getVisibility() == View.VISIBLE) {
                        swapViews(musicPlayLayout, mainLayout);
                        return;
                    }
                    return;
                // Opens the airplane settings screen rather than toggling the flag. The icon
                // follows through the AIRPLANE_MODE broadcast.
                case R.id.im_air:
                    try {
                        Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        accessibilityService.startActivity(intent);
                        dismissPanel();
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        dismissPanel();
                        return;
                    }
                // The icon is not touched here; it follows the adapter's STATE_CHANGED broadcast.
                case R.id.im_blu:
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.disable();
                        return;
                    } else {
                        bluetoothAdapter.enable();
                        return;
                    }
                // Launches the first saved calculator app, or opens the chooser for the calculator
                // slot when none is saved. The chooser waits 300 ms and the launch 200 ms, both
                // scheduled before the panel is dismissed.
                case R.id.im_cal:
                    try {
                        this.calculatorApps = HomeBarUtils.parseSingleAppItem(accessibilityService, "-_-", "calculator_default");
                        if (this.calculatorApps.size() == 0) {
                            new Handler().postDelayed(new Runnable() {

                                public final void run() {
                                    Intent intent = new Intent(accessibilityService, ActivityChooseAppDefault.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(chooseAppExtraKey, "calculator_default");
                                    accessibilityService.startActivity(intent);
                                }
                            }, 300);
                            dismissPanel();
                            return;
                        }
                        new Handler().postDelayed(new Runnable() {

                            public final void run() {
                                Intent launchIntentForPackage = accessibilityService.getPackageManager().getLaunchIntentForPackage(calculatorApps.get(0).packageName);
                                if (launchIntentForPackage == null) return;
                                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                accessibilityService.startActivity(launchIntentForPackage);
                            }
                        }, 200);
                        dismissPanel();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissPanel();
                        return;
                    }
                // Same flow as the calculator, using the camera_default list and chooser slot.
                case R.id.im_camera:
                    try {
                        this.cameraApps = HomeBarUtils.parseSingleAppItem(accessibilityService, "-_-", "camera_default");
                        if (this.cameraApps.size() == 0) {
                            new Handler().postDelayed(new Runnable() {

                                public final void run() {
                                    Intent intent = new Intent(accessibilityService, ActivityChooseAppDefault.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(chooseAppExtraKey, "camera_default");
                                    accessibilityService.startActivity(intent);
                                }
                            }, 300);
                            dismissPanel();
                            return;
                        }
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                Intent launchIntentForPackage = accessibilityService.getPackageManager().getLaunchIntentForPackage(cameraApps.get(0).packageName);
                                if (launchIntentForPackage == null) return;
                                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                accessibilityService.startActivity(launchIntentForPackage);
                            }
                        }, 200);
                        dismissPanel();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissPanel();
                        return;
                    }
                // Cycles normal, vibrate, silent, then back to normal, and sets the icon directly;
                // the receiver handles no ringer broadcast.
                case R.id.im_data:
                    int ringerMode = audioManager.getRingerMode();
                    if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        ringerIcon.setImageResource(R.drawable.ic_ring);
                        return;
                    } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        ringerIcon.setImageResource(R.drawable.ic_silent);
                        return;
                    } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        ringerIcon.setImageResource(R.drawable.ic_vibration);
                        return;
                    } else {
                        return;
                    }
                // Opens the data-usage screen by explicit settings component. If the activity is
                // missing, the exception is caught and the panel still closes.
                case R.id.im_data_3g:
                    try {
                        Intent intent = new Intent("android.intent.action.MAIN", null);
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        accessibilityService.startActivity(intent);
                        dismissPanel();
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        dismissPanel();
                        return;
                    }
                case R.id.im_flash:
                    // Any non-zero flash mode only shows a toast and changes nothing.
                    if (HomeBarUtils.getCameraFlashMode(accessibilityService) != 0) {
                        HomeBarUtils.showToast(accessibilityService, "Flash error !");
                        return;
                    } else if (HomeBarUtils.isCameraIssueEnabled(accessibilityService)) {
                        // Camera-issue mode hands the flash to the torch controller along with the
                        // icon.
                        this.torch.toggleFlash(this.flashIcon);
                        return;
                    } else {
                        boolean turnOn = !this.flashOn;
                        this.flashOn = turnOn;
                        if (turnOn) {
                            this.flashIcon.setImageResource(R.drawable.ic_flash_on);
                            // The legacy path opens the camera on each turn-on and keeps it in the
                            // static field for the turn-off task.
                            camera = Camera.open();
                            new FlashOnTask(camera).execute();
                            return;
                        }
                        this.flashIcon.setImageResource(R.drawable.ic_flash);
                        new FlashOffTask(camera).execute();
                        return;
                    }
                case R.id.im_next:
                    HomeBarUtils.startBounceAnimation(view, accessibilityService);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    return;
                case R.id.im_next_2:
                    HomeBarUtils.startBounceAnimation(view, accessibilityService);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    return;
                // Writes the opposite of the current flag, then redraws the icon and overlay from
                // the new state.
                case R.id.im_night:
                    DeviceUtils.setNightMode(accessibilityService, !DeviceUtils.isNightModeOn(accessibilityService));
                    updateNightIcon();
                    return;
                // Both views get a(true) before the key is sent. The playback-state broadcast
                // later sets their final look.
                case R.id.im_play:
                    playPauseView.a(true);
                    this.playPauseViewSecond.a(true);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    return;
                case R.id.im_play_2:
                    this.playPauseViewSecond.a(true);
                    this.playPauseView.a(true);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    return;
                case R.id.im_pre:
                    HomeBarUtils.startBounceAnimation(view, accessibilityService);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    return;
                case R.id.im_pre_2:
                    HomeBarUtils.startBounceAnimation(view, accessibilityService);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    return;
                // Passes the opposite of the current accelerometer_rotation flag, then redraws the
                // icon from the setting.
                case R.id.im_rotate:
                    BlurHelper.setAutoRotate(Settings.System.getInt(accessibilityService.getContentResolver(), "accelerometer_rotation", 0) != 1, accessibilityService);
                    updateRotationIcon();
                    return;
                // Acts only in camera-issue mode with a live controller; otherwise the tap does
                // nothing.
                case R.id.im_stroboscope:
                    if (HomeBarUtils.isCameraIssueEnabled(accessibilityService) && this.torch != null) {
                        this.torch.toggleStrobe(this.strobeIcon);
                        return;
                    }
                    return;
                // Toggles from the cached brightnessMode, then re-reads it so the cache and icon
                // match the new setting.
                case R.id.im_time:
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                        Settings.System.putInt(accessibilityService.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    } else {
                        Settings.System.putInt(accessibilityService.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    updateAutoBrightnessIcon();
                    return;
                // Only flips the radio; the icon follows the WIFI_STATE_CHANGED broadcast.
                case R.id.im_wifi:
                    this.wifiManager.setWifiEnabled(!this.wifiManager.isWifiEnabled());
                    return;
                case R.id.ll_auto:
                    swapViews(mainLayout, this.screenOffLayout);
                    return;
                // Tapping the sub-layout goes back to main. The main slider is re-seeded because
                // the sub-panel bar may have changed brightness.
                case R.id.main_level2_brightness_config:
                    swapViews(brightnessConfigLayout, mainLayout);
                    int brightness = 0;
                    try {
                        brightness = (Settings.System.getInt(accessibilityService.getContentResolver(), "screen_brightness") * 100) / 255;
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    updateBrightnessIcon(brightness);
                    brightnessView.setProgress(brightness);
                    return;
                case R.id.main_level2_screen_off:
                    swapViews(this.screenOffLayout, mainLayout);
                    return;
                // Re-seeds the main volume slider from the media stream after leaving the sound
                // sub-layout.
                case R.id.main_level2_sound_config:
                    swapViews(soundConfigLayout, mainLayout);
                    int streamVolume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    volumeView.setProgress(streamVolume);
                    updateVolumeIcon(streamVolume);
                    return;
                // Leaving the torch sub-layout stops a running strobe.
                case R.id.main_level2_torch_config:
                    swapViews(torchConfigLayout, mainLayout);
                    if (this.torch != null && this.torch.strobeRunning) {
                        this.torch.toggleStrobe(this.strobeIcon);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissPanel();
        }
    }

    /**
     * Vibrates for any long press, even on views with no case below. It always returns true, so
     * the click does not also fire.
     */
    @Override
    public final boolean onLongClick(View view) {
        HomeBarUtils.vibrate(accessibilityService, HomeBarUtils.getVibrateDuration(accessibilityService));
        switch (view.getId()) {
            case R.id.im_cal:
                try {
                    // A 0 ms post runs on a later pass of the message loop, after dismissPanel
                    // below has already run.
                    new Handler().postDelayed(new Runnable() {

                        public final void run() {
                            Intent intent = new Intent(accessibilityService, ActivityChooseAppDefault.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(chooseAppExtraKey, "calculator_default");
                            accessibilityService.startActivity(intent);
                        }
                    }, 0);
                    dismissPanel();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissPanel();
                    break;
                }
            case R.id.im_camera:
                try {
                    new Handler().postDelayed(new Runnable() {
                        public final void run() {
                            Intent intent = new Intent(accessibilityService, ActivityChooseAppDefault.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(chooseAppExtraKey, "camera_default");
                            accessibilityService.startActivity(intent);
                        }
                    }, 0);
                    dismissPanel();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissPanel();
                    break;
                }
            // Opens the torch sub-layout only in camera-issue mode; otherwise the long press just
            // vibrates.
            case R.id.im_flash:
                try {
                    if (HomeBarUtils.isCameraIssueEnabled(accessibilityService)) {
                        swapViews(mainLayout, torchConfigLayout);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissPanel();
                    break;
                }
                break;
            case R.id.ll_music:
                swapViews(mainLayout, musicPlayLayout);
                break;
            // Pauses playback first if music is active, then opens the audio chooser for picking
            // another player.
            case R.id.ll_music_2:
                try {
                    if (audioManager.isMusicActive()) {
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        public final void run() {
                            Intent intent = new Intent(accessibilityService, ActivityChooseAppAudio.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            accessibilityService.startActivity(intent);
                        }
                    }, 0);
                    dismissPanel();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissPanel();
                    break;
                }
        }
        return true;
    }

    /**
     * Listed ids bounce on every touch event they receive. Other views shrink their scale by 0.11
     * on down and spring back to 1 over 400 ms on up or cancel. Returns false so click and
     * long-click handling still runs.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = 1;
        // Timeout chips bounce here, and since they have no case below, they also get the scale
        // effect.
        while (i <= 6) {
            if (view.getId() == this.timeTexts[i - 1].getId()) {
                bounceView(view);
            }
            i++;
        }
        switch (view.getId()) {
            case R.id.im_blu:
                bounceView(view);
                break;
            case R.id.im_data:
                bounceView(view);
                break;
            case R.id.im_data_3g:
                bounceView(view);
                break;
            case R.id.im_next:
                bounceView(view);
                break;
            case R.id.im_play:
                bounceView(view);
                break;
            case R.id.im_pre:
                bounceView(view);
                break;
            case R.id.im_wifi:
                bounceView(view);
                break;
            default:
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // scaleXBy and scaleYBy are relative, so the shrink is applied to the view's
                    // current scale.
                    view.animate().scaleXBy(-0.11f).setDuration(100).start();
                    view.animate().scaleYBy(-0.11f).setDuration(100).start();
                    break;
                } else if (action == MotionEvent.ACTION_UP) {
                    // Cancels the shrink in progress, so the spring back starts from the scale the
                    // view has reached.
                    view.animate().cancel();
                    view.animate().scaleX(1.0f).setDuration(400).start();
                    view.animate().scaleY(1.0f).setDuration(400).start();
                    break;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    view.animate().cancel();
                    view.animate().scaleX(1.0f).setDuration(400).start();
                    view.animate().scaleY(1.0f).setDuration(400).start();
                    break;
                }
                break;
        }
        return false;
    }
}
