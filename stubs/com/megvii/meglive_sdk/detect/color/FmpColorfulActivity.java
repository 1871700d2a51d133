// Stand-in for MegLive's detection screen: the camera, a device, can't be had here. Each preview
// frame handed to it is written by a new FrameWriteTask on a worker thread; the back key reports
// USER_CANCEL.
package com.megvii.meglive_sdk.detect.color;

import android.app.Activity;
import android.hardware.Camera;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.media.recorder.VideoRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FmpColorfulActivity extends Activity implements Camera.PreviewCallback {

    public static DetectCallback detectCallback;

    /** Whether video recording is turned off for this device. */
    public static volatile boolean recordingDisabled;

    static class PreviewInfo {
        final int width;
        final int height;
        final int angle;

        PreviewInfo(int width, int height, int angle) {
            this.width = width;
            this.height = height;
            this.angle = angle;
        }
    }

    final ExecutorService frameWriter = Executors.newSingleThreadExecutor();

    volatile boolean running;
    volatile boolean firstFrameWritten;
    volatile VideoRecorder videoRecorder;
    volatile long startTimeMillis;
    /** The camera preview's size and angle; null until the camera reports them. */
    volatile PreviewInfo previewInfo;

    static boolean isDisabled() {
        return recordingDisabled;
    }

    /** Recording can be prepared once the preview's size is known. */
    boolean prepareRecording() {
        return previewInfo != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
    }

    @Override
    protected void onPause() {
        running = false;
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        frameWriter.execute(new FrameWriteTask(this, data));
    }

    @Override
    public void onBackPressed() {
        detectCallback.onDetectFinish(getIntent().getStringExtra("token"), 0, "USER_CANCEL", null);
        super.onBackPressed();
    }
}
