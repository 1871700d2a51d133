/*
 * Drives the client end to end against a running broker: initialize, called twice, must connect,
 * store the upper-cased Android id as the push token, and show each message on the per-device
 * topic as its own notification.
 */
package com.adobe.phonegap.client;

import android.app.Application;
import android.app.Notification;
import android.provider.Settings;

import com.adobe.phonegap.Broker;
import com.wayonsys.push.PushClientToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MqttClientTest {

    @Test
    public void initializeConnectsAndShowsEachMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "c1a2b3");
        // ctx must be set before initialize, which reads the Android id through it.
        MqttClient.getInstance().ctx = app;

        MqttClient.initialize();
        // A second call keeps the same id and topic, on a new connection.
        MqttClient.initialize();

        assertTrue(MqttClient.getInstance().isConnected());
        // The id c1a2b3 comes back upper-cased as C1A2B3, and the topic is push.kksafety. followed
        // by it.
        assertEquals("C1A2B3", PushClientToken.getPushToken());
        Notification shown = Broker.publishUntilShown(app, "push.kksafety.C1A2B3", "hello");
        assertNotNull(shown);
        assertEquals("消息", shown.extras.getString(Notification.EXTRA_TITLE));
        // No badge number was set on the notification.
        assertEquals(0, shown.number);
        // One notification a message: the first stays.
        assertNotNull(Broker.publishUntilShown(app, "push.kksafety.C1A2B3", "again"));
        assertNotNull(Broker.shown(app, "hello"));
    }
}
