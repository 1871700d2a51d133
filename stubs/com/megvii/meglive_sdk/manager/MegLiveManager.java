// Stand-in for MegLive's liveness service, whose server and camera can't be had here. Pre-detection
// calls no server and ends with 1000; detection opens FmpColorfulActivity, which never reports a
// pass by itself.
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.content.Intent;

import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {

    private static final MegLiveManager INSTANCE = new MegLiveManager();

    private Context context;
    private String token;
    private int verticalDetectionType;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void preDetect(Context context, String token, String language, String host, PreCallback callback) {
        this.context = context;
        this.token = token;
        callback.onPreStart();
        callback.onPreFinish(token, 1000, "SUCCEED");
    }

    public void setVerticalDetectionType(int type) {
        verticalDetectionType = type;
    }

    public void startDetect(DetectCallback callback) {
        FmpColorfulActivity.detectCallback = callback;
        context.startActivity(new Intent(context, FmpColorfulActivity.class)
                .putExtra("token", token)
                .putExtra("verticalDetectionType", verticalDetectionType));
    }
}
