/*
 * Takes one screenshot through the media projection API, saves it as a PNG and posts a
 * notification that opens it. onCreate starts a looper thread whose handler runs the projection,
 * display and image callbacks, then gets storage permission if needed before asking for capture
 * consent. Once consent returns, the home bar is removed, and after a short delay a virtual
 * display mirrors the screen into an ImageReader whose listener writes a frame to the Screenshots
 * folder. The orientation listener rebuilds the display and reader on rotation, reassigning the
 * same fields. Stopping the projection re-adds the home bar, and the activity finishes in the
 * first image callback.
 */
package com.selsalor.tools.xHomeBar.screenshot;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;

import com.selsalor.tools.xHomeBar.BuildConfig;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScreenCaptureActivity extends Activity {
    private static final String logTag = ScreenCaptureActivity.class.getName();
    /**
     * Static and set in the delayed capture runnable just before the reader is created, so the
     * image listener always reads the folder chosen for the current capture.
     */
    private static String screenshotDir = null;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private Handler handler;
    private ImageReader imageReader;
    /**
     * Set when the virtual display is built and again on rotation; the image listener uses the
     * width to work out row padding, so it must match the reader's current size.
     */
    private int densityDpi,imageHeight,imageWidth;
    private Display display;
    private OrientationListener orientationListener;
    /**
     * Starts at 0, the value of Surface.ROTATION_0, so orientation events in the natural rotation
     * do not rebuild the display.
     */
    private int lastRotation;
    /**
     * Guards the save so only one frame is written even if more images arrive before the activity
     * has finished.
     */
    private boolean captureDone = false;
    MediaPlayer mediaPlayer;
    private void startScreenCapture() {
                // The system shows its consent dialog; request code 100 is the one
                // onActivityResult checks.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
    }
    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        // Runs even when no projection was held, so every path that ends a capture puts the home
        // bar back after broadcastRemove took it away.
        HomeBarUtils.broadcastAdd(ScreenCaptureActivity.this);
    }
    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            if (imageReader != null) imageReader.setOnImageAvailableListener(null, null);
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The result code and intent must be the ones returned from the consent dialog;
                // they cannot be reused for a second projection.
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                // The projection refuses a virtual display until a callback is registered; when
                // the projection stops, the display goes with it.
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        releaseVirtualDisplay();
                    }
                }, handler);
                // The bar is taken off before the delayed capture starts; stopProjection is what
                // adds it back.
                HomeBarUtils.broadcastRemove(ScreenCaptureActivity.this);
                // The 250 ms delay runs on the looper thread; the null check skips capture if the
                // projection was stopped meanwhile, for example by onDestroy.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaProjection != null) {
                            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // The shutter sound plays only in normal ringer mode and when the
                            // screenshot sound is not muted. Otherwise capture proceeds silently.
                            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && !HomeBarUtils.isScreenShotMuted(ScreenCaptureActivity.this)) {
                                // The music volume is saved, then set two steps below maximum for
                                // the shutter sound, e.g. max 15 gives 13; the completion listener
                                // restores the saved value.
                                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 2, 0);
                                mediaPlayer = MediaPlayer.create(ScreenCaptureActivity.this, R.raw.capture);
                                if (mediaPlayer != null) {
                                    // Restore the previous volume once the shutter sound has played
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            if (mediaPlayer != null) {
                                                mediaPlayer.stop();
                                                mediaPlayer = null;
                                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                                            }
                                        }
                                    });
                                    mediaPlayer.start();
                                }
                            }
                            // If the folder neither exists nor can be created, no reader or
                            // display is built, so no image ever arrives.
                            screenshotDir = Environment.getExternalStorageDirectory() + File.separator + "Screenshots";
                            File file = new File(screenshotDir);
                            if (file.exists() || file.mkdirs()) {
                                if (BuildConfig.DEBUG)
                                    Log.e(logTag, "Error densityDpi " + screenshotDir);
                                densityDpi = getResources().getDisplayMetrics().densityDpi;
                                display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                imageWidth = size.x;
                                imageHeight = size.y;
                                // RGBA_8888 matches the ARGB_8888 bitmap the buffer is copied
                                // into; two buffers let acquireLatestImage skip to the newest
                                // frame.
                                imageReader = ImageReader.newInstance(imageWidth, imageHeight, PixelFormat.RGBA_8888, 2);
                                // Passing handler makes the display's callbacks run on the looper
                                // thread, as do the reader's and the projection's.
                                virtualDisplay = mediaProjection.createVirtualDisplay("screenshot_",
                                        imageWidth, imageHeight, densityDpi,
                                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                                        imageReader.getSurface(), null, handler);
                                imageReader.setOnImageAvailableListener(new ImageListener(), handler);
                                // Enabled only after the display exists, because the listener's
                                // callback reads display and mediaProjection.
                                if (orientationListener.canDetectOrientation())
                                    orientationListener.enable();
                            }
                        }
                    }
                }, 250);
            } else {
                // Consent was refused, so nothing was created; stopProjection still re-adds the
                // home bar before the activity closes.
                releaseVirtualDisplay();
                stopProjection();
                finish();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // This thread's Looper serves every runnable and callback posted through handler, keeping
        // image copying and file writing off the main thread.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler();
                Looper.loop();
            }
        }.start();
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        orientationListener = new OrientationListener(this);
        // Check the storage permission through the support library
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startScreenCapture();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 is the one onRequestPermissionsResult handles; a refusal there
                // finishes the activity.
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Whatever path closed the screen, the capture goes with it; a projection still held
        // means the bar was removed and not yet restored.
        releaseVirtualDisplay();
        if (mediaProjection != null) stopProjection();
        orientationListener.disable();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // The permission is checked again instead of reading grantResults, so an empty
                // result array after a cancelled dialog also ends in finish.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startScreenCapture();
                } else {
                    finish();
                }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    private final class OrientationListener extends OrientationEventListener {
        OrientationListener(final Context context) {
            super(context);
        }
        @Override
        public void onOrientationChanged(final int orientation) {
            // Orientation events fire for every small angle change, so only a change in display
            // rotation triggers a rebuild.
            final int rotation = display.getRotation();
            if (rotation != lastRotation) {
                lastRotation = rotation;
                try {
                    // The old display and reader are dropped first; the new size is read after
                    // rotation, e.g. 1080x1920 becomes 1920x1080, and the reader and display are
                    // recreated at the same density.
                    if (virtualDisplay != null) virtualDisplay.release();
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        imageReader.close();
                    }
                    final Point size = new Point();
                    display.getSize(size);
                    imageWidth = size.x;
                    imageHeight = size.y;
                    imageReader = ImageReader.newInstance(imageWidth, imageHeight, PixelFormat.RGBA_8888, 2);
                    virtualDisplay = mediaProjection.createVirtualDisplay("screenshot_", imageWidth, imageHeight, densityDpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                            imageReader.getSurface(), null, handler);
                    imageReader.setOnImageAvailableListener(new ImageListener(), handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private final class ImageListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            Image image = null;
            Bitmap bitmap = null;
            FileOutputStream outputStream = null;
            try {
                image = imageReader.acquireLatestImage();
                // Frames after the first are still acquired and then closed in finally, so the
                // reader's two buffers never stay full.
                if(image != null && !captureDone) {
                    captureDone = true;
                    final Image.Plane[] planes = image.getPlanes();
                    final ByteBuffer buffer = planes[0].getBuffer();
                    final int pixelStride = planes[0].getPixelStride();
                    final int rowStride = planes[0].getRowStride();
                    // Rows may be wider than the image; e.g. width 1080, pixelStride 4, rowStride
                    // 4352 gives 32 padding bytes, so the bitmap is 1080 + 32/4 = 1088 pixels wide
                    // and copyPixelsFromBuffer sees a matching layout.
                    final int rowPadding = rowStride - pixelStride * imageWidth;
                    bitmap = Bitmap.createBitmap(imageWidth + rowPadding / pixelStride, imageHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // HH is the 24-hour clock field.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    final String strDate = sdf.format(Calendar.getInstance().getTime());
                    // Names resolve to the second, so two captures in the same second write to the
                    // same file.
                    final String strSDCardPath = screenshotDir + "/Screenshot_" + strDate + ".png";
                    outputStream = new FileOutputStream(strSDCardPath);
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    // The file just written is decoded at full size and used as both the large
                    // icon and the big picture.
                    final Bitmap icon = BitmapFactory.decodeFile(strSDCardPath);
                    final Intent outPutIntent = new Intent(Intent.ACTION_VIEW);
                    outPutIntent.setDataAndType(Uri.fromFile(new File(strSDCardPath)), "image/*");
                    outPutIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PendingIntent pendingIntent = PendingIntent.getActivity(ScreenCaptureActivity.this, 0, outPutIntent, PendingIntent.FLAG_IMMUTABLE);
                    // Notification that opens the saved image, built with the support library
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ScreenCaptureActivity.this);
                    mBuilder.setSmallIcon(R.drawable.ic_launcher);
                    mBuilder.setContentTitle("Captured");
                    mBuilder.setContentText("Click to view image.");
                    mBuilder.setLargeIcon(icon);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setAutoCancel(true);
                    // Expanded style showing the captured image
                    NotificationCompat.BigPictureStyle extender = new NotificationCompat.BigPictureStyle(mBuilder);
                    extender.bigPicture(icon);
                    extender.bigLargeIcon(icon);
                    extender.setBigContentTitle("Screenshot captured");
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 1 is reused, so each new screenshot's notification replaces the previous
                    // one.
                    mNotificationManager.notify(1, extender.build());
                    // Display first, then projection, which also re-adds the home bar; the scan
                    // broadcast then lets media apps find the new file.
                    releaseVirtualDisplay();
                    stopProjection();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strSDCardPath)));
                    HomeBarUtils.showToast(getApplicationContext(), getString(R.string.saved_in));
                    ScreenCaptureActivity.this.finish();
                }
            } catch (final Exception e) {
                if (BuildConfig.DEBUG) Log.e(logTag, "Error" + e.toString());
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (image != null) {
                    image.close();
                }
                // Runs after every callback, including a null image or a failed save, so the
                // activity ends after the first image callback whether or not a file was written.
                ScreenCaptureActivity.this.finish();
            }

        }
    }
}
