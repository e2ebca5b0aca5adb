/*
 * Notification row entry for the list: wraps one News item, whose description the adapter shows,
 * and reports TYPE_NOTIFICATION.
 */
package com.rallalin.clstoeng.notification;

import com.rallalin.clstoeng.model.News;

public class NotificationItem extends ListItemNotification {
    private News news;

    public NotificationItem(News notification) {
        this.news = notification;
    }

    public News getNews() {
        return news;
    }

    @Override
    public int getType() {
        return TYPE_NOTIFICATION;
    }
}
