/*
 * Tests of the frequent-visit grid on the main screen. Posts are stored through TestUtil first, so
 * MainActivity's grid reads them when it is set up. The tests then check the order in which users
 * appear, opening a user's page, the crash-report upload, and opening a post's detail screen. Each
 * activity runs inside try-with-resources so its controller is closed afterwards.
 */
package com.mt.downloader.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mt.downloader.MainActivity;
import com.mt.downloader.TestUtil;
import com.mt.downloader.ui.adapter.FrequentAdapter;
import com.pinterest.videodownloader.photodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.UserInfo;
import model.VisitRecord;

@RunWith(RobolectricTestRunner.class)
public class FrequentVisitTest {

    /**
     * Reads the user names straight from the adapter's records rather than from the views, so it
     * also covers rows that are not laid out.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (VisitRecord record : ((FrequentAdapter) grid.getAdapter()).getData()) {
            names.add(record.getUserName());
        }
        return names;
    }

    /**
     * The grid fills in asynchronously, so this waits for the expected item count and fails on
     * timeout if the count never matches.
     */
    private static RecyclerView grid(MainActivity activity, int count) {
        RecyclerView grid = activity.findViewById(R.id.fl_frequent).findViewById(R.id.recycler_view);
        TestUtil.waitFor(() -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    @Test
    public void usersOpenTheirPageAndTheCrashReportIsShared() throws Exception {
        TestUtil.storePost("Ann", "a", 1, "a.jpg");
        TestUtil.storePost("Bob", "b", 1, "b.jpg");
        UserInfo last = TestUtil.storePost("Ann", "a", 1, "c.jpg");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
            // Stored users come first, with Ann, who has two posts, ahead of Bob, who has one; the
            // built-in entries fill the rest up to seven.
            RecyclerView grid = grid(activity, 7);
            assertEquals(Arrays.asList("Ann", "Bob", "pudingsister"), names(grid).subList(0, 3));

            // Position 2 is pudingsister, so the click must start an activity whose data is that
            // user's instagram URI.
            grid.findViewHolderForAdapterPosition(2).itemView.performClick();
            assertEquals(Uri.parse("instagram://user?username=pudingsister"), shadow.getNextStartedActivity().getData());

            View upload = activity.findViewById(R.id.btn_upload);
            // Two clicks on the tips text are needed before the upload button shows.
            activity.findViewById(R.id.tv_tips).performClick();
            activity.findViewById(R.id.tv_tips).performClick();
            assertEquals(View.VISIBLE, upload.getVisibility());
            upload.performClick();
            // With no crash recorded yet, upload only shows the tip_error_none toast and starts
            // nothing.
            assertEquals(activity.getString(R.string.tip_error_none), ShadowToast.getTextOfLatestToast());
            // The uncaught exception reaches the default handler inside the dying thread, and join
            // waits until that thread ends, so the report exists before the second click.
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crash.start();
            crash.join();
            upload.performClick();
            Intent chooser = shadow.getNextStartedActivity();
            // The chooser wraps the real share intent, and the report URI is in that inner
            // intent's EXTRA_STREAM.
            Uri report = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.pinterest.videodownloader.photodownloader.fileProvider", report.getAuthority());
            assertTrue(new String(activity.getContentResolver().openInputStream(report).readAllBytes()).contains("boom"));

            FrequentVisit visit = (FrequentVisit) activity.getFragmentManager().findFragmentById(R.id.fl_frequent);
            // The last stored post, c.jpg of Ann, is shown in the small view, and a click on that
            // view must start DetailActivity.
            visit.showPost(last);
            activity.findViewById(R.id.layout_small_view).performClick();
            Intent detail = shadow.getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            // Starting DetailActivity with the captured intent proves the intent carries enough to
            // show that post's content.
            try (ActivityController<DetailActivity> shown = Robolectric.buildActivity(DetailActivity.class, detail).setup()) {
                assertTrue(TestUtil.texts(shown.get().getWindow().getDecorView()).contains("content of Ann"));
            }
        }
    }

    @Test
    public void visitsCountStoredPostsAndListNoUserTwice() throws Exception {
        TestUtil.storePost("Ann", "a", 1, "a.jpg");
        TestUtil.storePost("pudingsister", "30738569383", 1, "p.jpg");
        TestUtil.storePost("Bob", null, 1, "b.jpg");
        TestUtil.storePost("Bob", "", 1, "b2.jpg");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            assertEquals(Arrays.asList("Bob", "pudingsister", "Ann", "yaoyaovoilin", "qingyandance", "lovelyloveqi", "skyworth125"),
                    names(grid(controller.get(), 7)));
        }
    }
}
