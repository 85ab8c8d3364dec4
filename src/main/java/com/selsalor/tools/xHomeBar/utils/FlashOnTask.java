package com.selsalor.tools.xHomeBar.utils;

import android.hardware.Camera;
import android.os.AsyncTask;

/**
 * Turns the torch on through the camera the caller opened; FlashOffTask turns it off and
 * releases that camera.
 */
public class FlashOnTask extends AsyncTask<Void, Void, Void> {
    private final Camera camera;

    public FlashOnTask(Camera camera) {
        this.camera = camera;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.startPreview();
        return null;
    }
}
