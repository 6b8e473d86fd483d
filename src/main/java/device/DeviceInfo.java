package device;

import android.content.Context;
import android.os.Build;

/**
 * This device's names, as the calibration server keys its data by them.
 */
public final class DeviceInfo {
    public static Context context = null;

    /**
     * Keeps the application context for later lookups.
     */
    public static void init(Context context) {
        DeviceInfo.context = context.getApplicationContext();
    }

    /**
     * The readable device name: the model, led by the manufacturer unless the model already names
     * it. For example "samsung" and "SM-G960F" give "Samsung SM-G960F".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    private static String capitalize(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
