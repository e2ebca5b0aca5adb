/*
 * Common base for notification list rows; each subclass reports one of two view-type codes.
 */
package com.rallalin.clstoeng.notification;

public abstract class ListItemNotification {
    public static final int TYPE_DATE = 0;
    public static final int TYPE_NOTIFICATION = 1;

    public abstract int getType();
}
