// Stand-in for the Play-services package check used before binding: a package that is installed
// and stopped (ApplicationInfo.FLAG_STOPPED) cannot take a binding.
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class b {
    private b() {
    }

    public static boolean a(Context context, String packageName) {
        try {
            return (context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
