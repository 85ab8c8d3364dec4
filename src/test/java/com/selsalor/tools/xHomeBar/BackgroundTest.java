/*
 * Drives DownloadImage and SellectImageActivity under Robolectric, using Robolectric's external
 * storage and a local HttpServer that serves the archive. Each download test calls serve to start
 * the server and store its URL in the app's default preferences. It then clicks the download
 * button and waits for the activity's text or for a started intent. The choice tests fill the
 * image folder with completeSet or a single file, which decides whether SellectImageActivity opens
 * or sends the user back to the download. stopServer shuts down whichever server the test started
 * last.
 */
package com.selsalor.tools.xHomeBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.ImageDowload.DownloadImage;
import com.selsalor.tools.xHomeBar.ImageDowload.SellectImageActivity;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background download and background choice, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds only the most recently started server. A test that serves twice stops the earlier
     * server itself, because stopServer reaches only this one.
     */
    private HttpServer server;

    @Before
    public void mounted() {
        // Every test starts with storage mounted. downloadRefusedOrFailed switches it off for one
        // click and then back on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        // Null when the test never called serve.
        if (server != null) {
            server.stop(0);
        }
    }

    private static File images() {
        // The tests expect the unpacked images in this folder, and completeSet fills it. Its
        // parent holds the downloaded background.zip.
        return new File(Environment.getExternalStorageDirectory(), "DownloadImage/background");
    }

    /** Serves background.zip on 127.0.0.1 with this status and body, and points the app at it. */
    private void serve(int status, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, and the real port is read back from getAddress
        // to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/background.zip", exchange -> {
            // A length of -1 tells HttpServer there is no body. A non-200 reply therefore sends
            // headers only, and body, which may then be null, is never read.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(status == 200 ? body : new byte[0]);
            }
        });
        server.start();
        // commit writes synchronously, so the URL is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.selsalor.tools.xHomeBar.background_download_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/background.zip").commit();
    }

    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A folder entry "background/" comes before the file entries.
            zip.putNextEntry(new ZipEntry("background/"));
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                byte[] picture = new byte[1500];
                // Seeding with the name's hash gives each name the same 1500 bytes on every run,
                // and different names get different bytes. 1500 is the length that
                // downloadUnzipsAndOpensChoice checks.
                new Random(name.hashCode()).nextBytes(picture);
                zip.write(picture);
            }
        }
        return bytes.toByteArray();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void completeSet() throws IOException {
        images().mkdirs();
        // Numbers 1 to 12 get four files each (a to d) and 13 to 27 get two (a and b). That makes
        // 48 + 30 = 78 empty files, which the choice tests treat as a complete set.
        for (int i = 1; i <= 27; i++) {
            for (String group : i <= 12 ? new String[]{"a", "b", "c", "d"} : new String[]{"a", "b"}) {
                new File(images(), group + i + ".jpg").createNewFile();
            }
        }
    }

    @Test
    public void downloadUnzipsAndOpensChoice() throws IOException {
        // The third entry climbs out of background/ with ../, and the test expects no such file
        // beside the folder.
        byte[] body = zip("background/c1.jpg", "background/d1.jpg", "background/../outside.jpg");
        serve(200, body);
        DownloadImage activity = Robolectric.buildActivity(DownloadImage.class).setup().get();
        activity.findViewById(R.id.button1).performClick();
        // Waits until a started activity is queued before checking the files and texts.
        ChoosersTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(SellectImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(images(), "c1.jpg").length() == 1500 && new File(images(), "d1.jpg").exists());
        assertFalse(new File(images().getParentFile(), "outside.jpg").exists());
        // The progress text uses the archive size in units of 1000 bytes with one decimal, so a
        // 4620-byte body reads "4.6/4.6Kb".
        String kb = String.format("%.1f", body.length / 1000f);
        assertEquals("Download progress : " + kb + "/" + kb + "Kb", text(activity, R.id.progressTxt1));
        assertEquals("Completed", text(activity, R.id.button1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unzipMakesFolderOrReportsFailure() throws IOException {
        // A file entry whose folder has no entry of its own still unpacks.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Unlike zip(), this archive has no "background/" entry, only the file inside it.
            zip.putNextEntry(new ZipEntry("background/c1.jpg"));
            zip.write(new byte[1500]);
        }
        serve(200, bytes.toByteArray());
        DownloadImage activity = Robolectric.buildActivity(DownloadImage.class).setup().get();
        activity.findViewById(R.id.button1).performClick();
        ChoosersTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1500, new File(images(), "c1.jpg").length());
        // Takes the first run's started intent off the queue before the second run is checked.
        shadowOf(activity).getNextStartedActivity();

        // A cut-off archive is reported as a failed download, and the choice does not open.
        server.stop(0);
        byte[] whole = zip("background/d1.jpg");
        // Half the bytes of a valid archive are served, so the archive ends part-way through.
        serve(200, Arrays.copyOf(whole, whole.length / 2));
        // Deletes the archive the first run left beside the image folder before the second
        // download.
        new File(images().getParentFile(), "background.zip").delete();
        DownloadImage again = Robolectric.buildActivity(DownloadImage.class).setup().get();
        again.findViewById(R.id.button1).performClick();
        ChoosersTest.waitFor(() -> text(again, R.id.progressTxt1).startsWith("Download Failed"));
        // Here the failure text carries error code 0, whereas downloadRefusedOrFailed shows the
        // HTTP status 404.
        assertEquals("Download Failed: ErrorCode 0, Unzip failed", text(again, R.id.progressTxt1));
        assertTrue(again.findViewById(R.id.button1).isEnabled());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void downloadRefusedOrFailed() throws IOException {
        serve(404, null);
        // With storage unmounted, the click is expected to show the same toast text as when there
        // is no network.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DownloadImage activity = Robolectric.buildActivity(DownloadImage.class).setup().get();
        activity.findViewById(R.id.button1).performClick();
        assertEquals(app.getString(R.string.dialog_internet_connect_title), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.button1).performClick();
        ChoosersTest.waitFor(() -> text(activity, R.id.progressTxt1).startsWith("Download Failed"));
        assertEquals("Download Failed: ErrorCode 404, HTTP 404 Not Found", text(activity, R.id.progressTxt1));
        assertTrue(activity.findViewById(R.id.button1).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The earlier toast has the same text, so clearing it means the assertion below can only
        // pass on a toast from this click.
        ShadowToast.reset();
        activity.findViewById(R.id.button1).performClick();
        assertEquals(app.getString(R.string.dialog_internet_connect_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundChoice() throws IOException {
        // A complete set keeps the choice screen from sending the user to the download first, as
        // imageSetAndGalleryPick shows.
        completeSet();
        // Start with nothing chosen keeps the saved background.
        HomeBarUtils.setTrayString(app, HomeBarUtils.backgroundPathKey, "/saved.jpg");
        SellectImageActivity idle = Robolectric.buildActivity(SellectImageActivity.class).setup().get();
        idle.findViewById(R.id.btn_welcome_start).performClick();
        assertEquals("/saved.jpg", HomeBarUtils.getTrayString(app, HomeBarUtils.backgroundPathKey, null));
        assertTrue(idle.isFinishing());

        SellectImageActivity activity = Robolectric.buildActivity(SellectImageActivity.class).setup().get();
        ViewGroup thumbs = activity.findViewById(R.id.linner_image_thumb);
        // There is one thumbnail per image plus one more at index 0, which opens the gallery pick
        // in imageSetAndGalleryPick.
        assertEquals(SellectImageActivity.imageCount + 1, thumbs.getChildCount());
        // Index 1 is the first image, and its saved path is expected to be c1.jpg.
        thumbs.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_welcome_start).performClick();
        assertEquals(new File(images(), "c1.jpg").getPath(), HomeBarUtils.getTrayString(app, HomeBarUtils.backgroundPathKey, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageSetAndGalleryPick() throws IOException {
        // An incomplete set sends the choice back to the download; a complete one skips the download.
        new File(images(), "c1.jpg").getParentFile().mkdirs();
        // A single image does not make a complete set.
        new File(images(), "c1.jpg").createNewFile();
        SellectImageActivity choice = Robolectric.buildActivity(SellectImageActivity.class).setup().get();
        assertEquals(DownloadImage.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choice.isFinishing());
        completeSet();
        DownloadImage download = Robolectric.buildActivity(DownloadImage.class).setup().get();
        // With the set complete, DownloadImage starts the choice screen right after setup, with no
        // click.
        assertEquals(SellectImageActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());

        choice = Robolectric.buildActivity(SellectImageActivity.class).setup().get();
        ((ViewGroup) choice.findViewById(R.id.linner_image_thumb)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "Pictures/mine.jpg");
        // picked is never created on disk; only its path is expected to be saved.
        shadowOf(choice).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        choice.findViewById(R.id.btn_welcome_start).performClick();
        assertEquals(picked.getPath(), HomeBarUtils.getTrayString(app, HomeBarUtils.backgroundPathKey, null));
    }
}
