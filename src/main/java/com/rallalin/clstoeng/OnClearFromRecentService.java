/*
 * A background service that can't be bound and writes "0;0" to KEY_ACTIVE in PREF_USERDATA when it
 * is destroyed or when its task is swiped from recents. In the second case it also stops itself,
 * which leads to onDestroy writing the same value again.
 */
package com.rallalin.clstoeng;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class OnClearFromRecentService extends Service {

    /*=============================================================
     *                              LIFECYCLE
     *=============================================================*/

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the default start behaviour; the service does its work only in the teardown
        // callbacks below.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_USERDATA, Context.MODE_PRIVATE);
        // Same value as in onTaskRemoved, so either way the service ends, the stored state
        // matches.
        prefs.edit().putString(Constants.KEY_ACTIVE, "0;0").apply();
    }

    /*=============================================================
     *                              OVERRIDE METHOD
     *=============================================================*/

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_USERDATA, Context.MODE_PRIVATE);
        prefs.edit().putString(Constants.KEY_ACTIVE, "0;0").apply();
        // Ends the service once the task is gone, which in turn triggers onDestroy.
        stopSelf();
    }


}
