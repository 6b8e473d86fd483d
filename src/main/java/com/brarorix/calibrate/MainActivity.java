/*
 * Home screen: it plays the pen demo on the calibrate button, opens the shop and information
 * pages, and starts calibration. onCreate wires the buttons and posts the device name with
 * HttpPostTask. onResponse stores whether a saved profile exists ("have_profile") and USB-C
 * compatibility, and the calibrate button reads "have_profile" to choose between profile selection
 * and the first calibration step. The demo starts in onResume through startCalibration and stops
 * in onPause, with the calibrating flag recording whether it is running. onResume also shows an
 * update notice when LandingActivity stored "version_up".
 */
package com.brarorix.calibrate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import base.AppActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import app.calibrate.HttpPostTask;
import app.calibrate.ResponseCallback;

import device.DeviceInfo;

public class MainActivity extends AppActivity implements ResponseCallback {
    /**
     * Waits a second on a worker thread, then calls startCalibration again on the UI thread; used
     * while the button has not been laid out.
     */
    public final class RetryCalibrationCheck implements Runnable {

        public final void run() {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            MainActivity.this.runOnUiThread(new Runnable() {
                public final void run() {
                    MainActivity.this.startCalibration();
                }
            });
        }
    }

    public static final int NONE = 0;
    /**
     * True while the demo view's loop is running; startCalibration sets it and onPause clears it.
     */
    public boolean calibrating = false;
    public ImageView hintImage;
    public SharedPreferences prefs = null;
    public MainActivity self;

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        this.self = this;

        View buttonCalibrate = findViewById(R.id.calibrate_button);
        DemoDrawView drawView;
        if (buttonCalibrate != null) {
            drawView = (DemoDrawView) buttonCalibrate.findViewById(R.id.demo_view);
            // Stage 0 makes the demo's stroke width pulse, and example type -1 draws no mark or
            // label.
            drawView.attach(this.self, 0, -1);
        }

        Bitmap penBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sonarpen);
        int penWidth = getResources().getDisplayMetrics().widthPixels / 10;
        // Same sizing as DemoDrawView.attach but in whole pixels; for example, a 1080-pixel-wide
        // screen and a 200 by 400 bitmap give 108 by 216.
        int penHeight = (penBitmap.getHeight() * penWidth) / penBitmap.getWidth();

        hintImage = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(penWidth, penHeight); 
        hintImage.setLayoutParams(params);
        hintImage.setImageBitmap(penBitmap);
        hintImage.setVisibility(View.GONE);

        // The root content view is a FrameLayout, which matches the FrameLayout parameters given
        // to the image above.
        ViewGroup layout = (ViewGroup) findViewById(android.R.id.content);
        layout.addView(hintImage);

        findViewById(R.id.shop_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.stylusvendor.example/shop/ref/91")));
            }
        });
        findViewById(R.id.calibrate_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The stage is reset to 0 before each calibration run and committed synchronously,
                // so the next activity reads the new value.
                SharedPreferences.Editor e = MainActivity.this.prefs.edit();
                e.putInt("Calibrate_Stage", 0);
                e.commit();

                Intent i = null;
                // have_profile is written by onResponse; until that reply arrives, an earlier
                // stored value or false decides.
                if(MainActivity.this.prefs.getBoolean("have_profile", false)) {
                    i = new Intent(MainActivity.this.self, selectProfileActivity.class);
                } else {
                    i = new Intent(MainActivity.this.self, calStep1Activity.class);
                }
                MainActivity.this.startActivity(i);
            }
        });
        findViewById(R.id.supported_apps_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.self, WebViewActivity.class);
                intent.putExtra("url", "https://www.stylusvendor.example/appslist-calibration-app");
                intent.putExtra("shop_button", true);
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.sonarpen_ig_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.self, WebViewActivity.class);
                intent.putExtra("url", "https://www.stylusmaker.example/product-drawings");
                intent.putExtra("shop_button", true);
                MainActivity.this.startActivity(intent);
            }
        });

        ArrayList<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("device_name=");
        sb.append(DeviceInfo.getDeviceName());
        values.add(sb.toString());
        // The reply arrives through onResponse.
        new Thread(new HttpPostTask("https://cal.stylusvendor.example/download/calibrate/data/", values, this)).start();
    }

    public final void onPause() {
        super.onPause();
        // Clearing animating makes DrawLoop leave its loop, and calibrating is reset so onResume
        // starts a fresh one.
        if (this.calibrating) {
            View buttonCalibrate = findViewById(R.id.calibrate_button);
            if (buttonCalibrate != null) {
                DemoDrawView demoDrawView = (DemoDrawView) buttonCalibrate.findViewById(R.id.demo_view);
                demoDrawView.animating = false;
                this.calibrating = false;
            }
        }
    }


    public final void startCalibration() {
        
        // Skips when the demo is already marked running, so repeated resumes or retries don't
        // start extra loops.
        if (!this.calibrating) {
            View buttonCalibrate = findViewById(R.id.calibrate_button);
            // A retry repeats every second until the button has a size, matching DrawLoop, which
            // produces no points while the view is unmeasured.
            if(buttonCalibrate.getWidth() != 0 && buttonCalibrate.getHeight() != 0) {
                DemoDrawView demoDrawView = (DemoDrawView) buttonCalibrate.findViewById(R.id.demo_view);
                demoDrawView.startAnimation();
                this.calibrating = true;
            } else {
                // Layout not measured yet: try again in a second.
                new Thread(new RetryCalibrationCheck()).start();
            }
        }
    }

    public final void onResume() {
        super.onResume();
        startCalibration();
        // version_up is written by LandingActivity's version check.
        if (this.prefs.getBoolean("version_up", false)) {
            Toast toast = Toast.makeText(this.self, "New version has been found, please update application", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public final void onResponse(String result) {
        // An empty reply changes nothing.
        if (result.length() > 0) {
            try {

                JSONObject obj = new JSONObject(result);

                if(obj.getString("status").equals("success")) {

                    SharedPreferences.Editor e = this.prefs.edit();

                    // A min_value in the reply is taken as a saved profile; without it the flag is
                    // removed, so getBoolean falls back to false.
                    if(obj.has("min_value")) {
                        e.putBoolean("have_profile", true);
                    } else {
                        e.remove("have_profile");
                    }

                    // compatible_usbc changes only when the reply includes usbc: 1 sets it, any
                    // other number removes it, and a missing key keeps the old value.
                    if(obj.has("usbc")) {
                        if(obj.getInt("usbc") == 1) {
                            e.putBoolean("compatible_usbc", true);
                        } else {
                            e.remove("compatible_usbc");
                        }
                    }

                    e.commit();
                }

            } catch (Exception e) {
                // Errors are only printed; commit is not reached, so the stored flags stay
                // unchanged.
                e.printStackTrace();
            }
        }
    }
}
