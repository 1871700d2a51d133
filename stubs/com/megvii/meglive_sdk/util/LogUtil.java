// Stand-in for MegLive's logger.
package com.megvii.meglive_sdk.util;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
