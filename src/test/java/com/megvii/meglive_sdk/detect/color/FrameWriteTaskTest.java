/*
 * Runs the detection screen under Robolectric and feeds it NV21 frames through onPreviewFrame, the
 * way the camera would. After each frame the test waits for the screen's worker thread, then
 * checks the screen's fields and the recorder's frame queue. Tests cover a turned frame, disabled
 * recording and a paused screen. The static recordingDisabled flag is shared by all tests and is
 * reset after each one.
 */
package com.megvii.meglive_sdk.detect.color;

import com.megvii.meglive_sdk.media.recorder.VideoRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Frames as the detection screen hands them to FrameWriteTask. */
@RunWith(RobolectricTestRunner.class)
public class FrameWriteTaskTest {

    // A 4x2 NV21 frame: Y 0..7, then one V,U pair for each 2x2 block.
    private static final byte[] FRAME = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    /**
     * setup() drives create, start and resume, so onResume has set running before any test feeds a
     * frame.
     */
    private final ActivityController<FmpColorfulActivity> controller = Robolectric.buildActivity(FmpColorfulActivity.class).setup();
    private final FmpColorfulActivity screen = controller.get();

    @After
    public void enableRecording() {
        // The flag is static and outlives the test, so a test that leaves it true would change
        // every later test in the same JVM.
        FmpColorfulActivity.recordingDisabled = false;
    }

    private void frame(byte[] data) throws Exception {
        screen.onPreviewFrame(data, null);
        // frameWriter is a single-thread executor that runs tasks in order. Waiting on an empty
        // task therefore returns only after the FrameWriteTask queued just before it has finished.
        screen.frameWriter.submit(() -> { }).get();
    }

    @Test
    public void framesAreTurnedAndQueued() throws Exception {
        // With a 4x2 preview at angle 90, the expected output is turned 270 degrees.
        screen.previewInfo = new FmpColorfulActivity.PreviewInfo(4, 2, 90);

        frame(FRAME);
        VideoRecorder recorder = screen.videoRecorder;
        long start = screen.startTimeMillis;
        frame(FRAME.clone());

        assertSame(recorder, screen.videoRecorder);
        assertEquals(start, screen.startTimeMillis);
        assertTrue(start > 0);
        assertTrue(screen.firstFrameWritten);
        assertTrue(recorder.frameBuffer.hasFrame);
        // Trace of the expected array for 270 degrees: Y at column 3, row 0 goes to (4-1-3)*2+0 =
        // 0, and column 0, row 0 goes to 3*2 = 6. The VU plane is 2x1, so the pair at 8,9 moves to
        // 10,11 and the pair at 10,11 moves to 8,9.
        assertEquals(1, recorder.frameBuffer.frameQueue.size());
        // Turned by 360 - 90 = 270 degrees clockwise.
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4, 10, 11, 8, 9}, recorder.frameBuffer.frameQueue.peek());
        assertTrue(recorder.recordState.frameReady && recorder.recordState.dataReady);
    }

    @Test
    public void disabledRecordingOnlyPreparesUntilItSucceeds() throws Exception {
        FmpColorfulActivity.recordingDisabled = true;

        // previewInfo is still null, so the stub's prepareRecording fails and the frame does not
        // count as written.
        frame(FRAME);
        assertFalse(screen.firstFrameWritten);
        // Once the size is known, preparing succeeds on the next frame, but no recorder is made
        // while recording is disabled.
        screen.previewInfo = new FmpColorfulActivity.PreviewInfo(4, 2, 0);
        frame(FRAME);

        assertTrue(screen.firstFrameWritten);
        assertNull(screen.videoRecorder);
    }

    @Test
    public void nothingHappensWhileTheScreenIsNotRunning() throws Exception {
        screen.previewInfo = new FmpColorfulActivity.PreviewInfo(4, 2, 0);
        // The stub's onPause clears running, so the frame that follows must change nothing.
        controller.pause();

        frame(FRAME);

        assertFalse(screen.firstFrameWritten);
        assertNull(screen.videoRecorder);
    }
}
