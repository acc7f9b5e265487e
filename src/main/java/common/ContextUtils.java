/*
 * Checks whether a Context can still be used for UI work.
 */
package common;

import android.app.Activity;
import android.content.Context;

public class ContextUtils {

    /**
     * False for null, and for an Activity that is finishing or destroyed.
     */
    public static boolean isAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A context that is not an Activity, such as the application, has no finishing state and
        // counts as alive.
        return true;
    }
}
