package com.mt.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mt.downloader.ui.adapter.MultiAdapter;
import com.pinterest.videodownloader.photodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import model.UserInfo;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Downloading a pin from its link, from MainActivity, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPinTest {
    /**
     * Distinct payloads of different lengths, so a save that swaps or cuts the files fails the
     * byte comparison.
     */
    static final byte[] IMAGE_A = "image-a-bytes".getBytes();
    static final byte[] IMAGE_B = "image-b-bytes-longer".getBytes();
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    static String author() {
        // The author block every page shares. The img alt "Ann Lee" becomes the post's user name.
        return "<div data-test-id=\"user-rep\"><a href=\"/annlee/\"><img alt=\"Ann Lee\" src=\"\"></a></div>";
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The server's absolute root. Page bodies point their media at this same server
                // whatever port was picked.
                String host = server.url("/").toString();
                switch (request.getPath()) {
                    case "/pin/photo":
                        // Photo page: a title with a hashtag and two background-image divs under
                        // CloseupMainPin, so the pin stores two files in that order.
                        return new MockResponse().setBody("<html><body>" + author()
                                + "<div data-test-id=\"pinTitle\">Nice #travel</div><div data-test-id=\"CloseupMainPin\">"
                                + "<div role=\"img\" style='background-image: url(\"" + host + "img/a.jpg\")'></div>"
                                + "<div role=\"img\" style='background-image: url(\"" + host + "img/b.jpg\")'></div>"
                                + "</div></body></html>");
                    case "/pin/video":
                        // Video page: the only media link is the contentUrl of a JSON-LD
                        // VideoObject, and it points at the playlist.
                        return new MockResponse().setBody("<html><body>" + author()
                                + "<script type=\"application/ld+json\">{\"@type\": \"VideoObject\", \"contentUrl\": \""
                                + host + "video/v.m3u8\"}</script></body></html>");
                    case "/pin/none":
                        // A page with the author but no media, for the no-media case.
                        return new MockResponse().setBody("<html><body>" + author() + "</body></html>");
                    case "/img/a.jpg":
                        return new MockResponse().setBody(new Buffer().write(IMAGE_A));
                    case "/img/b.jpg":
                        return new MockResponse().setBody(new Buffer().write(IMAGE_B));
                    case "/video/v.m3u8":
                        // Playlist of three one-second segments. The saved video must be their
                        // bodies joined in playlist order.
                        return new MockResponse().setBody("#EXTM3U\n#EXTINF:1,\nseg0.bin\n#EXTINF:1,\nseg1.bin\n#EXTINF:1,\nseg2.bin\n#EXT-X-ENDLIST\n");
                    default:
                        if (request.getPath().startsWith("/video/seg")) {
                            // In "/video/seg0.bin" the digit sits at index 10, so segment N
                            // answers "[N]". The three segments together give "[0][1][2]".
                            return new MockResponse().setBody("[" + request.getPath().charAt(10) + "]");
                        }
                        // Any other path answers 404.
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        // Port 0 lets the system choose a free port; server.url then reports it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Each test gets a fresh activity, started after the server is listening.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the controller destroys the activity before the server stops.
        controller.close();
        server.shutdown();
    }

    private void download(String link) {
        ((TextView) activity.findViewById(R.id.et_url)).setText(link);
        // The click only starts the download; results arrive later.
        activity.findViewById(R.id.btn_download).performClick();
    }

    private List<UserInfo> stored() {
        // Reads every row straight from the DAO, apart from what the list shows.
        return InsApplication.getInsApplication().getDaoSession().getInsBeanDao().loadAll();
    }

    private MultiAdapter posts() {
        return (MultiAdapter) ((RecyclerView) activity.findViewById(R.id.rv_posts)).getAdapter();
    }

    @Test
    public void photoAndVideoPinsAreSavedStoredAndShown() throws Exception {
        download(server.url("/pin/photo").toString());
        TestUtil.waitFor(() -> stored().size() == 1);
        // A two-image pin stores both paths in one filePath, joined by "BreakChar".
        String[] photos = stored().get(0).getFilePath().split("BreakChar");
        assertEquals(2, photos.length);
        // galleryBytes reads each saved file back, so this checks the gallery holds exactly what
        // the server sent for a.jpg and b.jpg.
        assertArrayEquals(IMAGE_A, TestUtil.galleryBytes(photos[0]));
        assertArrayEquals(IMAGE_B, TestUtil.galleryBytes(photos[1]));
        // The new post is the first item in the list.
        assertEquals("Ann Lee", posts().getData().get(0).getUserName());

        download(server.url("/pin/video").toString());
        TestUtil.waitFor(() -> stored().size() == 2);
        // The video post is now at index 0, ahead of the photo post.
        UserInfo video = posts().getData().get(0);
        // 2 is the video code.
        assertEquals(2, video.getFileType());
        // The segments are joined into one file, so its content is the three segment bodies in
        // playlist order.
        assertEquals("[0][1][2]", new String(TestUtil.galleryBytes(video.getFilePath())));
        android.view.View panel = activity.findViewById(R.id.layout_small_view);
        // After the video download the small panel is visible and shows the author's name.
        assertEquals(android.view.View.VISIBLE, panel.getVisibility());
        assertTrue(TestUtil.texts(panel).contains("Ann Lee"));
    }

    @Test
    public void anEmptyLinkAndAPageWithoutMediaStoreNothing() {
        download("");
        // An empty link is refused at once with a toast and no request, so no wait is needed.
        assertEquals(activity.getString(R.string.tip_link_empty), ShadowToast.getTextOfLatestToast());
        download(server.url("/pin/none").toString());
        // The no-media toast appears only after the page is fetched, hence the wait. Nothing is
        // stored or listed afterwards.
        TestUtil.waitFor(() -> activity.getString(R.string.tip_no_media).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, stored().size());
        assertEquals(0, posts().getItemCount());
    }
}
