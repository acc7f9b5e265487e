/*
 * Unit tests of the path, file and media-type helpers under Robolectric. Files are written into
 * DownloadPaths.getSavePath(), and each one holds its own name as content. Some tests change
 * shared state, such as the save_path setting, Build.VERSION.SDK_INT or FileProvider's cache,
 * before checking a result.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.mt.downloader.InsApplication;
import com.mt.downloader.TestUtil;
import com.mt.downloader.utils.FileUtils.SourceType;
import com.mt.downloader.utils.MediaFileUtils.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import common.ScreenUtils;
import model.UserInfo;
import store.ExtraStore;

/** FileUtils, DownloadPaths, MediaFileUtils and DownloadHelper's path rules. */
@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
    /**
     * The path is relative to the module folder where the tests run, and that PNG is expected to
     * be 48 by 48 pixels.
     */
    private static final String ICON = "src/main/res/mipmap-xhdpi/img_puding.png";

    private static File file(String name) throws Exception {
        File file = new File(DownloadPaths.getSavePath(), name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    @Test
    public void fileUtilsResolveCopyDeleteAndType() throws Exception {
        // A null URI gives null, and both a file-scheme URI and a bare path give the plain path.
        assertNull(FileUtils.getRealPath(null, null, 1));
        assertEquals("/x/a.jpg", FileUtils.getRealPath(null, Uri.parse("file:///x/a.jpg"), 1));
        assertEquals("/x/a.jpg", FileUtils.getRealPath(null, Uri.parse("/x/a.jpg"), 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All 3000 bytes must arrive in the output, and the copy must report success.
        assertTrue(FileUtils.copyStream(new ByteArrayInputStream(new byte[3000]), out));
        assertEquals(3000, out.size());
        File a = file("a.jpg");
        File b = file("b.mp4");
        // The list is split on "BreakChar". The missing path is skipped, while each deleted file's
        // path is passed to the media scanner so the gallery drops it.
        FileUtils.deleteFiles(a.getPath() + "BreakChar" + b.getPath() + "BreakChar/missing.jpg");
        assertFalse(a.exists() || b.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(java.util.List.of(a.getPath(), b.getPath())));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains("/missing.jpg"));
        assertEquals("image/png", FileUtils.getMimeType(new File("x.png")));
        // An unknown extension gives null rather than a default type.
        assertNull(FileUtils.getMimeType(new File("x.unknown")));
    }

    @Test
    public void formatFileSizeUnits() {
        // Values below 1024 print as whole bytes, and larger ones use one decimal, for example
        // 1536 / 1024 = 1.5, giving "1.5K".
        assertEquals("0B", FileUtils.formatFileSize(0));
        assertEquals("512B", FileUtils.formatFileSize(512));
        assertEquals("1.5K", FileUtils.formatFileSize(1536));
        assertEquals("1.0M", FileUtils.formatFileSize(1024 * 1024));
        assertEquals("3.0G", FileUtils.formatFileSize(3L << 30));
    }

    @Test
    public void detectTypeChecksPrefixesBeforeFiles() throws Exception {
        // URL prefixes are checked first, a path counts as FILE only when a regular file exists
        // there, and a directory or an empty string falls to DEFAULT.
        assertEquals(SourceType.HTTP, SourceType.detectType("https://x/a.jpg"));
        assertEquals(SourceType.URI, SourceType.detectType("content://media/1"));
        assertEquals(SourceType.FILE, SourceType.detectType(file("a.jpg").getPath()));
        assertEquals(SourceType.DEFAULT, SourceType.detectType(DownloadPaths.getSavePath()));
        assertEquals(SourceType.DEFAULT, SourceType.detectType(""));
    }

    @Test
    public void mediaTypesTakeTheFirstEntryThatMatches() {
        // Matching ignores case and goes by the name's final extension, so "clip.ts.JPG" and
        // "a.mp4?x.jpg" both count as images while "a.ts" does not.
        assertTrue(MediaType.matchesCategory("clip.ts.JPG", 1));
        assertTrue(MediaType.matchesCategory("a.mp4?x.jpg", 1));
        assertFalse(MediaType.matchesCategory("a.ts", 1));
        assertFalse(MediaType.matchesCategory("", 1));
        // A name with no extension, such as "readme", falls to OTHER_TEXT.
        assertEquals(MediaType.VI_BLOG, MediaType.fromName("posts.htm"));
        assertEquals(MediaType.VI_MP4, MediaType.fromName("v.M3U8"));
        assertEquals(MediaType.OTHER_TEXT, MediaType.fromName("readme"));
        // With type 2, "a.gif" gives IMA_GIF, while type 1 with "a.GIF" gives IMA_JPG, so the
        // given type and the name are combined rather than the name alone deciding.
        assertEquals(MediaType.IMA_GIF, MediaType.matchByTypeOrName(2, "a.gif"));
        assertEquals(MediaType.IMA_JPG, MediaType.matchByTypeOrName(1, "a.GIF"));
        assertEquals(MediaType.VI_MP4, MediaType.matchByTypeOrName(2, "https://host/v.m3u8"));
        assertEquals(MediaType.OTHER_TEXT, MediaType.matchByTypeOrName(3, null));
        assertTrue(MediaType.isSupportedCategory(5));
        assertFalse(MediaType.isSupportedCategory(3));
        TestUtil.freshFileProvider();
        // The cache is cleared first so the content URI is built from this test's directories.
        assertEquals("content", MediaFileUtils.toFileUri(new File(DownloadPaths.getSavePath(), "a.jpg").getPath()).getScheme());
    }

    @Test
    public void savePathsFollowScopedStorageAndTheSetting() {
        // The custom save path is stored first, and the default SDK level must still ignore it.
        ExtraStore.getInstance().getSettings().edit().putString("save_path", "/sdcard/Mine").commit();
        File appDcim = InsApplication.getInsApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        assertEquals(new File(appDcim, "PinTake").getPath(), DownloadPaths.getSavePath());
        File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PinTake");
        assertEquals(publicDir.getPath(), DownloadPaths.getSaveDirectory());
        // From P down, the setting is used, and once it is removed the public DCIM/PinTake folder
        // is used and created.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        assertEquals("/sdcard/Mine", DownloadPaths.getSavePath());
        ExtraStore.getInstance().getSettings().edit().remove("save_path").commit();
        assertEquals(publicDir.getPath(), DownloadPaths.getSavePath());
        assertTrue(publicDir.isDirectory());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void namesSizesAndStreamTasks() {
        String dir = DownloadPaths.getSavePath();
        // For type 1 the name is "IMG_" plus a 32-hex-digit digest of the key, placed in the save
        // folder.
        assertEquals(dir + "/IMG_900150983cd24fb0d6963f7d28e17f72.jpg", DownloadHelper.buildSavePath("abc", 1, ".jpg"));
        assertEquals("VIDEO_k.mp4", DownloadPaths.buildFileName("k", 2, ".mp4"));
        // Type 3 has no file-name pattern, so null comes back.
        assertNull(DownloadPaths.buildFileName("k", 3, ".txt"));
        // Native graphics mode lets the real PNG header be decoded into its size.
        assertArrayEquals(new int[]{48, 48}, DownloadPaths.getImageSize(ICON));
        // The ratio is the screen width over the image width, and an empty or missing path falls
        // back to 2.0.
        assertEquals(ScreenUtils.getScreenWidth() / 48f, DownloadPaths.getScaleRatio(ICON), 0.001);
        assertEquals(2.0f, DownloadPaths.getScaleRatio(""), 0);
        assertEquals(2.0f, DownloadPaths.getScaleRatio(dir + "/missing.jpg"), 0);
        UserInfo task = new UserInfo();
        task.setFileType(1);
        task.setFilePath("https://host/a.jpg");
        // A type 1 task with an http path is not a stream task, while type 2, or a type 1 task
        // with a local path, is.
        assertFalse(DownloadHelper.isStreamTask(task));
        task.setFileType(2);
        assertTrue(DownloadHelper.isStreamTask(task));
        task.setFileType(1);
        task.setFilePath(dir + "/a.jpg");
        assertTrue(DownloadHelper.isStreamTask(task));
    }
}
