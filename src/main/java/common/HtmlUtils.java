/*
 * Small text helpers: a rough check for HTML, a formatter for string resources, and the fixed ad
 * slot ids.
 */
package common;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Text helpers, and the ids of the ad slots (values of the ad stand-in in stubs/).
 */
public class HtmlUtils {
    /**
     * Matches '<' followed by a letter or '/' and then anything up to '>'. So "<b>" and "</p>"
     * count as HTML, but "a < b" does not.
     */
    private static final Pattern TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    public static boolean isHtml(String text) {
        return text != null && TAG.matcher(text).find();
    }

    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static String getLargeAdId() {
        return "stand-in-large";
    }

    public static String getSmallAdId() {
        return "stand-in-small";
    }

    /**
     * Returns a fixed string, like the two getters above.
     */
    public static String getAdConfig() {
        return "stand-in-exit";
    }
}
