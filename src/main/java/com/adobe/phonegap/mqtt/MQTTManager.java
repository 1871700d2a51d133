/*
 * Keeps an asynchronous Paho MQTT connection alive for this device and turns its messages into
 * push notifications. The constructor builds the device topic "push.kksafety/<uppercased Android
 * ID>" and starts a watchdog thread. Every five minutes the thread calls initMqtt if the client is
 * neither connected nor mid-connect. initMqtt discards the old client, builds a new one with id
 * "android-<deviceId>", sets options and a last will, and hands off to doClientConnection.
 * doClientConnection starts an async connect only when a network is available. isConnecting is set
 * before that connect and cleared by the action listener. connectComplete subscribes at QoS 1, and
 * publish sends to the same topic at QoS 2.
 */
package com.adobe.phonegap.mqtt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.adobe.phonegap.push.PushMessage;
import com.adobe.phonegap.push.PushServiceHandler;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTManager {

    public static String TAG = "MqttManager";

    private MqttAsyncClient client;

    private MqttConnectOptions conOpt;

    // MQTT的地址，协议，ip，端口号
    private String host = System.getProperty("mqtt.host", "tcp://mqtt.example:1883");
    // 用户名
    private String userName = "MQTT_USERNAME";
    // 密码
    private String passWord = "MQTT_PASSWORD";
    // 创建连接的客户端标识，具有唯一性
    private String clientId = "android";

    // 要连接的topic
    private static String topic = "push.kksafety";

    /**
     * Set once in the constructor: an Android ID of "a1b2" gives deviceId "A1B2" and deviceTopic
     * "push.kksafety/A1B2".
     */
    String uuid = null;
    String deviceId = null;
    private String deviceTopic = null;

    Context ctx = null;

    /**
     * True from the async connect call until iMqttActionListener reports success or failure. The
     * watchdog does not start another attempt while it is true.
     */
    private boolean isConnecting = false;

    public MQTTManager(Context context) {

        this.ctx = context;

        uuid = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        deviceId = uuid.toUpperCase();

        deviceTopic = topic + "/" + this.deviceId;

        try {

            new Thread(new Runnable() {

                @Override

                public void run() {

                    try {

                        // Checks right away on the first pass, so constructing the manager starts
                        // the first connection immediately.
                        while (true) {


                            boolean isconnected = false;

                            if (client != null && client.isConnected()) {
                                isconnected = true;
                            }

                            Log.e(TAG, "check mqtt connected:" + isconnected + " isConnecting:" + isConnecting);

                            if (!isconnected && !isConnecting) {

                                try {
                                    initMqtt();
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                }

                            }

                            // 1000 * 60 * 5 = 300000 ms, which is five minutes between checks. An
                            // interrupt leaves the loop through the catch below and ends the
                            // thread.
                            Thread.sleep(1000 * 60 * 5);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //连接
    private void initMqtt() throws MqttException {

        //关闭旧的client对象，停止它的自动重连
        if (client != null) {
            // Quiesce timeout 0, disconnect timeout 0, and no DISCONNECT packet. The old client
            // stops at once, including its automatic reconnect, before a replacement with the same
            // id is built.
            client.disconnectForcibly(0, 0, false);
            client.close();
        }

        //创建MQTT client对象
        client = new MqttAsyncClient(host, this.clientId + "-" + this.deviceId, new MemoryPersistence());

        //设置MQTT监听并且接受消息
        client.setCallback(mqttCallback);

        // The options set below use a 10-second connect timeout and a 60-second keepalive. With a
        // clean session, the broker drops subscriptions on reconnect, and connectComplete restores
        // them.
        conOpt = new MqttConnectOptions();

        conOpt.setAutomaticReconnect(true);

        //clean session，设置为false，在建立连接时，会使用已有的session信息
        conOpt.setCleanSession(true);

        //连接超时，单位：秒
        conOpt.setConnectionTimeout(10);

        //心跳检测间隔时间
        conOpt.setKeepAliveInterval(60);

        //用户名
        conOpt.setUserName(userName);

        //密码
        conOpt.setPassword(passWord.toCharArray());

        //设置离线消息
        String message = "{\"terminal_uid\":\"" + clientId + "\"}";

        int qos = 0;

        boolean retained = false;

        // If the connection drops without a proper disconnect, the broker publishes
        // {"terminal_uid":"android"} to the device topic at QoS 0, not retained.
        conOpt.setWill(deviceTopic, message.getBytes(), qos, retained);

        doClientConnection();
    }

    //连接
    private void doClientConnection() {
        // When already connected or offline, nothing is attempted, isConnecting stays false, and
        // the watchdog retries on its next tick.
        Log.e(TAG, "client is connected:" + client.isConnected());

        //异步连接
        if (!client.isConnected() && isConnectIsNormal()) {
            try {

                Log.e(TAG, "do client connect.");

                // Set before connect so the watchdog thread cannot start a second attempt while
                // this one is still in flight.
                isConnecting = true;

                // Returns immediately, and the outcome arrives through iMqttActionListener.
                client.connect(conOpt, null, iMqttActionListener);
            } catch (MqttException e) {
                Log.e(TAG, "mqtt connect error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    //检查网络是否连接
    private boolean isConnectIsNormal() {

        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();

        // Counts the device as online only when an active network exists and reports itself
        // available. The network type name is logged.
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            Log.e(TAG, "MQTT当前网络名称：" + name);
            return true;
        } else {
            Log.e(TAG, "MQTT 没有可用网络");
            return false;
        }
    }

    // MQTT是否连接成功的监听
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {

        @Override
        public void onSuccess(IMqttToken token) {

            isConnecting = false;

            Log.e(TAG, "MQTT连接成功 ");

        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {

            // Clearing the flag on failure lets the watchdog start a new attempt on its next
            // check.
            isConnecting = false;

            Log.e(TAG, "MQTT连接失败: " + exception.getMessage());

            exception.printStackTrace();

        }

    };

    // MQTT监听并且接受消息
    private MqttCallback mqttCallback = new MqttCallbackExtended() {

        @Override
        public void connectionLost(Throwable cause) {

            // 失去连接
            Log.e(TAG, "失去连接，关闭客户端 ");

        }

        // Called after every successful connect, including Paho's automatic reconnects, so the
        // device topic is subscribed at QoS 1 again each time.
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {

            Log.e(TAG, "连接成功-订阅 ");


            try {
                client.subscribe(deviceTopic, 1);
            } catch (MqttException ex) {
                Log.e(TAG, ex.getMessage());
            }

        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {

            // Decodes the payload with the platform default charset.
            String payload = new String(message.getPayload());

            String details = topic + ";qos:" + message.getQos() + ";retained:" + message.isRetained();

            Log.e(TAG, "messageArrived:" + payload + "   details=" + details);

            PushMessage pushMessage = new PushMessage();

            pushMessage.setTitle("消息");

            pushMessage.setBody(payload);

            pushMessage.setBadge(-1);

            // Uses the application context for the handler, not the context passed to the
            // constructor.
            PushServiceHandler pushServiceHandler = new PushServiceHandler(ctx.getApplicationContext());

            pushServiceHandler.onMessageReceived(pushMessage);

        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    };

    // publish消息
    public void publish(String msg) {
        // Sends to the device topic this client also subscribes to, at QoS 2 and not retained.
        // Errors are only printed.
        int qos = 2;
        boolean retained = false;
        try {
            client.publish(deviceTopic, msg.getBytes(), qos, retained);

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

}
