/*
 * Covers the splash screen's version check against CalibrationServer. With a reply, the test
 * expects version_up to be stored, MainActivity started and the splash finished; with the server
 * stopped, the splash still moves on and leaves the stored flag alone. compareVersions is tested
 * directly on numeric parts, missing parts and text after a space.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CalibrationServer;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void splashStoresVersionUpAndOpensMain() throws Exception {
        // The server reports 1.0.1, and the assertion below expects that reply to set version_up
        // to true.
        CalibrationServer.start("1.0.1");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // until runs main-looper tasks one by one, so the start of MainActivity posted after the
        // check is caught when it appears.
        Intent next = until(() -> shadowOf(landing).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getBoolean("version_up", false));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void splashMovesOnWithNoAnswer() throws Exception {
        CalibrationServer.stop();
        // Stored beforehand, so the check with no reply can be seen not to overwrite it.
        prefs().edit().putBoolean("version_up", true).commit();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = until(() -> shadowOf(landing).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the earlier value stays", prefs().getBoolean("version_up", false));
    }

    @Test
    public void compareVersionsRules() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).get();
        // numeric parts
        assertTrue(landing.compareVersions("1.2", "1.10") < 0);
        assertTrue(landing.compareVersions("2.0", "1.9.9") > 0);
        // missing and empty parts count as 0
        assertEquals(0, landing.compareVersions("1.0.0", "1"));
        assertEquals(0, landing.compareVersions("1..2", "1.0.2"));
        // text after a space, only when both have it
        assertTrue(landing.compareVersions("1.0 b", "1.0 a") > 0);
        // Only one side has a suffix here, so only the numbers count, and they are equal.
        assertEquals(0, landing.compareVersions("1.0 b", "1.0"));
        assertFalse(landing.compareVersions("1.0 a", "1.0 b") >= 0);
    }
}
