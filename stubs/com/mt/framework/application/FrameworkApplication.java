/*
 * Keeps the most recently created application in a static field.
 */
package com.mt.framework.application;

import android.app.Application;

/**
 * Stand-in for the maker's framework library (not served by any registry): the base Application,
 * reachable from anywhere through getApplication().
 */
public class FrameworkApplication extends Application {
    private static FrameworkApplication sApplication;

    public static FrameworkApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }
}
