/*
 * Sends the boot-completed broadcast to the app's own package under Robolectric and checks what
 * the receivers leave behind. They keep a skip flag from the calibration server in preferences,
 * and start DeviceInfo only when a user ID is stored. The server is started in each test. Shared
 * TestSupport helpers upload records, read preferences, poll and query providers.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.SKIP;
import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.query;
import static com.brarorix.calibrate.TestSupport.until;
import static com.brarorix.calibrate.TestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import server.CalibrationServer;

@RunWith(RobolectricTestRunner.class)
public class BootReceiversTest {

    @Test
    public void bootBroadcastStoresTheSkipCheckThatTheProviderAnswers() throws Exception {
        CalibrationServer.start("1.0");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Sync One");
        // The record is keyed "Acme Sync One", the name DeviceInfo.getDeviceName builds here: the
        // model does not begin with "acme", so it is the capitalized manufacturer, a space, and
        // the model.
        upload("device_name=Acme Sync One", "min_value=1", "max_value=2");
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // The answer arrives off the main thread, so the preference is polled until it is set.
        assertEquals("YES", until(() -> prefs().getString("mark_skip", null)));
        assertFalse("status is not stored", prefs().contains("status"));

        assertEquals("YES", query(SKIP, "skip"));
    }

    @Test
    public void bootStartsDeviceInfoOnlyWithAStoredUser() throws Exception {
        CalibrationServer.start("1.0");
        Context app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // Cleared first, because DeviceInfo.context is static and an earlier test may have left it
        // set.
        DeviceInfo.context = null;
        app.sendBroadcast(boot);
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DeviceInfo.context);
        prefs().edit().putString("UserID", "user-1").commit();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DeviceInfo.context);
    }
}
