/*
 * Shows a landing screen while checking for a newer app release, then hands over to MainActivity.
 * onCreate starts HttpPostTask with this activity as its callback and initialises DeviceInfo.
 * onResponse compares the installed versionName with the returned version_name and stores the
 * result as the "version_up" preference, which MainActivity reads to show an update notice.
 * Whatever the response, onResponse then starts DelayedLaunch, which waits a second and replaces
 * this activity with MainActivity.
 */
package com.brarorix.calibrate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;

import base.AppActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import app.calibrate.HttpPostTask;
import app.calibrate.ResponseCallback;

import device.DeviceInfo;

public class LandingActivity extends AppActivity implements ResponseCallback {
    /**
     * Set in onCreate so inner runnables can use this activity as a Context.
     */
    public LandingActivity self = null;

    /**
     * Runs on a worker thread so the one-second pause does not block the UI thread.
     */
    public final class DelayedLaunch implements Runnable {

        public final void run() {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            LandingActivity.this.runOnUiThread(new Runnable() {
                public final void run() {
                    final Intent i = new Intent(LandingActivity.this.self, MainActivity.class);
                    // Window animations are turned off before switching, so the hand-over shows no
                    // transition.
                    LandingActivity.this.getWindow().setWindowAnimations(0);
                    // Starting and finishing are posted to the main thread's message queue, so
                    // they run after the current UI task has finished.
                    new Handler().post(new Runnable() {
                        public final void run() {
                            LandingActivity.this.startActivity(i);
                            System.gc();
                            LandingActivity.this.self.finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns a negative number when version1 is older than version2. Only the dotted part
     * before the first space is compared numerically, and missing or empty parts count as 0. For
     * example, "1.2" vs "1.10" compares 2 with 10 and returns -8. A non-numeric part throws
     * NumberFormatException.
     */
    public final int compareVersions(String version1, String version2) {
        String[] v1 = version1.split(" ");
        String[] v2 = version2.split(" ");
        String[] nums1 = v1[0].split("\\.");
        String[] nums2 = v2[0].split("\\.");
        int numParts = nums1.length > nums2.length ? nums1.length : nums2.length;
        for(int i = 0; i < numParts; i++) {
            int part1 = 0;
            int part2 = 0;
            if(nums1.length > i && nums1[i].length() > 0) {
                part1 = Integer.parseInt(nums1[i]);
            }
            if(nums2.length > i && nums2[i].length() > 0) {
                part2 = Integer.parseInt(nums2[i]);
            }
            if(part1 != part2)
                return part1 - part2;
        }

        // The text after the first space breaks ties only when both versions have one, compared as
        // plain strings; for example, "1.0 beta" vs "1.0 rc" is negative, while "1.0" vs "1.0 rc"
        // is 0.
        if(v1.length > 1 && v2.length > 1) {
            return v1[1].compareTo(v2[1]);
        } else {
            return 0;
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        this.self = this;
        new Thread(new HttpPostTask("https://cal.stylusvendor.example/app/version/", new ArrayList<String>(), this)).start();
        DeviceInfo.init(this.self);
    }

    @Override
    public final void onResponse(String result) {
        // An empty result skips the check and leaves any stored version_up value as it was.
        if (result.length() > 0) {
            try {

                JSONObject obj = new JSONObject(result);

                if(obj.getString("status").equals("success")) {

                    String app_version;
                    try {
                        // If the installed version can't be read, app_version stays empty and
                        // version_up is stored as false.
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        app_version = pInfo.versionName;
                    } catch (Exception ex) {
                        app_version = "";
                    }

                    SharedPreferences.Editor e = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();

                    // version_up is true only when the server's version_name is newer; for
                    // example, installed 1.2 against server 1.10 gives -8 and sets it.
                    if(app_version.length() > 0 && compareVersions(app_version, obj.getString("version_name")) < 0) {
                        e.putBoolean("version_up", true);
                    } else {
                        e.putBoolean("version_up", false);
                    }
                    e.commit();
                }

            } catch (Exception e) {
            }
        }
        // Runs after every response, so a failed, malformed or empty check still leads on to
        // MainActivity after about a second, with nothing committed when an exception cut the
        // check short.
        new Thread(new DelayedLaunch()).start();
    }
}
