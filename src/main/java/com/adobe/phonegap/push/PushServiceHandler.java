/*
 * Turns a PushMessage into an Android notification: onMessageReceived builds it on the "push"
 * channel, sets the title, the body and an optional count, and posts it under a fresh id so
 * earlier notifications stay.
 */
package com.adobe.phonegap.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows each push message as a system notification of its own.
 */
public class PushServiceHandler {

    private static final String CHANNEL_ID = "push";

    /**
     * Shared by all handlers; incrementAndGet gives 1, 2, 3 and so on, so each post gets a new id
     * and never replaces an earlier notification.
     */
    private static final AtomicInteger notificationId = new AtomicInteger();

    private final Context context;

    public PushServiceHandler(Context context) {
        this.context = context;
    }

    public void onMessageReceived(PushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setAutoCancel(true);
        // The default -1, and 0, leave the number unset.
        if (message.getBadge() > 0) {
            builder.setNumber(message.getBadge());
        }
        manager.notify(notificationId.incrementAndGet(), builder.build());
    }
}
