/*
 * Runs the launch path end to end. The launcher intent comes from the package manager, each
 * activity is built from the class named in an intent's component, and the splash's next intent
 * feeds the main screen. Screenshots are drawn with native graphics, so the pixel check can tell a
 * drawn screen from a blank one.
 */
package com.brarorix.calibrate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CalibrationServer;

/**
 * The start: starts the calibration server stand-in, launches the manifest's launcher activity,
 * lets the splash move on to the main screen and writes a screenshot of each screen under
 * target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherReachesTheMainScreen() throws Exception {
        CalibrationServer.start("1.0");
        // Asked from the package manager, so the test follows whatever the manifest names as
        // launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        Activity splash = start(launch);
        screenshot(splash, "1-" + splash.getClass().getSimpleName());

        Intent next = TestSupport.until(() -> shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertTrue("the version check was answered", TestSupport.prefs().contains("version_up"));
        Activity main = start(next);
        assertTrue(main instanceof MainActivity);
        // the demo stroke starts once the calibrate button is measured
        DemoDrawView demo = main.findViewById(R.id.demo_view);
        TestSupport.until(() -> demo.pointCount == 100);
        screenshot(main, "2-" + main.getClass().getSimpleName());
    }

    private static Activity start(Intent intent) throws Exception {
        // Resolves the component class by name so any activity an intent names can be built,
        // passing the intent on for its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the screen into a PNG, and fails when it shows a single colour. */
    private static void screenshot(Activity activity, String name) throws Exception {
        // Runs pending main-looper work so layout and drawing are current before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this also relies on the window having
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Samples every fourth pixel both ways and stops at the first one that differs from the
        // top-left pixel; on a 1080 by 1920 screen that is at most 270 by 480 samples.
        int first = bitmap.getPixel(0, 0);
        boolean drawn = false;
        for (int y = 0; y < bitmap.getHeight() && !drawn; y += 4) {
            for (int x = 0; x < bitmap.getWidth() && !drawn; x += 4) {
                drawn = bitmap.getPixel(x, y) != first;
            }
        }
        assertTrue(name + " is drawn", drawn);
    }
}
