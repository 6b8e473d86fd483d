/*
 * First calibration step: waits for the pen to report a connection, then lets the user move on to
 * the second step. onConnectionStateChanged, registered through
 * CalibrationState.connectionListener, sets the connected flag and swaps the next button and hint
 * text on the UI thread. Pressing next while not connected blinks the hint instead. While the
 * activity is resumed, a background FrameAnimator cycles the plug-in image; each onResume starts a
 * new one stamped with resumeTime, so older animators stop. Creating the activity also clears
 * stored volume preferences and resets CalibrationState.volumeChanged.
 */
package com.brarorix.calibrate;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import engine.CalibrationHost;
import connection.ConnectionListener;
import app.calibrate.MessageDialogTask;

public class calStep1Activity extends CalibrationHost implements ConnectionListener {
    // activity
    public calStep1Activity activity;
    public SharedPreferences prefs;
    public boolean resumed = false;
    /**
     * Position in the four-step animation cycle; it is kept across pauses, so a new animator
     * continues where the last one stopped.
     */
    public int frameIndex = 0;
    public RelativeLayout coverView = null;
    /**
     * Time of the latest onResume; an animator runs only while its own stamp equals this value.
     */
    public long resumeTime = 0;
    public boolean connected = false;

    @Override
    public final void onConnectionStateChanged(int connectState) {
        // states 6 and 8 report a connected pen, 5 and 7 a missing one
        if (connectState == 6 || connectState == 8) {
            connected = true;
            // View changes are posted to the UI thread because views may only be touched there.
            runOnUiThread(() -> {
                findViewById(R.id.next_button).setVisibility(View.VISIBLE);
                findViewById(R.id.hints_message).setVisibility(View.GONE);
            });

            String message = getString(R.string.sonarpen_connect);
            // USB mode picks a different connect message.
            if (CalibrationState.usbMode) message = getString(R.string.sonarpen_usb_connect);

            runOnUiThread(new MessageDialogTask(this, message));

        }else if (connectState == 5 || connectState == 7) {
            connected = false;
            runOnUiThread(() -> {
                findViewById(R.id.next_button).setVisibility(View.GONE);
                findViewById(R.id.hints_message).setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public final void onIdle() { }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // set calibrating state
        calibrationMode = true;

        // call super
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.activity_cal_step1);
        this.activity = this;

        // get pref
        prefs = this.getSharedPreferences(getPackageName(), MODE_PRIVATE);


        // init service view
        CalibrationState.connectionListener = this;
        // The cover view removes itself from the content view when tapped.
        coverView = (RelativeLayout)getLayoutInflater().inflate(R.layout.view_message_cover, null);
        coverView.setOnClickListener((View v) -> {
            ViewGroup contentView = findViewById(android.R.id.content);
            contentView.removeView(coverView);
        });

        // remove volume setting in preference
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("user_change_volume");
        editor.remove("user_volumne");
        editor.remove("tempLowFeq");
        // commit writes synchronously, so the keys are gone before anything that follows reads the
        // preferences.
        editor.commit();
        CalibrationState.volumeChanged = false;

        // back button click
        findViewById(R.id.back_button).setOnClickListener((View v) -> finish());

        // next button click
        findViewById(R.id.next_button).setOnClickListener((View v) -> {
            if (connected) {
                Intent intent = new Intent(activity, calStep2Activity.class);
                // Window animations are turned off and the start is posted to a handler, so the
                // switch to step 2 runs after this click returns; finishing keeps back from
                // returning here.
                getWindow().setWindowAnimations(0);
                new Handler().post(() -> {
                    startActivity(intent);
                    System.gc();
                    activity.finish();
                });
            }else{
                // When not connected, the hint text blinks instead of moving on.
                Thread blinkThread = new Thread(new ColorBlinker());
                blinkThread.start();
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onResume() {
        // call super
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Permissions are requested on each resume while not granted; the codes 12345 and
            // 12346 tell the two requests apart in the results callback.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO
                }, 12345);

            // Storage permissions are asked for only below Android 9, and both together whenever
            // either one is missing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED))
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 12346);
        }
        super.onResume();

        // Setting resumed and a fresh resumeTime before starting the thread invalidates any
        // animator left from an earlier resume.
        resumed = true;
        resumeTime = System.currentTimeMillis();
        Thread animationThread = new Thread(new FrameAnimator(resumeTime));
        animationThread.start();
    }

    /**
     * Each pass shows one frame, then waits frameTicks steps of 100 ms, checking between steps so
     * it ends within about 100 ms of a pause or a newer resume. One cycle is frame_0 for 2 s,
     * frame_1 for 0.2 s, frame_2 for 2 s and frame_1 again for 0.2 s, about 4.4 s in all.
     */
    public final class FrameAnimator implements Runnable {
        public long resumeStamp;
        public int frameTicks = 0;

        public FrameAnimator (long resumeStamp) {
            this.resumeStamp = resumeStamp;
        } // end constructor

        @Override
        public void run() {
            while(resumed && resumeTime == resumeStamp) {
                switch (frameIndex) {
                    case 0:
                        frameTicks = 20;
                        runOnUiThread(new FrameUpdater(R.drawable.frame_0));
                        break;
                    case 1:
                    case 3:
                        frameTicks = 2;
                        runOnUiThread(new FrameUpdater(R.drawable.frame_1));
                        break;
                    case 2:
                        frameTicks = 20;
                        runOnUiThread(new FrameUpdater(R.drawable.frame_2));
                        break;
                } // end frame type checking
                // Advances to the next of the four cases, wrapping 3 back to 0.
                frameIndex = ++ frameIndex % 4;
                while(frameTicks > 0 && resumed && resumeTime == resumeStamp) {
                    try { Thread.sleep(100); }catch(Exception ignored) {}
                    frameTicks --;
                } // end while
            } // end while
        } // end run function
    } // end FrameAnimator class



    /**
     * Swaps the plug-in image; it is posted to the UI thread because FrameAnimator runs on a
     * background thread.
     */
    public final class FrameUpdater implements Runnable {
        public int frameRes;

        public FrameUpdater(int frameRes) {
            this.frameRes = frameRes;
        }

        @Override
        public void run() {
            ImageView frameView = calStep1Activity.this.findViewById(R.id.plugin_image);
            frameView.setImageResource(frameRes);
        } // end run function
    } // end FrameUpdater class


    /**
     * Runs six 100 ms steps, 0 to 5. Even steps set red and odd steps set black, so the hint
     * flashes red three times and ends black after about 0.6 s.
     */
    public final class ColorBlinker implements Runnable {
        public int step = 0;

        @Override
        public void run() {
            while (step <= 5) {
                try {
                    Thread.sleep(100);
                } catch (Exception ignored) {}
                if (step % 2 == 1) {
                    runOnUiThread(new TextColorUpdater(Color.BLACK));
                }else {
                    runOnUiThread(new TextColorUpdater(Color.RED));
                }
                step ++;
            }
        }
    }

    public final class TextColorUpdater implements Runnable {
        public int  textColor;

        public TextColorUpdater(int textColor) {
            this.textColor = textColor;
        }

        @Override
        public void run() {
            ((TextView)findViewById(R.id.hints_message))
                    .setTextColor(textColor);
        }
    }
}
