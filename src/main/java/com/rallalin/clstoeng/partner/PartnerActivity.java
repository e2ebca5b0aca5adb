/*
 * Shows the details of one partner promotion and lets the user share, call, map or open its
 * website. onCreate builds the PartnerPromo in one of three ways: from a JSON "promo" extra, from
 * loose extras, or by id through a RestPartnerPromoFragment whose callbacks come back to this
 * activity. isLoadingDone switches between the loading layout and the content layout. On success
 * it calls updateScreen, which binds the text, header image and address list and shows or hides
 * the action buttons. Every click handler and adapter callback reads the shared promo field, which
 * a successful fetch replaces. Most actions also log a Firebase Analytics event carrying title,
 * partner and category.
 */
package com.rallalin.clstoeng.partner;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.graphics.drawable.Drawable;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.MasterPartner;
import com.rallalin.clstoeng.model.MasterPartnerCategory;
import com.rallalin.clstoeng.model.PartnerPromo;
import com.rallalin.clstoeng.net.BaseNetActivity;
import com.rallalin.clstoeng.net.RestPartnerPromoFragment;
import com.rallalin.clstoeng.util.AppChooserReceiver;
import com.rallalin.clstoeng.util.InsetsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PartnerActivity extends BaseNetActivity implements View.OnClickListener, PartnerPromoAddressAdapter.onClickListerner, RestPartnerPromoFragment.TaskCallBacks, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag for logging the fragment's caller name in onPreExecute and for handleError when a fetch
     * fails.
     */
    private static final String LOG_TAG = "PartnerPromoActivity";
    /**
     * One tag is used to look up the REST fragment in onCreate and onRefresh and to add it in
     * onAttachFragment, so all three must agree on it.
     */
    private static final String PARTNER_PROMO_FRAGMENT = "partner_promo_fragment";
    private ImageView header;
    private TextView mTitle, mTxtArea;
    private TextView mAwal, mAkhir, mDetail;
    private LinearLayout mShare, mCall, mLocation, mWebsite, mLayoutLoading;
    /**
     * Request code passed with the CALL_PHONE permission request in showCall.
     */
    private final int REQUEST_CODE_ASK_PERMISSION_CALL = 765;
    /**
     * Id to fetch by. It is set from the "id" extra in onCreate, or from the open promo's id in
     * onRefresh, and stays null until one of those happens.
     */
    private String strId;
    /**
     * Starts as an empty PartnerPromo, so click handlers that run before any data arrives read an
     * object rather than null. It is replaced when JSON is parsed or a fetch succeeds.
     */
    private PartnerPromo promo;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PartnerPromoAddressAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Display format for the two date labels, with spaces around the slashes. The incoming extras
     * use a different pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd / MM / yyyy");
    private CoordinatorLayout mCoordinatLayout;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Application instance that supplies the Gson parser and is handed to the address adapter.
     */
    private clsApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner);

        // The application object must be a clsApplication, or this cast throws.
        app = (clsApplication) getApplication();

        promo = new PartnerPromo();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // All view fields are looked up here. This has to happen before isLoadingDone or
        // updateScreen run further down.
        initViews();

        // Edge-to-Edge Setup
        // Enable edge-to-edge and apply bar visuals
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // With the decor no longer fitting system windows, the action bar is padded for the status
        // bar and the container for the navigation bar, so neither is drawn under a system bar.
        InsetsHelper.applyStatusBarPadding(findViewById(R.id.action_bar));
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));

        // Both system bars are made transparent so the content shows through behind them.
        getWindow().setStatusBarColor(
            androidx.core.content.ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(
            androidx.core.content.ContextCompat.getColor(this, android.R.color.transparent));

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The expanded title is invisible and the title text is empty. The toolbars set up in
        // isLoadingDone also blank their titles, so no title text shows.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.White));
        collapsingToolbar.setTitle("");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A single space is the default and serves as the "no promo JSON" marker. Any other
            // value is parsed as a promo.
            String promoJson = extras.getString("promo", " ");

            if (!promoJson.equals(" ")) {
                // A promo passed as JSON renders immediately, with no network fetch.
                promo = app.getGson().fromJson(promoJson, PartnerPromo.class);
                isLoadingDone(false);
            } else {
                if (extras.containsKey("id")) {
                    strId = extras.getString("id");

                    RestPartnerPromoFragment partnerPromoFragment = (RestPartnerPromoFragment) getSupportFragmentManager().findFragmentByTag(PARTNER_PROMO_FRAGMENT);

                    // A fetch starts only when a fragment under the tag is already registered and
                    // not running. Otherwise nothing is requested here and the layouts keep their
                    // initial visibility.
                    if (partnerPromoFragment != null && !partnerPromoFragment.isRunning()) {
                        partnerPromoFragment.findPartnerPromoById(strId);
                    }


                } else {
                    // With neither "promo" nor "id" present, the promo is assembled field by field
                    // from individual extras.
                    promo.setImageBannerPath(extras.getString("imageBannerPath"));
                    promo.setImageDetailPath(extras.getString("imageDetailPath"));
                    promo.setTitle(extras.getString("title"));
                    promo.setDescription(extras.getString("description"));

                    // Incoming dates are expected as "yyyy-MM-dd". A missing or unparsable start
                    // date skips the end date too, and both stay unset. updateScreen then catches
                    // the resulting format failure and leaves the date labels untouched.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        promo.setStartDate(format.parse(extras.getString("startDate")));
                        promo.setEndDate(format.parse(extras.getString("endDate")));
                    } catch (ParseException | NullPointerException e) {
                        e.printStackTrace();
                        Log.e(getClass().getName(), "exception", e);
                    }

                    // The partner is built from the extras: name, coordinates, phone and search
                    // name.
                    MasterPartner partner = new MasterPartner();
                    partner.setName(extras.getString("partnerName"));

                    double lat, lon;
                    String strLat, strLon;

                    // A missing or non-numeric latitude becomes 0.0; for example "abc" gives 0.0.
                    // If both coordinates end up 0, updateScreen hides the location button.
                    strLat = extras.getString("latitude");
                    if (strLat != null) {
                        try {
                            lat = Double.parseDouble(strLat);
                        } catch (Exception e) {
                            lat = 0.0;
                        }
                    } else {
                        lat = 0.0;
                    }


                    // Longitude follows the same rule: absent or unparsable gives 0.0.
                    strLon = extras.getString("longitude");
                    if (strLon != null) {
                        try {
                            lon = Double.parseDouble(strLon);
                        } catch (Exception e) {
                            lon = 0.0;
                        }
                    } else {
                        lon = 0.0;
                    }

                    // new BigDecimal(double) keeps the double's exact binary value. The geo URI
                    // later formats it with %f, so only six decimals are used.
                    partner.setLat(new BigDecimal(lat));
                    partner.setLon(new BigDecimal(lon));

                    partner.setPhone(extras.getString("phone"));
                    partner.setSearchName(extras.getString("searchName"));

                    promo.setMasterPartner(partner);

                    MasterPartnerCategory category = new MasterPartnerCategory();
                    // The category name defaults to "-", so the analytics bundles never get a null
                    // Category from this path.
                    category.setName(extras.getString("partnerCategoryName","-"));
                    // The website is set only when the key exists. updateScreen hides the website
                    // button when the value is null or empty.
                    if (extras.containsKey("website")){
                        promo.setWebsite(extras.getString("website",""));
                    }

                    promo.setMasterPartnerCategory(category);

                    isLoadingDone(false);
                }
            }

        }

        // Every button's click goes to onClick, which dispatches on the view id. Pull-to-refresh
        // goes to onRefresh.
        header.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mCall.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mWebsite.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Allow sharing file:// URIs on Android N and later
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
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Makes sure the headless REST fragment exists. It is added only when none is registered
        // under the tag, so later attaches do not add a second copy. The commit is asynchronous,
        // so a lookup made immediately afterwards may not see it yet.
        RestPartnerPromoFragment partnerPromoFragment = (RestPartnerPromoFragment) getSupportFragmentManager().findFragmentByTag(PARTNER_PROMO_FRAGMENT);

        if (partnerPromoFragment == null) {
            partnerPromoFragment = RestPartnerPromoFragment.newInstance(PARTNER_PROMO_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(partnerPromoFragment, PARTNER_PROMO_FRAGMENT).commit();
        }
    }

    private void initViews() {
        // View ids come from activity_partner. This must run after setContentView, or every lookup
        // returns null.
        header = findViewById(R.id.header);
        mTitle = findViewById(R.id.title);
        mAwal = findViewById(R.id.awal);
        mAkhir = findViewById(R.id.akhir);
        mDetail = findViewById(R.id.detail);
        mShare = findViewById(R.id.share);
        mCall = findViewById(R.id.call);
        mLocation = findViewById(R.id.location);
        mWebsite = findViewById(R.id.website);
        recyclerView = findViewById(R.id.recycler);
        mTxtArea = findViewById(R.id.txt_area);

        mCoordinatLayout = findViewById(R.id.coodinatLayout);
        mLayoutLoading = findViewById(R.id.layoutLoading);

        swipeRefreshLayout = findViewById(R.id.swipe);
        // These colours cycle in the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue,
                R.color.Blue900,
                R.color.RedA700);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening this screen counts as reading the notification. The launcher badge is cleared,
        // the stored badge count is removed from preferences and the promo notification is
        // cancelled. removeCount's result is only logged.
        boolean badgeRemoved = ShortcutBadger.removeCount(this);
        SharedPreferences pref = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(Constants.KEY_BADGE);
        editor.apply();
        Log.d("Firebase Count Badge", String.valueOf(badgeRemoved));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, so the cancel is guarded.
        if (notificationManager != null) {
            notificationManager.cancel(Constants.NOTIFICATION_ID);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back. The item is still passed on to super.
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
    public void onClick(View view) {

        // Each action branch ends by logging its own analytics event, but only when both partner
        // and category are set.
        int viewId = view.getId();

        if (viewId == R.id.share) {
                // The share image is whatever the header is currently drawing, taken from its
                // drawing cache. updateScreen enables that cache. If the detail image has not
                // finished loading, the bitmap holds the placeholder.
                Bitmap bitmap = header.getDrawingCache();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "Toz.png");
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Share" + File.separator);

                    // Clears the Share folder left by earlier shares before inserting the new
                    // Toz.png entry.
                    deleteDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "Share"));

                    // insert returns null when it fails. In that case no stream is opened and a
                    // null URI is attached as the stream.
                    Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                    OutputStream outFile = null;
                    try {
                        if (uri != null) {
                            outFile = getContentResolver().openOutputStream(uri);
                        }

                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outFile);

                        if (outFile != null) {
                            outFile.flush();
                        }

                    } catch (FileNotFoundException fnf) {
                        fnf.printStackTrace();
                        Log.e(getClass().getName(), "File not found ", fnf);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        Log.e(getClass().getName(), "Error reading input file ", ioe);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "error", ex);
                    } finally {
                        // The stream is closed even when writing failed. A close failure is only
                        // logged.
                        try {
                            if (outFile != null) {
                                outFile.close();
                            }
                        } catch (IOException ioe) {
                            Log.e(getClass().getName(), "Error closing stream ", ioe);
                        }
                    }

                    // The MediaStore content URI is what receiving apps read. The read grant flag
                    // added below is what lets them open it.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    File cachePath = getExternalCacheDir();
                    // A fixed file name means each share overwrites the previous image in the
                    // cache directory.
                    File tozFile = new File(cachePath, "Toz.png");
                    Log.d("share file type is",tozFile.getAbsolutePath());

                    try {
                        FileOutputStream outputStream = new FileOutputStream(tozFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "exception", e);
                    }

                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + tozFile));
                }
                String shareTitle = getResources().getString(R.string.app_name);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                // The shared text is the promo description, and the subject is the app name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, promo.getDescription());
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The PendingIntent targets AppChooserReceiver. Its IntentSender is passed to the
                // chooser, which uses it to report the component the user picked.
                Intent receiverIntent = new Intent(this, AppChooserReceiver.class);
                int flag;
                PendingIntent pendingIntent;
                // Android 12 (S) and later require every PendingIntent to declare its mutability,
                // so FLAG_IMMUTABLE is added there.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, flag);
                }else{
                    flag = PendingIntent.FLAG_UPDATE_CURRENT;
                    pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, flag);
                }

                // The createChooser overload that takes an IntentSender exists from Lollipop MR1.
                // Older devices get a plain chooser with no pick callback.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        Intent chooser = Intent.createChooser(shareIntent, "Share This Image with", pendingIntent.getIntentSender());
                        startActivity(chooser);
                    } catch (Exception e) {
                        // Start failures are shown as a toast. String.valueOf turns a null message
                        // into the text "null" instead of throwing.
                        Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        startActivity(Intent.createChooser(shareIntent, "Share This Image with"));
                    } catch (Exception e) {
                        Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }

                if (promo.getMasterPartnerCategory() != null && promo.getMasterPartner() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", promo.getTitle());
                    bundle.putString("Partner", promo.getMasterPartner().getName());
                    bundle.putString("Category", promo.getMasterPartnerCategory().getName());
                    mFirebaseAnalytics.logEvent(Constants.EVENT_SHARE_PARTNER_PROMO, bundle);
                }

        } else if (viewId == R.id.header) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                ImageView imgView = new ImageView(this);

                // skipMemoryCache makes Glide bypass its in-memory cache for the enlarged detail
                // image, which is loaded fresh into a new ImageView for the dialog.
                RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                        .load(promo.getImageDetailPath())
                        .skipMemoryCache(true);
                requestBuilder
                        .placeholder(R.drawable.deals_default)
                        .error(R.drawable.deals_default)
                        .fitCenter()
                        .into(imgView);
                alertDialogBuilder.setView(imgView);

                AlertDialog alertDialog = alertDialogBuilder.create();
                // No title and a transparent window background, so only the image appears in the
                // dialog.
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                alertDialog.show();

        } else if (viewId == R.id.call) {

                // The phone field can hold several numbers separated by ";". For example "A;B"
                // splits into two entries and opens a picker, while a value without ";" gives one
                // entry and dials directly. This branch dereferences the master partner, so a
                // promo without one throws here.
                if (promo.getMasterPartner().getPhone() != null && !promo.getMasterPartner().getPhone().isEmpty()) {
                        final List<String> phones = new ArrayList<>(Arrays.asList(promo.getMasterPartner().getPhone().split(";")));
                        if (phones.size() > 1) {
                            AlertDialog.Builder adb = new AlertDialog.Builder(this);
                            adb.setTitle(getResources().getString(R.string.title_dialog_choose_phone));

                            // The adapter gets its own copy of the list and uses the platform
                            // single-choice row layout.
                            final ArrayAdapter<String> arrPhones = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, new ArrayList<>(phones));

                            adb.setNegativeButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            adb.setAdapter(arrPhones, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    // The tapped position maps to the matching number, which goes
                                    // through the same permission check as a direct call.
                                    showCall(arrPhones.getItem(position));
                                }
                            });

                            adb.show();
                        } else {
                            // With one entry the whole phone string is passed unchanged.
                            showCall(promo.getMasterPartner().getPhone());
                        }


                }

                if (promo.getMasterPartnerCategory() != null && promo.getMasterPartner() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", promo.getTitle());
                    bundle.putString("Partner", promo.getMasterPartner().getName());
                    bundle.putString("Category", promo.getMasterPartnerCategory().getName());
                    mFirebaseAnalytics.logEvent(Constants.EVENT_CALL_PARTNER_PROMO, bundle);
                }
        } else if (viewId == R.id.location) {
                String searchName;
                // The map search label is the partner's searchName when it is non-empty, otherwise
                // the partner name.
                if (promo.getMasterPartner().getSearchName() != null && !promo.getMasterPartner().getSearchName().isEmpty()) {
                    searchName = promo.getMasterPartner().getSearchName();
                } else {
                    searchName = promo.getMasterPartner().getName();
                }

                // Locale.ENGLISH forces "." as the decimal separator whatever the device locale.
                // For example, latitude -6.2 and longitude 106.8 with name "Shop A" become
                // geo:-6.200000,106.800000?q=Shop%20A.
                String strUri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%s",
                        promo.getMasterPartner().getLat(),
                        promo.getMasterPartner().getLon(),
                        Uri.encode(searchName));

                // A non-empty linkShare is tried first, and the geo URI is kept as the fallback
                // inside showMap.
                if (promo.getMasterPartner().getLinkShare() != null && !promo.getMasterPartner().getLinkShare().isEmpty()) {
                    showMap(Uri.parse(strUri), promo.getMasterPartner().getLinkShare());
                } else {
                    showMap(Uri.parse(strUri));
                }

                if (promo.getMasterPartnerCategory() != null && promo.getMasterPartner() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", promo.getTitle());
                    bundle.putString("Partner", promo.getMasterPartner().getName());
                    bundle.putString("Category", promo.getMasterPartnerCategory().getName());
                    mFirebaseAnalytics.logEvent(Constants.EVENT_MAPS_PARTNER_PROMO, bundle);
                }

        } else if (viewId == R.id.website) {
                try {
                    if (promo.getWebsite()!=null && !promo.getWebsite().isEmpty()){
                        String url;
                        if(!promo.getWebsite().contains("http://") && !promo.getWebsite().contains("https://")) {
                            url = "https://" + promo.getWebsite();
                        } else {

                            url = promo.getWebsite();
                        }

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * When CALL_PHONE is not granted, this only asks for the permission and returns. The number is
     * not kept, so the user has to tap again after granting.
     */
    public void showCall(String noTelp) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_CODE_ASK_PERMISSION_CALL);
        } else {
            // ACTION_CALL dials straight away, with no dialer confirmation, which is why the
            // permission is required.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + noTelp));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

            try {
                startActivity(callIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the given geo URI with whatever app handles VIEW. A failure, such as no handler being
     * installed, is printed and otherwise ignored.
     */
    public void showMap(Uri search) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(search);

        mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the share link first. If starting it throws, the same intent is retried with the geo
     * URI. A second failure is swallowed as well.
     */
    public void showMap(Uri search, String url) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(Uri.parse(url));

        mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            e.printStackTrace();
            mapIntent.setData(search);
            try {
                startActivity(mapIntent);
            } catch (Exception ex) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The address adapter's row callbacks go to the same call and map helpers as the main buttons,
     * so permission checks and fallbacks behave the same way.
     */
    @Override
    public void onCall(String phone) {
        showCall(phone);
    }

    @Override
    public void onLocation(Uri search) {
        showMap(search);
    }

    @Override
    public void onLocation(Uri search, String url) {
        showMap(search, url);
    }

    /**
     * Runs before the fragment's fetch. It swaps to the loading layout and opens the progress
     * dialog, which onPostGetPartnerPromo closes.
     */
    @Override
    public void onPreExecute(String caller) {
        Log.d(LOG_TAG, caller);
        isLoadingStart();
        showDialog();
    }

    /**
     * This screen fetches only a single promo, so the list callback does nothing.
     */
    @Override
    public void onPostGetListPartnerPromo(ErrorInfo error, List<PartnerPromo> list) {

    }

    @Override
    public void onPostGetPartnerPromo(ErrorInfo error, PartnerPromo result) {
        hideDialog();
        if (error != null || result == null) {
            isLoadingDone(true);
            // A 404 comes with no error and no result: the promo is gone.
            if (error != null) {
                handleError(LOG_TAG, error);
            } else {
                Toast.makeText(this, R.string.partner_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            this.promo = result;
            isLoadingDone(false);
        }
    }

    /**
     * Binds the current promo to the content views. It is called only from isLoadingDone(false).
     * The master partner must be set, because the phone and location checks below dereference it.
     */
    void updateScreen() {

        mTitle.setText(promo.getTitle());

        // Both labels share one try. If formatting the start date fails, the end label is not set
        // either.
        try {
            mAwal.setText(getResources().getString(R.string.text_startdate) + " " + dateFormat.format(promo.getStartDate()));
            mAkhir.setText(getResources().getString(R.string.text_enddate) + " " + dateFormat.format(promo.getEndDate()));

        } catch (Exception e) {
            Log.e(getClass().getName(), "exception", e);
        }

        mDetail.setText(promo.getDescription());

        // The drawing cache is enabled before the image loads so the share branch of onClick can
        // read the header bitmap later.
        header.setDrawingCacheEnabled(true);
        Glide.with(this)
                .asBitmap()
                .load(promo.getImageDetailPath())
                .placeholder(R.drawable.deals_default)
                .error(R.drawable.deals_default)
                .fitCenter()
                .into(header);

        // Logs a promo view event each time the screen is rendered, including after a refresh.
        if (promo.getMasterPartnerCategory() != null && promo.getMasterPartner() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Title", promo.getTitle());
            bundle.putString("Partner", promo.getMasterPartner().getName());
            bundle.putString("Category", promo.getMasterPartnerCategory().getName());
            mFirebaseAnalytics.logEvent(Constants.EVENT_PARTNER_PROMO, bundle);
        }

        if(promo.getWebsite()!=null && !promo.getWebsite().isEmpty()){
            mWebsite.setVisibility(View.VISIBLE);
        } else {
            mWebsite.setVisibility(View.GONE);
        }

        // A new layout manager and adapter are built on every render, so a refreshed promo
        // replaces the old address list instead of updating it. The address list may be null here.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PartnerPromoAddressAdapter(this, promo.getListAddress(), app, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(5);

        // The area label is only ever made visible here. Once shown, it stays visible even if a
        // later render has no addresses.
        if (promo.getListAddress() != null && !promo.getListAddress().isEmpty()) {
            mTxtArea.setVisibility(View.VISIBLE);
        }

        // The call button shows only when there is a non-empty phone string.
        if (promo.getMasterPartner().getPhone() == null || promo.getMasterPartner().getPhone().isEmpty()) {
            mCall.setVisibility(View.GONE);
        } else {
            mCall.setVisibility(View.VISIBLE);
        }

        // The location button is hidden when either coordinate is null or both are exactly 0. A
        // single zero is allowed: lat 0 with lon 5 stays visible.
        if (promo.getMasterPartner().getLon() != null && promo.getMasterPartner().getLat() != null) {
            if (promo.getMasterPartner().getLat().doubleValue() == 0 && promo.getMasterPartner().getLon().doubleValue() == 0) {
                mLocation.setVisibility(View.GONE);
            } else {
                mLocation.setVisibility(View.VISIBLE);
            }
        } else {
            mLocation.setVisibility(View.GONE);
        }

    }

    private void isLoadingStart() {
        // The loading layout and the coordinator content are shown one at a time, never both.
        mLayoutLoading.setVisibility(View.VISIBLE);
        mCoordinatLayout.setVisibility(View.GONE);
    }

    /**
     * Each branch installs the toolbar that lives in its visible layout as the action bar. The
     * failure branch uses toolbar_extend, because the regular toolbar sits inside the hidden
     * coordinator. Only the success branch renders the promo.
     */
    private void isLoadingDone(boolean failed) {
        if (failed) {
            mLayoutLoading.setVisibility(View.VISIBLE);
            mCoordinatLayout.setVisibility(View.GONE);

            Toolbar toolbar = findViewById(R.id.toolbar_extend);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("");
            }
        } else {
            mLayoutLoading.setVisibility(View.GONE);
            mCoordinatLayout.setVisibility(View.VISIBLE);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("");
            }

            updateScreen();
        }

    }

    /**
     * Re-fetches by strId, or by the open promo's id when the screen was opened with a promo, only
     * when the fragment exists and is idle. The spinner is cleared right away, and load progress is
     * shown by the loading layout instead.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        RestPartnerPromoFragment partnerPromoFragment = (RestPartnerPromoFragment) getSupportFragmentManager().findFragmentByTag(PARTNER_PROMO_FRAGMENT);

        // Opened with "promo": refresh by its id.
        if (strId == null && promo.getId() != 0) {
            strId = String.valueOf(promo.getId());
        }
        // A fetch needs an id, an attached fragment and no request already running. Otherwise the
        // swipe does nothing beyond toggling the spinner.
        if (strId != null && partnerPromoFragment != null && !partnerPromoFragment.isRunning()) {
            partnerPromoFragment.findPartnerPromoById(strId);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. It stops and returns
     * false at the first child that cannot be deleted. A plain file is deleted directly, and a
     * path that does not exist returns false. If listing fails, the directory itself is still
     * attempted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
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
}
