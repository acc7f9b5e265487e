/*
 * Thin wrappers over android.util.Log: a fixed default tag for quick debug lines, and Tagged
 * objects for a tag the caller chooses.
 */
package logging;

import android.util.Log;

/**
 * Logging over android.util.Log: LogUtil.tag("Tag").info("..."), or LogUtil.log("...").
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "MtDownload";

    /**
     * Builds a new Tagged on every call, so a caller may keep one and reuse it.
     */
    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static void log(String message) {
        Log.d(DEFAULT_TAG, message);
    }

    /**
     * Holds one tag that cannot change; each method logs under it at its own level.
     */
    public static class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void info(String message) {
            Log.i(tag, message);
        }

        public void verbose(String message) {
            Log.v(tag, message);
        }

        public void debug(String message) {
            Log.d(tag, message);
        }
    }
}
