/*
 * Checks RemoteControllerService, a notification listener that reads the active media session.
 * startPlayer enables the listener, registers a fake playing session, starts the service and runs
 * the main looper, so its first broadcasts are already sent. The fake records each forwarded
 * command in a StringBuilder, so command order can be compared as one string. sent finds the
 * newest broadcast of an action and rebuilds it from a Parcel, reading its SongInfo list as a
 * receiver in another process would. The second test starts the service with no session and adds
 * one later.
 */
package com.selsalor.tools.xHomeBar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;

import com.selsalor.tools.xHomeBar.model.SongInfo;
import com.selsalor.tools.xHomeBar.service.RemoteControllerService;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** RemoteControllerService publishes the active player's track, queue and state, and forwards commands to it. */
@RunWith(RobolectricTestRunner.class)
public class MediaListenerTest {

    /**
     * A playing player ("Song" by "Artist", queue A(7), B(8)) made active in the session manager, and
     * the listener started with notification access and returned; transport commands the player gets go into calls.
     */
    static RemoteControllerService startPlayer(Application app, final StringBuilder calls) {
        // Runs AsyncTask work inline on the calling thread, so any background step of the service
        // finishes before results are checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Naming the service by package/class in this setting gives it notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + RemoteControllerService.class.getName());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player(app, calls));
        RemoteControllerService service = Robolectric.setupService(RemoteControllerService.class);
        // Delivers everything the service posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * Only next, previous, skipToQueueItem and getQueue are stubbed; any other call goes to the
     * Default no-op. Each command appends its word and a space, so previous, next and a skip to 8
     * give "previous next item8 ".
     */
    private static MediaController player(Application app, final StringBuilder calls) {
        ISessionController player = new ISessionController.Default() {
            @Override public IBinder asBinder() { return new Binder(); }
            @Override public void next(String p) { calls.append("next "); }
            @Override public void previous(String p) { calls.append("previous "); }
            @Override public void skipToQueueItem(String p, long id) { calls.append("item").append(id).append(' '); }
            @Override public ParceledListSlice getQueue() {
                return new ParceledListSlice<>(Arrays.asList(item("A", 7), item("B", 8)));
            }
        };
        MediaController controller = new MediaController(app, new MediaSession.Token(Process.myUid(), player));
        // Metadata and playback state are served by the shadow rather than by the stub.
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist").build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        return controller;
    }

    /** A queue item with no subtitle, as is common. */
    private static MediaSession.QueueItem item(String title, long id) {
        // The id is what the service must pass back through skipToQueueItem when this entry is
        // chosen.
        return new MediaSession.QueueItem(new MediaDescription.Builder().setTitle(title).build(), id);
    }

    private static Intent sent(Application app, String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // Searching from the end makes the newest broadcast of the action win.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                // broadcasts leave the process as parcels
                Parcel parcel = Parcel.obtain();
                intents.get(i).writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Intent copy = Intent.CREATOR.createFromParcel(parcel);
                // The extras hold SongInfo parcelables, which need the app's class loader to be
                // rebuilt from the parcel.
                copy.setExtrasClassLoader(SongInfo.class.getClassLoader());
                return copy;
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    @Test
    public void publishesNowPlayingQueueStateAndForwardsCommands() {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder calls = new StringBuilder();
        RemoteControllerService service = startPlayer(app, calls);

        Intent song = sent(app, HomeBarUtils.updateSongNameAction);
        assertEquals("Song", song.getStringExtra(HomeBarUtils.trackNameKey));
        assertEquals("Artist", song.getStringExtra(HomeBarUtils.artistNameKey));
        // The queue goes out under an action equal to its extra key; its second entry comes from
        // item("B", 8).
        ArrayList<SongInfo> queue = sent(app, HomeBarUtils.musicListQueueKey).getParcelableArrayListExtra(HomeBarUtils.musicListQueueKey);
        assertEquals(2, queue.size());
        assertEquals("B", queue.get(1).title);
        assertEquals(8, queue.get(1).queueId);
        // The default 0 is STATE_NONE, so a missing extra would fail against STATE_PLAYING.
        assertEquals(PlaybackState.STATE_PLAYING, sent(app, HomeBarUtils.musicPlaybackStateKey).getIntExtra(HomeBarUtils.musicPlaybackStateKey, 0));
        // The package of the active player is kept in the tray store; the fake controller was
        // built on this app's context.
        assertEquals(app.getPackageName(), HomeBarUtils.getTrayString(app, HomeBarUtils.packetActiveMediaKey, ""));

        app.sendBroadcast(new Intent(HomeBarUtils.musicPlaybackPrevAction));
        app.sendBroadcast(new Intent(HomeBarUtils.musicPlaybackNextAction));
        // The queue id travels as a long extra keyed by the action name itself.
        app.sendBroadcast(new Intent(HomeBarUtils.musicPlaybackPlayQueueIdAction).putExtra(HomeBarUtils.musicPlaybackPlayQueueIdAction, 8L));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver runs only once the looper is idled, and the three commands arrive in
        // sending order.
        assertEquals("previous next item8 ", calls.toString());

        // a destroyed listener forwards no more commands
        service.onDestroy();
        app.sendBroadcast(new Intent(HomeBarUtils.musicPlaybackNextAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("previous next item8 ", calls.toString());
    }

    /** Commands sent before any player is active retry the registration; a player that starts later is published once. */
    @Test
    public void commandsBeforeAnyPlayerKeepOneRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + RemoteControllerService.class.getName());
        // Started with no session registered, so the two commands below find no player.
        Robolectric.setupService(RemoteControllerService.class);
        app.sendBroadcast(new Intent(HomeBarUtils.musicPlaybackNextAction));
        app.sendBroadcast(new Intent(HomeBarUtils.musicPlaybackNextAction));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player(app, new StringBuilder()));
        shadowOf(Looper.getMainLooper()).idle();
        // Counts queue broadcasts over the whole test; the two early commands must not leave extra
        // listeners that would each publish the new player.
        int queues = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            queues += HomeBarUtils.musicListQueueKey.equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, queues);
    }
}
