/*
 * Fills ad slots locally with a placeholder and never touches the network; showAd and loadAd
 * behave identically.
 */
package common;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service: no network, no real ads. It marks every AD_INTERVAL-th row as an ad
 * slot and fills a slot with a plain "Ad" placeholder of the asked height (in dp).
 */
public class AdUtils {
    public static final int AD_INTERVAL = 5;

    /**
     * One flag per row, true at every AD_INTERVAL-th row.
     */
    public static List<Boolean> buildAdFlags(List<?> data) {
        List<Boolean> flags = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            // Using i + 1 flags the fifth, tenth and later rows, and never the first row.
            flags.add((i + 1) % AD_INTERVAL == 0);
        }
        return flags;
    }

    public static void showAd(ViewGroup container, int height, String adId, Object listener) {
        loadAd(container, height, adId, listener);
    }

    /**
     * Puts the placeholder into the container's ad view (its only child, when that is a
     * ViewGroup, else the container itself) and shows the container. The listener is not called.
     */
    public static void loadAd(ViewGroup container, int height, String adId, Object listener) {
        ViewGroup slot = container;
        if (container.getChildCount() == 1 && container.getChildAt(0) instanceof ViewGroup) {
            slot = (ViewGroup) container.getChildAt(0);
        }
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("Ad");
        placeholder.setTag(adId);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.rgb(255, 243, 196));
        float density = container.getResources().getDisplayMetrics().density;
        slot.removeAllViews();
        // The height arrives in dp and is multiplied by the density to get pixels.
        slot.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * density)));
        container.setVisibility(View.VISIBLE);
    }
}
