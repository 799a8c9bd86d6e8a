/*
 * A single Robolectric test that follows the launcher intent through MainActivity to fltranshome.
 * NATIVE graphics mode makes the drawn view tree produce real pixels in the saved PNG.
 */
package com.zenrozo.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): opens the app as a launcher does, lets the splash pass, follows the
 * recorded intent to the home screen and saves a picture of it as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensHomeScreenAfterSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before any activity is built, because setup() below runs the
        // splash's whole create-to-resume cycle at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The default passed here is true, so the assertion holds only if the splash has already
        // written false under onceainstall.
        assertFalse(app.getSharedPreferences("buttons", Activity.MODE_PRIVATE).getBoolean("onceainstall", true));
        // This advances the main looper's clock by 900 ms and runs whatever falls due in that
        // time; the splash's hand-off to fltranshome must be among it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Robolectric only records the started activity, which is why fltranshome is built by hand
        // below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(fltranshome.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity home = Robolectric.buildActivity(fltranshome.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        // The decor view has no size until it is measured and laid out, so without these two calls
        // nothing would be drawn into the 480x800 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; if the target folder is missing,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.snd).getVisibility());
        System.out.println("Screen showing: " + home.getClass().getSimpleName() + " (picture: " + png.getAbsolutePath() + ")");
    }
}
