/*
 * Reports the device name when a broadcast arrives, by handing a single "device_name=" form value
 * and the app's preferences to HttpPostTask on a new thread.
 */
package com.brarorix.calibrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import device.DeviceInfo;

import app.calibrate.HttpPostTask;

public class DeviceSync extends BroadcastReceiver {
    public SharedPreferences prefs = null;

    public final void onReceive(Context context, Intent intent) {
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ArrayList<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("device_name=");
        sb.append(DeviceInfo.getDeviceName());
        values.add(sb.toString());
        // The task runs on its own thread, so onReceive returns without waiting for it.
        new Thread(new HttpPostTask(values, this.prefs)).start();
    }
}
