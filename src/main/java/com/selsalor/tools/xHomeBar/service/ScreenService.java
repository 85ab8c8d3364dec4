/*
 * Shows a full-screen overlay with the current time at brightness 0 and sets the system screen-off
 * timeout to 0, after saving the old value. It stops itself when the screen turns off, when the
 * home key closes system dialogs, or when a check every 500 ms finds the audio in a call.
 * onDestroy undoes each step: the receiver, pending checks, the timeout and the overlay.
 */
package com.selsalor.tools.xHomeBar.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;

public class ScreenService extends Service {

    /**
     * The message code for the call check, which reschedules itself every 500 ms.
     */
    private static final int CHECK_CALL = 4;

    /**
     * Makes sure onDestroy unregisters only a receiver that onCreate actually registered.
     */
    private boolean receiverRegistered = false;
    private RelativeLayout overlayView;
    private WindowManager windowManager;
    private Context context;
    private Handler handler = new ScreenHandler();
    private boolean overlayAdded = false;
    /**
     * 30000 ms is restored if the current timeout cannot be read.
     */
    private int savedScreenTimeout = 30000;

    private BroadcastReceiver screenReceiver = new ScreenOffReceiver();

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        try {
            // Writing system settings needs the WRITE_SETTINGS grant; any failure is ignored, and
            // the timeout stays unchanged.
            savedScreenTimeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout", 30000);
            Settings.System.putInt(getContentResolver(), "screen_off_timeout", 0);
        } catch (Exception e) {
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        overlayView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.service_screen, null);

        overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        TextView timeText= (TextView) overlayView.findViewById(R.id.time);
        String currentTime = HomeBarUtils.getCurrentTime();
        timeText.setText(currentTime);

        // Guarded by overlayAdded, so the view is added once and onDestroy removes it only if it
        // was added.
        if (!overlayAdded && overlayView != null && windowManager != null) {
           if (overlayView !=null){
                if (windowManager != null){
                    addToWindowManager(windowManager, overlayView);
                    overlayAdded = true;
                }
           }
        }

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (screenReceiver != null) {
            registerReceiver(screenReceiver, screenStateFilter);
            receiverRegistered = true;
        }

        // Pending checks are cleared before scheduling, so only one check loop runs.
        if (handler != null) {
            if (handler.hasMessages(CHECK_CALL)) {
                handler.removeMessages(CHECK_CALL);
            }
            handler.sendEmptyMessageDelayed(CHECK_CALL, 500);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        if (screenReceiver != null && receiverRegistered) {
            unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }

        if (handler != null) {
            if (handler.hasMessages(CHECK_CALL)) {
                handler.removeMessages(CHECK_CALL);
            }
            // Set to null after its messages are removed, so no check runs after destroy.
            handler = null;
        }

        if (savedScreenTimeout == 0) {
            savedScreenTimeout = 30000;   // fall back to 30 sec if the saved timeout was 0
        }

        try {
            Settings.System.putInt(getContentResolver(), "screen_off_timeout", savedScreenTimeout);  // restore
        } catch (Exception e) {
        }


        if (overlayAdded && overlayView != null && windowManager != null) {
            windowManager.removeView(overlayView);
            overlayAdded = false;
        }

    }

    class ScreenHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == CHECK_CALL) {
                // A call stops the service; otherwise the next check is posted, so polling
                // continues until then.
                if (HomeBarUtils.isAudioInCall(context)) {
                    stopSelf();
                } else {
                    sendEmptyMessageDelayed(CHECK_CALL, 500);
                }
            }
        }
    }

    @SuppressWarnings("deprecation") private void addToWindowManager(WindowManager windowManager,
                                                                    RelativeLayout overlayView) {
        // A full-screen TYPE_TOAST window in the opaque RGB_565 format, so nothing behind the
        // overlay shows through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.RGB_565);

        // A brightness of 0.0 dims the backlight as far as the window allows while the overlay is
        // shown.
        params.screenBrightness = 0.0f;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        windowManager.addView(overlayView, params);
    }

    final class ScreenOffReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // Broadcasts with no action, intent or context are ignored.
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                stopSelf();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Only the reason value "homekey" stops the service; a missing or different reason
                // leaves it running.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if ("homekey".equals(reason)) {
                        stopSelf();
                    }
                }
            }
        }
    }
}
