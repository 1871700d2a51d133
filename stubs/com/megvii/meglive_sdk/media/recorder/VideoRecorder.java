// Stand-in for MegLive's video encoder: frames wait in the queue.
package com.megvii.meglive_sdk.media.recorder;

import android.content.Context;
import android.os.Build;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoRecorder {

    public volatile FrameBuffer frameBuffer;
    public final RecordState recordState = new RecordState();

    public VideoRecorder(Context context) {
    }

    /** Encoding from frames needs MediaCodec's surface input, API 18 and up. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public class FrameBuffer {
        public volatile boolean hasFrame;
        public final Queue<byte[]> frameQueue = new ConcurrentLinkedQueue<>();
    }

    public static class RecordState {
        public volatile boolean frameReady;
        public volatile boolean dataReady;
    }
}
