/*
 * Keeps one greenDAO session over the "ins.db" database for the whole process, opened on first
 * request and shared by every caller that reaches the application through getInsApplication. At
 * start-up it installs a crash handler that writes the stack trace to the cache log file and then
 * hands the crash on to whatever handler was set before. It also offers two helpers: a confirm
 * dialog titled with the app name, and opening a platform app's market page.
 */
package com.mt.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mt.downloader.bean.DaoMaster;
import com.mt.downloader.bean.DaoSession;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.downloader.widget.ConfirmDialog;
import com.mt.framework.application.FrameworkApplication;
import com.pinterest.videodownloader.photodownloader.R;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import platform.Platform;
import store.CacheDirProvider;

public class InsApplication extends FrameworkApplication {
    private DaoSession mDaoSession;

    public static InsApplication getInsApplication() {
        // The cast holds only while the running application object is an InsApplication.
        return (InsApplication) getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An uncaught crash is written to the report that the error-upload button shares.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // FileWriter without append truncates the log, so it keeps only the latest crash;
            // try-with-resources closes the writer before the crash is passed on.
            try (PrintWriter writer = new PrintWriter(new FileWriter(CacheDirProvider.getInstance().getLogPath(this)))) {
                throwable.printStackTrace(writer);
            } catch (IOException ignored) {
            }
            // Chaining keeps the platform's own crash behaviour; it is skipped when no handler was
            // set before.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * Synchronized so two threads asking at the same time can't open two sessions; the
     * DevOpenHelper drops and recreates the table on a schema upgrade.
     */
    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "ins.db").getWritableDb()).newSession();
        }
        return mDaoSession;
    }

    public void showConfirmDialog(Context context, String message, BaseDialogFragment.OnConfirmListener listener) {
        new ConfirmDialog.Builder().setContext(context).setTitle(R.string.app_name).setContent(message)
                .setListener(listener).create().show();
    }

    /**
     * Opens the platform app's page in the market.
     */
    public void downloadApp(Context context, Platform platform) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + platform.getPackageName()));
        // NEW_TASK lets a context that is not an Activity start the market page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
