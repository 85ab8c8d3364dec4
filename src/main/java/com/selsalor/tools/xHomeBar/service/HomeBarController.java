/*
 * Runs an accessibility-hosted control panel. It shows and toggles the radios, ringer, rotation,
 * night mode, brightness, stream volumes, screen timeout and the torch, and it passes media keys
 * and queue taps to a chosen music app. The constructor fetches the Wi-Fi, Bluetooth and audio
 * services and registers one broadcast receiver for system state changes and the app's own media
 * and panel actions. init then binds every view, makes this object its click, long-click, touch
 * and slider listener, and loads the current system state into the icons. Callbacks dispatch on
 * the view id, write a system setting or send a broadcast, and refresh the matching icon; many
 * actions end with dismissPanel.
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
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xHomeBar.adapter.MusicListAdapter;
import com.selsalor.tools.xHomeBar.torch.TorchController;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.model.SongInfo;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.FlashOffTask;
import com.selsalor.tools.xHomeBar.utils.FlashOnTask;
import com.selsalor.tools.xHomeBar.utils.BlurHelper;
import com.selsalor.tools.xHomeBar.utils.RecyclerItemClickListener;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;
import com.selsalor.tools.xHomeBar.view.BounceInterpolator;
import com.selsalor.tools.xHomeBar.view.CustomLayoutLand;
import com.selsalor.tools.xHomeBar.view.CustomScrollView;
import com.selsalor.tools.xHomeBar.view.CustomText;
import com.selsalor.tools.xHomeBar.view.MyViewBG;
import com.selsalor.tools.xHomeBar.view.MyViewBG2;
import com.selsalor.tools.xHomeBar.view.MyViewBGTorch;
import com.selsalor.tools.xHomeBar.view.SpeedyLinearLayoutManager;

import java.util.ArrayList;

/**
 * The HomeBarController class handles the interactions of the home bar panel.
 */
final class HomeBarController
		implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, CustomLayoutLand.LandAppLaunchListener,
		MyViewBG.SwipeListener, MyViewBG2.ProgressListener, MyViewBGTorch.OnStrobeSliderListener {

	/**
	 * Play/pause button of the music panel. Every click, playback-state broadcast and delayed
	 * media check updates it together with playPause.
	 */
	PlayPauseView secondPlayPause;

	/**
	 * Artwork view of the music panel. Glide loads it on a song change, and a music-app reset sets
	 * it to the first saved audio app's icon.
	 */
	ImageView miniArtworkView;
	/**
	 * Quick-toggle icons bound in init. The receiver and onClick swap their image or background to
	 * match the system state.
	 */
	private ImageView airplaneIcon,
			bluetoothIcon,
			ringerIcon,
			mobileDataIcon,
			nightIcon,
			rotateIcon,
			wifiIcon;
	/**
	 * Row that opens the screen timeout panel when clicked.
	 */
	private LinearLayout autoLayout;

	/**
	 * Scroll container of the panel
	 */
	private CustomScrollView scrollView;

	/**
	 * The vibrator manager from the system
	 */
	private Vibrator vibrator;

	/**
	 * Media control buttons
	 */
	PlayPauseView playPause;
	/**
	 * Artwork on the main panel; a click on it launches the stored music app after the panel is
	 * dismissed.
	 */
	ImageView artworkView;

	/**
	 * Seek bar control brightness, volume
	 */
	private static MyViewBG volumeView,
			brightnessView;
	/**
	 * Marquee-scrolling text views; init looks them up by the same ids as titleView and
	 * artistView.
	 */
	private TextView titleText, albumText;


	/**
	 * Handle every flashlight processes
	 */
	private ImageView flashIcon;
	/**
	 * Torch state used only when torch mode is disabled and the flash is driven through the Camera
	 * API here.
	 */
	private boolean torchOn;
	/**
	 * Static, so the camera opened on switch-on is the same one handed to the switch-off task,
	 * even across instances.
	 */
	private static Camera flashCamera;

	/**
	 * Store app list
	 */
	private ArrayList<AppRecord> calculatorApps;
	/**
	 * Refilled from the saved camera_default list on each camera click; the delayed launch reads
	 * its first entry.
	 */
	private ArrayList<AppRecord> cameraApps;

	/**
	 * Store music panel's view
	 */
	private GravView gravView;
	/**
	 * Recycler view showing the play queue; refreshQueue scrolls it.
	 */
	private RecyclerView queueList;
	/**
	 * Current play queue. init creates it empty and shares it with the adapter. A QUEUE_CHANGED
	 * broadcast replaces it with the list carried in the intent, which may be null.
	 */
	ArrayList<SongInfo> queue;
	private MusicListAdapter queueAdapter;
	private SpeedyLinearLayoutManager queueLayoutManager;

	/**
	 * Handle second music layout
	 */
	private RelativeLayout musicPanel;
	/**
	 * Back button of the music panel; a click returns to the main layout only while the music
	 * panel is visible.
	 */
	private RelativeLayout backMusicLayout;
	private TextView secondAlbumText;
	private TextView secondTitleText;

	/**
	 * Store app view that display a list of apps
	 */
	CustomLayoutLand appLayout;

	/**
	 * Auto brightness and stroboscope buttons
	 */
	private ImageView autoBrightnessIcon;
	/**
	 * Start/stop button for the strobe; it is passed to TorchController.toggleStrobe on each
	 * toggle.
	 */
	private ImageView strobeIcon;


	// Main panel layout.
	LinearLayout mainLayout;

	// Sub panel. TimeOut.
	RelativeLayout screenOffPanel;
	// Sub panel. Volume config.
	RelativeLayout soundPanel;
	// Sub panel. Brightness config.
	RelativeLayout brightnessPanel;
	// Sub panel. Torch config.
	RelativeLayout torchPanel;

	// Volume and brightness sliders.
	MyViewBG2 ringtoneVolume,
			mediaVolume,
			notificationVolume,
			systemVolume,
			brightnessSlider;
	/**
	 * Slider whose progress sets the strobe interval through onStrobeProgress.
	 */
	MyViewBGTorch strobeSlider;

	// Store apps that can handle media key
	ArrayList<AppRecord> audioApps;
	/**
	 * Last brightness mode read by updateAutoBrightnessIcon. It starts at 0, the value of
	 * SCREEN_BRIGHTNESS_MODE_MANUAL, and keeps its old value if reading the setting fails. The
	 * im_time click decides which mode to write from this cached value.
	 */
	private int brightnessMode = 0;

	/**
	 * Title and album text of the main panel, filled by the song-change and music-app-reset
	 * broadcasts.
	 */
	CustomText titleView,
			artistView;
	/**
	 * Title and album text of the music panel; the receiver fills these before the main-panel
	 * pair.
	 */
	CustomText miniTitleView,
			miniArtistView;
	/**
	 * Song rebuilt from the extras of each SONG_CHANGED broadcast.
	 */
	SongInfo nowPlaying;
	/**
	 * Seek bar whose range is the raw media stream index, from 0 to the stream maximum, rather
	 * than a percentage.
	 */
	SeekBar volumeSeekBar;
	/**
	 * Shows the icon of the stored music package; hidden when that package cannot be found.
	 */
	ImageView defaultMusicIcon;
	/**
	 * Runs the torch and strobe when torch mode is on. It is created at the end of init and
	 * recreated or released by the camera_issue broadcast, which is why callers test it for null.
	 */
	TorchController torchController;
	private String notiTag = "NotiController";

	/**
	 * The accessibility service
	 */
	HomeButtonAccessibility service;

	/**
	 * Read in the receiver and toggled by the Wi-Fi icon click.
	 */
	private WifiManager wifiManager;

	/**
	 * Default adapter, taken once in the constructor; onClick enables or disables it and the
	 * receiver reads its state.
	 */
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * The audio manager from the accessibility service
	 */
	AudioManager audioManager;

	/**
	 * The system timeout possible choices
	 */
	TextView[] timeoutLabels = new TextView[6];

	/**
	 * Extra key under which the choice activities receive the name of the saved list to edit, such
	 * as calculator_default or camera_default.
	 */
	private String
			chooseAppExtraKey = "choose_app_default";


	/**
	 * Builds the controller, reads the system services and registers the broadcast receiver
	 *
	 * @param service the accessibility service
	 */
	HomeBarController(HomeButtonAccessibility service) {
		// The services are fetched before the receiver is registered, because its handlers read
		// the Wi-Fi manager, the Bluetooth adapter and the audio manager.
		this.service = service;

		wifiManager = (WifiManager) this.service.getSystemService(Context.WIFI_SERVICE);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		audioManager = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);

		IntentFilter intentFilter = new IntentFilter();

		// Track state of airplane mode
		intentFilter.addAction(android.content.Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// Track state of Wifi
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// Track state of Bluetooth
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		// On a connectivity change, the receiver re-reads the active network rather than any
		// intent extra.
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

		// The remaining actions are the app's own media and panel broadcasts, handled in the
		// receiver below.
		intentFilter.addAction(HomeBarUtils.ACTION_SONG_CHANGED);

		intentFilter.addAction(HomeBarUtils.ACTION_QUEUE_CHANGED);

		intentFilter.addAction(HomeBarUtils.ACTION_PLAYBACK_STATE);

		intentFilter.addAction(HomeBarUtils.ACTION_MEDIA_UPDATE);
		intentFilter.addAction(HomeBarUtils.ACTION_DISMISS_PANEL);

		intentFilter.addAction(HomeBarUtils.ACTION_MUSIC_APP_RESET);
		// Custom action that makes the receiver rebuild or release the torch controller.
		intentFilter.addAction("com.selsalor.tools.xHomeBar.camera_issue");
		// Registered here, before init binds any view. The song-change and reset branches test
		// their text views for null, while the icon branches rely on init having already run.
		this.service.registerReceiver(receiver, intentFilter);

	}

	/**
	 * Handles system state changes and the app's own broadcasts
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		// Dispatches on the intent action and ignores a null intent or action. Only actions added
		// to the constructor's filter arrive here. Each branch touches just the views and stored
		// preferences tied to its action.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				if (action != null) {
					if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						updateMobileDataIcon();
					} else if (action.equals(
							WifiManager.WIFI_STATE_CHANGED_ACTION)) {
						// The adapter's current state is read instead of the intent extra, so the
						// icon shows whatever the manager reports when the broadcast is handled.
						updateWifiIcon(wifiManager.isWifiEnabled());
					} else if (action.equals(
							BluetoothAdapter.ACTION_STATE_CHANGED)) {
						updateBluetoothIcon(bluetoothAdapter.isEnabled());
					} else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
						// Reads the setting directly, so the icon matches the stored value rather
						// than the intent extra.
						if (isAirplaneModeOn()) {
							airplaneIcon.setImageResource(R.drawable.ic_air_ena);
						} else {
							airplaneIcon.setImageResource(R.drawable.ic_air);
						}
					}

					// Recreate or release the torch controller depending on the torch setting
					else if (action.equals("com.selsalor.tools.xHomeBar.camera_issue")) {
						// With torch mode off, the controller is released and dropped. With it on,
						// any old controller is released before a new one is built, so two never
						// coexist.
						if (!HomeBarUtils.isTorchModeEnabled(service)) {
							if (torchController != null) {
								torchController.release();
								torchController = null;
							}
						} else {
							if (torchController != null) torchController.release();
							torchController = new TorchController(service);
						}
					} else if (action.equals(HomeBarUtils.ACTION_SONG_CHANGED)) {
						// A fresh SongInfo is built for each broadcast. Missing extras become null
						// fields and show as the unknown string below.
						nowPlaying = new SongInfo();
						nowPlaying.title = intent.getStringExtra(HomeBarUtils.EXTRA_TITLE);
						nowPlaying.album = intent.getStringExtra(HomeBarUtils.EXTRA_ALBUM);
						nowPlaying.albumArtistName = intent.getStringExtra(HomeBarUtils.EXTRA_DESCRIPTION);
						nowPlaying.artist = intent.getStringExtra(HomeBarUtils.EXTRA_SUBTITLE);
						nowPlaying.albumArtUri = intent.getStringExtra(HomeBarUtils.EXTRA_ART_URI);
						// The queue is rescrolled on every song change. findCurrentQueueIndex
						// matches the title stored in preferences, not nowPlaying.
						refreshQueue();
						if (miniTitleView != null && miniArtistView != null && nowPlaying != null) {
							miniTitleView.setText(nowPlaying.title);
							// An empty or null title falls back to the unknown string; the text is
							// set twice in that case.
							if (TextUtils.isEmpty(nowPlaying.title)) {
								miniTitleView.setText(service.getString(R.string.unknown));
							}
							miniArtistView.setText(nowPlaying.album);
							if (TextUtils.isEmpty(nowPlaying.album)) {
								miniArtistView.setText(service.getString(R.string.unknown));
							}


							// Disk caching is off, so each song change loads the art from its URI
							// again. The placeholder shows while the load runs.
							Glide.with(service)
									.load(nowPlaying.albumArtUri)
									.bitmapTransform(new a.a.a.a.b(service))
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.placeholder(R.drawable.ic_list_on)
									.dontAnimate()
									.into(miniArtworkView);
							try {

								// The stored music package defaults to an empty string. A package
								// that cannot be found throws NameNotFoundException, which hides
								// the icon instead of aborting the broadcast.
								String packageName = HomeBarUtils.getString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, "");
								Drawable icon = service.getPackageManager().getApplicationIcon(packageName);

								defaultMusicIcon.setBackground(icon);
								defaultMusicIcon.setVisibility(View.VISIBLE);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								defaultMusicIcon.setVisibility(View.INVISIBLE);
							}

						}

						// The main-panel views get the same treatment as the music-panel ones,
						// including a second icon lookup.
						if (titleView != null && artistView != null && nowPlaying != null) {

							titleView.setText(nowPlaying.title);
							if (TextUtils.isEmpty(nowPlaying.title)) {
								titleView.setText(service.getString(R.string.unknown));
							}
							artistView.setText(nowPlaying.album);
							if (TextUtils.isEmpty(nowPlaying.album)) {
								artistView.setText(service.getString(R.string.unknown));
							}


							Glide.with(service)
									.load(nowPlaying.albumArtUri)
									.bitmapTransform(new a.a.a.a.b(service))
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.placeholder(R.drawable.ic_list_on)
									.dontAnimate()
									.into(artworkView);
							try {
								String packageName = HomeBarUtils.getString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, "");
								Drawable icon = service.getPackageManager().getApplicationIcon(packageName);
								defaultMusicIcon.setBackground(icon);
								defaultMusicIcon.setVisibility(View.VISIBLE);

							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								defaultMusicIcon.setVisibility(View.INVISIBLE);
							}
						}
					} else if (action.equals(HomeBarUtils.ACTION_QUEUE_CHANGED)) {
						// Replaces the list reference. The adapter sees the new list only through
						// updateSongs in refreshQueue, which skips a null list.
						queue = intent.getParcelableArrayListExtra(HomeBarUtils.ACTION_QUEUE_CHANGED);

						refreshQueue();
					} else if (action.equals(HomeBarUtils.ACTION_PLAYBACK_STATE)) {

						// A missing extra defaults to 0, which equals PlaybackState.STATE_NONE and
						// so takes the last branch.
						int state = intent.getIntExtra(HomeBarUtils.ACTION_PLAYBACK_STATE, 0);

						if (state == PlaybackState.STATE_PLAYING) {
							playPause.a(false, false);
							secondPlayPause.a(false, false);
						} else if (state != PlaybackState.STATE_ERROR && state != PlaybackState.STATE_NONE && state != PlaybackState.STATE_STOPPED) {
							playPause.a(true, false);
							secondPlayPause.a(true, false);
						} else {
							playPause.a(true, false);
							secondPlayPause.a(true, false);
							// On error, none or stopped, the stored music app becomes the first
							// entry of the saved audio list, or is cleared when the list is empty.
							// sendMediaKey reads these values on its next call.
							audioApps = HomeBarUtils.getAppList(service, "-_-", "arr_app_audio");
							if (audioApps.size() != 0) {
								HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, audioApps.get(0).packageName);
								HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_CLASS, audioApps.get(0).label);
							} else {
								HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, "");
								HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_CLASS, "");
							}
						}
					} else if (action.equals(HomeBarUtils.ACTION_MUSIC_APP_RESET)) {
						// The stored app is cleared first. Each panel's branch then stores the
						// first saved audio app, or shows the default prompt texts when the list
						// is empty.
						HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, "");
						HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_CLASS, "");
						if (miniTitleView != null && miniArtistView != null) {
							// Each panel fetches the list on its own, so both branches store the
							// same first entry.
							audioApps = HomeBarUtils.getAppList(service, "-_-", "arr_app_audio");
							if (audioApps.size() == 0) {
								miniArtworkView.setImageResource(R.drawable.ic_list_on);
								miniTitleView.setText(service.getString(R.string.title_deafult_music));
								miniArtistView.setText(service.getString(R.string.title_show_list_app_music));
								defaultMusicIcon.setVisibility(View.INVISIBLE);
							} else {
								HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, audioApps.get(0).packageName);
								HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_CLASS, audioApps.get(0).label);
								miniArtworkView.setImageDrawable(audioApps.get(0).icon);
								miniTitleView.setText(service.getString(R.string.unknown));
								miniArtistView.setText(service.getString(R.string.unknown));
								defaultMusicIcon.setVisibility(View.VISIBLE);

							}
						}
						if (titleView != null && artistView != null) {
							audioApps = HomeBarUtils.getAppList(service, "-_-", "arr_app_audio");
							if (audioApps.size() == 0) {
								artworkView.setImageResource(R.drawable.ic_list_on);
								titleView.setText(service.getString(R.string.title_deafult_music));
								artistView.setText(service.getString(R.string.title_show_list_app_music));
								defaultMusicIcon.setVisibility(View.INVISIBLE);
							} else {
								HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, audioApps.get(0).packageName);
								HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_CLASS, audioApps.get(0).label);
								artworkView.setImageDrawable(audioApps.get(0).icon);
								titleView.setText(service.getString(R.string.unknown));
								artistView.setText(service.getString(R.string.unknown));
								defaultMusicIcon.setVisibility(View.VISIBLE);

							}
						}
					} else if (action.equals(HomeBarUtils.ACTION_DISMISS_PANEL)) {
						// Closes the panel when another component asks for it.
						dismissPanel();
					}
				}
			}
		}
	};

	/**
	 * Change the wifi's view according to wifi state
	 *
	 * @param state current wifi state
	 */
	private void updateWifiIcon(boolean state) {
		// On: a blue background built by BlurHelper. Off: the shared off background used by all
		// toggles.
		if (state) {
			wifiIcon.setBackground(BlurHelper.createColorBackground(Color.parseColor("#2196F3"), service));
		} else {
			wifiIcon.setBackgroundResource(R.drawable.bg_item_off);
		}
	}

	/**
	 * Change the volume seek bar's view according to current media volume
	 *
	 * @param volumeLevel the media volume level
	 */
	private void updateVolumeIcon(int volumeLevel) {
		// Bands on a 0 to 100 scale: 0-5 mute, 6-15, 16-45, 46-80, and anything else, including
		// negatives or values above 100, gets the full icon. For example, init's media percentage
		// of 50 picks ic_volume_2. Both bitmaps given to setBitmaps are the same image.
		if (volumeLevel >= 0 && volumeLevel <= 5) {
			volumeView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute));
		} else if (volumeLevel > 5 && volumeLevel <= 15) {
			volumeView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0));
		} else if (volumeLevel > 15 && volumeLevel <= 45) {
			volumeView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1));
		} else if (volumeLevel > 45 && volumeLevel <= 80) {
			volumeView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2));
		} else {
			volumeView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume));
		}
	}

	/**
	 * Plays the bounce animation with a BounceInterpolator built from 0.4 and 16. onTouch calls
	 * this on every touch event it receives for the listed views, so one tap can start it several
	 * times.
	 */
	private void animateBounce(View view) {
		Animation myAnim = AnimationUtils.loadAnimation(service, R.anim.bounce);

		BounceInterpolator interpolator = new BounceInterpolator(0.4, 16);
		myAnim.setInterpolator(interpolator);

		view.startAnimation(myAnim);
	}

	/**
	 * Change the volume slider's bitmap according to the given volume level
	 *
	 * @param slider the volume slider needs to update
	 * @param level  the volume level
	 */
	private void updateVolumeSliderIcon(MyViewBG2 slider, int level) {
		// Same bands as updateVolumeIcon, applied to any of the four stream sliders. The level is
		// a percentage: a stream at 7 of 15 gives 46 and selects ic_volume_2.
		if (level >= 0 && level <= 5) {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute));
		} else if (level > 5 && level <= 15) {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0));
		} else if (level > 15 && level <= 45) {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1));
		} else if (level > 45 && level <= 80) {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2));
		} else {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume));
		}
	}

	/**
	 * Change the bluetooth's view according to bluetooth state
	 *
	 * @param state current bluetooth state
	 */
	private void updateBluetoothIcon(boolean state) {
		// Orange background when Bluetooth is on, the shared off background otherwise.
		if (state) {
			bluetoothIcon.setBackground(BlurHelper.createColorBackground(Color.parseColor("#FB8C00"), service));
		} else {
			bluetoothIcon.setBackgroundResource(R.drawable.bg_item_off);
		}
	}

	/**
	 * Change the brightness seek bar's view according to given brightness value
	 *
	 * @param brightValue  brightness need to change
	 */
	private void updateBrightnessIcon(int brightValue) {
		// Bands on a 0 to 100 scale: 0-15, 16-40, 41-85, then the full icon. A raw brightness of
		// 128 becomes 128*100/255 = 50 in init and selects ic_brightness_2.
		if (brightValue >= 0 && brightValue <= 15) {
			brightnessView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0));
		} else if (brightValue > 15 && brightValue <= 40) {
			brightnessView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1));
		} else if (brightValue > 40 && brightValue <= 85) {
			brightnessView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2));
		} else {
			brightnessView.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness));
		}
	}

	/**
	 * Change the brightness slider's bitmap according to the given brightness value
	 *
	 * @param slider the brightness slider needs to update
	 * @param level  the brightness level
	 */
	private void updateBrightnessSliderIcon(MyViewBG2 slider, int level) {
		// Same bands as updateBrightnessIcon, applied to the brightness-panel slider.
		if (level >= 0 && level <= 15) {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0));
		} else if (level > 15 && level <= 40) {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1));
		} else if (level > 40 && level <= 85) {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2));
		} else {
			slider.setBitmaps(
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness),
					BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness));
		}
	}

	/**
	 * Sends a media key press to the chosen music app, or asks the user to choose one
	 *
	 * @param keyCode the media key code
	 */
	private void sendMediaKey(int keyCode) {


		// Both values come from preferences; an empty package means no music app has been stored
		// yet.
		String packageName = HomeBarUtils.getString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, "");
		String className = HomeBarUtils.getString(service, HomeBarUtils.KEY_MUSIC_CLASS, "");
		// The saved audio list is read on every call and also kept in audioApps.
		audioApps = HomeBarUtils.getAppList(service, "-_-", "arr_app_audio");
		// With no stored package, there are two outcomes. If the list is empty or its first entry
		// has an empty package, the audio chooser opens after 300 ms and the panel closes.
		// Otherwise the first entry is adopted and persisted, so later calls skip this step.
		if (packageName.equals("")) {
			if (audioApps.size() == 0) {

				// The launch is posted with a delay while dismissPanel runs at once, so the panel
				// is gone before the chooser starts.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(service, ActivityChooseAppAudio.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(chooseAppExtraKey, "calculator_default");
						service.startActivity(intent);
					}
				}, 300);
				dismissPanel();
				return;
			} else {
				if (audioApps.get(0).packageName.equals("")) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(service, ActivityChooseAppAudio.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(chooseAppExtraKey, "calculator_default");
							service.startActivity(intent);
						}
					}, 300);
					dismissPanel();
					return;
				} else {
					packageName = audioApps.get(0).packageName;
					className = audioApps.get(0).label;
					HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, packageName);
					HomeBarUtils.putString(service, HomeBarUtils.KEY_MUSIC_CLASS, className);
				}
			}

		}
		// A key-down and a key-up event go out as two ordered broadcasts addressed to the stored
		// component, so only that component receives them. The class name is whatever was stored
		// under KEY_MUSIC_CLASS.
		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

		KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);

		downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

		ComponentName componentName = new ComponentName(packageName, className);

		downIntent.setComponent(componentName);
		upIntent.setComponent(componentName);

		service.sendOrderedBroadcast(downIntent, null);
		service.sendOrderedBroadcast(upIntent, null);
		// After 6688 ms, audioManager.isMusicActive is checked. If nothing plays, a(true, true) is
		// called on both play/pause views.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!audioManager.isMusicActive()) {
					secondPlayPause.a(true, true);
					playPause.a(true, true);
				}

			}
		}, 6688);
	}

	/**
	 * Checks if mobile data is the active network and set icon accordingly, and return it as a result.
	 */
	private boolean updateMobileDataIcon() {
		// Only the active network counts. When Wi-Fi is the active network, the icon shows off
		// even if mobile data is enabled. Returns true exactly when the purple background is
		// applied.
		ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetwork = manager.getActiveNetworkInfo();
		boolean mobile = false;
		if (mobileNetwork != null && mobileNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			mobileDataIcon.setBackground(BlurHelper.createColorBackground(Color.parseColor("#AB47BC"), service));
			mobile = true;
		} else {
			mobileDataIcon.setBackgroundResource(R.drawable.bg_item_off);
		}

		return mobile;
	}

	/**
	 * Check if airplane is enabled
	 *
	 * @return true if airplane mode is enabled
	 */
	private boolean isAirplaneModeOn() {
		// A missing setting defaults to 0; only the value 1 counts as on.
		return Settings.System.getInt(service.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * Change the rotation icon according to the lock state
	 */
	private void updateRotationIcon() {
		// 1 means auto-rotation is on and shows the enabled icon; a missing value reads as 0.
		boolean rotateOn = Settings.System.getInt(service.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		if (rotateOn) {
			rotateIcon.setImageResource(R.drawable.ic_lock_rotate_ena);
		} else {
			rotateIcon.setImageResource(R.drawable.ic_lock_rotate);
		}
	}

	/**
	 * Change the night icon according to night mode
	 */
	private void updateNightIcon() {
		// Besides the icon, this shows or hides the service's night-mode overlay. Each call
		// therefore applies the mode as well as displaying it.
		boolean isNightOn = DeviceUtils.isNightModeOn(service);
		if (isNightOn) {
			nightIcon.setImageResource(R.drawable.ic_night_ena);
			service.showNightModeOverlay();
		} else {
			nightIcon.setImageResource(R.drawable.ic_night);
			service.hideNightModeOverlay();
		}
	}

	private int findCurrentQueueIndex() {
		// Returns the position of the first queue entry whose title equals the title stored under
		// EXTRA_TITLE in preferences. It returns 0 for a null or empty queue or when nothing
		// matches, so a match at position 0 and no match look the same. A null entry raises
		// NullPointerException, which is caught and the entry is skipped.
		int index = 0;

		if (queue == null) {
			return index;
		} else if (queue.size() == 0) {
			return index;
		}
		for (int i = 0; i < queue.size(); i++) {
			try {
				if (HomeBarUtils.getString(service, HomeBarUtils.EXTRA_TITLE, "").equals(queue.get(i).title)) {
					return i;
				}
			} catch (NullPointerException e) {
			}
		}
		return index;
	}

	/**
	 * Try to read current brightness preference, then initialize value for auto brightness views.
	 */
	public void updateAutoBrightnessIcon() {
		// The read can throw SettingNotFoundException; the cached mode then keeps its previous
		// value.
		try {
			brightnessMode = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Manual mode shows the plain icon on an orange background; automatic mode shows the
		// enabled icon on the off background.
		if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
			autoBrightnessIcon.setImageResource(R.drawable.ic_auto_brighness);
			autoBrightnessIcon.setBackground(BlurHelper.createColorBackground(Color.parseColor("#FB8C00"), service));
		} else {
			autoBrightnessIcon.setImageResource(R.drawable.ic_auto_brighness_ena);
			autoBrightnessIcon.setBackgroundResource(R.drawable.bg_item_off);
		}
	}

	@Override
	public void onStrobeProgress(int progress) {
		// Moving the slider starts the strobe if it is stopped, then sets the interval 2000 -
		// progress * 20 through a static setter. Progress 0 gives 2000, 50 gives 1000 and 100
		// gives 0. Any exception closes the panel.
		try {
			if (torchController != null) {
				if (!torchController.strobeRunning) {
					torchController.toggleStrobe(strobeIcon);
				}
			}
			if (torchController != null) {
				TorchController.setStrobeInterval(2000 - progress * 20);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissPanel();
		}

	}

	/**
	 * Bind every views and set listeners for them
	 *
	 * @param view the parent view which contains the UI.
	 */
	final void init(View view) throws Settings.SettingNotFoundException {
		// Initialize vibrator
		vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);

		// Initialize attributes link to UI
		scrollView = (CustomScrollView) view.findViewById(R.id.list);
		// Views are bound before any update call below, since those calls write into these fields.
		airplaneIcon = (ImageView) view.findViewById(R.id.im_air);
		ringerIcon = (ImageView) view.findViewById(R.id.im_data);
		mobileDataIcon = (ImageView) view.findViewById(R.id.im_data_3g);
		wifiIcon = (ImageView) view.findViewById(R.id.im_wifi);
		bluetoothIcon = (ImageView) view.findViewById(R.id.im_blu);
		rotateIcon = (ImageView) view.findViewById(R.id.im_rotate);
		nightIcon = (ImageView) view.findViewById(R.id.im_night);
		autoLayout = (LinearLayout) view.findViewById(R.id.ll_auto);
		playPause = (PlayPauseView) view.findViewById(R.id.im_play);
		flashIcon = (ImageView) view.findViewById(R.id.im_flash);
		artworkView = (ImageView) view.findViewById(R.id.album_image);
		artistView = (CustomText) view.findViewById(R.id.tv_album_song);
		titleView = (CustomText) view.findViewById(R.id.tv_name_song);
		autoBrightnessIcon = (ImageView) view.findViewById(R.id.im_time);
		strobeIcon = (ImageView) view.findViewById(R.id.im_stroboscope);

		miniArtistView = (CustomText) view.findViewById(R.id.tv_album_song_2);
		miniTitleView = (CustomText) view.findViewById(R.id.tv_name_song_2);


		volumeSeekBar = (SeekBar) view.findViewById(R.id.volumeSeekbar);

		defaultMusicIcon = (ImageView) view.findViewById(R.id.mussic_default);

		// Music-panel controls get a click listener for the action and a touch listener for the
		// press animation.
		secondPlayPause = (PlayPauseView) view.findViewById(R.id.im_play_2);
		secondPlayPause.setOnClickListener(this);
		secondPlayPause.setOnTouchListener(this);
		view.findViewById(R.id.im_pre_2).setOnClickListener(this);
		view.findViewById(R.id.im_pre_2).setOnTouchListener(this);
		view.findViewById(R.id.im_next_2).setOnClickListener(this);
		view.findViewById(R.id.im_next_2).setOnTouchListener(this);

		// These use the same ids as miniTitleView and miniArtistView, so the marquee settings
		// below apply to those views too.
		secondTitleText = (TextView) view.findViewById(R.id.tv_name_song_2);
		secondAlbumText = (TextView) view.findViewById(R.id.tv_album_song_2);
		view.findViewById(R.id.ll_music_2).setOnLongClickListener(this);
		view.findViewById(R.id.ll_music_2).setOnTouchListener(this);
		miniArtworkView = (ImageView) view.findViewById(R.id.album_image_2);
		miniArtworkView.setOnTouchListener(this);
		miniArtworkView.setOnClickListener(this);
		musicPanel = (RelativeLayout) view.findViewById(R.id.layout_music_play);

		backMusicLayout = (RelativeLayout) view.findViewById(R.id.back_music);
		backMusicLayout.setOnClickListener(this);
		// Initialize listeners
		airplaneIcon.setOnClickListener(this);
		airplaneIcon.setOnTouchListener(this);
		ringerIcon.setOnClickListener(this);
		ringerIcon.setOnTouchListener(this);
		wifiIcon.setOnClickListener(this);
		wifiIcon.setOnTouchListener(this);
		bluetoothIcon.setOnClickListener(this);
		bluetoothIcon.setOnTouchListener(this);
		rotateIcon.setOnClickListener(this);
		rotateIcon.setOnTouchListener(this);
		nightIcon.setOnClickListener(this);
		nightIcon.setOnTouchListener(this);
		mobileDataIcon.setOnClickListener(this);
		mobileDataIcon.setOnTouchListener(this);
		autoLayout.setOnClickListener(this);
		autoLayout.setOnTouchListener(this);
		flashIcon.setOnClickListener(this);
		flashIcon.setOnLongClickListener(this);
		flashIcon.setOnTouchListener(this);
		playPause.setOnClickListener(this);
		playPause.setOnTouchListener(this);
		autoBrightnessIcon.setOnClickListener(this);
		strobeIcon.setOnClickListener(this);
		artworkView.setOnTouchListener(this);
		artworkView.setOnClickListener(this);
		autoBrightnessIcon.setOnTouchListener(this);
		strobeIcon.setOnTouchListener(this);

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

		// Same ids as titleView and artistView, so these are the same views seen as plain
		// TextViews.
		titleText = (TextView) view.findViewById(R.id.tv_name_song);
		albumText = (TextView) view.findViewById(R.id.tv_album_song);

		// The app row reports taps through launchListener, which leads to onAppSelected. The
		// listener and context are assigned before loadApps runs.
		appLayout = (CustomLayoutLand) view.findViewById(R.id.ll_app);
		appLayout.launchListener = this;
		appLayout.context = service;
		appLayout.loadApps();


		view.findViewById(R.id.ll_music).setOnLongClickListener(this);
		view.findViewById(R.id.ll_music).setOnTouchListener(this);
		view.findViewById(R.id.rl_main).setOnLongClickListener(this);
		view.findViewById(R.id.rl_main).setOnTouchListener(this);

		// Attributes for sub panels & other items
		brightnessView = (MyViewBG) view.findViewById(R.id.view_b);
		brightnessView.setListener(this, false, vibrator);
		brightnessView.setOnTouchListener(this);
		volumeView = (MyViewBG) view.findViewById(R.id.view_v);
		volumeView.setListener(this, true, vibrator);
		volumeView.setOnTouchListener(this);
		volumeView.setOnLongClickListener(this);
		gravView = (GravView) view.findViewById(R.id.grav);
		// Raw brightness from 0 to 255 becomes a percentage, so 255 gives 100. A missing setting
		// leaves 0.
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(service.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		updateBrightnessIcon(brightness);
		// Media volume as a percentage of the stream maximum; for example, 10 of 15 gives 1000/15
		// = 66.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		updateVolumeIcon(volume);
		// The main-panel views take the percentage itself. The sub-panel sliders are set to 100
		// minus it by syncVolumeSliders and syncBrightnessSlider.
		brightnessView.setProgress(brightness);
		volumeView.setProgress(volume);

		if (isAirplaneModeOn()) {
			airplaneIcon.setImageResource(R.drawable.ic_air_ena);
		} else {
			airplaneIcon.setImageResource(R.drawable.ic_air);
		}
		updateMobileDataIcon();
		updateBluetoothIcon(bluetoothAdapter.isEnabled());
		updateWifiIcon(wifiManager.isWifiEnabled());

		// Ringer modes other than these three leave the icon as inflated.
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_VIBRATE:
				ringerIcon.setImageResource(R.drawable.ic_vibration);
				break;
			case AudioManager.RINGER_MODE_SILENT:
				ringerIcon.setImageResource(R.drawable.ic_silent);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				ringerIcon.setImageResource(R.drawable.ic_ring);
				break;
		}

		// Init views in different panels. Rotation, night mode, auto brightness.
		updateRotationIcon();
		// updateNightIcon also shows or hides the night overlay, so init reapplies the stored
		// night mode.
		updateNightIcon();
		updateAutoBrightnessIcon();

		// Set up main panel & listeners.
		mainLayout = (LinearLayout) view.findViewById(R.id.ll_app_view_main);
		// The main layout and the four sub-panels are swapped by switchPanel. A click on a
		// sub-panel's own background returns to the main layout.
		screenOffPanel = (RelativeLayout) view.findViewById(R.id.main_level2_screen_off);
		soundPanel = (RelativeLayout) view.findViewById(R.id.main_level2_sound_config);
		brightnessPanel = (RelativeLayout) view.findViewById(R.id.main_level2_brightness_config);
		torchPanel = (RelativeLayout) view.findViewById(R.id.main_level2_torch_config);
		screenOffPanel.setOnClickListener(this);
		soundPanel.setOnClickListener(this);
		brightnessPanel.setOnClickListener(this);
		torchPanel.setOnClickListener(this);

		// Set up screen timeout options
		timeoutLabels[0] = (TextView) view.findViewById(R.id.time_1);
		timeoutLabels[1] = (TextView) view.findViewById(R.id.time_2);
		timeoutLabels[2] = (TextView) view.findViewById(R.id.time_3);
		timeoutLabels[3] = (TextView) view.findViewById(R.id.time_4);
		timeoutLabels[4] = (TextView) view.findViewById(R.id.time_5);
		timeoutLabels[5] = (TextView) view.findViewById(R.id.time_6);

		// A stored option from 1 to 6 marks the matching label. Any other value, including 0 after
		// a deselect, marks none.
		int currentOption = DeviceUtils.getInt(service, DeviceUtils.KEY_SCREEN_TIMEOUT_OPTION);
		// Labels map by position: option i is timeoutLabels[i - 1].
		for (int i = 1; i <= 6; i++) {
			if (i == currentOption) {
				timeoutLabels[i - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
			}
			timeoutLabels[i - 1].setOnTouchListener(this);
			timeoutLabels[i - 1].setOnClickListener(this);
		}


		ringtoneVolume = (MyViewBG2) view.findViewById(R.id.volume_ringtone);
		mediaVolume = (MyViewBG2) view.findViewById(R.id.volume_media);
		notificationVolume = (MyViewBG2) view.findViewById(R.id.volume_notification);
		systemVolume = (MyViewBG2) view.findViewById(R.id.volume_system);

		// Each stream slider reports changes to onProgressChanged(MyViewBG2, int) and shares the
		// one vibrator.
		ringtoneVolume.setListener(this, true, vibrator);
		ringtoneVolume.setOnTouchListener(this);
		mediaVolume.setListener(this, true, vibrator);
		mediaVolume.setOnTouchListener(this);
		notificationVolume.setListener(this, true, vibrator);
		notificationVolume.setOnTouchListener(this);
		systemVolume.setListener(this, true, vibrator);
		systemVolume.setOnTouchListener(this);

		brightnessSlider = (MyViewBG2) view.findViewById(R.id.brightness_control);
		brightnessSlider.setListener(this, false, vibrator);
		brightnessSlider.setOnTouchListener(this);

		strobeSlider = (MyViewBGTorch) view.findViewById(R.id.stroboscope_control);
		strobeSlider.setListener(this, vibrator);
		strobeSlider.setOnTouchListener(this);

		titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleText.setSingleLine(true);
		titleText.setSelected(true);

		albumText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		albumText.setSingleLine(true);
		albumText.setSelected(true);
		secondTitleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		secondTitleText.setSingleLine(true);
		secondTitleText.setSelected(true);


		secondAlbumText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		secondAlbumText.setSingleLine(true);
		secondAlbumText.setSelected(true);

		// If the stored music package cannot be found, the default music icon stays hidden.
		try {

			String packageName = HomeBarUtils.getString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, "");
			Drawable icon = service.getPackageManager().getApplicationIcon(packageName);

			defaultMusicIcon.setBackground(icon);
			defaultMusicIcon.setVisibility(View.VISIBLE);


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			defaultMusicIcon.setVisibility(View.INVISIBLE);
		}
		// Syncing runs only after all four volume sliders and the brightness slider are bound.
		syncVolumeSliders();
		syncBrightnessSlider();
		// The strobe slider starts at 50, which onStrobeProgress would turn into a 1000 ms
		// interval. The strobe button starts in its off look.
		strobeSlider.setBitmaps(
				BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_sun_w_1),
				BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_sun_w_1));
		strobeSlider.setProgress(50);
		strobeIcon.setImageResource(R.drawable.ic_power);
		strobeIcon.setBackgroundResource(R.drawable.bg_item_off);
		// Created whatever the torch mode; the camera_issue broadcast later releases it when torch
		// mode is off.
		torchController = new TorchController(service);


		try {
			// The seek bar works in raw stream steps, so progress goes to setStreamVolume
			// unchanged. Flags 0 request no system volume UI.
			volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				// fromUser is not checked, so programmatic progress changes also write the stream
				// volume.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					audioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC,
							progress, 0);

				}

			
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The queue list and adapter start empty; QUEUE_CHANGED broadcasts fill them later.
		queue = new ArrayList<>();
		queueAdapter = new MusicListAdapter(queue, service);
		queueList = (RecyclerView) view.findViewById(R.id.list_queue_mussic);
		queueLayoutManager = new SpeedyLinearLayoutManager(service);
		queueList.setLayoutManager(queueLayoutManager);
		queueList.setAdapter(queueAdapter);
		// A tap broadcasts ACTION_PLAY_QUEUE_ITEM with the entry's queueId. A position past the
		// end, or a queue replaced by null, closes the panel instead.
		queueList.addOnItemTouchListener(new RecyclerItemClickListener(service, queueList, new RecyclerItemClickListener.ItemClickCallback() {


			@Override
			public void onItemClick(int position) {
				try {

					Intent intent = new Intent();

					intent.setAction(HomeBarUtils.ACTION_PLAY_QUEUE_ITEM);

					intent.putExtra(HomeBarUtils.ACTION_PLAY_QUEUE_ITEM, queue.get(position).queueId);

					service.sendBroadcast(intent);
				}catch (IndexOutOfBoundsException | NullPointerException e) {
					e.printStackTrace();
					dismissPanel();
				}
			}
		}));
	}


	/**
	 * A method for switching between different panels, i.e from the home panel to torch panel
	 *
	 * @param oldPanel the panel to hide
	 * @param newPanel the panel to show
	 */
	final void switchPanel(View oldPanel, View newPanel) {
		// The old panel is hidden and the new one shown immediately. The fades from R.anim are
		// then attached to each view with setAnimation.
		oldPanel.setAlpha(0f);
		newPanel.setAlpha(1f);
		oldPanel.setVisibility(View.GONE);
		newPanel.setVisibility(View.VISIBLE);

		// Cross-fade between the panels
		Animation fadeIn = AnimationUtils.loadAnimation(service, R.anim.show_view);
		Animation fadeOut = AnimationUtils.loadAnimation(service, R.anim.hide_view);
		oldPanel.setAnimation(fadeOut);
		newPanel.setAnimation(fadeIn);
	}

	/**
	 * Applies the value of a stream volume slider or of the brightness slider.
	 *
	 * @param slider   the slider that changed
	 * @param progress the slider value, from 0 to 100
	 */
	@Override
	public void onProgressChanged(MyViewBG2 slider, int progress) {
		// Progress is a percentage mapped onto each stream's own range with integer division: with
		// a maximum of 7, progress 50 sets 7*50/100 = 3. Flags 0 keep the system volume UI hidden.
		if (slider.getId() == R.id.volume_ringtone) {
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, max * (progress) / 100, 0);
			updateVolumeSliderIcon(ringtoneVolume, progress);
		} else if (slider.getId() == R.id.volume_media) {
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * (progress) / 100, 0);
			updateVolumeSliderIcon(mediaVolume, progress);
		} else if (slider.getId() == R.id.volume_notification) {
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, max * (progress) / 100, 0);
			updateVolumeSliderIcon(notificationVolume, progress);
		} else if (slider.getId() == R.id.volume_system) {
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, max * (progress) / 100, 0);
			updateVolumeSliderIcon(systemVolume, progress);
		} else if (slider.getId() == R.id.brightness_control) {
			// Brightness mode is forced to manual before the level is written, and the
			// auto-brightness icon is then refreshed to show that mode. 50 percent writes
			// 255*50/100 = 127, which reads back as 49 because of integer division.
			Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(
					service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255 * (progress) / 100);
			updateBrightnessSliderIcon(brightnessSlider, progress);
			updateAutoBrightnessIcon();
		}
	}

	/**
	 * Opens the brightness or the sound panel on a long press of the matching slider.
	 *
	 * @param view the instance of MyViewBG
	 */
	@Override
	public void onLongPress(MyViewBG view) {
		// Vibrates first. The brightness view syncs its slider before opening the brightness
		// panel; the volume view opens the sound panel and then syncs its sliders. Any failure
		// closes the panel.
		HomeBarUtils.vibrate(service, HomeBarUtils.getVibrateDuration(service));
		if (view.getId() == R.id.view_b) {
			try {
				syncBrightnessSlider();
				switchPanel(mainLayout, brightnessPanel);
				updateAutoBrightnessIcon();
			} catch (Exception e) {
				e.printStackTrace();
				dismissPanel();
			}
		} else if (view.getId() == R.id.view_v) {
			try {
				switchPanel(mainLayout, soundPanel);
				syncVolumeSliders();
			} catch (Exception e) {
				e.printStackTrace();
				dismissPanel();
			}
		}
	}

	/**
	 * Applies the value of the brightness or the media volume seek bar.
	 *
	 * @param view     the instance of MyViewBG
	 * @param progress the value of seek bar
	 */
	@Override
	public void onProgressChanged(MyViewBG view, int progress) {
		// Same mapping as the sub-panel sliders, but only for brightness and media volume. The
		// main-panel icons are refreshed with the raw percentage.
		if (view.getId() == R.id.view_b) {
			Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(
					service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255 * progress / 100);
			updateBrightnessIcon(progress);
		} else if (view.getId() == R.id.view_v) {
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * progress / 100, 0);

			updateVolumeIcon(progress);
		}
	}

	/**
	 * Dismisses the panel and launches the selected app.
	 *
	 * @param packageName the app package name
	 */
	@Override
	public void onAppSelected(final String packageName) {

		// The panel is dismissed first and the launch is posted 200 ms later. A package with no
		// launch intent is ignored.
		dismissPanel();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = service.getPackageManager().getLaunchIntentForPackage(packageName);
				if (intent == null) return;
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
			}
		}, 200);
	}

	/**
	 * Hides the panel and shows the buttons again
	 */
	public void dismissPanel() {
		// Four service calls in fixed order: hide the landscape panel and the navigation bar, then
		// show both buttons. Most catch blocks in the click handlers end here.
		service.hideLandscapePanel();
		service.hideNaviBar();
		service.showButton();
		service.showSecondaryButton();
	}

	/**
	 * Stops the panel from scrolling while a slider is touched
	 */
	@Override
	public void onTouchDown2() {
		// While a slider is touched, the scroll view stops scrolling, so a drag changes the slider
		// value.
		scrollView.setEnableScrolling(false);
	}

	/**
	 * Lets the panel scroll again once the slider is released
	 */
	@Override
	public void onTouchUp2() {
		scrollView.setEnableScrolling(true);
	}

	/**
	 * Synchronizes the volume sliders with each of each volume levels.
	 */
	public void syncVolumeSliders() {
		// Read current volumes and map to slider value.
		int rVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Each stream is read as a percentage of its own maximum, using the same integer division
		// as init.
		int mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		int sVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// Update progresses
		ringtoneVolume.setProgress(100 - rVolume);
		// Sliders get 100 minus the percentage while the icons below get the percentage itself.
		// For example, ring 5 of 7 is 71, so ringtoneVolume gets 29 and the icon from the 46-80
		// band.
		mediaVolume.setProgress(100 - mVolume);
		notificationVolume.setProgress(100 - nVolume);
		systemVolume.setProgress(100 - sVolume);

		// Update icons
		updateVolumeSliderIcon(ringtoneVolume, rVolume);
		updateVolumeSliderIcon(mediaVolume, mVolume);
		updateVolumeSliderIcon(notificationVolume, nVolume);
		updateVolumeSliderIcon(systemVolume, sVolume);
	}

	/**
	 * Synchronizes the brightness slider with the current brightness level.
	 */
	public void syncBrightnessSlider() {
		// A missing brightness setting leaves 0, so the icon shows the lowest band and the slider
		// is set to 100.
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(
					service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		updateBrightnessSliderIcon(brightnessSlider, brightness);
		// Same inverted mapping as the volume sliders: 20 percent sets progress 80.
		brightnessSlider.setProgress(100 - brightness);
	}

	public void refreshQueue() {

		// A null queue leaves the adapter's list as it was, but the scroll below still runs.
		if (queue != null) {
			queueAdapter.updateSongs(queue);
		}
		// Scrolls to the entry before the current song: index 4 targets 3, and 0, which also means
		// no match, stays 0.
		int position = findCurrentQueueIndex();
		if (position != 0) {
			position = position - 1;
		}
		queueList.smoothScrollToPosition(position);

	}

	@Override
	public void onTouchDown() {
		// Same scroll lock as onTouchDown2, from the other slider listener's touch callbacks.
		scrollView.setEnableScrolling(false);
	}

	@Override
	public void onTouchUp() {
		scrollView.setEnableScrolling(true);
	}

	/**
	 * Implementation of Interface: OnClickListener.
	 *
	 * @param v v the view the user clicks on
	 */
	@Override
	public void onClick(View v) {
		// Every click runs two stages: first the timeout-label check, then a bounce and a dispatch
		// on the view id. An exception in either stage closes the panel.
		int brightness = 0;
		try {
			// Each click is compared with all six timeout labels; a match toggles that option.
			for (int index = 1; index <= 6; index++) {
				if (v.getId() == timeoutLabels[index - 1].getId()) {
					int currentOption = DeviceUtils.getInt(service, DeviceUtils.KEY_SCREEN_TIMEOUT_OPTION);
					int selected;
					// Tapping the selected option clears it and stores 0, leaving the system
					// timeout untouched. Tapping another option unmarks the previous label and
					// marks the new one.
					if (currentOption == index) {
						timeoutLabels[index - 1].setBackgroundResource(R.drawable.rounded_corner_time);
						selected = 0;
					} else {
						if (currentOption != 0) {
							timeoutLabels[currentOption - 1].setBackgroundResource(R.drawable.rounded_corner_time);
						}
						timeoutLabels[index - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
						selected = index;
					}
					DeviceUtils.putInt(service, DeviceUtils.KEY_SCREEN_TIMEOUT_OPTION, selected);
					int timeout = 0;
					// Option numbers map to milliseconds; option 3, for example, writes 60000 to
					// SCREEN_OFF_TIMEOUT.
					switch (selected) {
						case 1:
							timeout = 15000; // 15 seconds
							break;
						case 2:
							timeout = 30000; // 30 seconds
							break;
						case 3:
							timeout = 60000; // 1 minute
							break;
						case 4:
							timeout = 120000; // 2 minutes
							break;
						case 5:
							timeout = 300000; // 5 minutes
							break;
						case 6:
							timeout = 600000; // 10 minutes
							break;
					}
					if (selected != 0) {
						Settings.System.putInt(service.getContentResolver(),
								Settings.System.SCREEN_OFF_TIMEOUT, timeout);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissPanel();
			return;
		}

		try {


			// Every clicked view bounces. The timeout row uses interpolator parameters 0.3 and 19;
			// all other views use 0.5 and 18.
			if (v.getId() == R.id.ll_auto) {
				Animation myAnim = AnimationUtils.loadAnimation(service, R.anim.bounce);

				BounceInterpolator interpolator = new BounceInterpolator(0.3, 19);
				myAnim.setInterpolator(interpolator);

				v.startAnimation(myAnim);
			} else {
				Animation myAnim = AnimationUtils.loadAnimation(service, R.anim.bounce);

				BounceInterpolator interpolator = new BounceInterpolator(0.5, 18);
				myAnim.setInterpolator(interpolator);

				v.startAnimation(myAnim);
			}

			switch (v.getId()) {
				// Clicking a sub-panel's background returns to the main layout. The brightness
				// panel also pushes the current brightness back into the main-panel view, so raw
				// 204 becomes 80.
				case R.id.main_level2_brightness_config:
					switchPanel(brightnessPanel, mainLayout);
					try {
						brightness =
								Settings.System.getInt(service.getContentResolver(),
										Settings.System.SCREEN_BRIGHTNESS)
										* 100
										/ 255;
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					updateBrightnessIcon(brightness);
					brightnessView.setProgress(brightness);
					break;

				case R.id.ll_auto:
					switchPanel(mainLayout, screenOffPanel);
					break;


				case R.id.im_time:
					// Picks the mode to write from the value cached by the last
					// updateAutoBrightnessIcon call, which is then called to re-read it.
					if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
						Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					} else {
						Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					}
					updateAutoBrightnessIcon();
					break;

				case R.id.main_level2_screen_off:
					switchPanel(screenOffPanel, mainLayout);
					break;

				case R.id.main_level2_sound_config:
					switchPanel(soundPanel, mainLayout);
					int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					volumeView.setProgress(volume);
					updateVolumeIcon(volume);
					break;

				case R.id.main_level2_torch_config:
					// Leaving the torch panel stops a running strobe.
					switchPanel(torchPanel, mainLayout);
					if (torchController != null) {
						if (torchController.strobeRunning) {
							torchController.toggleStrobe(strobeIcon);
						}
					}
					break;

				case R.id.im_stroboscope:
					// The strobe button works only in torch mode and only when a controller
					// exists.
					if (HomeBarUtils.isTorchModeEnabled(service)) {
						if (torchController != null) {
							torchController.toggleStrobe(strobeIcon);
						}
					}

					break;

				case R.id.back_music:
					if (musicPanel.getVisibility() == View.VISIBLE)
						switchPanel(musicPanel, mainLayout);

					break;
				// Launches the stored music app 200 ms after the panel is dismissed. With no
				// launch intent, addFlags throws NullPointerException, and the catch opens the
				// audio app chooser instead.
				case R.id.album_image_2:
					try {


						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {

									Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(HomeBarUtils.getString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, ""));
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									service.startActivity(launchIntent);
								} catch (NullPointerException e) {
									Intent intent = new Intent(service, ActivityChooseAppAudio.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									service.startActivity(intent);
								}
							}
						}, 200);
						dismissPanel();
					} catch (Exception e) {
						e.printStackTrace();
						dismissPanel();
					}

					break;
				case R.id.im_pre_2:
					HomeBarUtils.playClickFeedback(v, service);

					sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
					break;
				case R.id.im_next_2:
					HomeBarUtils.playClickFeedback(v, service);

					sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
					break;
				case R.id.im_play_2:
					// Both play/pause views get a(true) before the key is sent. sendMediaKey then
					// calls a(true, true) on them after 6688 ms if nothing plays.
					secondPlayPause.a(true);
					playPause.a(true);

					sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					break;

				// Opens the system data usage screen by explicit component. If that screen is
				// absent, ActivityNotFoundException is caught and the panel still closes.
				case R.id.im_data_3g:
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN, null);
						intent.setComponent(new ComponentName("com.android.settings",
								"com.android.settings.Settings$DataUsageSummaryActivity"));

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service.startActivity(intent);
						dismissPanel();

					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						dismissPanel();
					}


					break;
				case R.id.im_data:
					// Cycles silent to normal to vibrate to silent, and sets the icon at once
					// rather than waiting for a broadcast.
					switch (audioManager.getRingerMode()) {
						case AudioManager.RINGER_MODE_SILENT:
							audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							ringerIcon.setImageResource(R.drawable.ic_ring);
							break;
						case AudioManager.RINGER_MODE_NORMAL:
							audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
							ringerIcon.setImageResource(R.drawable.ic_vibration);
							break;
						case AudioManager.RINGER_MODE_VIBRATE:
							audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							ringerIcon.setImageResource(R.drawable.ic_silent);
							break;
					}
					break;
				case R.id.im_wifi:
					// Only requests the change; the icon follows when the WIFI_STATE_CHANGED
					// broadcast reaches the receiver.
					wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
					break;
				case R.id.im_blu:
					// As with Wi-Fi, the icon updates from the Bluetooth state broadcast rather
					// than here.
					if (bluetoothAdapter.isEnabled()) {
						bluetoothAdapter.disable();
					} else {
						bluetoothAdapter.enable();
					}
					break;
				case R.id.album_image:
					try {


						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {

									Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(HomeBarUtils.getString(service, HomeBarUtils.KEY_MUSIC_PACKAGE, ""));
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									service.startActivity(launchIntent);
								} catch (NullPointerException e) {
									Intent intent = new Intent(service, ActivityChooseAppAudio.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									service.startActivity(intent);
								}
							}
						}, 200);
						dismissPanel();
					} catch (Exception e) {
						e.printStackTrace();
						dismissPanel();
					}

					break;
				case R.id.im_pre:
					HomeBarUtils.playClickFeedback(v, service);

					sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
					break;
				case R.id.im_play:
					playPause.a(true);
					secondPlayPause.a(true);

					sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					break;
				case R.id.im_next:
					HomeBarUtils.playClickFeedback(v, service);

					sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
					break;
				case R.id.im_rotate:
					// Flips the current auto-rotation setting through BlurHelper.setAutoRotation,
					// then re-reads it for the icon.
					boolean rotateOn = Settings.System.getInt(service.getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
					BlurHelper.setAutoRotation(!rotateOn, service);
					updateRotationIcon();
					break;
				case R.id.im_night:
					// Toggles the stored night mode; updateNightIcon then shows or hides the
					// overlay.
					boolean nightOn = DeviceUtils.isNightModeOn(service);
					DeviceUtils.setNightMode(service, !nightOn);
					updateNightIcon();
					break;
				case R.id.im_flash:
					// Any flash state other than 0 only shows a toast. In torch mode the
					// controller toggles the flash. Otherwise torchOn flips: switch-on opens the
					// camera, and switch-off hands the same static flashCamera to the off task.
					if (HomeBarUtils.getFlashState(service) == 0) {
						if (HomeBarUtils.isTorchModeEnabled(service)) {
							torchController.toggleFlash(flashIcon);

						} else {
							torchOn = !torchOn;
							if (torchOn) {
								flashIcon.setImageResource(R.drawable.ic_flash_on);
								flashCamera = Camera.open();
								(new FlashOnTask(flashCamera)).execute();
							} else {
								flashIcon.setImageResource(R.drawable.ic_flash);
								(new FlashOffTask(flashCamera)).execute();
							}
						}
					}
					else {
						HomeBarUtils.showToast(service, "Flash error !");
					}

					break;
				case R.id.im_air:
					// Airplane mode is not toggled here. The system settings screen opens and the
					// panel closes, and the icon follows through the receiver.
					try {
						Intent airIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
						airIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service.startActivity(airIntent);
						dismissPanel();

					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						dismissPanel();
					}
					break;
				case R.id.im_cal:
					try {
						// With a saved calculator, the first entry is launched 200 ms after
						// dismissal, and a missing launch intent is ignored. With an empty list,
						// the chooser opens for calculator_default after 300 ms instead.
						calculatorApps = HomeBarUtils.getAppList(service, "-_-", "calculator_default");
						if (calculatorApps.size() == 0) {

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(service, ActivityChooseAppDefault.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra(chooseAppExtraKey, "calculator_default");
									service.startActivity(intent);
								}
							}, 300);
							dismissPanel();
						} else {

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent launchIntent = service.getPackageManager().
											getLaunchIntentForPackage(calculatorApps.get(0).packageName);
									if (launchIntent == null) return;
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									service.startActivity(launchIntent);
								}
							}, 200);
							dismissPanel();
						}
					} catch (Exception e) {
						e.printStackTrace();
						dismissPanel();
					}

					break;
				case R.id.im_camera:
					try {
						// Same flow as the calculator, using the saved camera_default list.
						cameraApps = HomeBarUtils.getAppList(service, "-_-", "camera_default");
						if (cameraApps.size() == 0) {

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(service, ActivityChooseAppDefault.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra(chooseAppExtraKey, "camera_default");
									service.startActivity(intent);
								}
							}, 300);
							dismissPanel();

						} else {


							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(cameraApps.get(0).packageName);
									if (launchIntent == null) return;
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									service.startActivity(launchIntent);
								}
							}, 200);
							dismissPanel();
						}
					} catch (Exception e) {
						e.printStackTrace();
						dismissPanel();

					}
					break;

				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissPanel();
		}
	}

	/**
	 * Implementation of Interface: OnLongClickListener.
	 *
	 * @param v the view the user clicks on
	 */
	@Override
	public boolean onLongClick(View v) {
		// Vibrates on every long click, including views with no branch below. The method always
		// returns true, so the click that would follow the long press is not delivered.
		HomeBarUtils.vibrate(service, HomeBarUtils.getVibrateDuration(service));

		switch (v.getId()) {
			case R.id.ll_music_2:
				try {
					// A playing track is paused through sendMediaKey before the audio app chooser
					// is posted with no delay.
					if (audioManager.isMusicActive()) {
						sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
					}

					new android.os.Handler().postDelayed(new Runnable() {
						public void run() {

							Intent intent = new Intent(service, ActivityChooseAppAudio.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							service.startActivity(intent);

						}
					}, 0);
					dismissPanel();
				} catch (Exception e) {
					e.printStackTrace();
					dismissPanel();
				}

				break;

			case R.id.ll_music:
				// Shows the music panel in place of the main layout.
				switchPanel(mainLayout, musicPanel);

				break;
			case R.id.im_flash:
				try {
					// The torch panel opens only when torch mode is enabled; otherwise the long
					// click does nothing but vibrate.
					if (HomeBarUtils.isTorchModeEnabled(service)) {
						switchPanel(mainLayout, torchPanel);
					}

				} catch (Exception e) {
					e.printStackTrace();
					dismissPanel();
				}

				break;
			case R.id.im_cal:
				try {

					// Opens the default-app chooser for the calculator list directly, whether or
					// not one is saved.
					new android.os.Handler().postDelayed(new Runnable() {
						public void run() {

							Intent intent = new Intent(service, ActivityChooseAppDefault.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(chooseAppExtraKey, "calculator_default");
							service.startActivity(intent);

						}
					}, 0);
					dismissPanel();
				} catch (Exception e) {
					e.printStackTrace();
					dismissPanel();
				}
				break;
			case R.id.im_camera:
				try {

					new android.os.Handler().postDelayed(new Runnable() {
						public void run() {

							Intent intent = new Intent(service, ActivityChooseAppDefault.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(chooseAppExtraKey, "camera_default");
							service.startActivity(intent);

						}
					}, 0);
					dismissPanel();
				} catch (Exception e) {
					e.printStackTrace();
					dismissPanel();
				}
				break;

			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Timeout labels and the listed toggle and media buttons bounce on every touch event. All
		// other views shrink by 0.11 on press and scale back to 1.0 over 400 ms on release or
		// cancel.
		for (int i = 1; i <= 6; i++) {
			if (v.getId() == timeoutLabels[i - 1].getId()) {
				animateBounce(v);
			}
		}
		switch (v.getId()) {
			case R.id.im_data_3g:
				animateBounce(v);
				break;
			case R.id.im_data:
				animateBounce(v);
				break;
			case R.id.im_wifi:
				animateBounce(v);
				break;
			case R.id.im_blu:
				animateBounce(v);
				break;
			case R.id.im_pre:
				animateBounce(v);
				break;
			case R.id.im_play:
				animateBounce(v);
				break;
			case R.id.im_next:
				animateBounce(v);
				break;
			default:
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					v.animate().scaleXBy(-0.11f).setDuration(100).start();
					v.animate().scaleYBy(-0.11f).setDuration(100).start();
				} else {
					if (action == MotionEvent.ACTION_UP) {
						// The running shrink is cancelled first, so the absolute scale back to 1.0
						// is not overridden by it.
						v.animate().cancel();
						v.animate().scaleX(1.0f).setDuration(400).start();
						v.animate().scaleY(1.0f).setDuration(400).start();
					} else {
						if (action == MotionEvent.ACTION_CANCEL) {
							v.animate().cancel();
							v.animate().scaleX(1.0f).setDuration(400).start();
							v.animate().scaleY(1.0f).setDuration(400).start();

						}
					}
				}
				break;
		}


		// Returning false leaves the event to the view, so its click and long-click listeners
		// still fire.
		return false;
	}
}
