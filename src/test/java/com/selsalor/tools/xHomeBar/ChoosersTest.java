/*
 * Installs three fake packages before each test: two launchable apps and a player that also has a
 * media-button receiver. The tests then drive the shortcut-list chooser, the single-app chooser
 * and the music chooser with real touch events on RecyclerView rows. Choices are checked as
 * strings stored through HomeBarUtils and read back by their consumers: parseAppItems,
 * parseSingleAppItem, the CustomLayout grid, a settings summary and launchFirstAppFor. In the
 * stored strings, fields are joined by "-_-" and, in list keys, each record ends with "___".
 * shown, tap and checked locate a row by the package name it displays.
 */
package com.selsalor.tools.xHomeBar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.activity.ActivityChooseApp;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xHomeBar.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xHomeBar.activity.SettingsActivity;
import com.selsalor.tools.xHomeBar.adapter.AppListAdapter;
import com.selsalor.tools.xHomeBar.adapter.AudioListAdapter;
import com.selsalor.tools.xHomeBar.model.AppItem;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.service.HomeButtonAccessibility;
import com.selsalor.tools.xHomeBar.utils.Actions;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;
import com.selsalor.tools.xHomeBar.view.CustomLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three app choosers and the stored app rows their readers take back. */
@RunWith(RobolectricTestRunner.class)
public class ChoosersTest {
    /**
     * Only PLAYER gets a media-button receiver, so it is the only app the music chooser can list.
     */
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "org.example.beta";
    private static final String PLAYER = "net.example.player";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        install(ALPHA, "Alpha", false);
        install(BETA, "Beta", false);
        install(PLAYER, "Player", true);
    }

    /**
     * Registers a package with a fixed nonLocalizedLabel, a Main activity carrying the
     * MAIN/LAUNCHER filter that launcher queries match, and, for a player, a receiver filtered on
     * ACTION_MEDIA_BUTTON.
     */
    private void install(String pkg, String label, boolean player) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        if (player) {
            ComponentName receiver = new ComponentName(pkg, pkg + ".MediaButtonReceiver");
            pm.addReceiverIfNotPresent(receiver);
            pm.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        }
    }

    /**
     * Shared with the other test classes. It polls up to 500 times; each round advances the main
     * looper 10 ms and sleeps 5 ms of real time so background threads can progress. That is at
     * most 5 s of looper time before the final assert fails.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt during the wait fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the activity and waits until the adapter is set and every item has a laid-out child
     * row. Otherwise shown and tap would see a partial list.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return activity;
    }

    /**
     * Package names in child order, so an index from this list is also the index for getChildAt.
     */
    private static List<String> shown(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            packages.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_app_packet)).getText().toString());
        }
        return packages;
    }

    /** Taps the row that shows this package. */
    private static void tap(Activity activity, String pkg) {
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        // The package must be showing; otherwise indexOf gives -1, getChildAt gives null and the
        // next line throws.
        View row = list.getChildAt(shown(activity).indexOf(pkg));
        // Centre of the row in the list's coordinates, which is where the list dispatches the
        // touch.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one timestamp, so the list sees a click rather than a long press or a
        // scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean checked(Activity activity, String pkg) {
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        return ((android.widget.CompoundButton) list.getChildAt(shown(activity).indexOf(pkg))
                .findViewById(R.id.switchButton)).isChecked();
    }

    /**
     * The save button sits inside the action view of a toolbar menu item, not directly in the
     * layout.
     */
    private static void save(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_settings_sellect).getActionView().findViewById(R.id.btn_save).performClick();
    }

    /**
     * The "choose_app_default" extra names the settings key the chooser stores its single choice
     * under.
     */
    private Intent single(String key) {
        return new Intent(app, ActivityChooseAppDefault.class).putExtra("choose_app_default", key);
    }

    @Test
    public void shortcutApps() {
        // A search typed while the list is still loading.
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the search can be typed while the app
        // list is still loading.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityChooseApp activity = Robolectric.buildActivity(ActivityChooseApp.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("b", false);
        // Runs the held loads only after the query "b" is set.
        loads.forEach(Runnable::run);
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        // All three apps show even though "b" matches neither Alpha's label nor its package, so a
        // query typed before the load finished does not filter the loaded list.
        assertTrue(shown(activity).containsAll(java.util.Arrays.asList(ALPHA, BETA, PLAYER)));
        search.setQuery("beta", false);
        waitFor(() -> shown(activity).size() == 1);
        tap(activity, BETA);
        assertTrue(checked(activity, BETA));
        save(activity);
        assertEquals("Save sucess !", ShadowToast.getTextOfLatestToast());
        // The saved list holds one record for Beta: a leading field, the label, the package and
        // the "___" end mark.
        assertEquals("101-_-Beta-_-" + BETA + "___", HomeBarUtils.getTrayString(app, ActivityChooseApp.APP_LIST_KEY, null));
        // Saving also sends ACTION_REFRESH_APPS to the accessibility service so the bar reloads
        // its apps.
        Intent reload = shadowOf(activity).getNextStartedService();
        assertEquals(Actions.ACTION_REFRESH_APPS, reload.getAction());
        assertEquals(HomeButtonAccessibility.class.getName(), reload.getComponent().getClassName());
    }

    @Test
    public void searchSwapsTheShownListOnlyWhenItPublishes() {
        ArrayList<AppItem> apps = new ArrayList<>();
        apps.add(new AppItem(ALPHA, "Alpha", null, null));
        apps.add(new AppItem(BETA, "Beta", null, null));
        for (Filterable adapter : new Filterable[]{new AppListAdapter(apps, app), new AudioListAdapter(apps, app)}) {
            // Only performFiltering is called, never publishResults. Both adapters must still
            // report the unfiltered count of 2, so the shown list changes only when results are
            // published.
            ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, "beta"));
            assertEquals(2, ((RecyclerView.Adapter<?>) adapter).getItemCount());
        }
    }

    @Test
    public void appForOneGesture() {
        String key = "com.selsalor.tools.xHomeBar.TOUCH_APP";
        ActivityChooseAppDefault activity = open(ActivityChooseAppDefault.class, single(key));
        tap(activity, ALPHA);
        // Choosing Beta after Alpha replaces the stored choice rather than adding to it.
        tap(activity, BETA);
        // The record is a leading field, the Main activity class, the label and the package.
        assertEquals("1-_-" + BETA + ".Main-_-Beta-_-" + BETA, HomeBarUtils.getTrayString(app, key, null));
        assertTrue(checked(activity, BETA) && !checked(activity, ALPHA));
        // Tapping the chosen app again clears the key to an empty string, not null.
        tap(activity, BETA);
        assertEquals("", HomeBarUtils.getTrayString(app, key, null));
    }

    @Test
    public void musicApp() {
        ActivityChooseAppAudio activity = open(ActivityChooseAppAudio.class, null);
        // Alpha and Beta have no media-button receiver, so only PLAYER is listed.
        assertEquals(java.util.Collections.singletonList(PLAYER), shown(activity));
        tap(activity, PLAYER);
        assertEquals("1-_-Player-_-" + PLAYER + ".MediaButtonReceiver-_-" + PLAYER, HomeBarUtils.getTrayString(app, "arr_app_audio", null));
        assertEquals(PLAYER, HomeBarUtils.getTrayString(app, HomeBarUtils.packetActiveMediaKey, null));
        assertEquals(PLAYER + ".MediaButtonReceiver", HomeBarUtils.getTrayString(app, HomeBarUtils.componentActiveMediaKey, null));
        tap(activity, PLAYER);
        assertEquals("", HomeBarUtils.getTrayString(app, "arr_app_audio", null));
        assertEquals("", HomeBarUtils.getTrayString(app, HomeBarUtils.packetActiveMediaKey, null));
        assertEquals("", HomeBarUtils.getTrayString(app, HomeBarUtils.componentActiveMediaKey, null));
    }

    @Test
    public void storedRowsReadBack() {
        // Shortcut list: the parser, the chooser reopened, the saved state and the panel grid.
        ActivityChooseApp chooser = open(ActivityChooseApp.class, null);
        tap(chooser, ALPHA);
        tap(chooser, BETA);
        save(chooser);
        // Records come back in tap order: Alpha first, then Beta.
        ArrayList<AppRecord> rows = HomeBarUtils.parseAppItems(app, "-_-", "___", ActivityChooseApp.APP_LIST_KEY);
        assertEquals(2, rows.size());
        assertEquals("Alpha", rows.get(0).label);
        assertEquals(BETA, rows.get(1).packageName);
        // A reopened chooser must check exactly the apps that were saved.
        chooser = open(ActivityChooseApp.class, null);
        assertTrue(checked(chooser, ALPHA) && checked(chooser, BETA) && !checked(chooser, PLAYER));
        tap(chooser, ALPHA);
        save(chooser);
        // After Alpha is unticked, save_state holds only Beta's record.
        assertEquals("0-_-Beta-_-0-_-" + BETA + "___", HomeBarUtils.getTrayString(app, "save_state", null));

        // Alpha is ticked and saved again so the grid below is built from a saved list.
        tap(chooser, ALPHA);
        save(chooser);
        // The grid is built directly, with its context and launch listener set as fields instead
        // of coming from an inflated layout.
        CustomLayout grid = new CustomLayout(app);
        grid.context = app;
        final String[] launched = new String[1];
        grid.launchListener = packageName -> launched[0] = packageName;
        grid.loadApps();
        // Waits for the asynchronous load to produce one row of four cells.
        waitFor(() -> grid.getChildCount() == 1 && ((ViewGroup) grid.getChildAt(0)).getChildCount() == 4);
        ViewGroup row = (ViewGroup) grid.getChildAt(0);
        // The second cell has a background and launches Beta; the third has none.
        assertTrue(row.getChildAt(1).getBackground() != null && row.getChildAt(2).getBackground() == null);
        row.getChildAt(1).performClick();
        assertEquals(BETA, launched[0]);

        // One app for a gesture: the chooser reopened, the settings' summary and the bar's launch.
        String key = "com.selsalor.tools.xHomeBar.SWIPE_LEFT_APP";
        tap(open(ActivityChooseAppDefault.class, single(key)), BETA);
        assertTrue(checked(open(ActivityChooseAppDefault.class, single(key)), BETA));
        // Swipe-left action 16, stored here, is the setting whose summary names the chosen app,
        // shown as "Open Beta".
        HomeBarUtils.setTrayInt(app, "com.selsalor.tools.xHomeBar.SWIPE_LEFT", 16);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Open Beta", SettingsScreensTest.pref(settings, "swipe_left").getSummary());
        // launchFirstAppFor reads the same key and starts an activity in Beta's package.
        Robolectric.setupService(HomeButtonAccessibility.class).launchFirstAppFor(key);
        assertEquals(BETA, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        // Music app: the chooser reopened and the record the panels read.
        tap(open(ActivityChooseAppAudio.class, null), PLAYER);
        assertTrue(checked(open(ActivityChooseAppAudio.class, null), PLAYER));
        // For the music record, parseSingleAppItem puts the receiver class in the label field, as
        // the next two asserts show.
        AppRecord player = HomeBarUtils.parseSingleAppItem(app, "-_-", "arr_app_audio").get(0);
        assertEquals(PLAYER, player.packageName);
        assertEquals(PLAYER + ".MediaButtonReceiver", player.label);
    }
}
