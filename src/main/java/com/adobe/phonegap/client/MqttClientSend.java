/*
 * Desktop test entry point that connects without Android and publishes three timestamped,
 * non-retained QoS 2 messages to "push.kksafety/" device topics. These use the slash form of
 * MQTTManager's topics, not the dot form MqttClient subscribes to.
 */
package com.adobe.phonegap.client;

import java.util.Date;

public class MqttClientSend {

    public MqttClientSend() {

    }


    public static void main(String[] args) {
        //加入mqtt 链接

        MqttClient.isAndroid=false;

        MqttClient clientManager = MqttClient.getInstance();

        //链接mqtt服务
        clientManager.connect();


        clientManager.publishMsg("push.kksafety/20B645172E433806","my mqtt msg"+(new Date()),false,2);

        clientManager.publishMsg("push.kksafety/B6E02ECC519AF252", "samsung "+(new Date()),false,2);

        clientManager.publishMsg("push.kksafety/91A16DE6F2FAD874","xiao mi mqtt "+(new Date()),false,2);
    }
}
