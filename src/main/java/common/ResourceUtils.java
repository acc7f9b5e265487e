/*
 * Reads a string resource by id from the given context.
 */
package common;

import android.content.Context;

public class ResourceUtils {

    public static String getString(Context context, int id) {
        return context.getString(id);
    }
}
