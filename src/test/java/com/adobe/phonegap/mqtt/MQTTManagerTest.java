/*
 * Runs MQTTManager under Robolectric against the broker: a new manager must show messages on
 * push.kksafety/ followed by the upper-cased Android id and publish there, a rebuild through the
 * private initMqtt must close the old Paho client, and with no active network it must log the
 * error and never try to connect.
 */
package com.adobe.phonegap.mqtt;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;

import com.adobe.phonegap.Broker;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MQTTManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from this id; MQTTManager upper-cases it into its topic as D4E5F6.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
    }

    @Test
    public void connectsShowsMessagesAndPublishes() throws Exception {
        // Nothing more is called: creating the manager is enough for it to connect and subscribe.
        MQTTManager manager = new MQTTManager(app);

        Notification shown = Broker.publishUntilShown(app, "push.kksafety/D4E5F6", "hello");
        assertNotNull(shown);
        assertEquals("消息", shown.extras.getString(Notification.EXTRA_TITLE));

        BlockingQueue<String> received = Broker.subscribe("push.kksafety/D4E5F6");
        // The manager publishes on its own topic, so the subscriber sees the topic and the text.
        manager.publish("from the app");
        assertEquals("push.kksafety/D4E5F6 from the app", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void watchdogClosesTheOldClientBeforeItBuildsANewOne() throws Exception {
        // An id of its own: the other test's manager stays connected in this JVM.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a0b0c");
        MQTTManager manager = new MQTTManager(app);
        assertNotNull(Broker.publishUntilShown(app, "push.kksafety/0A0B0C", "first"));
        // The private client field and initMqtt are reached by reflection.
        Field client = MQTTManager.class.getDeclaredField("client");
        client.setAccessible(true);
        MqttAsyncClient old = (MqttAsyncClient) client.get(manager);

        // The watchdog's next pass, five minutes on, when it finds the client not connected.
        Method initMqtt = MQTTManager.class.getDeclaredMethod("initMqtt");
        initMqtt.setAccessible(true);
        initMqtt.invoke(manager);

        // A closed Paho client refuses reconnect with REASON_CODE_CLIENT_CLOSED, which shows that
        // initMqtt closed it rather than leaving it open.
        MqttException closed = assertThrows(MqttException.class, old::reconnect);
        assertEquals(MqttException.REASON_CODE_CLIENT_CLOSED, closed.getReasonCode());
        // The replacement client still receives on the same topic.
        assertNotNull(Broker.publishUntilShown(app, "push.kksafety/0A0B0C", "second"));
    }

    @Test
    public void withoutNetworkItDoesNotConnect() throws Exception {
        // A null active network stands for no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new MQTTManager(app);

        // The check runs off the test thread, so the log is polled for up to five seconds.
        for (int i = 0; i < 50 && !logged("MQTT 没有可用网络"); i++) {
            Thread.sleep(100);
        }
        assertTrue(logged("MQTT 没有可用网络"));
        // The log line of the connect step must be absent.
        assertFalse(logged("do client connect."));
    }

    private static boolean logged(String message) {
        // Only ERROR entries with the exact text count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MQTTManager.TAG)) {
            if (item.type == Log.ERROR && item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
