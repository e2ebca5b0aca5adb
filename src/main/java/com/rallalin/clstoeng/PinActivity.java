/*
 * Collects a PIN for an email passed in the launching intent and exchanges the pair for a token
 * through a headless RestTokenFragment. A successful token goes back to the caller as JSON under
 * KEY_OAUTH with RESULT_OK. A 400 reply shows a "PIN doesn't match" toast and keeps the screen
 * open. The KEY_FOOTER extra decides whether the footer is shown and what back does. With the
 * footer, back wipes the stored token, member and member card and restarts at LoginActivity in a
 * new task. Without it, back returns RESULT_CANCELED.
 */
package com.rallalin.clstoeng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Token;
import com.rallalin.clstoeng.net.BaseNetActivity;
import com.rallalin.clstoeng.net.RestTokenFragment;
import com.rallalin.clstoeng.util.InsetsHelper;

public class PinActivity extends BaseNetActivity implements RestTokenFragment.TaskCallBacks, View.OnClickListener {
    /**
     * Log Tag
     */
    private static final String LOG_TAG = "PinActivity";
    /**
     * Key for input user in activity
     */
    public static final String KEY_EMAIL = "email";
    /**
     * Boolean extra; when true, the footer is shown and back logs the user out instead of
     * cancelling.
     */
    public static final String KEY_FOOTER = "footer";
    /**
     * Result extra key holding the token serialised with the app's Gson.
     */
    public static final String KEY_OAUTH = "oAuth";
    /**
     * Constants
     */
    private static final String TOKEN_FRAGMENT = "token_fragment";
    /**
     * Variables
     */
    private clsApplication app;

    /**
     * data
     */
    private String email;
    private LinearLayout mLayoutFooter, mBack, mLogin;
    private EditText mPin;
    private Button mConfirm, mLupa;
    /**
     * Stays false when the KEY_FOOTER extra is absent; drives both footer visibility and the
     * back-button branch in onClick.
     */
    private boolean showFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        initView();
        app = (clsApplication) getApplication();

        // Reuses a fragment already registered under TOKEN_FRAGMENT instead of adding a second
        // one.
        RestTokenFragment restTokenFragment = (RestTokenFragment) getSupportFragmentManager()
                .findFragmentByTag(TOKEN_FRAGMENT);
        if (restTokenFragment == null) {
            restTokenFragment = RestTokenFragment.newInstance(TOKEN_FRAGMENT);
            getSupportFragmentManager().
                    beginTransaction().
                    add(restTokenFragment, TOKEN_FRAGMENT).
                    commit();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // if extras contain email, then get the extras
            if (extras.containsKey(KEY_EMAIL)) {
                // email stays null if the extra is missing; String.valueOf then sends the literal
                // text "null" in the token request.
                email = extras.getString(KEY_EMAIL);
            }
            if (extras.containsKey(KEY_FOOTER)) {
                showFooter = extras.getBoolean(KEY_FOOTER);
            }
        }
        if (showFooter){
            mLayoutFooter.setVisibility(View.VISIBLE);
        }
        else {
            mLayoutFooter.setVisibility(View.GONE);
        }
    }

    void initView() {
        mLayoutFooter = findViewById(R.id.footer);
        mBack = findViewById(R.id.back);
        mPin = findViewById(R.id.pass);
        mConfirm = findViewById(R.id.confirmPassword);
        mLupa = findViewById(R.id.lupa);
        mLogin = findViewById(R.id.login);
        //add listener
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mLupa.setOnClickListener(this);


        // Edge-to-edge layout; the container gets both status bar and navigation bar padding,
        // since there is no toolbar here.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Apply insets to the content container
        InsetsHelper.applyStatusBarPadding(findViewById(R.id.container));
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));


        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /*=============================================================
     *                              INTERACTION WITH ASYNCTASK
     *=============================================================*/
    @Override
    public void onPreExecute(String tag) {
        Log.d(LOG_TAG, tag);
        // Shows the progress dialog while the token request runs; it is hidden at the start of the
        // result callback.
        showDialog();
    }

    @Override
    public void onPostGetTokenAndRefreshToken(ErrorInfo error, Token token) {
        // Hides the dialog before branching, so both the error and success paths dismiss it.
        hideDialog();
        if (error != null) {
            // HTTP 400 is read as a wrong PIN and only shows a toast; every other error code goes
            // to handleError.
            if (error.getCode() == 400) {
                Toast.makeText(this,
                        getResources().getString(R.string.pin_act_pin_doesnt_match),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                handleError(LOG_TAG, error);
            }
            return;
        }

        // If both error and token are null, nothing happens and the user stays on this screen.
        if (token != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_OAUTH, app.getGson().toJson(token));
            // Return the token to the caller with RESULT_OK
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /*=============================================================
     *                              INTERACTION WITH VIEW
     *=============================================================*/
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirmPassword) {
            // An empty PIN is rejected locally and no request is sent.
            if (TextUtils.isEmpty(mPin.getText().toString())) {
                Toast.makeText(this,
                        getResources().getString(R.string.pin_act_pin_empty),
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            RestTokenFragment tokenFragment =
                    (RestTokenFragment) getSupportFragmentManager()
                            .findFragmentByTag(TOKEN_FRAGMENT);
            // Ignores taps while a request is already running, so double taps don't fire two token
            // requests.
            if (tokenFragment != null && !tokenFragment.isRunning()) {
                tokenFragment.getTokenUser(
                        String.valueOf(email),
                        String.valueOf(mPin.getText())
                );
            }

        }
        else if(id == R.id.back){
            if (showFooter) {
                // Clears the stored token, member and master member card, each through its own
                // editor and apply call.
                SharedPreferences.Editor editor = getSharedPreferences(
                        Constants.PREFS_MODEL, Context.MODE_PRIVATE).edit();
                editor.remove(Constants.KEYMODEL_TOKEN);
                editor.apply();
                editor = getSharedPreferences(
                        Constants.PREFS_MODEL, Context.MODE_PRIVATE).edit();
                editor.remove(Constants.KEYMODEL_MEMBER);
                editor.apply();
                editor = getSharedPreferences(
                        Constants.PREFS_MODEL, Context.MODE_PRIVATE).edit();
                editor.remove(Constants.KEYMODEL_MASTERMEMBERCARD);
                editor.apply();
                // goto LoginActivity
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK drops this screen and everything below it, so
                // back can't return here after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Empty cancelled result, so the caller receives no KEY_OAUTH extra.
                setResult(RESULT_CANCELED, new Intent());
                // finish current activity

                finish();
            }

        }
        else if(id == R.id.login){
            // goto LoginActivity
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else if(id == R.id.lupa){
            // goto ForgotPasswordActivity
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            // Opens the forgot-password screen on top, leaving this screen in the back stack.
            startActivity(intent);

        }
    }



}
