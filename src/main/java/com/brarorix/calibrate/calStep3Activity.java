/*
 * Runs the last calibration screen for the pen. Steps 0 and 1 collect pen readings from the
 * drawing view. The next button turns those readings into a minimum and maximum amplitude, and
 * step 2 lets the user try the pen with that range. setStep reconfigures the shared engine state
 * and resets the drawing view on each step change, while onStateChanged reacts to engine messages
 * by removing the waiting cover, switching to the low-frequency filter, or reporting that no pen
 * was detected. Done either starts an in-app review request or calls completeCalibration, which
 * saves the range, uploads the results on a background thread and starts a waiting task; any pause
 * makes the next resume restart from the first calibration screen.
 */
package com.brarorix.calibrate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import tasks.Task;
import tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import review.ReviewManager;
import review.ReviewService;
import review.ReviewUnavailableException;

import service.CleanupRunnable;
import service.Logger;
import service.ReviewServiceConnection;
import service.ServiceRunnable;

import app.calibrate.CalibrationStepListener;
import app.calibrate.FloatComparator;
import app.calibrate.HttpPostTask;
import app.calibrate.ResponseCallback;
import app.calibrate.ReviewFlowListener;
import app.calibrate.WaitAndFinishTask;

import device.DeviceInfo;

import engine.CalibrationHost;
import engine.StateListener;

public class calStep3Activity extends CalibrationHost implements StateListener, ResponseCallback, CalibrationStepListener {
    /**
     * Both context and owner are set to this in onCreate, so anonymous listeners and the static
     * completeCalibration can reach the activity through them.
     */
    public calStep3Activity context;
    public calStep3Activity owner;
    public RelativeLayout messageCover;
    public SharedPreferences prefs;
    public CalibrateView calibrateView;
    /**
     * Volume percent passed to state.setRange; replaced by the stored "user_volumne" value
     * whenever "user_change_volume" is true.
     */
    public int volume = 100;  // default maximum volume
    /**
     * Upper bound used for the uncalibrated range; onStateChanged overwrites it with
     * state.amplitude on messages 8 and 6.
     */
    public float defaultMaxAmp = 10000.0f;
    /**
     * Cleared just before the upload starts and set again only in onResponse.
     */
    public boolean calibrated = false;
    /**
     * True after switching to the low-frequency filter, so the next message 4 reapplies the range;
     * message 4 then clears it.
     */
    public boolean lowFeq = false;
    /**
     * Current step: 0 and 1 collect readings, 2 is the try-out step.
     */
    public int step = 0;
    /**
     * minAmp and maxAmp stay 0 until the next button leaves step 1, and done treats a zero in
     * either as "not calibrated".
     */
    public float minAmp = 0.0f;
    public float maxAmp = 0.0f;
    /**
     * Lets the first setStep(0) skip the engine reset, because onCreate has already configured the
     * engine.
     */
    public boolean firstRun = true;
    /**
     * Readings from step 0 are kept and step 1 adds to them, so both strokes feed the range.
     */
    public ArrayList<Float> readings = new ArrayList<Float>();
    /**
     * Set by onPause and checked by onResume to restart the calibration flow.
     */
    public boolean paused = false;
    /**
     * Set after the low-frequency range is reapplied and consumed by the next message 8 or 6 to
     * show the ready toast once.
     */
    public boolean readyToTry = false;

    /**
     * The done button's listener, which the review listeners reach this screen through.
     */
    public abstract class ReviewClickListener implements View.OnClickListener {
        /**
         * Typed reference to the enclosing activity, so code that receives the listener itself (as
         * ReviewFlowListener does) can still reach this screen.
         */
        public final calStep3Activity activity = calStep3Activity.this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the host's onCreate runs.
        fullscreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_step3);
        context = this;
        owner = this;
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Bind to the drawing canvas
        calibrateView = findViewById(R.id.drawing_area);
        // Start with default calibration configuration
        state.stage = 0;
        // Initial engine setup uses stage 0 and the range 0 to defaultMaxAmp at the current
        // volume; setStep(0) repeats these steps on later visits.
        state.command(18755);
        state.setRange(0.0f, defaultMaxAmp, volume);
        // Determine initial volume (default 100% if no user setting)
        if (prefs.getBoolean("user_change_volume", false) == false) {
            // With no user volume setting, volume falls back to 100, the range is reapplied and
            // any stale "user_volumne" entry is removed.
            volume = 100;
            state.setRange(0.0f, defaultMaxAmp, volume);
            state.userVolumeSet = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("user_volumne");
            editor.commit();
            calibrateView.attach(this, true);
        } else {
            // Uses the stored user volume, defaulting to 100 if the key is missing, and attaches
            // the view with the opposite flag.
            volume = prefs.getInt("user_volumne", 100);
            state.userVolumeSet = true;
            state.userVolume = volume;
            calibrateView.attach(this, false);
        }

        if (state.isUsbc()) {
            state.command(19526);
        }
        // The view starts fully transparent; setStep raises alpha to 255 once the step is set up.
        state.calibrating = false;
        calibrateView.alpha = 0;

        // The listener is registered before setStep so engine messages already reach
        // onStateChanged.
        state.listener = this;
        // On this first call firstRun is true, so only the UI is prepared and firstRun is cleared.
        setStep(0);

        // Click listener
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Inflated without a parent and added to the content view below, so it covers the screen
        // until message 8 or 6 removes it.
        messageCover = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_message_cover, null);
        TextView textMessage = messageCover.findViewById(R.id.message_text);
        textMessage.setText("Warming up SonarPen,\nPlease Wait");
        RelativeLayout waitingLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_waiting, null);
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 0 replaces any earlier readings; step 1 appends to them, then computes the
                // range.
                if (step == 0) {
                    readings.clear();
                    readings.addAll(calibrateView.getCurrentReadings());
                } else {
                    readings.addAll(calibrateView.getCurrentReadings());
                    // Readings are ordered with FloatComparator, and the two averages below are
                    // taken near each end of that order.
                    Collections.sort(readings, new FloatComparator());
                    // Example: with 25 readings count is 2, minAmp averages indices 2 and 3, and
                    // maxAmp averages indices 21 and 22, so the outermost tenth at each end is
                    // skipped.
                    int count = readings.size() / 10;
                    float countMax = 0.0f;
                    float countMin = 0.0f;
                    // With fewer than 10 readings, count is 0, both loops are skipped and both
                    // bounds are 0, so done restarts at step 0.
                    for (int i = count; i < count * 2; i++) {
                        countMin += readings.get(i);
                    }
                    minAmp = count == 0 ? 0.0f : countMin / count;
                    for (int i = readings.size() - count * 2; i < readings.size() - count; i++) {
                        countMax += readings.get(i);
                    }
                    maxAmp = count == 0 ? 0.0f : countMax / count;
                }
                // Moves 0 to 1 and 1 to 2; setStep then reconfigures the engine for step 2 with
                // the new range.
                setStep(step + 1);
            }
        });
        // Yes on the no-drawing popup, which onStepSkipped shows, switches to the low-frequency
        // filter and persists "tempLowFeq" so later screens and message 7 see it.
        findViewById(R.id.no_draw_yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("tempLowFeq", true);
                editor.commit();
                lowFeq = true;
                state.resetFilter();
                Toast.makeText(context, R.string.reset_low_feq_message, Toast.LENGTH_LONG).show();
                findViewById(R.id.popup_ask_no_drawing).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.no_draw_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_ask_no_drawing).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.done_button).setOnClickListener(new ReviewClickListener() {
            @Override
            public void onClick(View v) {
                // Both bounds must be nonzero before results are saved; otherwise calibration
                // restarts at step 0.
                if (minAmp != 0.0f && maxAmp != 0.0f) {
                    // The review request is made only while "reviewed" is false; if it is true,
                    // calibration completes directly.
                    if (prefs.getBoolean("reviewed", false) == false) {
                        Context appContext = context;
                        Context applicationContext = context.getApplicationContext();
                        // Prefers the application context so the review service does not hold on
                        // to the activity.
                        if (applicationContext != null) appContext = applicationContext;
                        ReviewManager manager = new ReviewManager(new ReviewService(appContext));
                        // Request the in-app review flow from the store service
                        ReviewService reviewService = manager.service;
                        Logger logger = ReviewService.LOGGER;
                        logger.info("requestInAppReview (%s)", reviewService.packageName);
                        Task request;
                        // Without a service connection the task is completed at once with
                        // ReviewUnavailableException, so the listener added below still runs.
                        if (reviewService.connection == null) {
                            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                                Log.e("PlayCore", Logger.format(logger.tag,
                                        "Play Store app is either not installed or not the official version", new Object[0]));
                            }
                            ReviewUnavailableException error = new ReviewUnavailableException();
                            request = new Task<>();
                            // Marks the task complete under its lock, and checkNotComplete guards
                            // against completing it twice; queued listeners are flushed after the
                            // lock is released.
                            synchronized (request.lock) {
                                request.checkNotComplete();
                                request.complete = true;
                                request.exception = error;
                            }
                            request.listenerQueue.flush(request);
                        } else {
                            // With a connection, the request's completion source is tracked as
                            // pending and a cleanup listener is attached under the connection
                            // lock.
                            TaskCompletionSource source = new TaskCompletionSource<>();
                            ReviewServiceConnection connection = reviewService.connection;
                            ServiceRunnable reviewRequest = new ServiceRunnable(reviewService, source, source, 1);
                            synchronized (connection.lock) {
                                connection.pendingSources.add(source);
                                source.task.addOnCompleteListener(new CleanupRunnable(connection, source));
                            }
                            synchronized (connection.lock) {
                                // The connection count is incremented on every request, and the
                                // "already connected" note is logged only when it was above zero.
                                if (connection.connectionCount.getAndIncrement() > 0) {
                                    if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                                        Log.d("PlayCore", Logger.format(connection.logger.tag,
                                                "Already connected to the service.", new Object[0]));
                                    }
                                }
                            }
                            // The review request is wrapped in a bind request posted to the
                            // connection's handler thread, and the returned task completes through
                            // the source.
                            ServiceRunnable bindRequest = new ServiceRunnable(connection, source, reviewRequest, 0);
                            connection.getHandler().post(bindRequest);
                            request = source.task;
                        }
                        // Both branches end here: the listener and manager go to
                        // ReviewFlowListener whether the task failed immediately or is still
                        // pending.
                        request.addOnCompleteListener(new ReviewFlowListener(this, manager));
                    } else {
                        completeCalibration(owner);
                    }
                } else {
                    // A zero bound sends the user back to step 0 to collect readings again.
                    step = 0;
                    setStep(0);
                }
            }
        });
        ViewGroup contentView = findViewById(android.R.id.content);
        contentView.addView(messageCover);
        // On this API level back presses go through a dispatcher callback with the same logic as
        // onBackPressed: return to step 0, or close from step 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackPressedCallback backPressHandler = new OnBackPressedCallback(true){
                @Override
                public void handleOnBackPressed(){
                    if(step > 0){
                        setStep(0);
                    } else {
                        finish();
                    }
                }
            };
            getOnBackPressedDispatcher().addCallback(this, backPressHandler);
        }
    }

    public final void setStep(int theStep) {
        step = theStep;
        // Returning to step 0 after the first run resets the engine to stage 0 with the full
        // default range and the user volume if one is set.
        if (theStep == 0) {
            if (firstRun == false) {
                state.stage = 0;
                state.command(18755);
                if (prefs.getBoolean("user_change_volume", false) == true) {
                    volume = prefs.getInt("user_volumne", 100);
                }
                state.setRange(0.0f, defaultMaxAmp, volume);
                state.command(16724);
            }
            firstRun = false;
        } else if (theStep == 2) {
            // Step 2 sends the measured minAmp and maxAmp to the engine, at the user volume if set
            // and 100 otherwise.
            state.stage = 2;
            state.command(20291);
            int rangeVolume = 100;
            if (prefs.getBoolean("user_change_volume", false) == true) {
                rangeVolume = prefs.getInt("user_volumne", 100);
                volume = rangeVolume;
            }
            state.setRange(minAmp, maxAmp, rangeVolume);
            state.command(16724);
        }
        View tabView = findViewById(R.id.tab_container);
        // Tabs are hidden in the try-out step; tab_step2 is highlighted for step 0 and tab_step3
        // for step 1.
        if (theStep == 2) {
            tabView.setVisibility(View.GONE);
        } else {
            tabView.setVisibility(View.VISIBLE);
        }
        tabView = findViewById(R.id.tab_step2);
        tabView.setBackgroundResource((theStep == 0) ? R.drawable.black_button : R.drawable.grey_outline_button);
        ((TextView)tabView).setTextColor(getResources().getColor((theStep == 0) ? R.color.white : R.color.colorGrey));
        tabView = findViewById(R.id.tab_step3);
        tabView.setBackgroundResource((theStep == 1) ? R.drawable.black_button : R.drawable.grey_outline_button);
        ((TextView)tabView).setTextColor(getResources().getColor((theStep == 1) ? R.color.white : R.color.colorGrey));
        // Step 0 shows step1_hints, step 1 shows step2_hints and step 2 shows step3_hints.
        int hintId = (theStep == 0) ? R.string.step1_hints : ((theStep == 2) ? R.string.step3_hints: R.string.step2_hints);
        int hintId1 = 0;
        String hintText = getString(hintId);
        String hintText1 = "";
        // The flag form of Html.fromHtml exists from API N; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.step3_hints)).setText(Html.fromHtml(hintText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView)findViewById(R.id.step3_hints)).setText(Html.fromHtml(hintText));
        }
        // Step 0 hides the second hint, but its text is still set to the empty hintText1 below.
        if (theStep == 0) {
            findViewById(R.id.step3_hints1).setVisibility(View.GONE);
        } else {
            hintId1 = (theStep == 1) ? R.string.step1_hints1 : R.string.step3_hints1;
            hintText1 = getString(hintId1);
            findViewById(R.id.step3_hints1).setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.step3_hints1)).setText(Html.fromHtml(hintText1, Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView)findViewById(R.id.step3_hints1)).setText(Html.fromHtml(hintText1));
        }

        // The bottom bars switch so that the step 2 bar appears only in step 2.
        findViewById(R.id.bottom_bar_2).setVisibility((theStep != 2) ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_bar_3).setVisibility((theStep == 2) ? View.VISIBLE : View.GONE);
        // Step 1 draws a thin live stroke, step 0 a normal live stroke, and step 2 turns live
        // drawing off.
        if (theStep == 1) {
            calibrateView.thinStroke = true;
            calibrateView.liveDrawing = true;
        } else if (theStep == 0) {
            calibrateView.thinStroke = false;
            calibrateView.liveDrawing = true;
        } else {
            calibrateView.liveDrawing = false;
        }
        // Clears the previous step's points, readings, pressure peak, warm-up and tap counters,
        // prompt state and cached stroke so each step starts fresh.
        calibrateView.points.clear();
        calibrateView.readings.clear();
        calibrateView.alpha = 255;
        calibrateView.maxPressure = -1.0f;
        calibrateView.warmupCount = 0;
        calibrateView.promptShown = false;
        calibrateView.tapCount = 0;
        calibrateView.promptEnabled = false;
        calibrateView.strokeCache = null;
        // The fade thread gets the start time as its token; onPause sets fading to false and the
        // token to 0.
        if (calibrateView.imageReady) {
            calibrateView.fading = true;
            calibrateView.fadeToken = System.currentTimeMillis();
            new Thread(calibrateView.new FadeRunnable(calibrateView.fadeToken)).start();
        }
        calibrateView.invalidate();

        if (theStep == 0) {
            // The prompt is enabled again after the reset above has turned it off, only for step
            // 0.
            calibrateView.promptEnabled = true;  // enable calibration prompt to appear
        }
        // The bar stays hidden until onStepReset shows it again.
        findViewById(R.id.bottom_bar).setVisibility(View.GONE);
    }

    @Override
    public final void onStateChanged(int msg) {
        if (msg == 8 || msg == 6) {
            // Messages 8 and 6 refresh the engine state, and the measured amplitude becomes the
            // default upper bound for later ranges.
            state.update();
            defaultMaxAmp = state.amplitude;
            // UI changes are posted to the main thread, and the parent check keeps the cover from
            // being removed twice.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup contentView = findViewById(android.R.id.content);
                    if (messageCover.getParent() == contentView) {
                        contentView.removeView(messageCover);
                    }
                    if (readyToTry == true) {
                        readyToTry = false;
                        Toast.makeText(context, R.string.ready_to_try, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (msg == 7) {
            // The first message 7 switches to the low-frequency filter and persists "tempLowFeq";
            // once that flag is already stored, message 7 shows the not-detected cover instead.
            if (prefs.getBoolean("tempLowFeq", false) == false) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("tempLowFeq", true);
                editor.commit();
                lowFeq = true;
                readyToTry = false;
                state.resetFilter();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup contentView = findViewById(android.R.id.content);
                        // Adding a view that already has a parent throws, so the cover is added
                        // only when detached; otherwise only its text changes.
                        if (messageCover.getParent() != contentView) {
                            TextView textMessage = messageCover.findViewById(R.id.message_text);
                            textMessage.setText("Detected not SonarPen Device");
                            contentView.addView(messageCover);
                        } else {
                            TextView textMessage = messageCover.findViewById(R.id.message_text);
                            textMessage.setText("Detected not SonarPen Device");
                        }
                    }
                });
            }
        } else if (msg == 4) {
            // After a low-frequency switch, message 4 reapplies the default range, sets gain to
            // targetGain and arms the ready toast; lowFeq is cleared either way.
            if (lowFeq == true) {
                state.command(19526);
                state.calibrating = false;
                state.setRange(0.0f, defaultMaxAmp, volume);
                state.gain = state.targetGain;
                state.apply();
                readyToTry = true;
            }
            lowFeq = false;

        }
    }

    /**
     * Shows the congratulations cover, saves the range to the engine and to files, and starts the
     * upload and the waiting task on separate threads.
     */
    public static void completeCalibration(calStep3Activity acontext) {
        TextView textMessage = acontext.messageCover.findViewById(R.id.message_text);
        textMessage.setText("Congratulations!\nYour SonarPen is calibrated");
        ViewGroup contentView = acontext.findViewById(android.R.id.content);
        contentView.addView(acontext.messageCover);
        AudioManager am = (AudioManager)acontext.context.getSystemService(Context.AUDIO_SERVICE);
        float currentVolumnPercent = 0.0f;
        if (am != null) {
            // Volume as a percent of the music stream maximum, for example 9 of 15 gives 60.0; it
            // stays 0 without an AudioManager.
            currentVolumnPercent = am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.0f/am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Reported as low_feq 0 only when the engine threshold is exactly 9000, and 1 otherwise.
        int lowFeqSetting = acontext.state.threshold == 9000 ? 0 : 1;
        boolean isUsbc = acontext.state.usbc;
        if (acontext.state.isUsbc()) {
            isUsbc = true;
        }
        // The bounds are copied before resetFilter and written back into the state afterwards, so
        // the saved values are the measured ones.
        final float localMinAmp = acontext.minAmp;
        final float localMaxAmp = acontext.maxAmp;
        acontext.state.resetFilter();
        acontext.state.maxAmp = localMaxAmp;
        acontext.state.minAmp = localMinAmp;
        acontext.state.saveRequested = true;
        acontext.state.save();
        // Below API P, manual.setting is replaced with the state's bounds, and any failure is
        // ignored; manualSaved is set before the write.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // try to save on storage
            try {
                File baseFolder = Environment.getExternalStorageDirectory();
                if (baseFolder != null) {
                    String baseFolderPath = baseFolder.getAbsolutePath();
                    String folderPath = baseFolderPath + "/SonarPen";
                    File targetFolder = new File(folderPath);
                    if (targetFolder.exists() == false) {
                        targetFolder.mkdirs();
                    }
                    File settingFile = new File(targetFolder, "manual.setting");
                    if (settingFile.exists() == true) {
                        settingFile.delete();
                    }
                    acontext.state.manualSaved = true;
                    try (FileOutputStream fout = new FileOutputStream(settingFile)) {
                        JSONObject obj = new JSONObject();
                        obj.put("minAmp", acontext.state.minAmp);
                        obj.put("maxAmp", acontext.state.maxAmp);
                        fout.write(obj.toString().getBytes("UTF-8"));
                    }
                }
            } catch (Exception e) {
            }
        }
        // Save again
        File baseFolder = Environment.getExternalStorageDirectory();
        // This second write happens on every version, overwrites manual.setting, adds the volume
        // percent, and ignores write failures.
        if (baseFolder != null) {
            String baseFolderPath = baseFolder.getAbsolutePath();
            String folderPath = baseFolderPath + "/SonarPen";
            File targetFolder = new File(folderPath);
            if (targetFolder.exists() == false) {
                try {
                    targetFolder.mkdirs();
                } catch (Exception e) {
                }
            }
            File settingFile = new File(targetFolder, "manual.setting");
            try (FileOutputStream fout = new FileOutputStream(settingFile)) {
                JSONObject obj = new JSONObject();
                obj.put("minAmp", localMinAmp);
                obj.put("maxAmp", localMaxAmp);
                obj.put("volume", currentVolumnPercent);
                fout.write(obj.toString().getBytes("UTF-8"));
            } catch (Exception e) {
            }
        }
        PackageManager manager = acontext.getPackageManager();
        PackageInfo info;
        // Stays empty if the package lookup fails, and the version field is then left out of the
        // upload.
        String versionName = "";
        try {
            info = manager.getPackageInfo(
                    acontext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {}
        String deviceModel = DeviceInfo.getModel();
        String android_id = Settings.Secure.getString(acontext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        ArrayList<String> values = new ArrayList<String>();
        values.add("device_id=" + android_id);
        values.add("device_name=" + deviceModel);
        // Bounds and volume are sent with three decimals, for example 1234.5 becomes "1234.500".
        values.add("min_value=" + String.format("%.3f", localMinAmp));
        values.add("max_value=" + String.format("%.3f", localMaxAmp));
        values.add("device_vol=" + String.format("%.3f", currentVolumnPercent));
        values.add("low_feq=" + ((lowFeqSetting != 0) ? "1" : "0"));
        values.add("usbc=" + ((isUsbc == false) ? "0" : "1"));
        if (versionName.length() > 0) {
            values.add("version=" + versionName);
        }
        // The owner activity is the callback, so a reply reaches onResponse, which sets calibrated
        // back to true.
        HttpPostTask task = new HttpPostTask("https://cal.stylus-service.example/upload/calibrate/data/", values, acontext.owner);
        acontext.calibrated = false;
        (new Thread(task)).start();
        // Started right after the upload thread, so the two run at the same time.
        Thread waitThread = new Thread(new WaitAndFinishTask(acontext));
        waitThread.start();
    }

    @Override
    public final void onResume() {
        // Audio recording is requested on each resume while it is missing; below API P both
        // storage permissions are also requested, for the settings file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int permissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, 12345);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // storage is needed to save the calibration file
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 12346);
            }
        }

        // A resume after any pause restarts calibration from calStep1Activity and closes this
        // screen.
        if (paused == true) {
            startActivity(new Intent(context, calStep1Activity.class));
            finish();
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        // Stops the fade and hides the drawing so nothing keeps animating while paused.
        calibrateView.fading = false;
        calibrateView.fadeToken = 0;
        calibrateView.alpha = 0;
        paused = true;
        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        // Back from step 1 or 2 returns to step 0; only step 0 leaves the screen.
        if (step > 0) {
            setStep(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDeviceIdle() {
    }

    @Override
    public final void onResponse(String response) {
        // The reply body is not read; any response resets "Calibrate_Stage" to 0 and marks the
        // screen calibrated.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Calibrate_Stage", 0);
        editor.commit();
        calibrated = true;
    }

    @Override
    public final void onStepDone() {
        // Called by the drawing view; hides the bar that onStepReset shows.
        findViewById(R.id.bottom_bar).setVisibility(View.GONE);
    }

    @Override
    public final void onStepSkipped() {
        // Shows the no-drawing popup whose yes button switches to the low-frequency filter.
        findViewById(R.id.popup_ask_no_drawing).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onStepReset() {
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
    }
}
