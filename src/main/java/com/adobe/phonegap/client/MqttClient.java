/*
 * Keeps one blocking Paho MQTT client in a static instance and uses it to receive push messages
 * for this device. initialize gets the instance, and connect closes any earlier client. connect
 * then takes an id (the uppercased Android ID on Android, or a generated id otherwise), registers
 * it as the push token, and connects with automatic reconnect and a clean session. Afterwards the
 * client subscribes at QoS 2 to "push.kksafety." followed by that id. The inner callback
 * subscribes again after every completed connection and passes each arrived payload to
 * PushServiceHandler as a notification. On Android, ctx must be set before connect.
 */
package com.adobe.phonegap.client;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.adobe.phonegap.push.PushMessage;
import com.adobe.phonegap.push.PushServiceHandler;
import com.wayonsys.push.PushClientToken;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {

    /**
     * Chooses between Android and plain Java behaviour: Log.e or stdout for logging, the Android
     * ID or a generated id, and whether arrived messages reach the push handler.
     */
    public static boolean isAndroid = true;

    private MqttClient() {
    }

    public static String LOG_TAG = "mqtt";

    public static void mylog(String str) {
        if (isAndroid) {
            Log.e(LOG_TAG, str);
        } else {
            System.out.println(str);
        }
    }

    /**
     * Stays empty until connect runs, then serves as push token, MQTT client id and topic suffix.
     */
    public String clientid = "";

    private static MqttClient instance;

    public static final String SERVER_HOST = System.getProperty("mqtt.host", "tcp://mqtt.example:1883");

    private org.eclipse.paho.client.mqttv3.MqttClient client;

    private MqttConnectOptions options;

    private PushCallback callBack = new PushCallback();

    /**
     * Dereferenced by connect and by PushCallback when isAndroid is true, so it must be assigned
     * first.
     */
    public Context ctx = null;

    /**
     * Creates the instance lazily. After disconnect or release clear it, the next call returns a
     * fresh object with no client and a null ctx.
     */
    public static MqttClient getInstance() {
        if (instance == null) {
            instance = new MqttClient();

            synchronized (Object.class) {
                return instance;
            }
        }
        return instance;
    }

    public void connect() {
        mylog("开始连接MQtt");
        try {

            // Tears down the earlier client so a repeated connect does not leave it running beside
            // a new client with the same id.
            if (client != null) {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            }

            // An Android ID of "a1b2" becomes clientid "A1B2" and topic "push.kksafety.A1B2".
            String uuid = isAndroid ? Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)
                    : org.eclipse.paho.client.mqttv3.MqttClient.generateClientId();

            clientid = uuid.toUpperCase();

            PushClientToken.setPushToken(clientid);

            client = new org.eclipse.paho.client.mqttv3.MqttClient(SERVER_HOST, clientid, new MemoryPersistence());

            options = new MqttConnectOptions();

            // A clean session makes the broker forget subscriptions on every reconnect, so
            // connectComplete subscribes again each time.
            options.setAutomaticReconnect(true);

            options.setCleanSession(true);

            options.setUserName("MQTT_USERNAME");

            options.setPassword("MQTT_PASSWORD".toCharArray());

            // Paho takes both values in seconds: 30 seconds to connect, and a ping every 20
            // seconds.
            options.setConnectionTimeout(30);

            options.setKeepAliveInterval(20);

            client.setCallback(new PushCallback());

            // Blocks until connected or until it throws. A failure is only printed, which leaves a
            // client that exists but is not connected.
            client.connect(options);

            mylog("ClientId=" + client.getClientId());

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when connect has never run. Otherwise it wraps the single topic and QoS in the
     * arrays Paho expects.
     */
    public void subscribeMsg(String topic, int qos) {
        if (client != null) {
            int[] my_qos = {qos};
            String[] my_topic = {topic};
            try {
                client.subscribe(my_topic, my_qos);

                mylog("开始订阅topic=" + topic);

            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }


    public static void initialize() {
        try {
            MqttClient clientManager = MqttClient.getInstance();

            clientManager.connect();

            // Subscribes only after a successful connect. connectComplete also subscribes to the
            // same topic, and MQTT replaces an identical subscription instead of adding one.
            if (clientManager.isConnected()) {
                clientManager.subscribeMsg("push.kksafety." + clientManager.clientid, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the text with the platform default charset and does nothing when no client exists.
     */
    public void publishMsg(String topic, String msg, boolean isRetained, int qos) {
        try {
            if (client != null) {
                MqttMessage message = new MqttMessage();
                //设置消息的服务质量
                message.setQos(qos);
                //设置一个标志，该标志指示消息是否是由服务器保留的
                message.setRetained(isRetained);
                //消息体
                message.setPayload(msg.getBytes());
                //通过topic发送消息
                client.publish(topic, message);

                mylog("topic=" + topic + "--msg=" + msg + "--isRetained=" + isRetained + "--qos=" + qos);
            }
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the singleton only when the client was connected and disconnect succeeded. The client
     * itself is not closed here.
     */
    public void disconnect() {
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
                instance = null;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the singleton reference and leaves the client and its connection untouched.
     */
    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public boolean isConnected() {
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    /**
     * Declared as an inner class so it reads the outer instance's ctx and clientid.
     */
    public class PushCallback implements MqttCallbackExtended {
        //connectionLost方法在与服务器失去连接的时候调用
        @Override
        public void connectionLost(Throwable cause) {
            mylog("连接丢失" + cause);
        }

        //deliveryComplete 是在发布消息成功后会调用该方法
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            mylog("发布消息成功的回调" + token.isComplete());
        }

        //messageArrived 会在订阅了某个的时候，其他的客户端向这个主题发送消息后调用该方法
        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            mylog("接收消息==" + new String(message.getPayload()) + "  qos=" + message.getQos() + "  id=" + message.getId() + "  isRetained:" + message.isRetained());

            // Outside Android, arrived messages are only logged.
            if (!isAndroid) {
                return;
            }

            PushMessage pushMessage = new PushMessage();

            pushMessage.setTitle("消息");

            pushMessage.setBody(new String(message.getPayload()));

            pushMessage.setBadge(-1);

            PushServiceHandler pushServiceHandler = new PushServiceHandler(ctx);

            pushServiceHandler.onMessageReceived(pushMessage);
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {

            mylog("连接成功-订阅 ");

            // Runs after the first connect and after each automatic reconnect.
            subscribeMsg("push.kksafety." + clientid, 2);
        }
    }

}
