package com.selsalor.tools.xHomeBar.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.selsalor.tools.xHomeBar.model.AppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the launchable apps in the background, sorted by name. Each item carries the package in
 * label and the app's name in packageName, the order the stored rows are matched against.
 */
public class AppLoadTask extends AsyncTask<Void, Void, ArrayList<AppItem>> {
    protected final Context context;

    public AppLoadTask(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<AppItem> doInBackground(Void... params) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppItem> apps = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            apps.add(new AppItem(info.activityInfo.packageName, info.loadLabel(packageManager).toString(),
                    info.activityInfo.name, info.loadIcon(packageManager)));
        }
        Collections.sort(apps, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return a.packageName.compareToIgnoreCase(b.packageName);
            }
        });
        // sortOrder is the index in the returned list, so a filtered adapter position maps back.
        for (int i = 0; i < apps.size(); i++) {
            apps.get(i).sortOrder = i;
        }
        return apps;
    }
}
