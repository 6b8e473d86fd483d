/*
 * On any broadcast it receives, it opens the app's private preferences (named after the package)
 * and initialises DeviceInfo only when a non-empty UserID is stored.
 */
package com.brarorix.calibrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import device.DeviceInfo;

public class AutoStartHandler extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        SharedPreferences userData = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);

        if (!"".equals(userData.getString("UserID", "")))
            DeviceInfo.init(context);

    }
}
