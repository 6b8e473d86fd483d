package com.brarorix.calibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.Supplier;

import app.calibrate.HttpPostTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the app's preferences, and waiting on the app's own threads. */
final class TestSupport {
    private TestSupport() {
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The saved profile that other apps read, and the skip check. */
    static final Uri PROFILE = Uri.parse("content://sonarpen.calibrate/data");
    static final Uri SKIP = Uri.parse("content://sonarpen.devicecompat/data");

    /** The one row's column that a provider answers. */
    static String query(Uri uri, String column) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    /** Clicks the button that posts the start of the next screen, and checks it opened and this one finished. */
    static void assertClickMovesOn(Activity activity, int button, Class<? extends Activity> next) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Uploads calibration data to the server stand-in, as calibration does. */
    static void upload(String... fields) {
        new HttpPostTask("https://cal.stylus-service.example/upload/calibrate/data/", Arrays.asList(fields),
                response -> { }).run();
    }

    /**
     * Runs the main looper one task at a time until the value is there (not null, not false), for
     * up to 15 s. The value is read after each task, so a state that the next task replaces is seen.
     */
    static <T> T until(Supplier<T> value) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (!main.isIdle()) {
                main.runOneTask();
                continue;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }
}
