/*
 * Builds the data for a high-priority notification on the "deals" channel from a title, a body
 * text and a start and end date. The constructor copies the title into both the normal and the
 * expanded title, and turns the two dates into one summary line. It then fills the channel fields
 * inherited from NotificationData, which the code that posts the notification reads.
 */
package com.rallalin.clstoeng.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BigPictureNotification extends NotificationData{

    private int mBigImage;
    private String mBigContentTitle;
    private String mSummaryText;

    public BigPictureNotification(String title,
        String text,
        String startDate,
        String endDate){

        mContentTitle = title;
        mContentText = text;
        mPriority = NotificationCompat.PRIORITY_HIGH;
        mBigContentTitle = title;

        // Both dates must come in as year-month-day joined by dashes. They are printed again as
        // day / month / year with spaces around the slashes and joined by " s/d ".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start = dateFormat.parse(startDate);
            Date end = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("dd / MM / yyyy");
            mSummaryText = dateFormat.format(start) + " s/d " + dateFormat.format(end);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "exception", e);
        }


        mChannelId = "channel_deals_1";
        mChannelName = "deals";
        mChannelDescription = "deals description";
        mChannelImportance = NotificationManager.IMPORTANCE_HIGH;
        mChannelEnableVibrate = true;
        mChannelLockscreenVisibility = Notification.VISIBILITY_PRIVATE;
    }


    public int getBigImage() {
        return mBigImage;
    }

    public String getBigContentTitle() {
        return mBigContentTitle;
    }

    public String getSummaryText() {
        return mSummaryText;
    }

    @Override
    public String toString() {
        // Title and text joined by " - ", for logs and debugging.
        return getContentTitle()+" - "+getContentText();
    }
}
