/*
 * Covers the profile selection screen. Its download stores the device's min, max, volume and
 * low_feq as temp values and sets Calibrate_Stage to 1. A reply without max_value stores nothing.
 * The message names the device, with the manufacturer upper-cased, and adds USB-C when
 * compatible_usbc is set. It falls back to a generic device word when the device code matches the
 * screen's pattern.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.assertClickMovesOn;
import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static com.brarorix.calibrate.TestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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
        // Calibrate_Stage reaching 1 signals that the reply was handled, so the temp values are
        // read only after it.
        until(() -> prefs().getInt("Calibrate_Stage", 0) == 1);
        // Exact comparisons hold because 12.5 and 800.25 are exactly representable as floats.
        assertEquals(12.5f, prefs().getFloat("tempMinAmp", 0), 0.0f);
        assertEquals(800.25f, prefs().getFloat("tempMaxAmp", 0), 0.0f);
        assertEquals(60f, prefs().getFloat("tempMaxVol", 0), 0.0f);
        assertTrue(prefs().getBoolean("tempLowFeq", false));
    }

    @Test
    public void replyWithoutMaxValueStoresNothing() {
        ShadowBuild.setModel("Profile Unknown");
        selectProfileActivity activity = Robolectric.buildActivity(selectProfileActivity.class).setup().get();
        // Called directly with a success reply that lacks max_value; neither the temp values nor
        // the stage may be written.
        activity.onResponse("{\"status\":\"success\",\"min_value\":3,\"device_vol\":50}");
        assertFalse(prefs().contains("tempMinAmp"));
        assertFalse(prefs().contains("Calibrate_Stage"));
    }

    @Test
    public void messageNamesTheDeviceAndCalibrateOpensStep1() {
        ShadowBuild.setModel("Pad 7");
        prefs().edit().putBoolean("compatible_usbc", true).commit();
        selectProfileActivity activity = Robolectric.buildActivity(selectProfileActivity.class).setup().get();
        // Expected text: your, then the manufacturer upper-cased and the model, then compatible,
        // then with_usbc because compatible_usbc was stored.
        assertEquals(activity.getString(R.string.your) + " ACME Pad 7 " + activity.getString(R.string.compatible_sonarpen)
                + " " + activity.getString(R.string.with_usbc), message(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.apply_preload_button).getVisibility());

        assertClickMovesOn(activity, R.id.calibrate_button, calStep1Activity.class);
    }

    @Test
    public void deviceMatchingThePatternIsNamedGenerically() {
        // A device code matching the screen's pattern replaces the manufacturer and model with the
        // generic device word.
        ShadowBuild.setDevice("kukui_cheets");
        selectProfileActivity activity = Robolectric.buildActivity(selectProfileActivity.class).setup().get();
        assertEquals(activity.getString(R.string.your) + " " + activity.getString(R.string.device) + " "
                + activity.getString(R.string.compatible_sonarpen), message(activity));
    }

    private static String message(selectProfileActivity activity) {
        return ((TextView) activity.findViewById(R.id.preload_message)).getText().toString();
    }
}
