/*
 * Watches the active media player and republishes what it plays as app broadcasts and tray
 * strings, and passes skip commands back to it. onCreate registers controlReceiver and, once
 * notification access is granted, calls registerController, which takes one of two paths: on
 * KitKat a RemoteController with a reflective position-sync call, on Lollipop and later an
 * active-sessions listener. Each session change runs publishNowPlaying. It makes the first session
 * activeController, broadcasts its queue, records its package and media button receiver, and moves
 * the one shared metadata callback onto it. updateMetadata saves album art on a background task
 * before it broadcasts the song.
 */
package com.selsalor.tools.xHomeBar.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.selsalor.tools.xHomeBar.activity.RequestPermissionActivity;
import com.selsalor.tools.xHomeBar.model.SongInfo;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@TargetApi(Build.VERSION_CODES.KITKAT) public class RemoteControllerService extends NotificationListenerService
        implements android.media.RemoteController.OnClientUpdateListener {

    private final static String tag = RemoteControllerService.class.getSimpleName();
    private RemoteController remoteController;
    /**
     * The latest list of active sessions, replaced on every change; its first element becomes
     * activeController, and onDestroy unregisters the callback from every entry.
     */
    private List<MediaController> sessions;
    /**
     * Created once and reused: publishNowPlaying moves it from the previous activeController to
     * the new one.
     */
    private MediaController.Callback mediaCallback;
    Context context;

    /**
     * Null until publishNowPlaying finds a session; controlReceiver takes null to mean no
     * controller is set up yet.
     */
    private MediaController activeController;

    /**
     * Turns HomeBar control broadcasts into transport controls on the current player. If no player
     * has been chosen yet, the command is dropped and registerController is retried instead, but
     * only when notification access is now granted.
     */
    BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if(activeController != null) {

                        if (action.equals(HomeBarUtils.musicPlaybackPlayQueueIdAction)) {
                            // The queue id travels in an extra whose key is the action string
                            // itself; a missing extra gives id 0.
                            activeController.getTransportControls().skipToQueueItem(intent.
                                    getLongExtra(HomeBarUtils.musicPlaybackPlayQueueIdAction, 0));
                        } else if (action.equals(HomeBarUtils.musicPlaybackPrevAction)) {
                            activeController.getTransportControls().skipToPrevious();
                        } else if (action.equals(HomeBarUtils.musicPlaybackNextAction)) {
                            activeController.getTransportControls().skipToNext();
                        } else if (action.equals(HomeBarUtils.musicPlaybackPlayPauseAction)) {
                        }
                    } else {
                        // Uses the application context stored in onCreate, not the receiver's own
                        // context argument.
                        if (HomeBarUtils.isNotificationAccessGranted(RemoteControllerService.this.context)){
                            registerController();
                        }
                    }
                }
            }
        }
    };

    private android.media.session.MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;

    /**
     * Writes the bitmap as a JPEG at quality 80 to album_art/thumbnail.jpg under external storage
     * and returns that path. Every call overwrites the same file, so all tracks share one path. A
     * write error is only printed, and the path is still returned.
     */
    public static String saveThumbnail(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/album_art");
        if (!myDir.isDirectory()) {
            myDir.mkdirs();
        }

        File file = new File(myDir, "thumbnail.jpg");
        // An older thumbnail is removed before the new one is written.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
    	return file.getPath();
    }

    /**
     * Saves the player's package, then looks for a receiver that this package declares for
     * ACTION_MEDIA_BUTTON and stores its class name under componentActiveMediaKey. If no receiver
     * matches, the key stays empty.
     */
    private void registerMediaButtonReceiver(MediaController activeMediaController) {
        // The package is stored before the receiver lookup, so it is saved even when that package
        // declares no media button receiver; the previous player's receiver is cleared.
        HomeBarUtils.setTrayString(context,HomeBarUtils.packetActiveMediaKey,activeMediaController.getPackageName());
        HomeBarUtils.setTrayString(context,HomeBarUtils.componentActiveMediaKey,"");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> mediaButtonResolvers = packageManager.queryBroadcastReceivers(new Intent(
                        Intent.ACTION_MEDIA_BUTTON),
                PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
        // Only the first matching receiver is stored, because the loop breaks on it.
        for (int i = 0; i < mediaButtonResolvers.size(); i++) {
            if (mediaButtonResolvers.get(i).activityInfo.packageName.equals(activeMediaController.getPackageName())) {
                String componentClass = mediaButtonResolvers.get(i).activityInfo.name;
                HomeBarUtils.setTrayString(context,HomeBarUtils.componentActiveMediaKey,componentClass);
                break;
            }
        }
    }

    /**
     * Callers assign sessions just before calling this. The old controller's callback is removed
     * before activeController is replaced. Otherwise the old player would keep the callback, and
     * its metadata changes would be sent with the new player's state.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void publishNowPlaying() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (sessions.size() != 0) {
                if (activeController != null && mediaCallback != null) {
                    activeController.unregisterCallback(mediaCallback);
                }
                // Only the first controller in the list is used; the order is the one
                // MediaSessionManager gives and is not changed here.
                activeController = sessions.get(0);
                MediaMetadata metadata = activeController.getMetadata();
                try{
                    ArrayList<SongInfo> songArray = new ArrayList<>();
                    if(activeController.getQueue() !=null) {
                        List<MediaSession.QueueItem> trackList = activeController.getQueue();
                        for (int i = 0; i < trackList.size(); i++) {
                            SongInfo song = new SongInfo();
                            // A queue item with no title or subtitle throws NullPointerException
                            // on toString. The song is still added with the fields set before that
                            // point, for example a queueId and title but a null artist.
                            try {
                                song.queueId = trackList.get(i).getQueueId();
                                song.title = trackList.get(i).getDescription().getTitle().toString();
                                song.artist = trackList.get(i).getDescription().getSubtitle
                                        ().toString();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            songArray.add(song);
                        }
                    } else {
                        songArray.clear();
                    }

                    // Runs before any broadcast, so the tray already names the new player's
                    // package when receivers react.
                    registerMediaButtonReceiver(activeController);

                    Intent intentListQueue = new Intent();
                    intentListQueue.setAction(HomeBarUtils.musicListQueueKey);
                    intentListQueue.putExtra(HomeBarUtils.musicListQueueKey, songArray);
                    sendBroadcast(intentListQueue);

                    // Metadata goes out first, then the playback state, the same order the
                    // callback uses.
                    updateMetadata(metadata);
                    sendPlaybackState(activeController);
                    // The callback is built only on the first successful publish; later calls
                    // register the same instance.
                    if (mediaCallback == null) {
                        mediaCallback = new MediaController.Callback() {

                            @Override
                            public void onMetadataChanged(MediaMetadata metadata) {
                                updateMetadata(metadata);
                                // Reads the field; the callback is only kept on the active
                                // controller, so this is the one that changed.
                                sendPlaybackState(activeController);
                            }
                        };
                    }
                    activeController.registerCallback(mediaCallback);
                } catch (Exception e){
                    Intent intentDefaultMusic = new Intent();
                    intentDefaultMusic.setAction(HomeBarUtils.useMusicDefaultKey);
                    sendBroadcast(intentDefaultMusic);
                }
            } else {
                // No active media session
                Intent defaultIntent = new Intent();
                defaultIntent.setAction(HomeBarUtils.useMusicDefaultKey);
                sendBroadcast(defaultIntent);
            }
        }
    }
    /**
     * Saves the bitmap off the main thread. onPostExecute runs on the main thread and hands the
     * path to deliverThumbnail, which updateMetadata overrides to act on the saved file.
     */
    class ThumbnailTask extends AsyncTask<Void, Void, String> {
        Bitmap bitmap;


        private ThumbnailTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Hook for subclasses; the base version only forwards to AsyncTask's onPostExecute.
         */
        protected void deliverThumbnail(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Void... params) {
            return RemoteControllerService.saveThumbnail(this.bitmap);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverThumbnail(result);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, because the receiver registration and registerController below both use
        // it.
        this.context = this.getApplicationContext();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HomeBarUtils.musicPlaybackPlayQueueIdAction);
        intentFilter.addAction(HomeBarUtils.musicPlaybackPrevAction);
        intentFilter.addAction(HomeBarUtils.musicPlaybackNextAction);
        intentFilter.addAction(HomeBarUtils.musicPlaybackPlayPauseAction);
        // Registered on the application context, and unregistered in onDestroy.
        this.context.registerReceiver(controlReceiver, intentFilter);

        // Without access this only shows a toast; controlReceiver retries registration on a later
        // command.
        if (HomeBarUtils.isNotificationAccessGranted(context)){
            registerController();
        } else {
            HomeBarUtils.showToast(this,"Please enable notication access permission");
        }
    }

    /**
     * Called from onCreate and from controlReceiver, so it can run more than once. Each path drops
     * the previous remote controller or sessions listener before creating a new one, so repeated
     * calls do not stack registrations.
     */
    public final void registerController() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (remoteController != null) {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).unregisterRemoteController(remoteController);
            }
            remoteController = new RemoteController(context, this);
            Object am = context.getSystemService(Context.AUDIO_SERVICE);
            boolean success = false;
            if (am instanceof AudioManager) {
                success = ((AudioManager) am).registerRemoteController(remoteController);
            }
            if (success) {
                // Sets the largest artwork size the remote controller will receive, 1024 by 1024
                // pixels.
                remoteController.setArtworkConfiguration(1024, 1024);
                Class<?> IRemoteControlDisplayClass = null;
                try {
                    // Each reflective step below turns a failure into a RuntimeException, which
                    // reaches the caller: onCreate or controlReceiver.
                    IRemoteControlDisplayClass = Class.forName("android.media.IRemoteControlDisplay");
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it " +
                            "with reflection");
                }
                Method remoteControlDisplayWantsPlaybackPositionSync = null;
                try {
                    remoteControlDisplayWantsPlaybackPositionSync =
                            AudioManager.class.getDeclaredMethod("remoteControlDisplayWantsPlaybackPositionSync"
                                    , IRemoteControlDisplayClass, boolean.class);
                    remoteControlDisplayWantsPlaybackPositionSync.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() " +
                            "doesn't exist, can't access it with reflection");
                }

                Object rcd = null;
                try {
                    // Reads the private mRcd field of the RemoteController created above and
                    // passes it as the display for the sync call.
                    Field mRcd = RemoteController.class.getDeclaredField("mRcd");
                    mRcd.setAccessible(true);
                    rcd = mRcd.get(remoteController);
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException("Field mRcd doesn't exist, can't access it with " +
                            "reflection");
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Field mRcd can't be accessed - access denied");
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
                }


                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                try {
                    // Passes true for the boolean argument to request position sync for that
                    // display.
                    remoteControlDisplayWantsPlaybackPositionSync.invoke(audioManager,
                            IRemoteControlDisplayClass.cast(rcd), true);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() " +
                            "invocation failure - access denied");
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() " +
                            "invocation failure - invalid arguments");
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() " +
                            "invocation failure - invalid invocation target");
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Object mediaSessionManagerObj = getSystemService(MEDIA_SESSION_SERVICE);
            if (mediaSessionManagerObj instanceof MediaSessionManager) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) mediaSessionManagerObj;
                // The component name of this service is what getActiveSessions and the listener
                // are tied to, which is why they need notification access for this component.
                ComponentName registry = new ComponentName(this, RemoteControllerService.class);
                if (sessionsListener != null) {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
                }

                sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {

                    @Override
                    public void onActiveSessionsChanged(List<MediaController> controllers) {
                        // Locks on the listener, not on the service, so it does not exclude the
                        // synchronized block below.
                        synchronized(this) {
                            sessions = controllers;
                            publishNowPlaying();
                        }

                    }
                };

                try {
                    // The listener is added before the first fetch, so a change between the two
                    // calls still arrives; both paths then feed publishNowPlaying.
                    mediaSessionManager.addOnActiveSessionsChangedListener(sessionsListener, registry);

                    // Locks on the service, the same monitor onDestroy uses while clearing
                    // sessions.
                    synchronized (this) {
                        sessions = mediaSessionManager.getActiveSessions(registry);
                        publishNowPlaying();
                    }
                } catch (Exception e){
                    HomeBarUtils.showToast(this,"Please enable notication access permission");
                    Intent intentRequestPermission = new Intent(this, RequestPermissionActivity.class);
                    intentRequestPermission.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentRequestPermission);
                }
            }
        }
    }

    /**
     * Null metadata does nothing, so the previous song stays published. Otherwise it reads four
     * text fields and the album art, saves the art on a ThumbnailTask, and back on the main thread
     * broadcasts the song and stores title, artist and art path in the tray.
     */
    public final void updateMetadata(MediaMetadata metadata) {
        if (metadata != null) {
            final String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
            final String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            final String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            final String author = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
            Bitmap curArt = null;
            try {
                // The art stays null if the lookup throws FileNotFoundException; the task is still
                // run with it.
                curArt = HomeBarUtils.getAlbumArt(context, metadata);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The anonymous subclass captures the four final strings read above, so it sends the
            // values from this update.
            ThumbnailTask thumbnailBackgroundTask = new ThumbnailTask(curArt) {
                @Override
                protected void deliverThumbnail(String filePath) {
                    super.deliverThumbnail(filePath);

                    // nextInt(100000) gives 0 to 99999, so the signature is 1 to 100000. It is
                    // stored fresh on each update, although the image path never changes.
                    int stringSignature = new Random().nextInt(100000) + 1;
                    HomeBarUtils.setTrayString(context,HomeBarUtils.stringSignatureKey,String.valueOf
                            (stringSignature));

                    Intent songIntent = new Intent();
                    songIntent.setAction(HomeBarUtils.updateSongNameAction);
                    songIntent.putExtra(HomeBarUtils.artistNameKey, artist);
                    songIntent.putExtra(HomeBarUtils.trackNameKey, title);
                    songIntent.putExtra(HomeBarUtils.albumArtistNameKey, author);
                    songIntent.putExtra(HomeBarUtils.albumNameKey, album);
                    songIntent.putExtra(HomeBarUtils.albumArtUriKey, filePath);
                    sendBroadcast(songIntent);

                    // The tray copies are written after the broadcast and hold only title, artist
                    // and art path, not the album fields.
                    HomeBarUtils.setTrayString(context, HomeBarUtils.trackNameKey,title);
                    HomeBarUtils.setTrayString(context, HomeBarUtils.artistNameKey,artist);
                    HomeBarUtils.setTrayString(context, HomeBarUtils.albumArtUriKey, filePath);
                }
            };

            thumbnailBackgroundTask.execute();
        }
    }

    /**
     * Broadcasts the raw PlaybackState code, for example 3 for STATE_PLAYING; nothing is sent when
     * the player reports no state.
     */
    public final void sendPlaybackState(MediaController controller) {
        if (controller.getPlaybackState() != null) {

            Intent stateIntent = new Intent();
            stateIntent.setAction(HomeBarUtils.musicPlaybackStateKey);
            stateIntent.putExtra(HomeBarUtils.musicPlaybackStateKey, controller.getPlaybackState().getState());

            sendBroadcast(stateIntent);
        }
    }

    /**
     * RemoteController.OnClientUpdateListener callbacks
     */
    @Override public void onClientChange(boolean clearing) {
    }

    @Override public void onClientPlaybackStateUpdate(int state) {
    }

    @Override public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long
            currentPosMs, float speed) {
    }

    @Override public void onClientTransportControlUpdate(int transportControlFlags) {
    }

    @Override public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {

        final String albumTitle = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, null);
        final String albumArtist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, null);
        String trackArtist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, null);
        final String trackTitle = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
    }

    @Override public void onNotificationRemoved(StatusBarNotification notification) {
    }

    @Override public void onNotificationPosted(StatusBarNotification notification) {

    }

    @Override public void onDestroy() {
        // Unregisters from the same application context that onCreate registered on.
        this.context.unregisterReceiver(controlReceiver);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Object audioManagerObj = context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManagerObj instanceof AudioManager) {
                AudioManager audioManager = (AudioManager) audioManagerObj;
                if (audioManager.registerRemoteController(remoteController)) {
                    audioManager.unregisterRemoteController(remoteController);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Object mediaSessionManagerObj = context.getSystemService(MEDIA_SESSION_SERVICE);
            if (mediaSessionManagerObj instanceof MediaSessionManager) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) mediaSessionManagerObj;
                if (this.sessionsListener != null) {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(this.sessionsListener);
                }

                synchronized(this) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.mediaCallback != null) {
                        // Removes the shared callback from every session in the last list, not
                        // only from the active one.
                        for (MediaController controller : this.sessions) {
                            controller.unregisterCallback(this.mediaCallback);
                        }
                    }

                    // Replaced with an empty list rather than null.
                    this.sessions = new ArrayList<>();
                }
            }
        }
    }
}
