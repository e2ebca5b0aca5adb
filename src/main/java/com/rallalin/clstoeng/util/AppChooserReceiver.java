package com.rallalin.clstoeng.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallalin.clstoeng.Constants;

/**
 * Told by the share chooser (DealsActivity, PartnerActivity) which app the user picked. From S on
 * the PendingIntent is immutable, the chooser's fill-in is dropped and the picked app is unknown.
 */
public class AppChooserReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (chosen == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("App", chosen.getPackageName());
        FirebaseAnalytics.getInstance(context).logEvent(Constants.EVENT_MEDIA_SHARE, params);
    }
}
