/*
 * Download tests run against a local MockWebServer whose queued answers the downloader consumes in
 * order. A shared listener records progress values and failure exceptions from the download
 * threads. A test then waits either through TestUtil.galleryBytes, for a finished download, or on
 * the failure list, for an error.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.HttpException;
import com.mt.downloader.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The rules downloads rest on: resuming a .temp file, a non-200 answer, m3u8 segments. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server and lists, and
     * tearDown shuts the server down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write lists let the download threads add entries while the test thread reads them.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final List<Exception> failures = new CopyOnWriteArrayList<>();
    private final DownloadPaths.DownloadListener listener = new DownloadPaths.DownloadListener() {
        @Override
        public void onDownloadProgress(int value) {
            progress.add(value);
        }

        // Only failures are kept; a success is seen through the gallery file instead.
        @Override
        public void onDownloadStatus(boolean isSuccess, String path, Exception e) {
            if (!isSuccess) {
                failures.add(e);
            }
        }

        @Override
        public void onFakeDownload() {
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String savePath(String name) {
        return new File(DownloadPaths.getSavePath(), name).getPath();
    }

    @Test
    public void aShorterTempFileIsResumedFromItsLength() throws Exception {
        byte[] body = new byte[1000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        String path = savePath("resume.jpg");
        // The temp file holds the first 400 of the 1000 bytes, standing for an interrupted
        // download.
        Files.write(new File(path + ".temp").toPath(), Arrays.copyOf(body, 400));
        DownloadHelper.downloadHttp(server.url("/a.jpg").toString(), path, listener, true);
        // galleryBytes also waits for the download to finish and be copied into the media store.
        assertArrayEquals(body, TestUtil.galleryBytes(path));
        assertFalse(new File(path + ".temp").exists());
        // 400 bytes already on disk out of 1000 is 40 percent, so the first report must be at
        // least 40 rather than start near 0.
        assertTrue("first report counts the bytes on disk", progress.get(0) >= 40);
        assertTrue(failures.isEmpty());
    }

    @Test
    public void aNon200AnswerFailsWithItsCode() {
        // A 404 answer must fail through the listener as an HttpException carrying that code, and
        // leave no file at the save path.
        server.enqueue(new MockResponse().setResponseCode(404));
        String path = savePath("missing.jpg");
        DownloadHelper.download(1, server.url("/missing.jpg").toString(), path, listener);
        TestUtil.waitFor(() -> !failures.isEmpty());
        assertEquals(404, ((HttpException) failures.get(0)).getStatusCode());
        assertFalse(new File(path).exists());
    }

    @Test
    public void m3u8SegmentsAreJoinedInOrderWithProgress() throws Exception {
        // The master playlist names a relative variant, which resolves against /v/ to
        // /v/low/index.m3u8.
        server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow/index.m3u8\n"));
        // Two segments are relative to the variant's folder, and one is an absolute path on the
        // same host.
        server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXTINF:1,\ns0.bin\n#EXTINF:1,\n/abs/s1.bin\n#EXTINF:1,\ns2.bin\n"));
        server.enqueue(new MockResponse().setBody("first-"));
        server.enqueue(new MockResponse().setBody("second-"));
        server.enqueue(new MockResponse().setBody("third"));
        String path = savePath("stream.mp4");
        DownloadHelper.download(2, server.url("/v/master.m3u8").toString(), path, listener);
        assertEquals("first-second-third", new String(TestUtil.galleryBytes(path)));
        // One report per segment out of three: 1/3 gives 33, 2/3 gives 66 and 3/3 gives 100.
        assertEquals(Arrays.asList(33, 66, 100), progress);
        // The first request was for the master playlist and is skipped.
        server.takeRequest();
        assertEquals("/v/low/index.m3u8", server.takeRequest().getPath());
        assertEquals("/v/low/s0.bin", server.takeRequest().getPath());
        assertEquals("/abs/s1.bin", server.takeRequest().getPath());
    }
}
