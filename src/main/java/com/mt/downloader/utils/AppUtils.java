/*
 * Platform checks: whether this Android version uses scoped storage, and whether an app with a
 * given package is installed.
 */
package com.mt.downloader.utils;

import android.content.pm.PackageManager;
import android.os.Build;

import com.mt.downloader.InsApplication;

public class AppUtils {
    private static final AppUtils INSTANCE = new AppUtils();

    public static AppUtils getInstance() {
        return INSTANCE;
    }

    /**
     * From Android Q apps save to shared storage through the media store.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Asks the application's package manager for the package's info with no flags.
     * NameNotFoundException means the package is not installed, so the result is false.
     */
    public boolean isInstalled(String packageName) {
        try {
            InsApplication.getInsApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
