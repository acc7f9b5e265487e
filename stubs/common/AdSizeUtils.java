package common;

import android.content.res.Resources;

/**
 * Stand-in for the ad service's sizing: the height, in dp, of a 300x250 ad shown at the given
 * width in pixels.
 */
public class AdSizeUtils {

    /**
     * Scales a width in pixels to a 300x250 ad's height.
     */
    public static int calcAdHeight(int width) {
        return (int) (width / Resources.getSystem().getDisplayMetrics().density * 250 / 300);
    }
}
