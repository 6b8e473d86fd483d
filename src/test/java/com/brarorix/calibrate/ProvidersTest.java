package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static final Uri PROFILE = Uri.parse("content://sonarpen.calibrate/data");
    private static final Uri SKIP = Uri.parse("content://sonarpen.devicecompat/data");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private String query(Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void queriesAnswerOneRowWithDefaults() {
        assertEquals("", query(PROFILE, "Profile"));
        assertEquals("NO", query(SKIP, "skip"));
        prefs().edit().putString("__sonarpen_profile", "{\"minAmp\":1}").commit();
        assertEquals("{\"minAmp\":1}", query(PROFILE, "Profile"));
    }

    @Test
    public void writesThrow() {
        for (Uri uri : new Uri[] {PROFILE, SKIP}) {
            assertThrows(RuntimeException.class, () -> resolver.insert(uri, new ContentValues()));
            assertThrows(RuntimeException.class, () -> resolver.update(uri, new ContentValues(), null, null));
            assertThrows(RuntimeException.class, () -> resolver.delete(uri, null, null));
        }
    }
}
