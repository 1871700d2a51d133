/*
 * Feeds one camera preview frame to video recording while the activity is running. On the first
 * frame it creates the activity's VideoRecorder and frame buffer and records the start time; every
 * frame is then rotated, queued and flagged on the recorder's state. When the activity reports
 * itself disabled, it instead calls prepareRecording until that returns true. It shares
 * activity.running, firstFrameWritten, videoRecorder and startTimeMillis with the activity.
 */
package com.megvii.meglive_sdk.detect.color;

import com.megvii.meglive_sdk.media.recorder.VideoRecorder;
import com.megvii.meglive_sdk.util.ImageUtil;
import com.megvii.meglive_sdk.util.LogUtil;

final class FrameWriteTask implements Runnable {
    final FmpColorfulActivity activity;
    final byte[] frameData;

    FrameWriteTask(FmpColorfulActivity activity, byte[] frameData) {
        this.activity = activity;
        this.frameData = frameData;
    }

    @Override
    public final void run() {
        // When the activity is not running, the frame is dropped without any effect.
        if (activity.running) {
            if (!FmpColorfulActivity.isDisabled()) {
                // Runs once per activity, because firstFrameWritten is set to true after the first
                // frame is queued.
                if (!activity.firstFrameWritten) {
                    LogUtil.log("test", "mIMediaMuxer init...");
                    activity.videoRecorder = new VideoRecorder(activity);
                    VideoRecorder recorder = this.activity.videoRecorder;
                    // The frame buffer is only created when recording is supported; without it,
                    // frames are rotated but never queued.
                    if (VideoRecorder.isSupported() && recorder.frameBuffer == null) {
                        recorder.frameBuffer = recorder.new FrameBuffer();
                    }
                    this.activity.startTimeMillis = System.currentTimeMillis();
                }

                VideoRecorder recorder = this.activity.videoRecorder;
                // The rotation undoes the preview angle: angle 90 gives 270, and angle 0 gives
                // 360.
                byte[] yuv = ImageUtil.rotate(frameData, activity.previewInfo.width, activity.previewInfo.height, 360 - activity.previewInfo.angle);
                if (recorder.frameBuffer != null) {
                    VideoRecorder.FrameBuffer frameBuffer = recorder.frameBuffer;
                    frameBuffer.hasFrame = true;
                    // Drop the oldest frame before queueing the new one
                    if (frameBuffer.frameQueue.size() >= frameBuffer.frameQueue.size()) {
                        frameBuffer.frameQueue.poll();
                    }
                    frameBuffer.frameQueue.add(yuv);
                }
                // The ready flags are set only when the recorder already has a record state.
                if (recorder.recordState != null) {
                    VideoRecorder.RecordState state = recorder.recordState;
                    state.frameReady = true;
                    state.dataReady = true;
                }
                activity.firstFrameWritten = true;
            } else {
                if (!activity.firstFrameWritten) {
                    // Each frame retries prepareRecording until it returns true.
                    activity.firstFrameWritten = activity.prepareRecording();
                }
            }
        }
    }
}
