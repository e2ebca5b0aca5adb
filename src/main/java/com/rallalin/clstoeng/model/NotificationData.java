package com.rallalin.clstoeng.model;

/**
 * Base of the notification holders. Subclass constructors fill the protected fields directly; the
 * channel values are what NotificationUtil uses to create the channel (API 26 and up). Not JSON.
 */
public abstract class NotificationData {

    protected String mContentTitle;
    protected String mContentText;
    protected int mPriority;

    protected String mChannelId;
    protected String mChannelName;
    protected String mChannelDescription;
    protected int mChannelImportance;
    protected boolean mChannelEnableVibrate;
    protected int mChannelLockscreenVisibility;

    public String getContentTitle() {
        return mContentTitle;
    }

    public String getContentText() {
        return mContentText;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelDescription() {
        return mChannelDescription;
    }

    public int getChannelImportance() {
        return mChannelImportance;
    }

    public boolean isChannelEnableVibrate() {
        return mChannelEnableVibrate;
    }

    public int getChannelLockscreenVisibility() {
        return mChannelLockscreenVisibility;
    }
}
