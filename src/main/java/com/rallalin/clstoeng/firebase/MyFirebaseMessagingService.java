/*
 * Turns Firebase Cloud Messaging callbacks into app events or system notifications. onNewToken
 * hands a new token to a registration service. onMessageReceived switches on MSG_TYPE: when
 * isAppRunning reports the process foreground or visible, it sends a local ACTION_MAIN broadcast,
 * plus a notification for some types; otherwise it posts a notification with an activity intent
 * and raises the launcher badge. Background PROMO and PARTNERPROMO first fetch a banner in
 * getImage, which retries after random delays through a main-looper Handler before falling back to
 * text. Each of the three notification methods cancels and reposts under one shared ID and records
 * its builder in GlobalNotificationBuilder.
 */
package com.rallalin.clstoeng.firebase;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.MainActivity;
import com.rallalin.clstoeng.Notification;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.RegistrationIntentService;
import com.rallalin.clstoeng.RegistrationJobIntentService;
import com.rallalin.clstoeng.model.BigPictureNotification;
import com.rallalin.clstoeng.model.BigTextNotification;
import com.rallalin.clstoeng.partner.PartnerActivity;
import com.rallalin.clstoeng.promo.DealsActivity;
import com.rallalin.clstoeng.util.NotificationUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared by every notification this service posts. Each builder cancels and then notifies
     * under this one ID, so at most one of these notifications is on screen and the newest
     * replaces whichever was there, picture or text.
     */
    private static final int NOTIFICATION_ID = 361;

    /**
     * Only getImage uses it, to post delayed retries. The Runnable it runs merely starts a new
     * thread, so no download work runs on the main looper.
     */
    Handler handler;
    /**
     * Counts failed downloads across all getImage calls on this service object. getImage compares
     * it with maxCount after each failure, and nothing in this class resets it, so failures of one
     * promo count toward the limit of the next.
     */
    private int imageAttempts = 0;
    /**
     * Failure limit for getImage. With its pre-increment test, failures 1 to 29 schedule a retry
     * and the 30th shows the text-only notification, so a run starting from zero tries at most 30
     * downloads: the first and 29 delayed ones.
     */
    private static int maxCount = 30;

    public MyFirebaseMessagingService() {
        super();
        // Bound to the main looper, which times the delayed retries from getImage; each retry
        // then downloads on a thread of its own, since the main thread may not use the network.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // From API 26 (O) the token is queued as JobIntentService work, since apps in the
        // background may not freely start services there; older devices start
        // RegistrationIntentService directly. Both paths carry the token under EXTRA_TOKEN.
        super.onNewToken(token);
        Log.d("ContentValues", token);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RegistrationJobIntentService.enqueueWork(this, new Intent().putExtra(RegistrationIntentService.EXTRA_TOKEN, token));
        } else {
            // Start IntentService to register this application with FCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra(RegistrationIntentService.EXTRA_TOKEN, token);
            startService(intent);
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Routing depends on process importance when the message arrives. Foreground or visible
        // gets an in-process broadcast (plus a notification for NEWS and the two voucher types);
        // anything else gets a notification and a badge increment.
        Log.d("ContentValues pesan ", "From: " + remoteMessage.getFrom());
        SharedPreferences sharedPreferencesRunning = getSharedPreferences(Constants.PREF_USERDATA, MODE_PRIVATE);
        sharedPreferencesRunning.getString(Constants.KEY_ACTIVE,"0;0");
        // Stays null unless the data map has entries, and it is only touched inside that check.
        Intent intentpromo = null;
        // While a screen of the app is showing, open screens receive the data through the local
        // broadcast below, so EARNING, AUTHREQ, REDEEM, PROMO and PARTNERPROMO post no
        // notification on this path.
        if (isAppRunning()){
            // A message with an empty data map does nothing at all while the app is visible: no
            // broadcast, no notification.
            if (remoteMessage.getData().size() > 0) {
                // Carries only the ACTION_MAIN action and no component. Receivers registered with
                // LocalBroadcastManager for that action in this process get it, and the voucher
                // branches also hand it to generateBigTextStyleNotification as the tap intent.
                intentpromo = new Intent(Constants.ACTION_MAIN);
                // Copied before the type switch, so a type that no branch below matches is still
                // broadcast, with this extra alone.
                intentpromo.putExtra("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
                // Values are passed on as the Strings the data map holds; points and amounts are
                // not parsed or checked here.
                if (remoteMessage.getData().get("MSG_TYPE").equals("EARNING")) {
                    intentpromo.putExtra("point", remoteMessage.getData().get("point"));
                    intentpromo.putExtra("merchant", remoteMessage.getData().get("merchant"));
                    intentpromo.putExtra("store", remoteMessage.getData().get("store"));
                    intentpromo.putExtra("trxno", remoteMessage.getData().get("trxno"));
                    intentpromo.putExtra("amount", remoteMessage.getData().get("amount"));
                    intentpromo.putExtra("extrapoint", remoteMessage.getData().get("extrapoint"));
                } else if (remoteMessage.getData().get("MSG_TYPE").equals("AUTHREQ")) {
                    intentpromo.putExtra("requestid", remoteMessage.getData().get("requestid"));
                    intentpromo.putExtra("merchant", remoteMessage.getData().get("merchant"));
                    intentpromo.putExtra("store", remoteMessage.getData().get("store"));
                    intentpromo.putExtra("amount", remoteMessage.getData().get("amount"));
                    intentpromo.putExtra("point", remoteMessage.getData().get("point"));
                    intentpromo.putExtra("docnum", remoteMessage.getData().get("docnum"));
                } else if (remoteMessage.getData().get("MSG_TYPE").equals("REDEEM")) {
                    intentpromo.putExtra("merchant", remoteMessage.getData().get("merchant"));
                    intentpromo.putExtra("store", remoteMessage.getData().get("store"));
                    intentpromo.putExtra("trxno", remoteMessage.getData().get("trxno"));
                    intentpromo.putExtra("amount", remoteMessage.getData().get("amount"));
                    intentpromo.putExtra("point", remoteMessage.getData().get("point"));
                } else if (remoteMessage.getData().get("MSG_TYPE").equals("PROMO")) {
                    intentpromo.putExtra("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
                    intentpromo.putExtra("imageBannerPath", remoteMessage.getData().get("imageBannerPath"));
                    intentpromo.putExtra("imageDetailPath", remoteMessage.getData().get("imageDetailPath"));
                    intentpromo.putExtra("title", remoteMessage.getData().get("title"));
                    intentpromo.putExtra("description", remoteMessage.getData().get("description"));
                    intentpromo.putExtra("startDate", remoteMessage.getData().get("startDate"));
                    intentpromo.putExtra("endDate", remoteMessage.getData().get("endDate"));
                    intentpromo.putExtra("cardType", remoteMessage.getData().get("cardType"));
                    intentpromo.putExtra("phone", remoteMessage.getData().get("phone"));
                    intentpromo.putExtra("website", remoteMessage.getData().get("website"));

                } else if (remoteMessage.getData().get("MSG_TYPE").equals("NEWS")) {
                    // NEWS builds its own intent for the Notification activity as the notification
                    // tap target. The shared intentpromo is still broadcast at the end, carrying
                    // only MSG_TYPE.
                    Intent i = new Intent(this, Notification.class);
                    i.putExtra("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
                    i.putExtra("startDate", remoteMessage.getData().get("startDate"));
                    i.putExtra("endDate", remoteMessage.getData().get("endDate"));
                    i.putExtra("description", remoteMessage.getData().get("description"));
                    i.putExtra("title", remoteMessage.getData().get("title"));

                    // The description is passed as the body text, then the title; the parameter
                    // order of generateBigTextStyleNotification is body first.
                    generateBigTextStyleNotification(remoteMessage.getData().get("description"), remoteMessage.getData().get("title"), i);
                }else if (remoteMessage.getData().get("MSG_TYPE").equals("PARTNERPROMO")) {
                    intentpromo.putExtra("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
                    intentpromo.putExtra("imageBannerPath", remoteMessage.getData().get("imageBannerPath"));
                    intentpromo.putExtra("imageDetailPath", remoteMessage.getData().get("imageDetailPath"));
                    intentpromo.putExtra("title", remoteMessage.getData().get("title"));
                    intentpromo.putExtra("description", remoteMessage.getData().get("description"));
                    intentpromo.putExtra("startDate", remoteMessage.getData().get("startDate"));
                    intentpromo.putExtra("endDate", remoteMessage.getData().get("endDate"));
                    intentpromo.putExtra("partnerName", remoteMessage.getData().get("partnerName"));
                    intentpromo.putExtra("latitude", remoteMessage.getData().get("latitude"));
                    intentpromo.putExtra("longitude", remoteMessage.getData().get("longitude"));
                    intentpromo.putExtra("phone", remoteMessage.getData().get("phone"));
                    intentpromo.putExtra("searchName", remoteMessage.getData().get("searchName"));
                    intentpromo.putExtra("partnerCategoryName", remoteMessage.getData().get("partnerCategoryName"));
                    intentpromo.putExtra("website", remoteMessage.getData().get("website"));

                    // id is optional. When the payload lacks it, the extra is left unset rather
                    // than put as null, so receivers can test it with hasExtra.
                    if(remoteMessage.getData().containsKey("id")){
                        intentpromo.putExtra("id", remoteMessage.getData().get("id"));
                    }
                }else if (remoteMessage.getData().get("MSG_TYPE").equals("EXPIRED_VOUCHER")) {
                    // The payload key is expdate, but the extra written below is named
                    // expired_date, so receivers read a different key than the server sends.
                    String quantity = remoteMessage.getData().get("quantity");
                    String amount = remoteMessage.getData().get("amount");
                    String expired_date = remoteMessage.getData().get("expdate");
                    intentpromo.putExtra("quantity", quantity);
                    intentpromo.putExtra("amount", amount);
                    intentpromo.putExtra("expired_date", expired_date);

                    // The content intent is intentpromo, which has only the action main and names
                    // no activity. generateBigTextStyleNotification makes its tap open MainActivity
                    // while the app is still foreground or visible.
                    generateBigTextStyleNotification(getResources().getString(R.string.msg_expired_voucher_body, quantity, amount, expired_date), getResources().getString(R.string.msg_expired_voucher_title),
                            intentpromo);
                } else if (remoteMessage.getData().get("MSG_TYPE").equals("VOUCHER")) {
                    // docnum is carried on the intent but not shown in the text, which formats
                    // only no, amount and store into the string resource.
                    String no = remoteMessage.getData().get("no");
                    String amount = remoteMessage.getData().get("amount");
                    String store = remoteMessage.getData().get("store");
                    String docnum = remoteMessage.getData().get("docnum");
                    intentpromo.putExtra("no", no);
                    intentpromo.putExtra("amount", amount);
                    intentpromo.putExtra("store", store);
                    intentpromo.putExtra("docnum", docnum);
                    generateBigTextStyleNotification(getResources().getString(R.string.msg_used_voucher_body, no, amount, store), getResources().getString(R.string.msg_used_voucher_title),
                            intentpromo);
                }
                // Sent for every type once the data map has entries, including NEWS and the two
                // voucher types that also posted a notification above.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentpromo);
            }

        }else{
            // Background path. This intent names MainActivity, so generateBigTextStyleNotification
            // starts it as is; PROMO, NEWS and PARTNERPROMO build their own activity intents
            // instead.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
            if(remoteMessage.getData().get("MSG_TYPE").equals("EARNING")) {
                intent.putExtra("point", remoteMessage.getData().get("point"));
                intent.putExtra("merchant", remoteMessage.getData().get("merchant"));
                intent.putExtra("store", remoteMessage.getData().get("store"));
                intent.putExtra("trxno", remoteMessage.getData().get("trxno"));
                intent.putExtra("amount", remoteMessage.getData().get("amount"));
                intent.putExtra("extrapoint", remoteMessage.getData().get("extrapoint"));
                // Background texts for EARNING, AUTHREQ and REDEEM come from the body and title
                // keys of the payload, which the foreground branches never read.
                generateBigTextStyleNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"), intent);
            }else if(remoteMessage.getData().get("MSG_TYPE").equals("AUTHREQ")){
                intent.putExtra("requestid", remoteMessage.getData().get("requestid"));
                intent.putExtra("merchant", remoteMessage.getData().get("merchant"));
                intent.putExtra("store", remoteMessage.getData().get("store"));
                intent.putExtra("amount", remoteMessage.getData().get("amount"));
                intent.putExtra("point", remoteMessage.getData().get("point"));
                intent.putExtra("docnum", remoteMessage.getData().get("docnum"));
                generateBigTextStyleNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"), intent);
            }else if(remoteMessage.getData().get("MSG_TYPE").equals("REDEEM")){
                intent.putExtra("merchant", remoteMessage.getData().get("merchant"));
                intent.putExtra("store", remoteMessage.getData().get("store"));
                intent.putExtra("trxno", remoteMessage.getData().get("trxno"));
                intent.putExtra("amount", remoteMessage.getData().get("amount"));
                intent.putExtra("point", remoteMessage.getData().get("point"));

                generateBigTextStyleNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"), intent);
            }else if(remoteMessage.getData().get("MSG_TYPE").equals("PROMO")){
                // A PROMO tap opens DealsActivity with the full promo payload. The notification
                // waits for the banner download in getImage.
                Intent i = new Intent(this, DealsActivity.class);
                i.putExtra("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
                i.putExtra("imageBannerPath", remoteMessage.getData().get("imageBannerPath"));
                i.putExtra("imageDetailPath", remoteMessage.getData().get("imageDetailPath"));
                i.putExtra("title", remoteMessage.getData().get("title"));
                i.putExtra("description", remoteMessage.getData().get("description"));
                i.putExtra("startDate", remoteMessage.getData().get("startDate"));
                i.putExtra("endDate", remoteMessage.getData().get("endDate"));
                i.putExtra("cardType", remoteMessage.getData().get("cardType"));
                i.putExtra("phone", remoteMessage.getData().get("phone"));
                i.putExtra("website", remoteMessage.getData().get("website"));
                // The first download runs on the calling thread and can block it for up to the
                // 5-second connect and read timeouts. On failure nothing is shown yet and a retry
                // is scheduled, so the notification may appear long after this method returns. The
                // picture version shows body; the text-only fallback shows description.
                getImage(remoteMessage.getData().get("imageBannerPath"), remoteMessage.getData().get("body"),
                        remoteMessage.getData().get("description"), remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("startDate"), remoteMessage.getData().get("endDate"), i);
            }else if(remoteMessage.getData().get("MSG_TYPE").equals("NEWS")){
                // Unlike the foreground NEWS branch, this intent carries no MSG_TYPE extra.
                Intent i = new Intent(this, Notification.class);

                i.putExtra("startDate", remoteMessage.getData().get("startDate"));
                i.putExtra("endDate", remoteMessage.getData().get("endDate"));
                i.putExtra("description", remoteMessage.getData().get("description"));
                i.putExtra("title", remoteMessage.getData().get("title"));
                generateBigTextStyleNotification(remoteMessage.getData().get("description"), remoteMessage.getData().get("title"),
                        i);
            }else if(remoteMessage.getData().get("MSG_TYPE").equals("PARTNERPROMO")){
                // PARTNERPROMO taps open PartnerActivity. Download, retry and fallback are the
                // same as for PROMO, through getImage below.
                Intent i = new Intent(this, PartnerActivity.class);
                i.putExtra("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
                i.putExtra("imageBannerPath", remoteMessage.getData().get("imageBannerPath"));
                i.putExtra("imageDetailPath", remoteMessage.getData().get("imageDetailPath"));
                i.putExtra("title", remoteMessage.getData().get("title"));
                i.putExtra("description", remoteMessage.getData().get("description"));
                i.putExtra("startDate", remoteMessage.getData().get("startDate"));
                i.putExtra("endDate", remoteMessage.getData().get("endDate"));
                i.putExtra("partnerName", remoteMessage.getData().get("partnerName"));
                i.putExtra("latitude", remoteMessage.getData().get("latitude"));
                i.putExtra("longitude", remoteMessage.getData().get("longitude"));
                i.putExtra("phone", remoteMessage.getData().get("phone"));
                i.putExtra("searchName", remoteMessage.getData().get("searchName"));
                i.putExtra("partnerCategoryName", remoteMessage.getData().get("partnerCategoryName"));
                i.putExtra("website", remoteMessage.getData().get("website"));
                if(remoteMessage.getData().containsKey("id")){
                    i.putExtra("id", remoteMessage.getData().get("id"));
                }
                getImage(remoteMessage.getData().get("imageBannerPath"), remoteMessage.getData().get("body"),
                        remoteMessage.getData().get("description"), remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("startDate"), remoteMessage.getData().get("endDate"), i);
            } else if(remoteMessage.getData().get("MSG_TYPE").equals("EXPIRED_VOUCHER")){
                // The same expdate-to-expired_date renaming as in the foreground branch, here on
                // the MainActivity intent.
                String quantity = remoteMessage.getData().get("quantity");
                String amount = remoteMessage.getData().get("amount");
                String expired_date = remoteMessage.getData().get("expdate");
                intent.putExtra("quantity", quantity);
                intent.putExtra("amount", amount);
                intent.putExtra("expired_date", expired_date);

                generateBigTextStyleNotification(getResources().getString(R.string.msg_expired_voucher_body, quantity, amount, expired_date), getResources().getString(R.string.msg_expired_voucher_title),
                        intent);
            } else if(remoteMessage.getData().get("MSG_TYPE").equals("VOUCHER")){
                String no = remoteMessage.getData().get("no");
                String amount = remoteMessage.getData().get("amount");
                String store = remoteMessage.getData().get("store");
                String docnum = remoteMessage.getData().get("docnum");
                intent.putExtra("no", no);
                intent.putExtra("amount", amount);
                intent.putExtra("store", store);
                intent.putExtra("docnum", docnum);
                generateBigTextStyleNotification(getResources().getString(R.string.msg_used_voucher_body, no, amount, store), getResources().getString(R.string.msg_used_voucher_title),
                        intent);

            }
            // Every background message, of any type and whether or not a notification was posted,
            // raises the launcher badge by one. The count lives as a String in PREF_USERDATA under
            // KEY_BADGE, so a stored "4" is parsed, applied as 5 and saved back as "5".
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF_USERDATA, Context.MODE_PRIVATE);
            // KEY_BADGE must hold a decimal integer string; a missing value counts as 0, and
            // parseInt throws NumberFormatException on anything else.
            int totCountBadge = Integer.parseInt(sharedPreferences.getString(Constants.KEY_BADGE, "0"));
            totCountBadge++;
            // applyCount returns false on launchers ShortcutBadger cannot drive. The count is
            // saved below whatever it returns, so it keeps growing there too.
            boolean result = ShortcutBadger.applyCount(this, totCountBadge);
            sharedPreferences.edit().putString(Constants.KEY_BADGE, String.valueOf(totCountBadge)).apply();
            Log.d("Firebase Count Badge", String.valueOf(result));
        }
    }

    @Override
    public void onDeletedMessages() {
        // FCM calls this when pending messages for the device were dropped on the server. Here it
        // only defers to the superclass, so no missed data is fetched again.
        super.onDeletedMessages();
    }

    /**
     * Downloads the banner at imageURL and posts the picture notification on success. On any
     * failure it schedules itself again after 10 to 40 seconds until imageAttempts reaches
     * maxCount, then posts the text-only version. The network call runs on whatever thread calls
     * it. A call from the main thread throws NetworkOnMainThreadException, which the catch treats
     * as a failure, so the retry then runs off that thread.
     */
    public void getImage(final String imageURL, final String body,
                         final String description, final String title, final String startdate, final String enddate, final Intent intentpromo) {
        // Declared outside the try so the catch can disconnect whatever was opened before the
        // failure.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // Each attempt gives up connecting, or waiting for data, after 5000 ms, which then
            // counts as one failure in the catch.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            // For status codes of 400 and up HttpURLConnection throws here, so those failures
            // reach the catch. The response-code test below handles other non-200 replies, such as
            // 204 or an unfollowed 3xx.
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, which counts as
            // a failure even with status 200.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);

            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK || myBitmap == null){
                input.close();
                if(myBitmap != null){
                    myBitmap.recycle();
                }

                connection.disconnect();
                // Retry after a random delay until maxCount attempts, then show the text-only version
                if(++imageAttempts < maxCount) {
                    // nextInt(30000) yields 0 to 29999, so each retry waits 10000 to 39999 ms.
                    // With 29 retries, the last attempt can come about 19 minutes after the first,
                    // plus timeouts.
                    int randomNum = new Random().nextInt(30000) + 10000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The Runnable fires on the main looper, so the download is moved to a
                            // fresh thread. The captured final arguments make the retry rebuild
                            // the same notification with the same intent.
                            new Thread(() -> MyFirebaseMessagingService.this.getImage(imageURL, body, description, title, startdate, enddate, intentpromo)).start();
                        }
                    }, randomNum);
                }else{
                    generateBigPictureStyleNotificationWithoutImage(description, title, startdate, enddate, intentpromo);
                }
            }else{
                // Uses body as the text, while both fallbacks use description. The bitmap is
                // passed on and not recycled on this path.
                generateBigPictureStyleNotification(body, title, startdate, enddate, intentpromo, myBitmap);
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception takes the same retry path as a bad response: a null or malformed URL,
            // a timeout, an HTTP error status, or a decode error.
            e.printStackTrace();
            if (connection != null) connection.disconnect();
            if(++imageAttempts < maxCount) {
                int randomNum = new Random().nextInt(30000) + 10000;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(() -> MyFirebaseMessagingService.this.getImage(imageURL, body, description, title, startdate, enddate,intentpromo)).start();
                    }
                }, randomNum);
            }else{
                generateBigPictureStyleNotificationWithoutImage(description, title, startdate, enddate, intentpromo);
            }
        }
    }

    /**
     * Posts the promo notification with the downloaded bitmap. Title, summary, text and priority
     * come from the BigPictureNotification model, the channel id from NotificationUtil, and a tap
     * fires intentpromo once.
     */
    private void generateBigPictureStyleNotification(final String body, final String title,
                                                     final String startdate, final String enddate, final Intent intentpromo,
                                                     final Bitmap largeImage) {

        Log.d(getClass().getName(), "generateBigPictureStyleNotification()");
        // Define basic notification [type: BigPictureNotification]
        BigPictureNotification bigPictureNotification =
                new BigPictureNotification(title, body, startdate, enddate);

        // Get channelId for which a channel has been created
        String channelId = NotificationUtil.createNotificationChannel(this,
                bigPictureNotification);

        // Create the BigPictureStyle object [the large image version]
        NotificationCompat.BigPictureStyle bigPictureStyle =
                new NotificationCompat.BigPictureStyle()
                        .bigPicture(largeImage)
                        .setBigContentTitle(bigPictureNotification.getBigContentTitle())
                        .setSummaryText(bigPictureNotification.getSummaryText());

        // Create pending intent, mention the Activity which needs to be
        // triggered when user clicks on notification
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DealsActivity.class);
        stackBuilder.addNextIntent(intentpromo);
        // FLAG_ONE_SHOT lets the tap fire only once; FLAG_IMMUTABLE is required when targeting API
        // 31 and later. FLAG_UPDATE_CURRENT gives a matching PendingIntent not yet tapped this
        // promo's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentpromo, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // A new builder is made for each notification. It is stored globally before build(), so
        // GlobalNotificationBuilder always holds the builder of the latest notification from any
        // of the three methods.
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channelId);

        // Set the GlobalNotificationBuilder
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationCompatBuilder);

        // The explicit sound and DEFAULT_ALL act only below API 26. From Oreo on, sound and
        // vibration follow the channel NotificationUtil returned.
        Uri mSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        android.app.Notification notification = notificationCompatBuilder
                .setStyle(bigPictureStyle)
                .setContentTitle(bigPictureNotification.getContentTitle())
                .setContentText(bigPictureNotification.getContentText())
                .setSmallIcon(R.drawable.ic_notifikasi_oreo)
                .setAutoCancel(true)
                .setSound(mSound)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCategory(NotificationCompat.CATEGORY_PROMO)
                .setPriority(bigPictureNotification.getPriority())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();

        // Cancel and then notify under NOTIFICATION_ID remove whatever notification this service
        // was showing, a text one included, and put this one in its place.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Remove any previous notification, since we will be adding a new notification
        if (notificationManager != null) notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Text-only fallback for a promo whose banner never downloaded. It uses the same model type,
     * channel, flags and ID as the picture version, but a BigTextStyle, and the model gets
     * description where the picture version gets body.
     */
    private void generateBigPictureStyleNotificationWithoutImage(final String description, final String title,
                                                     final String startdate, final String enddate, final Intent intentpromo) {

        Log.d(getClass().getName(), "generateBigPictureStyleNotificationWithoutImage()");
        // Define basic notification [type: BigPictureNotification]
        BigPictureNotification bigPictureNotification =
                new BigPictureNotification(title, description, startdate, enddate);

        // Get channelId for which a channel has been created
        String channelId = NotificationUtil.createNotificationChannel(this,
                bigPictureNotification);

        // Create the BigTextStyle object [the large text version]
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(bigPictureNotification.toString())
                .setBigContentTitle(bigPictureNotification.getBigContentTitle())
                .setSummaryText(bigPictureNotification.getSummaryText());
        // Create pending intent, mention the Activity which needs to be
        // triggered when user clicks on notification
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DealsActivity.class);
        stackBuilder.addNextIntent(intentpromo);
        // The flags match the picture version, so this tap also fires only once and replaces
        // extras of a matching pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentpromo, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channelId);

        // Set the GlobalNotificationBuilder
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationCompatBuilder);

        Uri mSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        android.app.Notification notification = notificationCompatBuilder
                .setStyle(bigTextStyle)
                .setContentTitle(bigPictureNotification.getContentTitle())
                .setContentText(bigPictureNotification.getContentText())
                .setSmallIcon(R.drawable.ic_notifikasi_oreo)
                .setAutoCancel(true)
                .setSound(mSound)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCategory(NotificationCompat.CATEGORY_PROMO)
                .setPriority(bigPictureNotification.getPriority())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Remove any previous notification, since we will be adding a new notification
        if (notificationManager != null) notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Posts the text notification used for NEWS, transaction and voucher messages. Unlike the
     * promo builders, its tap target depends on the intent and on whether the app is visible right
     * now, its PendingIntent is not one-shot, and its category is SOCIAL instead of PROMO.
     */
    private void generateBigTextStyleNotification(String body, final String title,
                                                  Intent intentpromo) {
        Log.d(getClass().getName(), "generateBigText");

        // Define basic notification [type: BigTextNotification]
        BigTextNotification bigTextNotification =
                new BigTextNotification(body, title);

        // Get channelId for which a channel has been created
        String channelId = NotificationUtil.createNotificationChannel(this,
                bigTextNotification);

        // Create the BigTextStyle object [the large text version]
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(bigTextNotification.getBigText())
                .setBigContentTitle(bigTextNotification.getBigContentTitle())
                .setSummaryText(bigTextNotification.getSummaryText());

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Visibility is checked again when the notification is built. While the app is running,
            // an intent that names no activity (action main) opens MainActivity with its extras; an
            // intent that names an activity (NEWS, or any background intent) is started.
            if(isAppRunning() && intentpromo.getComponent() == null){
                // Copying the intent before setClass gives the tap a component while keeping its
                // action and extras. The caller's intent stays unchanged for the broadcast it
                // sends afterwards.
                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(intentpromo).setClass(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            }else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        intentpromo, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            }

        } else {
            // Below API 31 (S) no mutability flag is passed. The choice between MainActivity and
            // the given intent is the same as above.
            if(isAppRunning() && intentpromo.getComponent() == null){
                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(intentpromo).setClass(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        intentpromo, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channelId);

        // Set the GlobalNotificationBuilder
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationCompatBuilder);

        // Same sound handling as the promo builders: it takes effect only below API 26, where the
        // channel does not decide.
        Uri mSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        android.app.Notification notification = notificationCompatBuilder
                .setStyle(bigTextStyle)
                .setContentTitle(bigTextNotification.getContentTitle())
                .setContentText(bigTextNotification.getContentText())
                .setSmallIcon(R.drawable.ic_notifikasi_oreo)
                .setAutoCancel(true)
                .setSound(mSound)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setPriority(bigTextNotification.getPriority())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Remove any previous notification, since we will be adding a new notification
        if (notificationManager != null) notificationManager.cancel(NOTIFICATION_ID);

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Reads this process's importance at the moment of the call: getMyMemoryState fills a
     * RunningAppProcessInfo for the own process, so no Context is needed and static callers can
     * use it. The answer can change between calls, which is why generateBigTextStyleNotification
     * asks again.
     */
    public static boolean isAppRunning() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState( myProcess );
        // Only two exact importance values count: FOREGROUND, an activity in front, and VISIBLE,
        // seen but not in front. A process kept only by a foreground service reports
        // IMPORTANCE_FOREGROUND_SERVICE and counts as not running.
        final boolean isForeground = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        final boolean isVisible = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        return isForeground || isVisible;
    }

}
