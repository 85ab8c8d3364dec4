package com.selsalor.tools.xHomeBar.utils;

import android.content.Context;
import android.view.View;

import com.selsalor.tools.xHomeBar.model.AppItem;

import java.util.ArrayList;

/**
 * AppLoadTask that shows the given progress view while the apps load and hides it after.
 */
public class AppLoadTask2 extends AppLoadTask {
    private final View progressView;

    public AppLoadTask2(Context context, View progressView) {
        super(context);
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(ArrayList<AppItem> apps) {
        progressView.setVisibility(View.GONE);
    }
}
