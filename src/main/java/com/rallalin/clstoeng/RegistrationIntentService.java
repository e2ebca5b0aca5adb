package com.rallalin.clstoeng;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Keeps a new FCM token in the default preferences under registrationToken, where
 * RestMemberFragment.updateTokenFCMInMember reads it at the next login. Started by
 * MyFirebaseMessagingService.onNewToken before API 26, with the token in EXTRA_TOKEN.
 */
public class RegistrationIntentService extends IntentService {

    public static final String EXTRA_TOKEN = "token";

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        registerToken(this, intent);
    }

    /** Shared with RegistrationJobIntentService. */
    static void registerToken(Context context, @Nullable Intent intent) {
        String token = intent == null ? null : intent.getStringExtra(EXTRA_TOKEN);
        if (token == null || token.isEmpty()) {
            Log.d(TAG, "no token given");
            return;
        }
        Log.d(TAG, "FCM Registration Token: " + token);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Constants.REGISTRATION_TOKEN, token)
                .apply();
    }
}
