/*
 * Reads the voucher from the intent, shows its code and, on the button, checks the typed address
 * before passing it with the voucher to a RestVoucherFragment added without a view under the tag
 * "voucher_fragment". The fragment answers through TaskCallBacks; only onPostTransferVoucher acts,
 * closing the progress dialog and then either handing the error to handleError or showing a
 * confirmation. onCreate reuses a fragment already registered under the tag, and transfer() finds
 * it again by the same tag, so both must use VOUCHER_FRAGMENT.
 */
package com.rallalin.clstoeng.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.MainActivity;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.SummaryVoucher;
import com.rallalin.clstoeng.model.Voucher;
import com.rallalin.clstoeng.net.BaseNetActivity;
import com.rallalin.clstoeng.net.RestVoucherFragment;
import com.rallalin.clstoeng.util.InsetsHelper;

/**
 * Transfers the voucher given as extra "voucher" (Voucher JSON) to the member with the e-mail
 * typed in. On success the main screen is started afresh, so the wallet no longer shows it.
 */
public class TransferVoucherActivity extends BaseNetActivity implements RestVoucherFragment.TaskCallBacks {

    private static final String LOG_TAG = "TransferVoucherActivity";
    private static final String VOUCHER_FRAGMENT = "voucher_fragment";

    private clsApplication app;
    private Voucher voucher;
    private EditText mTujuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_voucher);

        app = (clsApplication) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_transfer));

        // Content is drawn under both bars: the toolbar is padded at the top and the container at
        // the bottom by InsetsHelper, and both bars are made transparent.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyStatusBarPadding(toolbar);
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        // The caller must supply the extra; with none, Gson returns null and voucher.getCode()
        // below throws.
        voucher = app.getGson().fromJson(getIntent().getStringExtra("voucher"), Voucher.class);

        TextView code = findViewById(R.id.nomor);
        code.setText(voucher.getCode());
        mTujuan = findViewById(R.id.tujuan);
        Button transfer = findViewById(R.id.transfer);
        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transfer();
            }
        });

        // A fragment the manager restored after recreation is found here, so no second one is
        // added.
        RestVoucherFragment voucherFragment = (RestVoucherFragment) getSupportFragmentManager().findFragmentByTag(VOUCHER_FRAGMENT);
        if (voucherFragment == null) {
            voucherFragment = RestVoucherFragment.newInstance(VOUCHER_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(voucherFragment, VOUCHER_FRAGMENT).commit();
        }
    }

    private void transfer() {
        // Trimmed so surrounding spaces neither count as content nor fail the format check.
        String email = mTujuan.getText().toString().trim();
        if (email.isEmpty()) {
            mTujuan.setError(getString(R.string.please_fillout));
            return;
        }
        // The lower case copy is used only for the regex test; the trimmed text as typed is what
        // gets sent.
        if (!email.toLowerCase().matches(Constants.REGEX_EMAIL)) {
            mTujuan.setError(getString(R.string.invalid_email_format));
            return;
        }

        RestVoucherFragment voucherFragment = (RestVoucherFragment) getSupportFragmentManager().findFragmentByTag(VOUCHER_FRAGMENT);
        // A tap while a request is running is ignored, so repeated taps send one transfer; with no
        // fragment found nothing happens and no dialog appears.
        if (voucherFragment != null && !voucherFragment.isRunning()) {
            // Shown before posting so the hideDialog in onPostTransferVoucher has a dialog to
            // close.
            showDialog();
            voucherFragment.postTransfer(email, voucher);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing to do here, since transfer() already shows the progress dialog.
     */
    @Override
    public void onPreExecute(String tag) {
    }

    @Override
    public void onPostTransferVoucher(ErrorInfo errorInfo, Voucher result) {
        // Closed for both outcomes, before branching on the error.
        hideDialog();
        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_title_transfervoucher);
        builder.setMessage(R.string.text_message_transfervoucher);
        // Not cancelable, so OK is the only way out of the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TransferVoucherActivity.this, MainActivity.class);
                // CLEAR_TASK with NEW_TASK removes every activity of the task, this one included,
                // so MainActivity starts as the only screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Required by TaskCallBacks; this screen only posts transfers.
     */
    @Override
    public void onPostGetSummaryVoucher(ErrorInfo errorInfo, SummaryVoucher summaryVoucher) {
    }
}
