/*
 * Queues the token intent through enqueueWork and then, on a background thread, stores the token
 * with RegistrationIntentService.registerToken.
 */
package com.rallalin.clstoeng;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * API 26 and up: the JobIntentService form of RegistrationIntentService, enqueued by
 * MyFirebaseMessagingService.onNewToken.
 */
public class RegistrationJobIntentService extends JobIntentService {

    /**
     * JobIntentService requires that every enqueue of this class use this same id.
     */
    static final int JOB_ID = 1361;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegistrationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        RegistrationIntentService.registerToken(this, intent);
    }
}
