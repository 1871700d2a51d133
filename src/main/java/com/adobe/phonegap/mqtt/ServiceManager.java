package com.adobe.phonegap.mqtt;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Keeps the app's push connection open: the one MQTTManager.
 */
public class ServiceManager {

    private static MQTTManager mqttManager;

    public static void manufacturer() {
        Log.e(KeepJobService.tag, "manufacturer:" + Build.MANUFACTURER);
    }

    // Creates the MQTTManager the first time; a running one keeps its connection itself.
    public static synchronized void openTwoService(Context context) {
        if (mqttManager == null) {
            mqttManager = new MQTTManager(context.getApplicationContext());
        }
    }
}
