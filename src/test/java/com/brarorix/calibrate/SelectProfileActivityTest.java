package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static com.brarorix.calibrate.TestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import server.CalibrationServer;

@RunWith(RobolectricTestRunner.class)
public class SelectProfileActivityTest {

    @Before
    public void startServer() throws Exception {
        CalibrationServer.start("1.0");
        ShadowBuild.setManufacturer("Acme");
    }

    @Test
    public void downloadStoresTheRangeAsTempValues() {
        ShadowBuild.setModel("Profile One");
        upload("device_name=Acme Profile One", "min_value=12.5", "max_value=800.25", "device_vol=60", "low_feq=1");
        Robolectric.buildActivity(selectProfileActivity.class).setup();
        until(() -> prefs().getInt("Calibrate_Stage", 0) == 1);
        assertEquals(12.5f, prefs().getFloat("tempMinAmp", 0), 0.0f);
        assertEquals(800.25f, prefs().getFloat("tempMaxAmp", 0), 0.0f);
        assertEquals(60f, prefs().getFloat("tempMaxVol", 0), 0.0f);
        assertTrue(prefs().getBoolean("tempLowFeq", false));
    }

    @Test
    public void replyWithoutMaxValueStoresNothing() {
        ShadowBuild.setModel("Profile Unknown");
        selectProfileActivity activity = Robolectric.buildActivity(selectProfileActivity.class).setup().get();
        activity.onResponse("{\"status\":\"success\",\"min_value\":3,\"device_vol\":50}");
        assertFalse(prefs().contains("tempMinAmp"));
        assertFalse(prefs().contains("Calibrate_Stage"));
    }
}
