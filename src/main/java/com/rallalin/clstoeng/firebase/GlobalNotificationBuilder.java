/*
 * Keeps one process-wide NotificationCompat.Builder in a static field. The setter replaces it on
 * every call, and the getter returns the latest one stored, or null before the first set.
 */
package com.rallalin.clstoeng.firebase;

import androidx.core.app.NotificationCompat;

public final class GlobalNotificationBuilder {

    private static NotificationCompat.Builder sGlobalNotificationCompatBuilder;

    // Make this a pure Utility Class
    private GlobalNotificationBuilder() {}

    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder builder) {
        sGlobalNotificationCompatBuilder = builder;
    }

    public static NotificationCompat.Builder getNotificationCompatBuilderInstance() {
        return sGlobalNotificationCompatBuilder;
    }
}
