/*
 * Image loading tests for ImageLoader with real PNG, GIF and WebP files under native graphics
 * mode. Each file is loaded once into an ImageView and once into a custom Glide target, and the
 * test then waits until both have a drawable. Glide is torn down after the test so its singleton
 * does not carry over to the next one.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mt.downloader.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /**
     * These bytes are written as the GIF file's content when no compress format is given.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, 0, 0, 0, 0, 0,
            0x21, (byte) 0xf9, 4, 0, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * A null format writes the GIF bytes; any other format encodes an 8 by 8 bitmap at quality 100
     * with that format.
     */
    private static String image(String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(DownloadPaths.getSavePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (format == null) {
                out.write(GIF);
            } else {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(format, 100, out);
            }
        }
        return file.getPath();
    }

    @Test
    public void pngGifAndWebpLoadIntoViewsAndTargets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] files = {image("a.png", Bitmap.CompressFormat.PNG), image("b.gif", null),
                image("c.webp", Bitmap.CompressFormat.WEBP_LOSSLESS)};
        Drawable[] loaded = new Drawable[files.length];
        for (int i = 0; i < files.length; i++) {
            ImageView view = new ImageView(activity);
            // Giving the view a size lets Glide work out the target dimensions instead of waiting
            // for a layout pass.
            view.layout(0, 0, 40, 40);
            ImageLoader.load(files[i], view);
            // The lambda and the target need an effectively final copy of the loop index.
            int index = i;
            ImageLoader.load(activity, files[i], new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    loaded[index] = resource;
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
            TestUtil.waitFor(() -> view.getDrawable() != null && loaded[index] != null);
            // Only the GIF at index 1 must load as a GifDrawable, both in the view and in the
            // target, and the PNG and WebP must not.
            assertTrue((i == 1) == (loaded[i] instanceof GifDrawable && view.getDrawable() instanceof GifDrawable));
        }
        // Both calls run on a loaded cache only to check that they complete without error.
        ImageLoader.clearMemory(activity);
        ImageLoader.trimMemory(activity);
    }
}
