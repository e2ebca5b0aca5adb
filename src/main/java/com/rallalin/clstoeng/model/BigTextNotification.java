/*
 * Holds the data for an expandable text notification on the "channel_notification" channel, which
 * covers points, vouchers, updates and approvals. One string fills the body, the expanded text and
 * the summary, and one title fills both titles. Channel settings are written into the fields
 * inherited from NotificationData.
 */
package com.rallalin.clstoeng.model;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

public class BigTextNotification extends NotificationData {

    private String mBigContentTitle;
    private String mBigText;
    private String mSummaryText;


    /**
     * Parameter order is text first, then title, which is the reverse of BigPictureNotification,
     * so swapped arguments compile without error.
     */
    public BigTextNotification(String text,
                               String title){

        mContentTitle = title;
        mContentText = text;
        mPriority = NotificationCompat.PRIORITY_DEFAULT;
        mBigContentTitle = title;
        mBigText = text;
        mSummaryText = text;

        mChannelId = "channel_notification";
        mChannelName = "Notification and Approve";
        mChannelDescription = "Notification for redeem points, earning point, voucher, Information Update and Approve Transaction";
        mChannelImportance = NotificationManager.IMPORTANCE_HIGH;
        mChannelEnableVibrate = true;
        mChannelLockscreenVisibility = Notification.VISIBILITY_PRIVATE;
    }

    public String getBigContentTitle() {
        return mBigContentTitle;
    }

    public String getBigText() {
        return mBigText;
    }

    public String getSummaryText() {
        return mSummaryText;
    }

    @Override
    public String toString() {
        // Joins the title and the text with no separator.
        return getBigContentTitle()+getBigText();
    }
}
