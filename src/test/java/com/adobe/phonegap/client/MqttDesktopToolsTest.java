/*
 * Runs the main methods of the two command-line tools on a plain JVM: MqttClientSend must publish
 * three messages under push.kksafety/, and MqttClientReceive must print each message on
 * push.kksafety.12345678 after its 接收消息== prefix.
 */
package com.adobe.phonegap.client;

import com.adobe.phonegap.Broker;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** The desktop tools, on a plain JVM, against the local mosquitto. */
public class MqttDesktopToolsTest {

    @After
    public void disconnect() {
        // The tools share the MqttClient singleton, so each test ends by disconnecting it.
        MqttClient.getInstance().disconnect();
    }

    @Test
    public void sendPublishesItsThreeMessages() throws Exception {
        // The subscription is made before main runs, because messages published without retain
        // never reach later subscribers.
        BlockingQueue<String> received = Broker.subscribe("push.kksafety/#");

        MqttClientSend.main(new String[0]);

        List<String> messages = new ArrayList<>();
        // poll waits up to ten seconds for each message and gives null on timeout, which then
        // fails at startsWith.
        for (int i = 0; i < 3; i++) {
            messages.add(received.poll(10, TimeUnit.SECONDS));
        }
        assertTrue(messages.get(0), messages.get(0).startsWith("push.kksafety/20B645172E433806 my mqtt msg"));
        assertTrue(messages.get(1), messages.get(1).startsWith("push.kksafety/B6E02ECC519AF252 samsung "));
        assertTrue(messages.get(2), messages.get(2).startsWith("push.kksafety/91A16DE6F2FAD874 xiao mi mqtt "));
    }

    @Test
    public void receivePrintsEachMessage() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output goes to a buffer so the printed lines can be checked; the finally block
        // restores it even on failure.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            MqttClientReceive.main(new String[0]);
            org.eclipse.paho.client.mqttv3.MqttClient publisher = Broker.connect();
            publisher.publish("push.kksafety.12345678", "first".getBytes(), 1, false);
            publisher.publish("push.kksafety.12345678", "second".getBytes(), 1, false);
            publisher.disconnect();
            // Waits up to ten seconds for the later message to print; the first is checked
            // afterwards too.
            for (int i = 0; i < 50 && !printed.toString("UTF-8").contains("接收消息==second"); i++) {
                Thread.sleep(200);
            }
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("接收消息==first"));
        assertTrue(text, text.contains("接收消息==second"));
    }
}
