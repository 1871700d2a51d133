/*
 * Builds the native modules the way the React Native host would: a ReactApplicationContext over
 * the app with a started Activity, one map entry per module name from each package's
 * createNativeModules, then a sequence of calls whose callbacks print the method name and
 * arguments.
 */
package com.example.kksafety;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.fenrino.ToolUtilsModule;
import com.reactlibrary.FacePlusModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's example: plays the React Native host for the app that Robolectric builds from its
 * manifest, and calls a few methods the way JavaScript would, printing what comes back.
 * Run it with: mvn test -Dtest=ReadmeExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        reactContext.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, NativeModule> modules = new HashMap<>();
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                // Keyed by getName, so a later module with the same name replaces an earlier one;
                // the casts below rely on the names ToolUtils and FacePlus.
                modules.put(module.getName(), module);
            }
        }
        System.out.println("modules: " + modules.keySet());
        ToolUtilsModule toolUtils = (ToolUtilsModule) modules.get("ToolUtils");
        FacePlusModule facePlus = (FacePlusModule) modules.get("FacePlus");

        facePlus.sampleMethod("hello", 42, print("FacePlus.sampleMethod"));
        toolUtils.readVersionCodeCallback(print("ToolUtils.readVersionCodeCallback"));
        // The agreement is read, set to true, then read again, so the output shows the value
        // before and after.
        toolUtils.kksafetyAgreeGet(print("ToolUtils.kksafetyAgreeGet"));
        toolUtils.kksafetyAgreeSet("true", print("ToolUtils.kksafetyAgreeSet"));
        toolUtils.kksafetyAgreeGet(print("ToolUtils.kksafetyAgreeGet"));
        // Copy, then paste, so the paste callback prints the text just copied.
        toolUtils.copyToPasteboard("copied text");
        toolUtils.pasteFromPasteboardCallback(print("ToolUtils.pasteFromPasteboardCallback"));
        toolUtils.convertByteToString(new ReadableArray(2, 122, 104, 72, 105), print("ToolUtils.convertByteToString"));
        File copy = new File(app.getFilesDir(), "README.txt");
        // Copies the bundled README.txt asset into the app's files directory; the callback gets
        // the copied path, or "null" when the asset is missing.
        toolUtils.copyAssetsFolder("README.txt", copy.getPath(), print("ToolUtils.copyAssetsFolder"));
    }

    private static Callback print(String method) {
        // Prints the label and then every argument, in order.
        return args -> System.out.println(method + " -> " + Arrays.toString(args));
    }
}
