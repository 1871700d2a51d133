// Stand-in for MegLive's pre-detection listener.
package com.megvii.meglive_sdk.listener;

public interface PreCallback {

    void onPreStart();

    void onPreFinish(String token, int errorCode, String msg);
}
