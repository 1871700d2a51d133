/*
 * Checks that MqttClient.initialize, pointed at port 1 on the loopback address where nothing
 * listens, catches the failed connect and leaves the client not connected.
 */
package com.adobe.phonegap.client;

import android.provider.Settings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

/** Runs in a JVM of its own (surefire's reuseForks is off): MqttClient reads mqtt.host once. */
@RunWith(RobolectricTestRunner.class)
public class MqttClientNoBrokerTest {

    @BeforeClass
    public static void pointAtClosedPort() {
        // Set before any test in the class, because the client reads the host only once.
        System.setProperty("mqtt.host", "tcp://127.0.0.1:1");
    }

    @Test
    public void connectErrorIsCaught() {
        MqttClient.getInstance().ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "c1a2b3");

        MqttClient.initialize();

        assertFalse(MqttClient.getInstance().isConnected());
    }
}
