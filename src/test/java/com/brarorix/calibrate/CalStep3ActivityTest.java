package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import server.CalibrationServer;

@RunWith(RobolectricTestRunner.class)
public class CalStep3ActivityTest {

    @Test
    public void completeCalibrationUploadsTheRange() throws Exception {
        CalibrationServer.start("1.0");
        ShadowBuild.setModel("Upload One");
        prefs().edit().putInt("Calibrate_Stage", 1).commit();
        calStep3Activity activity = Robolectric.buildActivity(calStep3Activity.class).setup().get();
        activity.state.onReading(9000f, 8);
        activity.minAmp = 120f;
        activity.maxAmp = 5400.5f;
        calStep3Activity.completeCalibration(activity);
        until(() -> activity.calibrated);
        assertEquals(0, prefs().getInt("Calibrate_Stage", -1));
        JSONObject kept = CalibrationServer.kept("Upload One");
        assertEquals(120.0, kept.getDouble("min_value"), 0.0);
        assertEquals(5400.5, kept.getDouble("max_value"), 0.0);
        assertEquals(0, kept.getInt("low_feq"));
        assertEquals(0, kept.getInt("usbc"));
        assertEquals("1.0", kept.getString("version"));
    }
}
