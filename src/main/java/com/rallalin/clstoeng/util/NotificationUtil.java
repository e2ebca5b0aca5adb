/*
 * Builds a platform NotificationChannel from the channel fields a NotificationData carries,
 * registers it with the system NotificationManager and returns the id for the caller's
 * notification builder; below API 26 it only returns the id.
 */
package com.rallalin.clstoeng.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.rallalin.clstoeng.model.NotificationData;

/**
 * Creates the notification channel a NotificationData names (API 26 and up) and returns its id.
 */
public class NotificationUtil {

    private NotificationUtil() {
    }

    public static String createNotificationChannel(Context context, NotificationData notificationData) {
        // Below API 26 there are no channels: the builder ignores the id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return notificationData.getChannelId();
        }
        String channelId = notificationData.getChannelId();
        // Importance takes effect only the first time this id is registered; a later call with the
        // same id can update name and description but leaves importance as it was.
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                notificationData.getChannelName(), notificationData.getChannelImportance());
        notificationChannel.setDescription(notificationData.getChannelDescription());
        notificationChannel.enableVibration(notificationData.isChannelEnableVibrate());
        notificationChannel.setLockscreenVisibility(notificationData.getChannelLockscreenVisibility());
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(notificationChannel);
        return channelId;
    }
}
