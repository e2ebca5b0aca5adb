/*
 * Lets a user submit the email typed in one field, then reacts to the network result. The request
 * runs through a headless RestMemberFragment kept under a tag, which reports back through the
 * TaskCallBacks methods: onPreExecute opens the progress dialog, and onPostGetMember closes it and
 * either passes the error to the base activity or shows a message whose only button opens
 * LoginActivity.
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

public class AktivasiActivity extends BaseNetActivity implements RestMemberFragment.TaskCallBacks{
    private static final String LOG_TAG = "AktivasiActivity";
    private static final String MEMBER_FRAGMENT = "MEMBER_FRAGMENT";
    private EditText mEmail;
    private Button mActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aktivasi);

        mEmail = findViewById(R.id.email);
        mActive = findViewById(R.id.active);

        // Inform the system that the root content view will manage system window insets manually
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyStatusBarPadding(findViewById(R.id.container));
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));
        // Set the status bar and navigation bar colors to transparent for transparent bars
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        // After recreation the fragment manager restores the fragment under the same tag, so it is
        // created and added only when the lookup finds nothing. Adding it with a tag and no
        // container gives it no view.
        RestMemberFragment restFragment = (RestMemberFragment)
                getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
        if (restFragment == null) {
            restFragment = RestMemberFragment.newInstance(MEMBER_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(restFragment, MEMBER_FRAGMENT).commit();
        }

        mActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again rather than using restFragment, which is assigned twice and so
                // cannot be captured by this anonymous class; the null check covers a lookup that
                // finds nothing.
                RestMemberFragment f = (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
                // Clicks while a request is still running are ignored, so at most one request is
                // outstanding from this button.
                if(f != null && !f.isRunning()) {
                    // String.valueOf turns the Editable into plain text; nothing is trimmed or
                    // checked here, so an empty field is sent as an empty string.
                    f.aktivasiMember(String.valueOf(mEmail.getText()));
                }
            }
        });
    }

    @Override
    public void onPreExecute(String tag) {
        Log.d(LOG_TAG, tag);
        showDialog();
    }

    @Override
    public void onPostGetMember(ErrorInfo errorInfo, Member member) {
        // Closed first so the progress dialog goes away on every outcome, even when both arguments
        // are null.
        hideDialog();
        if(errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        }
        else if(member != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getResources().getString(R.string.please_activated_checkemail));
            builder.setPositiveButton(this.getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(AktivasiActivity.this, LoginActivity.class);
                    // These flags clear the existing task, so Back from the login screen does not
                    // return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            });
            // Not cancelable, so OK and its move to the login screen is the only way out.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member member) {

    }

    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member member) {

    }
}
