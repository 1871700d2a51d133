/*
 * On creation the app starts KeepJobService to keep the push connection up, and getPackages lists
 * the two native module packages that the React Native host and the tests read.
 */
package com.example.kksafety;

import android.app.Application;
import android.content.Intent;

import com.adobe.phonegap.mqtt.KeepJobService;
import com.facebook.react.ReactPackage;
import com.fenrino.ToolUtilsPackage;
import com.reactlibrary.FacePlusPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the push connection open.
        startService(new Intent(this, KeepJobService.class));
    }

    // The packages that the React Native host registers.
    public List<ReactPackage> getPackages() {
        return Arrays.asList(new ToolUtilsPackage(), new FacePlusPackage());
    }
}
