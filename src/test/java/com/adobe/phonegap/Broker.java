/*
 * Test helper around a Paho MqttClient connected to the broker URI in the mqtt.host system
 * property: subscribe collects arriving messages in a queue, and publishUntilShown republishes
 * until the Robolectric NotificationManager shadow holds a notification with that text.
 */
package com.adobe.phonegap;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/** A test's own client of the local mosquitto that mqtt.host names. */
public class Broker {

    public static MqttClient connect() throws MqttException {
        // A generated client id and memory persistence keep clients from several tests apart and
        // write no files.
        MqttClient client = new MqttClient(System.getProperty("mqtt.host"), MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        return client;
    }

    /** Each message that arrives on topic, as "topic payload". */
    public static BlockingQueue<String> subscribe(String topic) throws MqttException {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The client stays connected, so messages keep arriving in the queue.
        connect().subscribe(topic, (name, message) -> received.add(name + " " + new String(message.getPayload())));
        return received;
    }

    /** Publishes text on topic until a notification shows it, for ten seconds at most. */
    public static Notification publishUntilShown(Context context, String topic, String text) throws Exception {
        MqttClient client = connect();
        try {
            // Fifty tries 200 ms apart make the ten seconds; republishing covers a subscriber that
            // is not connected yet, at QoS 1 without retain.
            for (int i = 0; i < 50; i++) {
                client.publish(topic, text.getBytes(), 1, false);
                Thread.sleep(200);
                Notification notification = shown(context, text);
                if (notification != null) {
                    return notification;
                }
            }
            return null;
        } finally {
            client.disconnect();
            client.close();
        }
    }

    /** A notification that shows text, or null. */
    public static Notification shown(Context context, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so such notifications don't match.
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        return null;
    }
}
