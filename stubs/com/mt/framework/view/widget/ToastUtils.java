/*
 * Shows toasts on the main looper whatever thread calls show.
 */
package com.mt.framework.view.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mt.framework.application.FrameworkApplication;

/**
 * Stand-in for the maker's framework library (not served by any registry): shows a short toast,
 * from any thread.
 */
public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void show(int resId) {
        show(FrameworkApplication.getApplication().getString(resId));
    }

    public void show(String text) {
        Runnable toast = () -> Toast.makeText(FrameworkApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
