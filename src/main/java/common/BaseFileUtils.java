/*
 * Helper that asks the media scanner to rescan a path.
 */
package common;

import android.media.MediaScannerConnection;

import com.mt.framework.application.FrameworkApplication;

public class BaseFileUtils {

    /**
     * Scans a deleted file's path again, so the media store drops its entry.
     */
    public static void notifyDeleted(String path) {
        // No MIME types and no callback are passed, so the scan runs on its own and the caller is
        // not told when it ends.
        MediaScannerConnection.scanFile(FrameworkApplication.getApplication(), new String[]{path}, null, null);
    }
}
