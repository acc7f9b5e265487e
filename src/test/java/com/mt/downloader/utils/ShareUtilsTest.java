/*
 * Robolectric tests that drive ShareUtils from a real Activity and check the intents it starts, as
 * recorded by the shadow application, along with the toasts and dialogs it shows. Each share is
 * expected to start a chooser, and shared() unwraps the intent inside it. Test files are written
 * into DownloadPaths' save folder so that the file provider can serve them back. setUp prepares
 * the provider before building the activity, so every test starts from the same provider state.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.mt.downloader.TestUtil;
import com.pinterest.videodownloader.photodownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private Activity activity;

    @Before
    public void setUp() {
        TestUtil.freshFileProvider();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a file whose content is its own name. A test can then read the shared stream back and
     * compare it with that name, for example "a.jpg".
     */
    private String file(String name) throws Exception {
        File file = new File(DownloadPaths.getSavePath(), name);
        Files.write(file.toPath(), name.getBytes());
        return file.getPath();
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call consumes exactly one
     * share. Calls must therefore match shareFile or shareFiles calls one to one, or a later
     * assertion reads the wrong intent.
     */
    private Intent shared() {
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aFileIsSharedThroughTheFileProvider() throws Exception {
        ShareUtils.shareFile(activity, 0, file("a.jpg"));
        Intent send = shared();
        assertEquals("image/*", send.getType());
        // Reading the URI back through the content resolver and getting "a.jpg" proves that it
        // resolves to the written file rather than to some other path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("a.jpg", new String(activity.getContentResolver().openInputStream(uri).readAllBytes()));
        // No file named "notes.txt" was written, and the test expects it to be sent as plain text
        // with the path itself in EXTRA_TEXT.
        ShareUtils.shareFile(activity, 0, "notes.txt");
        send = shared();
        assertEquals("text/plain", send.getType());
        assertEquals("notes.txt", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // An empty path starts no chooser and only shows a toast.
        ShareUtils.shareFile(activity, 0, "");
        assertEquals("path is null !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void severalFilesShareAsTheirCommonTypeOrAny() throws Exception {
        ShareUtils.shareFiles(activity, 0, Arrays.asList(file("a.jpg"), file("b.png")));
        assertEquals("image/*", shared().getType());
        ShareUtils.shareFiles(activity, 0, Arrays.asList(file("v.mp4"), file("w.mp4")));
        assertEquals("video/*", shared().getType());
        ShareUtils.shareFiles(activity, 0, Arrays.asList(file("a.jpg"), file("v.mp4"), file("c.jpg")));
        Intent send = shared();
        assertEquals("*/*", send.getType());
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void appsOpenByLinkOrProtocol() {
        // Type 2 with a link opens that link in package com.pinterest and shows the transfer tip
        // with "Pinterest" filled in.
        assertTrue(ShareUtils.openAppByType(activity, 2, "https://www.pinterest.com/pin/1/", null));
        Intent pin = app.getNextStartedActivity();
        assertEquals(Uri.parse("https://www.pinterest.com/pin/1/"), pin.getData());
        assertEquals("com.pinterest", pin.getPackage());
        assertEquals(activity.getString(R.string.tip_is_transferring, "Pinterest"), ShadowToast.getTextOfLatestToast());
        // An unknown type (9), an empty link for type 2, or an empty protocol for type 1 each
        // return false.
        assertFalse(ShareUtils.openAppByType(activity, 9, "https://x/", "p"));
        assertFalse(ShareUtils.openAppByType(activity, 2, "", "p"));
        assertFalse(ShareUtils.openAppByType(activity, 1, "https://x/", ""));
    }

    @Test
    public void aMissingAppOffersItsOwnMarketPage() {
        // With activity checking on, intents that no known activity resolves fail to start, so
        // opening the app fails and the market prompt appears. Checking is turned off before the
        // prompt is confirmed so that the market intent itself can start.
        app.checkActivities(true);
        assertTrue(ShareUtils.openAppByType(activity, 2, "https://www.pinterest.com/pin/1/", null));
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(activity.getString(R.string.text_confirm_go_market, "Pinterest"), prompt.getText().toString());
        app.checkActivities(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(Uri.parse("market://details?id=com.pinterest"), app.getNextStartedActivity().getData());
    }
}
