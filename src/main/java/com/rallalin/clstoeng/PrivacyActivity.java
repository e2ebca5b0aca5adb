/*
 * Shows the privacy page in a WebView with JavaScript and DOM storage enabled. A progress dialog
 * is shown until the first load finishes. Load errors appear in one reused alert dialog.
 * Pull-to-refresh reloads the same address, and onPageFinished stops both the dialog and the
 * refresh spinner.
 */
package com.rallalin.clstoeng;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallalin.clstoeng.util.InsetsHelper;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * view
     */
    private WebView mWebView;
    /**
     * Shown once in onCreate; it is dismissed on the first finished page and not shown again on
     * refresh.
     */
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        /*Action Bar*/
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.text_privacy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Apply insets to toolbar and content container
        InsetsHelper.applyStatusBarPadding(toolbar);
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));


        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));


        swipeRefreshLayout = findViewById(R.id.swipe);
        mWebView = findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // One dialog instance is reused for every load error; its title, message and button are
        // set again each time.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Shown before the first loadUrl, so it covers the initial page load.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.text_privacy), getResources().getString(R.string.loading));
        mWebView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, WebResourceRequest request) {
                // Defers to the default client, which lets the WebView load tapped links itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires on refreshes, after the dialog is already gone, hence
                // the isShowing check.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(getClass().getName(),"Error: " + description);
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                // The OK button handler does nothing; pressing it only closes the dialog.
                alertDialog.setButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alertDialog.show();
            }
        });
        // The same address is repeated in the refresh listener, so both places must be kept in
        // step.
        mWebView.loadUrl("https://app.example//api/docs/privacy.html");

        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until onPageFinished turns it off.
                swipeRefreshLayout.setRefreshing(true);
                mWebView.loadUrl("https://app.example//api/docs/privacy.html");
            }
        });

    }

     /*=============================================================
     *                              ACTION BAR
     *=============================================================*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
