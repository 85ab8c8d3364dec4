package com.selsalor.tools.xHomeBar.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.selsalor.tools.xHomeBar.model.AppItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists the music players: apps with a media button receiver, one item per app. Each item carries
 * the package in label, the receiver class in packageName (the component the panels send media
 * keys to) and the app's name in activityName.
 */
public class AudioAppLoadTask extends AppLoadTask2 {

    public AudioAppLoadTask(Context context, View progressView) {
        super(context, progressView);
    }

    @Override
    protected ArrayList<AppItem> doInBackground(Void... params) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<AppItem> apps = new ArrayList<>();
        HashSet<String> packages = new HashSet<>();
        for (ResolveInfo info : packageManager.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0)) {
            if (packages.add(info.activityInfo.packageName)) {
                apps.add(new AppItem(info.activityInfo.packageName, info.activityInfo.name,
                        info.activityInfo.applicationInfo.loadLabel(packageManager).toString(), info.loadIcon(packageManager)));
            }
        }
        return apps;
    }
}
