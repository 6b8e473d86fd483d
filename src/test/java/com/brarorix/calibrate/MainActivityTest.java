package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static com.brarorix.calibrate.TestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import server.CalibrationServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() throws Exception {
        CalibrationServer.start("1.0");
        ShadowBuild.setManufacturer("Acme");
    }

    @Test
    public void downloadStoresHaveProfileAndUsbc() {
        ShadowBuild.setModel("Main One");
        upload("device_name=Acme Main One", "min_value=10.5", "max_value=900", "device_vol=80", "usbc=1");
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> prefs().getBoolean("have_profile", false));
        assertTrue(prefs().getBoolean("compatible_usbc", false));
    }

    @Test
    public void downloadWithNoDataRemovesHaveProfile() {
        ShadowBuild.setModel("Main Unknown");
        prefs().edit().putBoolean("have_profile", true).putBoolean("compatible_usbc", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> !prefs().contains("have_profile"));
        assertTrue("usbc absent: the earlier value stays", prefs().getBoolean("compatible_usbc", false));
    }

    @Test
    public void updateToastShowsWhenVersionUpStored() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowToast.getTextOfLatestToast());
        prefs().edit().putBoolean("version_up", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("New version has been found, please update application", ShadowToast.getTextOfLatestToast());
    }
}
