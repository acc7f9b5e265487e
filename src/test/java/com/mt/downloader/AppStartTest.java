/*
 * Checks MainActivity's first screen with nothing stored. The frequent-visits grid shows five
 * fixed accounts in a set order, and the downloads list has no items.
 */
package com.mt.downloader;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.pinterest.videodownloader.photodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsEmptyDownloadsAndTheFiveFixedAccounts() {
        // try-with-resources closes the controller, which tears the activity down after the
        // checks.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView grid = activity.findViewById(R.id.fl_frequent).findViewById(R.id.recycler_view);
            // Waits for exactly five rows, since the grid binds after setup returns.
            // TestUtil.texts then gives the rows' names in display order.
            TestUtil.waitFor(() -> grid.getChildCount() == 5);
            assertEquals(Arrays.asList("pudingsister", "yaoyaovoilin", "qingyandance", "lovelyloveqi", "skyworth125"),
                    TestUtil.texts(grid));
            RecyclerView downloads = activity.findViewById(R.id.rv_posts);
            // No posts were stored, so the downloads adapter starts empty.
            assertEquals(0, downloads.getAdapter().getItemCount());
        }
    }
}
