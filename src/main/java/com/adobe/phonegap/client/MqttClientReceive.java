/*
 * Desktop test entry point that connects without Android and subscribes to one fixed device topic
 * at QoS 2.
 */
package com.adobe.phonegap.client;

public class MqttClientReceive {

    public static void main(String[] args) {
        //加入mqtt 链接
        MqttClient.isAndroid = false;

        MqttClient clientManager = MqttClient.getInstance();

        //链接mqtt服务
        clientManager.connect();

        clientManager.subscribeMsg("push.kksafety."+"12345678",2);
    }
}
