// Stand-in for Megvii's demo configuration: it keeps the scan settings in SharedPreferences.
package com.megvii.demo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the scan settings and a device UUID in the megvii_configuration SharedPreferences file,
 * writing each with apply().
 */
public class Configuration {

    public static final String PREFERENCES = "megvii_configuration";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setIsVertical(Context context, boolean isVertical) {
        preferences(context).edit().putBoolean("isVertical", isVertical).apply();
    }

    public static void setCardType(Context context, int cardType) {
        preferences(context).edit().putInt("cardType", cardType).apply();
    }

    /** A random UUID, made the first time and kept. */
    public static synchronized String getUUID(Context context) {
        String uuid = preferences(context).getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences(context).edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
