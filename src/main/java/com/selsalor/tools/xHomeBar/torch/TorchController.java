package com.selsalor.tools.xHomeBar.torch;

import android.content.Context;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.widget.ImageView;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.BlurHelper;

/**
 * Torch and strobe through CameraManager.setTorchMode on the first camera. The strobe runs on its
 * own thread, switching the torch every strobeInterval milliseconds.
 */
public class TorchController {

    /**
     * Shared by every controller, so the slider can set it before or during a strobe; 1000 matches
     * the slider's starting middle position.
     */
    static volatile int strobeInterval = 1000;
    public volatile boolean strobeRunning;
    private boolean flashOn;
    private final Context context;
    private final CameraManager cameraManager;
    private String cameraId;
    private Thread strobeThread;

    public TorchController(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Without a camera cameraId stays null and every torch switch fails quietly.
        try {
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStrobeInterval(int interval) {
        strobeInterval = interval;
    }

    private void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleFlash(ImageView flashIcon) {
        flashOn = !flashOn;
        setTorch(flashOn);
        flashIcon.setImageResource(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash);
    }

    public void toggleStrobe(ImageView strobeIcon) {
        strobeRunning = !strobeRunning;
        if (strobeRunning) {
            strobeIcon.setBackground(BlurHelper.createColorBackground(Color.parseColor("#FB8C00"), context));
            strobeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean on = true;
                    // Stops when interrupted, whether sleeping or between two switches.
                    while (!Thread.currentThread().isInterrupted()) {
                        setTorch(on);
                        on = !on;
                        try {
                            Thread.sleep(strobeInterval);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    setTorch(false);
                }
            });
            strobeThread.start();
        } else {
            strobeThread.interrupt();
            strobeIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Stops a running strobe and turns the torch off.
     */
    public void release() {
        if (strobeRunning) {
            strobeRunning = false;
            strobeThread.interrupt();
        }
        setTorch(false);
    }
}
