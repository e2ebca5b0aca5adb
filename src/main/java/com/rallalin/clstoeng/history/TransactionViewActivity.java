/*
 * Shows the details of one earn or redeem transaction opened from the history list. onCreate sets
 * up an edge-to-edge toolbar. When the launching intent has extras, it parses the "ref" JSON extra
 * into a Reference, fills the header fields (store, card number, document number, quantity, total
 * and date), and passes the reference's lines to TransactionViewAdapter. Without extras the views
 * keep their layout defaults and no adapter is set.
 */
package com.rallalin.clstoeng.history;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.Reference;
import com.rallalin.clstoeng.util.InsetsHelper;

import java.text.SimpleDateFormat;

public class TransactionViewActivity extends AppCompatActivity {

    private clsApplication app;
    /**
     * This is replaced by the parsed reference when the intent has extras; otherwise it stays an
     * empty Reference that nothing reads.
     */
    private Reference ref = new Reference();
    private RecyclerView recyclerView;
    private TransactionViewAdapter adapter;
    private TextView mStore, mMemberCard, mDocNum, mDocDate, mQty, mTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.text_transaction);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Make it edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // With decorFitsSystemWindows off, content draws under the system bars, so the toolbar and
        // container are padded by the inset sizes to stay clear of them.
        InsetsHelper.applyStatusBarPadding(toolbar);
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));

        // Transparent status and navigation bars
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        recyclerView = findViewById(R.id.recycler);

        mStore = findViewById(R.id.ref_store);
        mMemberCard = findViewById(R.id.ref_membercard);
        mDocNum = findViewById(R.id.ref_docnum);
        mDocDate = findViewById(R.id.ref_docdate);

        mQty = findViewById(R.id.ref_totalqty);
        mTotal = findViewById(R.id.ref_total);

        app = (clsApplication)this.getApplication();

        // The check is for any extras, not for the "ref" key in particular.
        if (getIntent().getExtras() != null) {
            ref = app.getGson().fromJson(getIntent().getStringExtra("ref"), Reference.class);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new TransactionViewAdapter(this, ref.getLines(), app);
            recyclerView.setAdapter(adapter);

            mStore.setText(ref.getMerchant().getName());
            mMemberCard.setText(ref.getMemberCard().getCardNo());
            mDocNum.setText(ref.getDocNum());
            // The quantity is wrapped in parentheses, so 3 shows as "(3)".
            mQty.setText("(".concat(String.valueOf(ref.getTotalQuantity())).concat(")"));
            // The total uses the application's money format with an "Rp " prefix.
            mTotal.setText("Rp ".concat(app.getMoneyFormat().format(ref.getTotalAmount())));

            // Date formatting is wrapped so that a failure only logs and leaves the date at its
            // layout value. The other fields are already filled at this point.
            try {
                // This pattern gives a two-digit day, the full month name in the default locale
                // and a four-digit year, separated by " - ".
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd - MMMM - yyyy");
                mDocDate.setText(dateFormat.format(ref.getDocDate()));
            } catch (Exception e) {
                Log.e(getClass().getName(), "exception", e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        // Home is the up arrow enabled in onCreate, and it is handled as back.
        if(id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
