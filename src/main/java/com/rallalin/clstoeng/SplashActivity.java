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

        SharedPreferences pref = getSharedPreferences("MyPrefsFile", 0);
        Class<?> next;
        if (!"1".equals(pref.getString("intro", ""))) {
            next = IntroActivity.class;
        } else if (!getSharedPreferences("model", MODE_PRIVATE).contains("member")) {
            next = LoginActivity.class;
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
