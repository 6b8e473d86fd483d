/*
 * Drives MainActivity against CalibrationServer with Build reporting manufacturer Acme. On start,
 * the screen downloads the profile for the device name and stores have_profile and
 * compatible_usbc, or removes have_profile when nothing matches. It shows an update toast when
 * version_up is stored, and animates DemoDrawView until pause. Each button is routed to its screen
 * or link. Each test sets its own model name, so the device name sent differs from test to test.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static com.brarorix.calibrate.TestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // The device name is the manufacturer and model joined by a space, which the screen's
        // download is expected to send; usbc=1 is expected to become compatible_usbc true.
        upload("device_name=Acme Main One", "min_value=10.5", "max_value=900", "device_vol=80", "usbc=1");
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> prefs().getBoolean("have_profile", false));
        assertTrue(prefs().getBoolean("compatible_usbc", false));
    }

    @Test
    public void downloadWithNoDataRemovesHaveProfile() {
        ShadowBuild.setModel("Main Unknown");
        // Both flags start true: a download with no data must remove have_profile but leave
        // compatible_usbc as it was.
        prefs().edit().putBoolean("have_profile", true).putBoolean("compatible_usbc", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> !prefs().contains("have_profile"));
        assertTrue("usbc absent: the earlier value stays", prefs().getBoolean("compatible_usbc", false));
    }

    @Test
    public void updateToastShowsWhenVersionUpStored() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // There is no toast while version_up is unset; a second activity is built after the flag
        // is stored, to see the toast appear.
        assertNull(ShadowToast.getTextOfLatestToast());
        prefs().edit().putBoolean("version_up", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("New version has been found, please update application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoStrokeAnimatesAndStopsOnPause() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DemoDrawView demo = controller.get().findViewById(R.id.demo_view);
        // until runs main-looper tasks until the view holds 100 points; each point's pressure is
        // then range-checked.
        until(() -> demo.pointCount == 100);
        for (int i = 0; i < demo.pointCount; i++) {
            assertTrue(demo.points[i].pressure > 0.015f && demo.points[i].pressure < 0.455f);
        }
        // Pausing is expected to stop the animation and clear calibrating.
        controller.pause();
        assertFalse(demo.animating);
        assertFalse(controller.get().calibrating);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        ShadowBuild.setModel("Main Buttons");
        prefs().edit().putBoolean("have_profile", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the screen's own download: no data for this device
        until(() -> !prefs().contains("have_profile"));
        // The stage is set to 1 so the click can be seen resetting it to 0 before step 1 opens,
        // which is the path taken while have_profile is absent.
        prefs().edit().putInt("Calibrate_Stage", 1).commit();
        main.findViewById(R.id.calibrate_button).performClick();
        assertEquals(0, prefs().getInt("Calibrate_Stage", -1));
        assertEquals(calStep1Activity.class.getName(), next(main).getComponent().getClassName());
        // With have_profile back, the same button opens profile selection instead of step 1.
        prefs().edit().putBoolean("have_profile", true).commit();
        main.findViewById(R.id.calibrate_button).performClick();
        assertEquals(selectProfileActivity.class.getName(), next(main).getComponent().getClassName());

        main.findViewById(R.id.shop_button).performClick();
        Intent shop = next(main);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(Uri.parse("https://www.stylusvendor.example/shop/ref/91"), shop.getData());

        main.findViewById(R.id.supported_apps_button).performClick();
        Intent apps = next(main);
        assertEquals(WebViewActivity.class.getName(), apps.getComponent().getClassName());
        assertEquals("https://www.stylusvendor.example/appslist-calibration-app", apps.getStringExtra("url"));
        // The apps list opens in WebViewActivity with its shop button shown; the next button's
        // intent is checked only for its url extra.
        assertTrue(apps.getBooleanExtra("shop_button", false));
        main.findViewById(R.id.sonarpen_ig_button).performClick();
        assertEquals("https://www.stylusmaker.example/product-drawings", next(main).getStringExtra("url"));
    }

    /**
     * Pops the next started intent off the activity's queue, so successive calls see successive
     * starts.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }
}
