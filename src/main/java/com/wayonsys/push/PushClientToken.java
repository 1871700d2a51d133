package com.wayonsys.push;

/**
 * Keeps the device's push token: the MQTT client id.
 */
public class PushClientToken {

    private static volatile String pushToken;

    public static String getPushToken() {
        return pushToken;
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }
}
