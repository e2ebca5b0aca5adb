/*
 * Signs a user in with email and password through two chained network steps, then opens
 * MainActivity. Sign-in asks RestTokenFragment for a token, and onPostGetTokenAndRefreshToken
 * stores it and has RestMemberFragment look up the member by email. onPostGetMember either updates
 * a confirmed member's FCM token or rejects a new one, and onPostUpdateMember saves the member and
 * login flags before starting MainActivity. onPreExecute shows a progress dialog that the error,
 * pending and final branches hide. The screen also links to registration, activation and password
 * reset, and can fill the email from an account picker.
 */
package com.rallalin.clstoeng;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.AccountPicker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.Token;
import com.rallalin.clstoeng.net.BaseNetActivity;
import com.rallalin.clstoeng.net.RestMemberFragment;
import com.rallalin.clstoeng.net.RestTokenFragment;
import com.rallalin.clstoeng.util.InsetsHelper;

public class LoginActivity extends BaseNetActivity
        implements RestTokenFragment.TaskCallBacks, RestMemberFragment.TaskCallBacks {
    private static final String LOG_TAG = "LoginActivity";
    private static final String TOKEN_FRAGMENT = "TOKEN_FRAGMENT",
                                MEMBER_FRAGMENT = "MEMBER_FRAGMENT";

    private clsApplication app;
    private EditText mEmail, mPass;
    private TextView mServerAddress;
    private Button mSignIn, mDaftar, vAktivasi, mLupa;
    private ImageView mAkun;

    /**
     * These request codes keep the permission request apart from the account picker result handled
     * in onActivityResult.
     */
    private int PERMISSIONS_REQUEST_READ_CONTACTS = 0, REQUEST_CODE_PICK_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Initialises Firebase Analytics for this context; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);

        app = (clsApplication) getApplication();

        mEmail = findViewById(R.id.email);
        mPass = findViewById(R.id.pass);
        mSignIn = findViewById(R.id.signin);
        mDaftar = findViewById(R.id.register);
        vAktivasi = findViewById(R.id.aktivasi);
        mLupa = findViewById(R.id.lupa);
        mAkun = findViewById(R.id.akun);
        mServerAddress = findViewById(R.id.server);

        ImageView img_banner = findViewById(R.id.logo);
        Glide.with(this).load(R.drawable.toeng_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(img_banner);

        // Prefills the email saved after the last successful login (written in
        // onPostUpdateMember), or leaves the field empty.
        SharedPreferences pref = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
        mEmail.setText(pref.getString(Constants.KEY_EMAIL, ""));

        mSignIn.setOnClickListener(v -> {
            RestTokenFragment fragment =
                    (RestTokenFragment) getSupportFragmentManager().findFragmentByTag(TOKEN_FRAGMENT);

            // isRunning stops a second token request while one is in flight.
            if(!fragment.isRunning()){
                fragment.getTokenUser(String.valueOf(mEmail.getText()), String.valueOf(mPass.getText()));
            }
        });

        mAkun.setOnClickListener(v -> browseWrapper());

        mDaftar.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, RegistrasiActivity.class);
            startActivity(intent);
        });

        vAktivasi.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, AktivasiActivity.class);
            startActivity(intent);
        });

        mLupa.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            startActivity(intent);
        });

        // The server address view exists in the layout but is hidden on this screen.
        mServerAddress.setVisibility(View.GONE);

        // Sweet edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyStatusBarPadding(findViewById(R.id.container));
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets KEY_ACTIVE to "0;0" whenever this screen comes to the front. A completed login
        // sets it to "1;1" just before leaving.
        SharedPreferences sharedPref = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
        sharedPref.edit().putString(Constants.KEY_ACTIVE, "0;0").apply();
    }

    @Override
    protected void onUserLeaveHint() {
        // Also resets KEY_ACTIVE when the user leaves via Home or a similar action, before the
        // base class is notified.
        SharedPreferences sharedPref = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
        sharedPref.edit().putString(Constants.KEY_ACTIVE, "0;0").apply();

        super.onUserLeaveHint();
    }

    private void browseWrapper() {
        int accountsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        // Without GET_ACCOUNTS the picker is not opened. Depending on
        // shouldShowRequestPermissionRationale, either a custom OK/Cancel dialog asks first and
        // requests on OK, or the system request is made directly. Either way the method returns
        // without opening the picker.
        if (accountsPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(getClass().getName(), "read ext account permission not granted yet");

            final String[] permissions = new String[]{Manifest.permission.GET_ACCOUNTS};

            if ( !ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.GET_ACCOUNTS ) ) {
                showPermissionOKCancel(getString(R.string.text_request_access_account),
                        (dialog, which) -> ActivityCompat.requestPermissions(LoginActivity.this,
                                permissions,
                                PERMISSIONS_REQUEST_READ_CONTACTS) );
                return;
            }

            ActivityCompat.requestPermissions(this,
                    permissions,
                    PERMISSIONS_REQUEST_READ_CONTACTS);
            return;
        }
        pickUserAccount();
    }

    /**
     * Cancel just dismisses the dialog; only OK runs okListener.
     */
    private void showPermissionOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder( this )
                .setTitle( R.string.app_name )
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, okListener)
                .setNegativeButton(R.string.text_cancel, null)
                .create()
                .show();
    }

    public void pickUserAccount() {
        // Restricts the chooser to the listed account types. With alwaysPromptForAccount false,
        // the chooser screen is shown only when more than one account fits. The overrideTheme
        // extra is passed along to the picker.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google", "com.google.android.legacyimap", "com.outlook.Z7.eas"}, false, null, null, null, null);
        startActivityForResult(intent.putExtra("overrideTheme", 1), REQUEST_CODE_PICK_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the chosen account name in the "authAccount" extra, which becomes the
        // email. A cancelled pick leaves the field unchanged.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT && resultCode == RESULT_OK) {
            mEmail.setText(data.getStringExtra("authAccount"));
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        RestTokenFragment tokenFragment =
                (RestTokenFragment) getSupportFragmentManager().findFragmentByTag(TOKEN_FRAGMENT);

        // Each headless worker fragment is added only when its tag is missing, so restored
        // fragments are reused rather than duplicated.
        if(tokenFragment == null){
            getSupportFragmentManager().beginTransaction().add(RestTokenFragment.newInstance(TOKEN_FRAGMENT), TOKEN_FRAGMENT).commit();
        }

        RestMemberFragment memberFragment =
                (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);

        if(memberFragment == null){
            getSupportFragmentManager().beginTransaction().add(RestMemberFragment.newInstance(MEMBER_FRAGMENT), MEMBER_FRAGMENT).commit();
        }
    }

    @Override
    public void onPreExecute(String tag) {
        Log.d(LOG_TAG, tag);
        showDialog();
    }

    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member member) {

    }

    @Override
    public void onPostGetMember(ErrorInfo errorInfo, Member member) {

        if(errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
            hideDialog();
        }
        else {
            // A CONFIRMED member moves on to the FCM-token update, and the progress dialog stays
            // open until onPostUpdateMember. A NEW member is stopped: the token saved a step
            // earlier is removed and the pending message is shown.
            if(member != null && member.getStatus().equals("CONFIRMED")){
                RestMemberFragment fragment =
                        (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
                if(fragment != null && !fragment.isRunning()){
                    fragment.updateTokenFCMInMember(member, true);
                }
            }
            else if(member != null && member.getStatus().equals("NEW")){
                hideDialog();
                SharedPreferences sharedPref = getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE);
                sharedPref.edit().remove(Constants.KEYMODEL_TOKEN).apply();

                alert(LOG_TAG, getResources().getString(R.string.member_pending));
            }
        }

    }

    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member member) {

        hideDialog();

        if(errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        }
        else {
            if (member != null) {

                // Spreads members over 100 topics by the remainder of their id. For example, id
                // 1234 gives topic_34 and id 7 gives topic_7.
                String topic = "topic_" + (member.getId() % 100L) ;
                FirebaseMessaging.getInstance().subscribeToTopic(topic);

                SharedPreferences sharedPref = getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE);
                // The member is saved as JSON with the application's Gson under PREFS_MODEL,
                // beside the token stored in onPostGetTokenAndRefreshToken.
                sharedPref.edit().putString(Constants.KEYMODEL_MEMBER, app.getGson().toJson(member)).apply();

                SharedPreferences sharedPref2 = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
                sharedPref2.edit().putString(Constants.KEY_ACTIVE, "1;1").apply();
                sharedPref2.edit().putString(Constants.KEY_EMAIL, String.valueOf(mEmail.getText())).apply();

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("type","login");
                // Starts MainActivity with type "login" as a new task, clearing this screen from
                // the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onPostGetTokenAndRefreshToken(ErrorInfo errorInfo, Token token) {

        if(errorInfo != null) {
            hideDialog();

            // A 400 from the token request is shown as invalid credentials; other errors go to
            // handleError.
            if (errorInfo.getCode() == 400){
                alert(LOG_TAG, getResources().getString(R.string.login_invalid_user));
            }
            else {
                handleError(LOG_TAG, errorInfo);
            }
        }
        else {
            if(token != null) {

                // The token is saved before the member lookup starts. If the member turns out to
                // be NEW, onPostGetMember removes it again.
                SharedPreferences sharedPref = getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE);
                sharedPref.edit().putString(Constants.KEYMODEL_TOKEN, app.getGson().toJson(token)).apply();

                RestMemberFragment fragment =
                        (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
                if(fragment != null && !fragment.isRunning()){
                    fragment.findMemberByEmail(String.valueOf(mEmail.getText()));
                }
            }
        }
    }
}
