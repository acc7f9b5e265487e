/*
 * Tells whether a string is an http or https URL, using Android's URLUtil.
 */
package tools;

import android.webkit.URLUtil;

public class UrlUtils {

    public static boolean isNetworkUrl(String s) {
        return URLUtil.isNetworkUrl(s);
    }
}
