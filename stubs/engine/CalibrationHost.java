// Stand-in for the pen maker's detector SDK: the screen base that owns the audio detector of a
// pressure pen. The pen and its detector are a device that is not here; onReading is where its
// readings would come in. Command codes stay numbers.
package engine;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import org.json.JSONObject;

import base.AppActivity;
import connection.ConnectionListener;

public class CalibrationHost extends AppActivity {
    public boolean calibrationMode = false;
    public boolean fullscreen = false;
    public CalibrationState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        state = new CalibrationState(this);
        state.calibrating = calibrationMode;
    }

    /**
     * The detector's state: the range and volume it works with, and the latest amplitude.
     */
    public static class CalibrationState {
        public static boolean usbMode = false;
        public static ConnectionListener connectionListener = null;
        public static boolean volumeChanged = false;

        public final Context context;
        public StateListener listener = null;
        public int stage = 0;
        public boolean calibrating = false;
        public boolean userVolumeSet = false;
        public int userVolume = 100;
        public boolean hasLevel = false;
        public float level = 0.0f;
        public float amplitude = 0.0f;
        public float gain = 1.0f;
        public float targetGain = 1.0f;
        public int threshold = 9000;
        public boolean usbc = false;
        public float minAmp = 0.0f;
        public float maxAmp = 0.0f;
        public boolean saveRequested = false;
        public boolean manualSaved = false;
        private float latestAmplitude = 0.0f;

        public CalibrationState(Context context) {
            this.context = context;
        }

        /**
         * Where a pen's reading comes in: keeps its amplitude and hands the detector's message
         * code to the listeners.
         */
        public void onReading(float amplitude, int code) {
            latestAmplitude = amplitude;
            if (listener != null) {
                listener.onStateChanged(code);
            }
            if (connectionListener != null) {
                connectionListener.onConnectionStateChanged(code);
            }
        }

        /**
         * Sends a command to the pen. There is no pen here to take it.
         */
        public void command(int code) {
        }

        public void setRange(float minAmp, float maxAmp, int volume) {
            this.minAmp = minAmp;
            this.maxAmp = maxAmp;
            level = volume;
            hasLevel = true;
        }

        public boolean isUsbc() {
            return usbMode;
        }

        public void update() {
            amplitude = latestAmplitude;
        }

        public void resetFilter() {
            latestAmplitude = 0.0f;
            amplitude = 0.0f;
            minAmp = 0.0f;
            maxAmp = 0.0f;
        }

        /**
         * Applies the gain to the detector. There is no detector here to take it.
         */
        public void apply() {
        }

        /**
         * Saves the range as the profile that other apps read, when a save was requested.
         */
        public void save() {
            if (!saveRequested) {
                return;
            }
            try {
                JSONObject profile = new JSONObject();
                profile.put("minAmp", minAmp);
                profile.put("maxAmp", maxAmp);
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putString("__sonarpen_profile", profile.toString()).commit();
                saveRequested = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
