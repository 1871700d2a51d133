package com.reactlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.example.kksafety.MainApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.megvii.demo.activity.IDCardDetectActivity;
import com.megvii.demo.utils.Configuration;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacePlusModuleTest {

    private ReactApplicationContext reactContext;
    private Activity activity;
    private FacePlusModule module;
    /**
     * Callbacks can run off the test thread, so results travel through a thread-safe queue.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        reactContext = new ReactApplicationContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.setCurrentActivity(activity);
        // The module is the first native module of the application's second package, so this
        // depends on the order of getPackages.
        module = (FacePlusModule) app.getPackages().get(1).createNativeModules(reactContext).get(0);
    }

    private Object nextResult(long seconds) throws InterruptedException {
        // With 0 seconds the poll returns at once, giving null if no callback has run yet.
        return results.poll(seconds, TimeUnit.SECONDS);
    }

    /** The first activity that the current one started for class, after the UI thread's work. */
    private Intent startedActivity(Class<?> type) {
        // Runs the work posted to the main looper, such as UiThreadUtil posts, so any
        // startActivity queued there has happened before the intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes intents, so started intents of other classes are dropped
        // while searching.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void sampleMethodEchoesItsArguments() throws Exception {
        module.sampleMethod("kk", 7, args -> results.add(args[0]));

        // The 0-second poll means the callback must have run before sampleMethod returned.
        assertEquals("Received numberArgument: 7 stringArgument: kk", nextResult(0));
    }

    @Test
    public void idCardDetectStoresSettingsAndStopsAtTheRefusedLicence() throws Exception {
        SharedPreferences configuration = activity.getSharedPreferences(Configuration.PREFERENCES, Context.MODE_PRIVATE);
        // The stored settings follow the arguments: (0, 0) stores isVertical false and cardType 1,
        // and (1, 1) stores true and 2.
        module.startIDCardDetect(0, 0, args -> results.add(args[0]));
        assertFalse(configuration.getBoolean("isVertical", true));
        assertEquals(1, configuration.getInt("cardType", 0));

        module.startIDCardDetect(1, 1, args -> results.add(args[0]));

        ShadowActivity shadow = shadowOf(activity);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        assertTrue(configuration.getBoolean("isVertical", false));
        assertEquals(2, configuration.getInt("cardType", 0));
        assertEquals("开始授权", ShadowToast.getTextOfLatestToast());
        // Waits up to 50 × 100 ms for the uuid to be stored, a sign that the licence step has
        // begun. The extra 200 ms then lets the refused licence request finish.
        for (int i = 0; i < 50 && !configuration.contains("uuid"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        // The licence is refused and none is cached, so the scan screen must not open and no
        // callback may arrive.
        assertNull(startedActivity(IDCardDetectActivity.class));
        assertNull(nextResult(0));
    }

    @Test
    public void idCardScanResultReachesTheCallback() throws Exception {
        module.startIDCardDetect(0, 0, args -> results.add(args[0]));
        Intent scan = new Intent().putExtra("idcardimg_bitmap", new byte[]{'a', 'b'});

        // Only request code 100 with RESULT_OK may deliver. The 101 and cancelled results must
        // leave the queue empty for a whole second.
        reactContext.onActivityResult(activity, 101, Activity.RESULT_OK, scan);
        reactContext.onActivityResult(activity, 100, Activity.RESULT_CANCELED, scan);
        assertNull(nextResult(1));
        reactContext.onActivityResult(activity, 100, Activity.RESULT_OK, scan);

        // The bytes 'a','b' encode to Base64 "YWI=". The 5-second wait allows for delivery from
        // another thread.
        assertEquals("YWI=", ((WritableMap) nextResult(5)).get("base64"));
    }

    @Test
    public void megLiveDetectOpensTheDetectionScreenAndReportsCancel() throws Exception {
        module.startMegLiveDetect("token-1", args -> results.add(args[0]));

        Intent detection = null;
        // Pre-detection and the start of detection may run off the test thread, so the test polls
        // for up to 5 seconds for the detection screen.
        for (int i = 0; i < 50 && detection == null; i++) {
            Thread.sleep(100);
            detection = startedActivity(FmpColorfulActivity.class);
        }
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(FmpColorfulActivity.class.getName(), detection.getComponent().getClassName());
        assertEquals(0, detection.getIntExtra("verticalDetectionType", -1));
        // Building the screen from the captured intent carries the token extra. The stub's back
        // key then reports USER_CANCEL through the static detectCallback that startDetect set.
        FmpColorfulActivity screen = Robolectric.buildActivity(FmpColorfulActivity.class, detection).setup().get();
        screen.onBackPressed();

        assertEquals("CANCEL", nextResult(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void detectFinishReportsPassCancelAndFail() throws Exception {
        module.startMegLiveDetect("token-1", args -> results.add(args[0]));

        // Calls the detection listener directly: error 2000 with USER_CANCEL maps to CANCEL, 2000
        // with LIVENESS_FAILURE maps to FAIL, and 1000 with SUCCEED returns the image string "ab"
        // as Base64.
        module.onDetectFinish("token-1", 2000, "USER_CANCEL", null);
        assertEquals("CANCEL", nextResult(0));
        module.onDetectFinish("token-1", 2000, "LIVENESS_FAILURE", null);
        assertEquals("FAIL", nextResult(0));
        module.onDetectFinish("token-1", 1000, "SUCCEED", "ab");
        assertEquals("YWI=", ((WritableMap) nextResult(5)).get("base64"));
    }
}
