/*
 * Lets a user request a password reset for the email they type. onCreate builds an edge-to-edge
 * form and makes sure one headless RestMemberFragment exists under MEMBER_FRAGMENT. The submit
 * button passes the email text to that fragment, which reports back through the TaskCallBacks
 * methods here. onPreExecute shows the progress dialog, and onPostGetMember hides it and turns the
 * result into an alert or a confirmation that leads back to LoginActivity; the create and update
 * callbacks are left empty.
 */
package com.rallalin.clstoeng;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.net.BaseNetActivity;
import com.rallalin.clstoeng.net.RestMemberFragment;
import com.rallalin.clstoeng.util.InsetsHelper;

public class ForgotPasswordActivity extends BaseNetActivity implements RestMemberFragment.TaskCallBacks{
    private static final String LOG_TAG = "ForgotPasswordActivity";

    private EditText mEmail;
    private Button mSubmit;

    private static final String MEMBER_FRAGMENT = "MEMBER_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        mEmail = findViewById(R.id.email);
        mSubmit = findViewById(R.id.active);

        // Sweet edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyStatusBarPadding(findViewById(R.id.container));
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        RestMemberFragment restFragment =
                (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);

        // The fragment manager restores fragments after a configuration change, so a new fragment
        // is added only when none carries the tag, which keeps a single worker.
        if(restFragment == null){
            getSupportFragmentManager().beginTransaction().add(RestMemberFragment.newInstance(MEMBER_FRAGMENT), MEMBER_FRAGMENT).commit();
        }

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestMemberFragment fragment =
                        (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
                // commit() is asynchronous, so a very early click may find no fragment yet. The
                // isRunning check ignores taps while a request is already in flight.
                if(fragment != null && !fragment.isRunning()){
                    fragment.forgotPasswordMember(String.valueOf(mEmail.getText()));
                }
            }
        });
    }

    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member member) {

    }

    @Override
    public void onPreExecute(String tag) {
        Log.d(LOG_TAG, tag);
        showDialog();
    }

    @Override
    public void onPostGetMember(ErrorInfo errorInfo, final Member member) {
        hideDialog();
        // A 400 code is reported as the account still pending, and every other error goes to
        // handleError. With neither an error nor a member, the dialog is just closed.
        if(errorInfo != null) {
            if (errorInfo.getCode() == 400){
                alert(LOG_TAG, getResources().getString(R.string.member_pending));
            }
            else {
                handleError(LOG_TAG, errorInfo);
            }
        }
        else {
            if(member != null){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.please_forgot_checkemail));
                builder.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                // The dialog is not cancelable, so the only way out is OK. OK opens LoginActivity
                // as a fresh task and clears this screen from the back stack.
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member member) {

    }

}
