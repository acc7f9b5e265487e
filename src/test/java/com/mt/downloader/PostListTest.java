/*
 * Drives MainActivity's downloads list through its options menu, row views and dialogs. Two posts
 * are stored before the activity starts: Zoe's, with two image files, and Amy's, with one .mp4.
 * Helpers wait until a row is bound before touching it, find the option dialog by its tag, and
 * confirm through btn_confirm on the latest dialog. Results are read from the title, the adapter
 * data, started intents, the clipboard, stored rows and files on disk.
 */
package com.mt.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mt.downloader.ui.adapter.MultiAdapter;
import com.mt.downloader.ui.main.DetailActivity;
import com.pinterest.videodownloader.photodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.UserInfo;
import store.ExtraStore;

/** The downloads list of MainActivity: select, sort, layout, bulk share and delete, per-post actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PostListTest {
    /**
     * Shadow of the application. Started activities are read from it one at a time, oldest first,
     * with getNextStartedActivity.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private UserInfo small;
    private UserInfo video;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Stored before start(), so the activity loads both posts from the database when it is
        // created.
        small = TestUtil.storePost("Zoe", "z", 500, "z1.jpg", "z2.png");
        video = TestUtil.storePost("Amy", "m", 10, "m.mp4");
        start();
    }

    private void start() {
        // Also used to start again after close, to check what survives a restart.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.close();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_posts);
    }

    private MultiAdapter adapter() {
        return (MultiAdapter) list().getAdapter();
    }

    private View row(int position, int id) {
        // Rows bind after layout, so right after a menu action the holder may be null; wait for it
        // first.
        TestUtil.waitFor(() -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (UserInfo post : adapter().getData()) {
            names.add(post.getUserName());
        }
        return names;
    }

    private void option(int position, int id) {
        row(position, R.id.fl_more).performClick();
        // The dialog is shown through a fragment transaction. Running the pending transactions
        // makes it findable by tag right away.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("option_dialog");
        // The click goes to the view inside the dialog's window, the same path a tap takes.
        dialog.getDialog().findViewById(id).performClick();
    }

    private void confirm() {
        // Clicks btn_confirm on the last dialog shown, which is the confirmation the previous
        // action opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    private List<UserInfo> stored() {
        return InsApplication.getInsApplication().getDaoSession().getInsBeanDao().loadAll();
    }

    @Test
    public void selectModeShowsTheCountAndBackLeavesItThenExits() {
        menu(R.id.menu_select);
        // In select mode the title shows how many posts are selected.
        assertEquals("0 selected", activity.getTitle().toString());
        // Row 1 is Zoe's post, since the default order is by name.
        row(1, R.id.fl_choice).performClick();
        assertEquals("1 selected", activity.getTitle().toString());
        // The first back leaves select mode and clears the selection, so re-entering shows row 1
        // unselected.
        activity.onBackPressed();
        menu(R.id.menu_select);
        assertFalse(row(1, R.id.fl_choice).isSelected());
        // Select all toggles: the first click selects both posts and the second clears them.
        menu(R.id.menu_select_all);
        assertEquals("2 selected", activity.getTitle().toString());
        menu(R.id.menu_select_all);
        assertEquals("0 selected", activity.getTitle().toString());
        // Back leaves select mode. The next back opens the "exit_confirm" dialog, and tv_exit
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(adapter().isSelectMode());
        activity.onBackPressed();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("exit_confirm");
        exit.getDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortingTogglesBetweenSizeAndNameAndIsKept() {
        // The default order is by name, alphabetical.
        assertEquals(Arrays.asList("Amy", "Zoe"), names());
        // Each sort click toggles between name order and the other order.
        menu(R.id.menu_sort);
        TestUtil.waitFor(() -> names().equals(Arrays.asList("Zoe", "Amy")));
        // The choice is saved as show_by_name in the settings. It is read with the opposite
        // default, so a missing key cannot make the check pass.
        assertFalse(ExtraStore.getInstance().getSettings().getBoolean("show_by_name", true));
        menu(R.id.menu_sort);
        TestUtil.waitFor(() -> names().equals(Arrays.asList("Amy", "Zoe")));
        assertTrue(ExtraStore.getInstance().getSettings().getBoolean("show_by_name", false));
    }

    @Test
    public void theBigLayoutIsKeptAfterARestart() {
        // The image's parent shows which row layout is bound: a LinearLayout in the small layout,
        // a FrameLayout in the big one.
        assertTrue(row(0, R.id.iv_image).getParent() instanceof android.widget.LinearLayout);
        menu(R.id.menu_layout);
        TestUtil.waitFor(() -> list().findViewHolderForAdapterPosition(0) != null
                && row(0, R.id.iv_image).getParent() instanceof FrameLayout);
        // Closing and starting again checks that big mode is restored with the new activity.
        controller.close();
        start();
        assertTrue(adapter().isBigMode());
        assertTrue(row(0, R.id.iv_image).getParent() instanceof FrameLayout);
    }

    @Test
    public void selectedPostsAreSharedAndDeleted() {
        menu(R.id.menu_select);
        menu(R.id.menu_select_all);
        menu(R.id.menu_share);
        // Share starts a chooser, and the send intent travels as its EXTRA_INTENT.
        Intent send = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        // Three streams for two posts, since Zoe's post has two files.
        assertEquals(3, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(R.id.menu_delete);
        // Delete asks first. Confirming removes the rows, the stored data and the files, and the
        // count returns to zero.
        confirm();
        assertEquals(0, adapter().getItemCount());
        assertEquals(0, stored().size());
        assertFalse(new File(video.getFilePath()).exists());
        assertEquals("0 selected", activity.getTitle().toString());
    }

    @Test
    public void eachPostActionGivesItsResult() {
        // The per-post actions start on row 1, Zoe's two-image post.
        option(1, R.id.tv_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copy puts the post's text on the clipboard.
        assertEquals("content of Zoe\n#tag", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        option(1, R.id.tv_share);
        assertEquals("image/*", ((Intent) app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        option(1, R.id.tv_origin);
        Intent origin = app.getNextStartedActivity();
        // Origin opens the stored originUrl, restricted to the Pinterest package.
        assertEquals(Uri.parse(small.getOriginUrl()), origin.getData());
        assertEquals("com.pinterest", origin.getPackage());
        option(1, R.id.tv_repost);
        // Repost starts a component in the Pinterest package.
        assertEquals("com.pinterest", app.getNextStartedActivity().getComponent().getPackageName());
        row(1, R.id.iv_avatar).performClick();
        // The avatar opens the user page, built from the Pinterest launch URL, the name and a
        // trailing slash.
        assertEquals(Uri.parse("https://www.pinterest.com/Zoe/"), app.getNextStartedActivity().getData());
        row(1, R.id.iv_image).performClick();
        Intent view = app.getNextStartedActivity();
        assertEquals("image/*", view.getType());
        // The image opens through a content Uri, not a file path.
        assertEquals("content", view.getData().getScheme());
        option(1, R.id.tv_detail);
        assertEquals(DetailActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // Rename prefills the first file's name. Confirming changes that file on disk and its path
        // in the stored row.
        option(1, R.id.tv_rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
        assertEquals("z1.jpg", name.getText().toString());
        name.setText("renamed.jpg");
        confirm();
        // Built from the first path's folder, since only the file name changes.
        File renamed = new File(new File(small.getFilePath().split("BreakChar")[0]).getParent(), "renamed.jpg");
        // With one post left after nothing was deleted, index 0 of the stored rows is still Zoe's
        // post.
        assertEquals(renamed.getPath(), stored().get(0).getFilePath().split("BreakChar")[0]);
        assertTrue(renamed.exists());

        row(1, R.id.fl_more).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment options = (DialogFragment) activity.getFragmentManager().findFragmentByTag("option_dialog");
        // Zoe's post is not a video, so Extract is hidden.
        assertEquals(View.GONE, options.getDialog().findViewById(R.id.tv_extract).getVisibility());
        // Closed by hand before the dialog is opened again for the video post.
        options.dismissAllowingStateLoss();
        option(0, R.id.tv_extract);
        // Extract on Amy's video runs in the background; the test only waits for a toast that
        // starts with "Failed".
        TestUtil.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed"));

        option(0, R.id.tv_delete);
        // Deleting the video leaves only Zoe in the list and in the database, and the video file
        // is gone.
        confirm();
        assertEquals(Arrays.asList("Zoe"), names());
        assertEquals(1, stored().size());
        assertFalse(new File(video.getFilePath()).exists());
    }
}
