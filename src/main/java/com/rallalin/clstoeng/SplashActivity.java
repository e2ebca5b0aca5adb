package com.rallalin.clstoeng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher. Routes a first start to the intro, a start without a stored member to the login screen,
 * and any other start to the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences pref = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
        Class<?> next;
        if (!"1".equals(pref.getString(Constants.KEY_INTRO, ""))) {
            next = IntroActivity.class;
        } else if (!getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE).contains(Constants.KEYMODEL_MEMBER)) {
            next = LoginActivity.class;
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
