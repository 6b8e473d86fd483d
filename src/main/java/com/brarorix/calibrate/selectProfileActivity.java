/*
 * Shows which device is being set up and offers to start calibration. On creation it posts this
 * device's name to a remote service on a background thread. When the reply comes back, onResponse
 * parses it as JSON and, if the status is success and min_value is present, stores the returned
 * range, volume and low-frequency flag in shared preferences with "Calibrate_Stage" set to 1. The
 * calibrate button opens the first calibration screen and finishes this one, and the preload apply
 * button stays hidden.
 */
package com.brarorix.calibrate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.calibrate.HttpPostTask;
import app.calibrate.ResponseCallback;

import base.AppActivity;

import device.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class selectProfileActivity  extends AppActivity implements ResponseCallback {
    public SharedPreferences prefs;
    /**
     * Set in onCreate so the posted Runnable can start the next screen and finish this one.
     */
    public selectProfileActivity activity;

    @Override
    public final void onResponse(String value) {
        // An empty reply is ignored; parse errors and missing keys are caught and printed, and
        // nothing is stored.
        if (value.length() > 0) {
            try {
                JSONObject result = new JSONObject(value);
                String status = result.getString("status");
                if (status.equals("success") == true) {
                    // Only min_value is checked, but max_value and device_vol are then required;
                    // if either is missing getDouble throws before commit, so no partial values
                    // are saved.
                    if (result.has("min_value") == true) {
                        // save information
                        float minAmp = (float)result.getDouble("min_value");
                        float maxAmp = (float)result.getDouble("max_value");
                        float volume = (float)result.getDouble("device_vol");
                        boolean lowFeq = false;
                        // low_feq is optional and defaults to false, and any nonzero value means
                        // true.
                        if (result.has("low_feq") == true) {
                            lowFeq = result.getInt("low_feq") != 0;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putFloat("tempMinAmp", minAmp);
                        editor.putFloat("tempMaxAmp", maxAmp);
                        editor.putFloat("tempMaxVol", volume);
                        editor.putBoolean("tempLowFeq", lowFeq);
                        // Stage 1 marks that downloaded values are waiting; the upload reply on
                        // the last calibration screen sets it back to 0.
                        editor.putInt("Calibrate_Stage", 1);
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_calibrate);
        activity = this;
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        final boolean compatible_usbc = prefs.getBoolean("compatible_usbc", false);
        // Click listener
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Builds the device label from the uppercased manufacturer and the model, for example
        // "acme" and "X1" give "ACME X1".
        String deviceInfo = android.os.Build.MANUFACTURER.toUpperCase() + " " + android.os.Build.MODEL;
        // Device names ending in "_cheets" or starting with "cheets_" get a generic device string
        // instead.
        if (android.os.Build.DEVICE != null && android.os.Build.DEVICE.matches(".+_cheets|cheets_.+")){
            deviceInfo = getString(R.string.device);
        }
        String sonarPenAbout = getString(R.string.your) + " " + deviceInfo + " " + getString(R.string.compatible_sonarpen);
        // add whether the thing is compatible usbc or not here
        if (compatible_usbc == true) {
            // The USB-C note is added only when "compatible_usbc" is stored as true.
            sonarPenAbout += " " + getString(R.string.with_usbc);
        }
        ((TextView)findViewById(R.id.preload_message)).setText(sonarPenAbout);

        findViewById(R.id.apply_preload_button).setVisibility(View.GONE);
        findViewById(R.id.calibrate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, calStep1Activity.class);
                try {
                    // Window animations are turned off, and the start is posted to the handler so
                    // it runs after this click finishes; then this screen is finished.
                    getWindow().setWindowAnimations(0);
                    new Handler().post(new Runnable() {
                        public void run() {
                            startActivity(intent);
                            System.gc();
                            activity.finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Downloads this device's range for onResponse to store.
        ArrayList<String> values = new ArrayList<>();
        // The device name is sent as a form field, and this activity is the callback for the
        // reply.
        values.add("device_name=" + DeviceInfo.getDeviceName());
        new Thread(new HttpPostTask("https://cal.stylusvendor.example/download/calibrate/data/", values, this)).start();
    }
}
