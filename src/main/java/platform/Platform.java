/*
 * Enum of the supported apps, each with a type code, display name, package, launch activity and
 * web root. fromType maps a stored code back to a constant. buildUri turns a value into the Uri to
 * open: Instagram's app scheme for Instagram, the value itself otherwise.
 */
package platform;

import android.net.Uri;

/**
 * The apps whose posts the downloader handles: their package, launch activity and links.
 */
public enum Platform {
    INSTAGRAM(1, "Instagram", "com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity",
            "https://www.instagram.com/"),
    PINTEREST(2, "Pinterest", "com.pinterest", "com.pinterest.activity.PinterestActivity",
            "https://www.pinterest.com/");

    private final int type;
    /**
     * Display name returned by getName, such as "Pinterest". The enum's own name() still gives the
     * constant, such as PINTEREST.
     */
    private final String name;
    private final String packageName;
    private final String activityName;
    private final String launchUrl;

    Platform(int type, String name, String packageName, String activityName, String launchUrl) {
        this.type = type;
        this.name = name;
        this.packageName = packageName;
        this.activityName = activityName;
        this.launchUrl = launchUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the same value as getType.
     */
    public int getCode() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * Ends with '/', so callers append a user name and a trailing slash to get a profile link.
     */
    public String getLaunchUrl() {
        return launchUrl;
    }

    /**
     * Scans values() in order. For a code that no constant has it returns null, so callers must
     * check the result.
     */
    public static Platform fromType(int type) {
        for (Platform platform : values()) {
            if (platform.type == type) {
                return platform;
            }
        }
        return null;
    }

    /**
     * Instagram takes its app protocol, such as "user?username=NAME"; the others take a URL.
     */
    public static Uri buildUri(Platform platform, String value) {
        if (platform == INSTAGRAM) {
            return Uri.parse("instagram://" + value);
        }
        // Every platform other than Instagram gets the value as is, so the value must already be a
        // full URL.
        return Uri.parse(value);
    }
}
