/*
 * Base activity for screens that make network calls. It owns one spinner dialog that the user
 * cannot cancel; onCreate builds it, and subclasses show and hide it around their requests. It
 * also turns an ErrorInfo into an alert the user sees. The dialog is dismissed on pause and on
 * finish, so a spinner left open by a running request does not outlive the visible screen.
 * handleError chooses its message by the code that BaseVolleyFragment.getErrorInfo sets, where 0
 * means no response came back.
 */
package com.rallalin.clstoeng.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.rallalin.clstoeng.LoginActivity;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.model.ErrorInfo;

public class BaseNetActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs initDialog. Every show and hide call checks for null, so a call
     * made before then does nothing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDialog();
    }

    public void initDialog(){
        progressDialog = new ProgressDialog(this);
        // Must be requested before the dialog is first shown, because window features can't be
        // added once its content exists.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Waiting....");
        // The back button can't close it; only hideDialog, onPause or finish remove it.
        progressDialog.setCancelable(false);
    }

    public void showDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void showDialog(String message) {
        if (progressDialog != null) {
            // The new message stays set, so a later showDialog() with no argument shows this text
            // instead of "Waiting....".
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void hideDialog(){
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.finish();
    }

    public void complain(String tag, String message){
        Log.e(tag, "**** iReap Pro Error: " + message);

        // The log line and the alert use different prefixes, and only the alert reaches the user.
        alert(tag, "Error: " + message);
    }

    public void alert(String tag, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(BaseNetActivity.this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(tag, "Showing alert dialog: " + message);
        bld.create().show();
    }

    public void alert(String tag, String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(BaseNetActivity.this);
        bld.setTitle(title);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(tag, "Showing alert dialog: " + message);
        bld.create().show();
    }

    public void handleError(String tag, ErrorInfo err){
        // Code 0 is what getErrorInfo sets when no response arrived. Code 1, its value for an
        // unparseable body, falls through to the last branch and shows the same text as 500.
        if(err.getCode() == 0)
            alert(tag, getString(R.string.error_network));
        else if(err.getCode() == 400)
            alert(tag, getString(R.string.error_badrequest));
        else if(err.getCode() == 409)
            alert(tag, err.getExceptionMessage());
        else if(err.getCode() == 401){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Oooppss");
            alertDialogBuilder.setMessage("Your limit had expired");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // LoginActivity is started on top of this screen; this activity is not
                    // finished here.
                    Intent intent = new Intent(BaseNetActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            // The dialog can't be cancelled, so the user can only leave it through OK, which opens
            // login.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.create().show();

        }
        else if(err.getCode() == 500)
            alert(tag, getString(R.string.network_err_500));
        else
            alert(tag, getString(R.string.network_err_500));
    }
}
