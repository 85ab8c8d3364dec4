package com.selsalor.tools.xHomeBar.utils;

import android.hardware.Camera;
import android.os.AsyncTask;

/**
 * Turns off the torch that FlashOnTask turned on and releases the camera, so the next FlashOnTask
 * can open it again.
 */
public class FlashOffTask extends AsyncTask<Void, Void, Void> {
    private final Camera camera;

    public FlashOffTask(Camera camera) {
        this.camera = camera;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        camera.stopPreview();
        camera.release();
        return null;
    }
}
