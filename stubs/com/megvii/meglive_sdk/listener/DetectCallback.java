// Stand-in for MegLive's detection listener.
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
    void onDetectFinish(String token, int errorCode, String msg, String imageBest);
}
