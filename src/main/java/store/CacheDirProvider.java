/*
 * Singleton that builds the path of the crash log.
 */
package store;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its crash report: a file in its cache directory.
 */
public class CacheDirProvider {
    private static final CacheDirProvider INSTANCE = new CacheDirProvider();

    public static CacheDirProvider getInstance() {
        return INSTANCE;
    }

    public String getLogPath(Context context) {
        // The path is built again from the context on each call, and the file is not created here.
        // The cache directory may be cleared by the system.
        return new File(context.getCacheDir(), "crash.log").getPath();
    }
}
