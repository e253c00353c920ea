/*
 * Creates a Notification.Builder tied to the given channel id through Android's channel-aware
 * constructor.
 */
package com.aldador.aldadorMap;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders{

    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
