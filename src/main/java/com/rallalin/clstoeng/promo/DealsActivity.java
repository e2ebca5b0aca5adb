/*
 * Shows one promotional deal. onCreate fills a Deals object either from a Gson string in the
 * "promo" extra or from separate extras. It then binds the title, dates, description and detail
 * image, and shows the call and website rows only when those fields are non-empty. onClick later
 * reads the same deals object to share the header's cached bitmap, show the image in a dialog,
 * dial a number or open the website. onResume clears the launcher badge, its stored value and a
 * notification each time the screen comes forward. Firebase events are logged when the deal is
 * shown and when it is shared.
 */
package com.rallalin.clstoeng.promo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.Deals;
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.net.BaseNetActivity;
import com.rallalin.clstoeng.util.AppChooserReceiver;
import com.rallalin.clstoeng.util.InsetsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * One onClick handles the header, share, call and website taps, picking the branch by view id.
 */
public class DealsActivity extends BaseNetActivity implements View.OnClickListener {

    private clsApplication app;
    /**
     * Starts as an empty Deals in onCreate and is then replaced or filled from the launching
     * intent; every onClick branch reads it, so when no extras arrive all its fields keep their
     * defaults.
     */
    private Deals deals;

    /**
     * Deletes a file or a directory tree depth first, removing each child before its parent. The
     * first child that fails to delete stops the walk and returns false, leaving the parent and
     * any remaining children in place. For a plain file or an empty directory the result is just
     * File.delete(), and a path that does not exist also yields false. Example: dir holding a.txt
     * and sub/b.txt removes b.txt before sub, handles a.txt in the order list() returns, and
     * deletes dir last.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null on an I/O error; then no children are visited and deleting the
            // directory itself decides the result.
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Display format for both dates: two-digit day and month and a four-digit year, separated by "
     * / ". Dates read from separate extras are parsed with their own yyyy-MM-dd format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd / MM / yyyy");
    private ImageView header;
    private TextView mTitle, mAwal, mAkhir, mDetail;
    /**
     * mCall and mWebsite are hidden in onCreate when the deal has no phone or website.
     */
    private LinearLayout mShare, mCall, mWebsite;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Passed with the CALL_PHONE permission request in onClick so that the result can be matched
     * to this request.
     */
    private final int REQUEST_CODE_ASK_PERMISSION_CALL = 765;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals);
        // The application object supplies the shared Gson instance that decodes the "promo" extra.
        app = (clsApplication) this.getApplication();
        // A fresh Deals is created before the extras are read, so the separate-extras path has an
        // object to fill and later getters are not called on null.
        deals = new Deals();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Lets content draw behind the status and navigation bars. The two padding calls then move
        // the toolbar and container clear of those bars, and the transparent bar colours below let
        // the header show through.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyStatusBarPadding(toolbar);
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        header = findViewById(R.id.header);
        mTitle = findViewById(R.id.title);
        mAwal = findViewById(R.id.awal);
        mAkhir = findViewById(R.id.akhir);
        mDetail = findViewById(R.id.detail);

        mShare = findViewById(R.id.share);
        mCall = findViewById(R.id.call);
        mWebsite = findViewById(R.id.website);

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The expanded title is invisible and is also set to an empty string further down, so the
        // deal title appears only in mTitle.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.White));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A single space is the default and marks an absent "promo" extra. Any other value is
            // parsed as Deals JSON; a single space builds the deal from the separate extras
            // instead.
            String dealsJson = bundle.getString("promo", " ");
            if (!dealsJson.equals(" "))
                deals = app.getGson().fromJson(dealsJson, Deals.class);
            else {
                deals.setImageBannerPath(bundle.getString("imageBannerPath"));
                deals.setImageDetailPath(bundle.getString("imageDetailPath"));
                deals.setTitle(bundle.getString("title"));
                deals.setDescription(bundle.getString("description"));
                deals.setPhone(bundle.getString("phone"));
                deals.setWebsite(bundle.getString("website"));
                // Dates arrive as yyyy-MM-dd. If the start date is missing or fails to parse, the
                // end date is never parsed either.
                SimpleDateFormat tmpDateFormatFromServer = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    deals.setStartDate(tmpDateFormatFromServer.parse(bundle.getString("startDate")));
                    deals.setEndDate(tmpDateFormatFromServer.parse(bundle.getString("endDate")));
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                    Log.e(getClass().getName(), "exception", e);
                }
                // This path always sets a card type, using "-" when there is no cardType extra, so
                // the view event below is always logged here. The JSON path logs it only when the
                // decoded deal has a card type.
                MasterMemberCard cardType = new MasterMemberCard();
                cardType.setCardName(bundle.getString("cardType", "-"));
                deals.setCardType(cardType);
            }

            collapsingToolbar.setTitle("");
            mTitle.setText(deals.getTitle());
            // format(null) throws when a date was never set, and the catch absorbs it. If the
            // start date fails, the end-date line is skipped too, and both labels keep their
            // earlier text.
            try {
                mAwal.setText(
                        getResources().getString(R.string.text_startdate) + " " + dateFormat.format(deals.getStartDate()));
                mAkhir.setText(
                        getResources().getString(R.string.text_enddate) + " " + dateFormat.format(deals.getEndDate()));
            } catch (Exception e) {
                Log.e(getClass().getName(), "exception", e);
            }
            mDetail.setText(deals.getDescription());

            // Must be enabled here because the share branch of onClick reads
            // header.getDrawingCache() to get the bitmap it sends.
            header.setDrawingCacheEnabled(true);
            // Loads the detail image path as a bitmap; the default drawable stands in both while
            // loading and on failure.
            Glide.with(this).asBitmap().load(deals.getImageDetailPath())
                    .placeholder(R.drawable.deals_default)
                    .error(R.drawable.deals_default)
                    .fitCenter()
                    .into(header);

            // FireBase
            if (deals.getCardType() != null) {
                Bundle params = new Bundle();
                params.putString("Title", deals.getTitle());
                params.putString("CardType", deals.getCardType().getCardName());
                mFirebaseAnalytics.logEvent(Constants.EVENT_DEALS, params);
            }

            if (deals.getWebsite() != null && !deals.getWebsite().isEmpty()) {
                mWebsite.setVisibility(View.VISIBLE);
            } else {
                mWebsite.setVisibility(View.GONE);
            }

            if (deals.getPhone() != null && !deals.getPhone().isEmpty()) {
                mCall.setVisibility(View.VISIBLE);
            } else {
                mCall.setVisibility(View.GONE);
            }
        }

        // Listeners are attached even when no extras arrived, in which case taps act on the empty
        // Deals.
        header.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mWebsite.setOnClickListener(this);
        mCall.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // removeCount clears the launcher icon badge and reports whether that worked, which is
        // only logged. The stored badge value is removed alongside it so the two stay in step.
        boolean badge = ShortcutBadger.removeCount(this);
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_USERDATA, Context.MODE_PRIVATE);
        prefs.edit().remove(Constants.KEY_BADGE).apply();
        android.util.Log.d("Firebase Count Badge", String.valueOf(badge));

        // getSystemService can return null, hence the check before the notification with the app's
        // fixed id is cancelled.
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null)
            manager.cancel(Constants.NOTIFICATION_ID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts as back, and the item is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // The bitmap comes from the drawing cache enabled in onCreate, so it holds
                // whatever the header shows at that moment, including the placeholder.
                Bitmap bitmap = header.getDrawingCache();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Toz.png");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS
                            + File.separator
                            + "Share" + File.separator
                    );

                    // The public Downloads/Share directory is deleted recursively before the new
                    // entry is inserted, and the boolean result is ignored.
                    deleteDir(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS + File.separator
                                    + "Share"
                    ));

                    // insert returns the content URI that the bitmap is written to, and the same
                    // URI is attached as EXTRA_STREAM afterwards.
                    Uri imageUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                    OutputStream os = null;
                    try {
                        os = getContentResolver().openOutputStream(imageUri);
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        os.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.e(getClass().getName(), "File not found ", e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(getClass().getName(), "Error reading input file ", e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(getClass().getName(), "error", e);
                    } finally {
                        // This close covers the paths where an exception skipped the close inside
                        // the try.
                        try {
                            if(os != null)
                                os.close();
                        } catch (IOException e) {
                            Log.e(getClass().getName(), "Error closing stream ", e);
                        }
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } else {
                    // The fixed file name in app-specific cache storage means each share
                    // overwrites the previous file.
                    File path = getExternalCacheDir();
                    File file = new File(path, "Toz.png");
                    Log.d("share file type is", file.getAbsolutePath());
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "exception", e);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
                }

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, deals.getDescription());
                // Lets the chosen app read the content URI from the R and later branch.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // This broadcast target is sent when the user picks an app in the chooser. From S
                // onward a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
                // FLAG_UPDATE_CURRENT reuses request code 0 for every share.
                Intent receiverIntent = new Intent(this, AppChooserReceiver.class);
                PendingIntent chooserIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    chooserIntent = PendingIntent.getBroadcast(this, 0,
                            receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    chooserIntent = PendingIntent.getBroadcast(this, 0,
                            receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // createChooser with an IntentSender exists only from LOLLIPOP_MR1, so older
                // devices get the plain chooser and no pick callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent shareIntentChooser = Intent.createChooser(shareIntent, "Share This Image with",
                            chooserIntent.getIntentSender());
                    try {
                        startActivity(shareIntentChooser);
                    } catch (Exception e) {
                        // Any failure to start shows the exception message as a toast;
                        // String.valueOf turns a null message into the text "null" instead of
                        // throwing.
                        Toast.makeText(DealsActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        startActivity(Intent.createChooser(shareIntent, "Share This Image with"));
                    } catch (Exception e) {
                        Toast.makeText(DealsActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }

                // FireBase
                if (deals.getCardType() != null) {
                    // The share event is logged once the chooser is launched, whether or not the
                    // user completes a share.
                    Bundle params = new Bundle();
                    params.putString("Title", deals.getTitle());
                    params.putString("CardType", deals.getCardType().getCardName());
                    mFirebaseAnalytics.logEvent(Constants.EVENT_SHARE_DEALS, params);
                }
                break;
            case R.id.header:
                // Shows the detail image enlarged in an untitled dialog; skipMemoryCache(true)
                // makes Glide bypass its memory cache for this load.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                ImageView banner = new ImageView(this);
                Glide.with(this).load(deals.getImageDetailPath())
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.deals_default)
                        .error(R.drawable.deals_default)
                        .fitCenter()
                        .into(banner);
                builder.setView(banner);
                AlertDialog dialog = builder.create();
                // requestWindowFeature has to run before the dialog is shown, which is why it sits
                // between create() and show().
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
                break;
            case R.id.call:
                // Without CALL_PHONE this tap only requests the permission and places no call.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            REQUEST_CODE_ASK_PERMISSION_CALL);
                } else {
                    if (deals.getPhone() != null && !deals.getPhone().isEmpty()) {
                        // Several numbers can be stored in one field separated by ";". For example
                        // "0811;0812" gives two entries and a single-choice dialog, while "0811"
                        // gives one entry and is dialled at once.
                        List<String> phones = new ArrayList<>(Arrays.asList(deals.getPhone().split(";")));
                        if (phones.size() > 1) {
                            AlertDialog.Builder builderx = new AlertDialog.Builder(this);
                            builderx.setTitle(getResources().getString(R.string.title_dialog_choose_phone));
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                                    this, android.R.layout.select_dialog_singlechoice, new ArrayList<>(phones));
                            builderx.setNegativeButton(getResources().getString(R.string.text_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builderx.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index of the tapped row, so the adapter returns
                                    // that row's number.
                                    String number = arrayAdapter.getItem(which);
                                    showCall(number);
                                }
                            });
                            builderx.show();
                        } else {
                            // The unsplit field is passed, which equals the single entry when the
                            // text holds no separator.
                            showCall(deals.getPhone());
                        }
                    }
                }
                break;
            case R.id.website:
                try {
                    if (deals.getWebsite() != null && !deals.getWebsite().isEmpty()) {
                        String url = deals.getWebsite();
                        if (!deals.getWebsite().contains("http://") && !deals.getWebsite().contains("https://"))
                            url = "https://" + deals.getWebsite();

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                } catch (Exception e) {
                    // Any failure, for example no app able to open the URL, is printed and the tap
                    // does nothing.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dials at once with ACTION_CALL, which needs CALL_PHONE; the call branch of onClick checks
     * that permission before it gets here. A failure to start the call is only printed.
     */
    public void showCall(String phone) {

        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + phone));

        callIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        try {
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
