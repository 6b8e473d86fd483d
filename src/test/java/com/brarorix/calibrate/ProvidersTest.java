/*
 * Checks the two content providers. Each query answers one row: Profile is empty by default and
 * follows the __sonarpen_profile preference, and skip answers NO. Every insert, update or delete
 * on either provider throws.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.PROFILE;
import static com.brarorix.calibrate.TestSupport.SKIP;
import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * The Robolectric application's resolver, through which the app's providers are reached.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void queriesAnswerOneRowWithDefaults() {
        assertEquals("", query(PROFILE, "Profile"));
        assertEquals("NO", query(SKIP, "skip"));
        // Profile is read from this preference, so the next query returns the stored JSON
        // unchanged.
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
