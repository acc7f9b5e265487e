/*
 * Robolectric run of the app's launcher activity that saves the first screen as a PNG and prints
 * what it shows. It finds the launcher class through the package's launch intent and waits until
 * the frequent-visits grid has rows. It then draws the window's decor view into a bitmap and
 * writes the file. Last, it prints the title and each text TestUtil finds on screen.
 */
package com.mt.downloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pinterest.videodownloader.photodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): MainActivity launched under Robolectric from the launcher intent;
 * leaves target/start-screen.png and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent rather than being named, so the run follows
        // whichever activity the manifest marks as launcher.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View grid = activity.findViewById(R.id.fl_frequent).findViewById(R.id.recycler_view);
        // The grid fills in after setup returns; drawing before it has a child would capture an
        // empty list.
        TestUtil.waitFor(() -> ((android.view.ViewGroup) grid).getChildCount() > 0);
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view. The class's native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands in the target folder under the working directory,
        // which must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the title first, then one line per text shown.
        System.out.println("Title: " + activity.getTitle());
        for (String text : TestUtil.texts(root)) {
            System.out.println("Shown: " + text);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
