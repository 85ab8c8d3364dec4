package com.selsalor.tools.xHomeBar.utils;

import android.os.Environment;

public class StorageUtils {

    /**
     * True when the external storage, where the backgrounds are downloaded, is mounted for
     * writing.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
