/*
 * Test helpers shared by the Robolectric tests: polling until a condition holds, reading the
 * visible texts of a view tree, finding the gallery copy of a finished download, and storing a
 * post record with real files behind it. waitFor drives the main looper while it polls, so UI work
 * posted by background threads gets to run. galleryBytes builds on waitFor, and storePost relies
 * on freshFileProvider because each test gets fresh storage directories.
 */
package com.mt.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mt.downloader.utils.DownloadPaths;
import com.mt.downloader.utils.MediaFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.UserInfo;
import platform.Platform;

/** Waits for the app's background work, and reads what a screen shows. */
public class TestUtil {

    /**
     * Polls for at most about ten seconds. A condition that is already true returns after the
     * first idle, with no sleep.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Running the main looper's pending tasks each round lets callbacks posted from worker
            // threads land before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last check after the deadline turns a timeout into an assertion failure rather than a
        // silent return.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts of the shown TextViews below view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view drops its whole subtree, so texts inside a collapsed container are
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // TextViews with empty text add nothing, so the result holds only non-empty strings.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The bytes a finished download left in the gallery: from Android Q saveToGallery copies the
     * file into a media store entry named like it, then deletes the file.
     */
    public static byte[] galleryBytes(String savePath) throws IOException {
        String name = new File(savePath).getName();
        // A category of 2 selects the video collection, and any other category selects images, so
        // a ".mp4" path is looked up among videos.
        android.net.Uri collection = MediaFileUtils.MediaType.fromName(name).getCategory() == 2
                ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] data = new String[1];
        waitFor(() -> {
            try (android.database.Cursor cursor = InsApplication.getInsApplication().getContentResolver().query(collection,
                    new String[]{"_data"}, "_display_name=?", new String[]{name}, null)) {
                data[0] = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            }
            // Both halves must hold: the media store row exists and the original file is gone,
            // which shows the copy and the delete both finished.
            return data[0] != null && !new File(savePath).exists();
        });
        // The row's _data column holds the file path of the gallery entry, and that file is what
        // the test reads.
        return Files.readAllBytes(new File(data[0]).toPath());
    }

    /**
     * FileProvider keeps its roots in a static cache, and each Robolectric test has its own
     * directories: drop the roots of an earlier test.
     */
    public static void freshFileProvider() {
        try {
            // The field is private and static, so it is read through reflection with a null
            // instance; a rename of that field surfaces as an AssertionError.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a Pinterest post whose files (named, in the save directory) hold their own names. */
    public static UserInfo storePost(String userName, String userId, long size, String... names) throws IOException {
        // Roots cached by an earlier test would point at that test's directories.
        freshFileProvider();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(DownloadPaths.getSavePath(), name);
            // Writing each file's own name as its content lets a test tell the files apart by
            // their bytes.
            Files.write(file.toPath(), name.getBytes());
            paths.add(file.getPath());
        }
        UserInfo post = new UserInfo();
        post.setUserName(userName);
        post.setUserId(userId);
        post.setUserLink("/" + userName + "/");
        post.setContent("content of " + userName);
        post.setLabel("#tag ");
        // Only the first name feeds the URL and the file type, so at least one name is required;
        // an empty array throws here.
        post.setUrl("http://127.0.0.1/" + names[0]);
        post.setOriginUrl("https://www.pinterest.com/pin/" + userName + "/");
        // A first name ending in ".mp4" gives type 2, and anything else gives 1, for example
        // "a.jpg" gives 1.
        post.setFileType(names[0].endsWith(".mp4") ? 2 : 1);
        post.setPlatformCode(Platform.PINTEREST.getCode());
        // All local paths are joined with the "BreakChar" separator into a single field.
        post.setFilePath(String.join("BreakChar", paths));
        post.setSize(size);
        InsApplication.getInsApplication().getDaoSession().getInsBeanDao().insert(post);
        return post;
    }
}
