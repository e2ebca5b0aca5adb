package com.rallalin.clstoeng;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Keeps a new FCM token in the default preferences under registrationToken, where
 * RestMemberFragment.updateTokenFCMInMember reads it at the next login. Started by
 * MyFirebaseMessagingService.onNewToken before API 26, with the token in EXTRA_TOKEN.
 */
public class RegistrationIntentService extends IntentService {

    public static final String EXTRA_TOKEN = "token";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerToken(this, intent);
    }

    /** Shared with RegistrationJobIntentService. */
    static void registerToken(Context context, Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Constants.REGISTRATION_TOKEN, intent.getStringExtra(EXTRA_TOKEN))
                .apply();
    }
}
