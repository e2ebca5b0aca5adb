/*
 * Tests hand MyFirebaseMessagingService push data as a RemoteMessage built from a Bundle, then
 * check the posted notification, the badge count kept in "MyPrefsFile", the intents inside pending
 * intents and the dialogs shown. inBackground marks the process as cached so the service takes its
 * background branch; tests that instead resume MainActivity exercise the foreground branch. The
 * news-list test pages through the test server's news, refreshes it and empties the server's
 * store. The final test records the work JobIntentService enqueues through a custom scheduler
 * shadow and runs it by hand to check the FCM token is saved.
 */
package com.rallalin.clstoeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.rallalin.clstoeng.firebase.MyFirebaseMessagingService;
import com.rallalin.clstoeng.net.RestNewsFragment;
import com.rallalin.clstoeng.partner.PartnerActivity;
import com.rallalin.clstoeng.partner.PartnerPromoDialog;
import com.rallalin.clstoeng.promo.DealsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The news list, push messages in the foreground and background, the FCM token. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @After
    public void quiet() {
        AppTestSupport.quiet();
    }

    /**
     * One account shared by every test that needs a login.
     */
    private static final String MEMBER = "member@example.com", PASSWORD = "secret123";

    /**
     * The tall screen qualifier lets all nine rows be laid out at once, since rows() reads only
     * the recycler's current child views.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void newsPushOpensTheNewsListGroupedByDatePagedAndRefreshed() {
        AppTestSupport.login(MEMBER, PASSWORD);
        inBackground();
        // push takes alternating keys and values; MSG_TYPE picks how the service handles the
        // message.
        push("MSG_TYPE", "NEWS", "title", "Opening hours", "description", "Toeng Market Serpong opens at 08:00 every day.");

        android.app.Notification posted = onlyNotification();
        assertEquals("Opening hours", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        // The badge count is stored as a string, one per background push.
        assertEquals("1", prefs().getString("countBadge", ""));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        // Notification here is the app's news-list activity class, not android.app.Notification.
        assertEquals(Notification.class.getName(), open.getComponent().getClassName());

        Notification list = Robolectric.buildActivity(Notification.class, open).setup().get();
        // opening the list clears the badge and the notification
        assertFalse(prefs().contains("countBadge"));
        assertTrue(notifications().getAllNotifications().isEmpty());

        // one news a page, loaded as the list scrolls: 5 news under 4 dates, newest first
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // The list is loaded by this retained fragment, whose isRunning() tells whether a page
        // request is still under way.
        RestNewsFragment news = (RestNewsFragment) list.getSupportFragmentManager().findFragmentByTag("NOTIFICATION_FRAGMENT");
        // the last page asked comes back empty: the end of the list
        AppTestSupport.waitFor("all pages", () -> rows(recycler).size() == 9 && !news.isRunning());
        assertEquals(List.of("2026.12.01", " -  Double points on all kitchenware until 31 December.",
                "2026.11.15", " -  Toeng Market Serpong opens at 08:00 every day.", " -  Toeng Market Serpong is now open.",
                "2026.11.05", " -  A Rp 25.000 voucher was added to your wallet.",
                "2026.10.18", " -  The app will be offline on 20 October from 01:00 to 03:00."), rows(recycler));
        assertEquals(View.GONE, list.findViewById(R.id.notfound).getVisibility());

        // pull to refresh starts again from the first page instead of adding to the list
        android.content.SharedPreferences model = list.getSharedPreferences("model", 0);
        // Removing the cached "news" entry lets the wait tell when the refresh has written it
        // again.
        model.edit().remove("news").commit();
        list.refresh();
        AppTestSupport.waitFor("all pages again", () -> model.contains("news") && rows(recycler).size() == 9 && !news.isRunning());
        assertEquals("2026.12.01", rows(recycler).get(0));

        // with no news left, a pull empties the list and says so
        synchronized (AppTestSupport.server().store()) {
            AppTestSupport.server().store().add("news", new JsonArray());
        }
        list.refresh();
        AppTestSupport.waitFor("an empty list", () -> !news.isRunning() && rows(recycler).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void newsListAfterLogoutShowsNotFoundWithoutAskingTheServer() {
        // Built with no login and no intent, as after logout.
        Notification list = Robolectric.buildActivity(Notification.class).setup().get();
        TextView notFound = list.findViewById(R.id.notfound);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals("No notifications yet.", notFound.getText().toString());
        assertEquals("Notifications", list.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backgroundPushesPostNotificationsOpeningMainWithTheExtrasAndCountTheBadge() {
        AppTestSupport.login(MEMBER, PASSWORD);
        inBackground();
        // A voucher message carries its number, amount, store and document number, which the
        // service turns into the notification text.
        push("MSG_TYPE", "VOUCHER", "no", "V-100", "amount", "25,000", "store", "Serpong", "docnum", "D-1");
        assertEquals("Voucher V-100 worth 25,000 was used at Serpong.",
                onlyNotification().extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        push("MSG_TYPE", "EARNING", "title", "Points earned", "body", "You earned 50 points.", "point", "50",
                "merchant", "Toeng Market", "store", "Serpong", "trxno", "T-77", "amount", "50,000", "extrapoint", "0");
        android.app.Notification earning = onlyNotification();
        assertEquals("You earned 50 points.", earning.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // The voucher push and then the earning push each added one: 2.
        assertEquals("2", prefs().getString("countBadge", ""));
        Intent open = shadowOf(earning.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // tapped: the main screen shows the earning
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals("You earned 50 points for 50,000 at Toeng Market, Serpong (transaction T-77).", dialogMessage());
    }

    @Test
    public void backgroundPromosDownloadTheBannerAndOpenDealsOrPartner() {
        // The banner URL points at the test server, so the service's download is answered there.
        String banner = AppTestSupport.server().url() + "/images/promo/banner.png";
        inBackground();
        push("MSG_TYPE", "PROMO", "title", "Kitchen week", "body", "20% off pans", "description", "All pans 20% off.",
                "imageBannerPath", banner, "imageDetailPath", banner, "startDate", "2026-12-01", "endDate", "2026-12-31",
                "cardType", "TOENG MARKET");
        android.app.Notification promo = onlyNotification();
        // A picture in the extras shows the banner was downloaded and the notification posted in
        // big-picture style.
        assertNotNull(promo.extras.get(NotificationCompat.EXTRA_PICTURE));
        Intent deals = shadowOf(promo.contentIntent).getSavedIntent();
        assertEquals(DealsActivity.class.getName(), deals.getComponent().getClassName());
        assertEquals("Kitchen week", deals.getStringExtra("title"));
        // a second promo before the first was tapped opens its own deal
        push("MSG_TYPE", "PROMO", "title", "Rice week", "body", "Rice cookers", "description", "All rice cookers 10% off.",
                "imageBannerPath", banner, "imageDetailPath", banner, "startDate", "2026-12-01", "endDate", "2026-12-31",
                "cardType", "Zojirushi");
        // The second promo replaces the first under the same notification id, and its pending
        // intent carries the new title rather than the old one.
        assertEquals("Rice week", shadowOf(onlyNotification().contentIntent).getSavedIntent().getStringExtra("title"));

        push("MSG_TYPE", "PARTNERPROMO", "title", "Coffee for two", "body", "Buy one get one", "description", "At Kopi Kita.",
                "imageBannerPath", banner, "imageDetailPath", banner, "startDate", "2026-12-01", "endDate", "2026-12-31",
                "partnerName", "Kopi Kita", "latitude", "-6.3", "longitude", "106.7", "id", "3");
        android.app.Notification partner = onlyNotification();
        assertNotNull(partner.extras.get(NotificationCompat.EXTRA_PICTURE));
        Intent partnerIntent = shadowOf(partner.contentIntent).getSavedIntent();
        assertEquals(PartnerActivity.class.getName(), partnerIntent.getComponent().getClassName());
        assertEquals("3", partnerIntent.getStringExtra("id"));
        // Two promos and one partner promo in this test give 3.
        assertEquals("3", prefs().getString("countBadge", ""));
    }

    @Test
    public void backgroundPromoWhoseBannerFailsEndsAsTextOnlyOpeningItsDeal() {
        // A path the test server does not serve, so every download attempt fails.
        String missing = AppTestSupport.server().url() + "/images/promo/missing";
        inBackground();
        for (String title : new String[] {"Kitchen week", "Rice week"}) {
            push("MSG_TYPE", "PROMO", "title", title, "body", "Promo", "description", title + " at Toeng Market.",
                    "imageBannerPath", missing, "imageDetailPath", missing, "startDate", "2026-12-01", "endDate", "2026-12-31");
            // the retries, 10 to 40 s apart, until they give up
            AppTestSupport.waitFor("the text-only promo", () -> {
                // Each poll moves the main looper's clock 40 s ahead, long enough for the next
                // retry delay to elapse, until the retries give up and the text-only notification
                // appears.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40));
                // 361 is the same id onlyNotification reads.
                android.app.Notification n = notifications().getNotification(361);
                return n != null && title.equals(n.extras.getString(NotificationCompat.EXTRA_TITLE));
            });
        }
        android.app.Notification promo = onlyNotification();
        // The failed download leaves no picture, while the intent still opens the later promo's
        // deal.
        assertEquals(null, promo.extras.get(NotificationCompat.EXTRA_PICTURE));
        assertEquals("Rice week", shadowOf(promo.contentIntent).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void foregroundEarningShowsItAndAnApprovedRequestRefreshesHome() {
        // No inBackground call and a resumed MainActivity, so pushes take the foreground branch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.login(MEMBER, PASSWORD)).setup().get();
        RecyclerView cards = homeTab(main).findViewById(R.id.recycler);
        // Waits for the 1250-point baseline so the drop to 750 after approving 500 points can be
        // seen: 1250 − 500 = 750.
        AppTestSupport.waitFor("the cards", () -> "1250".equals(cardPoint(cards)));

        push("MSG_TYPE", "EARNING", "point", "50", "merchant", "Toeng Market", "store", "Serpong", "trxno", "T-78",
                "amount", "50,000", "extrapoint", "10");
        assertEquals("You earned 50 points and 10 extra points for 50,000 at Toeng Market, Serpong (transaction T-78).",
                dialogMessage());
        // the foreground path posts no notification for it
        assertTrue(notifications().getAllNotifications().isEmpty());

        push("MSG_TYPE", "AUTHREQ", "requestid", "5001", "merchant", "Toeng Market", "store", "BSD", "amount", "50,000",
                "point", "500", "docnum", "AR-260501");
        // The authorization request shows a ConfirmDialog built from the pushed merchant, store,
        // amount, points and document.
        Dialog confirm = shown(ConfirmDialog.class);
        assertEquals("Toeng Market, BSD asks to use 500 points for 50,000 (document AR-260501).",
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // oke approves the request; the approval answer then arrives as an information dialog.
        confirm.findViewById(R.id.oke).performClick();

        AppTestSupport.waitFor("the approval", () -> "You approved the request.".equals(dialogMessage()));
        // the 500 points left the card, and Home shows it
        AppTestSupport.waitFor("Home refreshed", () -> "750".equals(cardPoint(cards)));
    }

    @Test
    public void tappedAuthorizationAsksTheServerRefusesAndThenFindsNothingWaiting() {
        AppTestSupport.login(MEMBER, PASSWORD);
        inBackground();
        // The background push carries only the request id; the tap makes MainActivity ask the
        // server which request is waiting.
        tapAuthorizationNotification();
        // the request still waiting on the member's cards, as the server has it
        AppTestSupport.waitFor("the waiting request", () -> shown(ConfirmDialog.class) != null);
        Dialog confirm = shown(ConfirmDialog.class);
        assertEquals("TOENG MARKET, Toeng Market Serpong asks to use 500 points for 50,000 (document AR-260501).",
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // cancel refuses the request, after which the server has nothing left waiting.
        confirm.findViewById(R.id.cancel).performClick();
        AppTestSupport.waitFor("the refusal", () -> "You refused the request.".equals(dialogMessage()));

        // another one tapped: nothing waits any more
        tapAuthorizationNotification();
        // The same tap now finds no request and says so.
        AppTestSupport.waitFor("no waiting request", () -> "No request is waiting for your approval.".equals(dialogMessage()));
    }

    private static void tapAuthorizationNotification() {
        // Posts the authorization notification that the background branch creates.
        push("MSG_TYPE", "AUTHREQ", "title", "Approve", "body", "A merchant asks for your points", "requestid", "5001");
        // Launching MainActivity with the notification's intent stands for the member tapping it.
        Robolectric.buildActivity(MainActivity.class, shadowOf(onlyNotification().contentIntent).getSavedIntent()).setup();
    }

    @Test
    public void foregroundPromosOpenTheirDialogsLeadingToDealsAndPartner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.login(MEMBER, PASSWORD)).setup().get();
        String banner = AppTestSupport.server().url() + "/images/promo/banner.png";

        push("MSG_TYPE", "PROMO", "title", "Kitchen week", "description", "All pans 20% off.", "imageBannerPath", banner,
                "imageDetailPath", banner, "startDate", "2026-12-01", "endDate", "2026-12-31", "cardType", "TOENG MARKET");
        // the promo dialog: the banner alone
        shown(Dialog.class).findViewById(R.id.image).performClick();
        Intent deals = shadowOf(main).getNextStartedActivity();
        assertEquals(DealsActivity.class.getName(), deals.getComponent().getClassName());
        assertEquals("All pans 20% off.", deals.getStringExtra("description"));

        push("MSG_TYPE", "PARTNERPROMO", "title", "Coffee for two", "description", "At Kopi Kita.", "imageBannerPath", banner,
                "imageDetailPath", banner, "startDate", "2026-12-01", "endDate", "2026-12-31", "partnerName", "Kopi Kita",
                "latitude", "-6.3", "longitude", "106.7");
        // A partner promo in the foreground shows a PartnerPromoDialog whose image opens the
        // partner screen.
        shown(PartnerPromoDialog.class).findViewById(R.id.image).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PartnerActivity.class.getName(), opened.getComponent().getClassName());
        // The "promo" extra holds the promo as one string that includes its title.
        assertTrue(opened.getStringExtra("promo").contains("Coffee for two"));
    }

    @Test
    public void foregroundNewsAndVoucherNotificationsOpenAScreen() {
        Robolectric.buildActivity(MainActivity.class, AppTestSupport.login(MEMBER, PASSWORD)).setup();
        push("MSG_TYPE", "NEWS", "title", "Opening hours", "description", "Toeng Market Serpong opens at 08:00 every day.");
        android.app.Notification posted = onlyNotification();
        // Unlike the foreground earning, news and voucher messages still post a notification whose
        // pending intent opens an activity.
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
        assertEquals(Notification.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        push("MSG_TYPE", "VOUCHER", "no", "V-100", "amount", "25,000", "store", "Serpong", "docnum", "D-1");
        posted = onlyNotification();
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("V-100", open.getStringExtra("no"));
    }

    @Test
    @Config(shadows = RecordingJobScheduler.class)
    public void newFcmTokenIsStoredForTheNextLogin() {
        // onNewToken is called directly, as the messaging host would when a new token is issued.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");

        // The service enqueues exactly one work item for the registration job.
        assertEquals(1, RecordingJobScheduler.work.size());
        JobInfo job = RecordingJobScheduler.jobs.get(0);
        assertEquals(RegistrationJobIntentService.class.getName(), job.getService().getClassName());
        // the system runs the job with the enqueued work
        Robolectric.buildService(RegistrationJobIntentService.class).create().get()
                .onHandleWork(RecordingJobScheduler.work.get(0).getIntent());

        // The new token is kept in the default shared preferences under "registrationToken" for
        // the next login.
        assertEquals("fcm-token-1", PreferenceManager.getDefaultSharedPreferences(AppTestSupport.context())
                .getString("registrationToken", null));
    }

    /** Keeps the work that JobIntentService enqueues, which the system would hand to the job. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobInfo> jobs = new ArrayList<>();
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The static lists collect every job and work item enqueued during the run; the token
            // test reads the first of each.
            jobs.add(job);
            work.add(item);
            // Calling super keeps the default shadow scheduling after recording.
            return super.enqueue(job, item);
        }
    }

    /** The FCM host hands the service a RemoteMessage built from the data it received. */
    private static void push(String... keyValues) {
        Bundle data = new Bundle();
        // A "from" topic is set as a real FCM delivery would carry one.
        data.putString("from", "/topics/topic_1");
        // Keys and values must come in pairs; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // A fresh service instance per push, as the host would create one.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        // Idling runs whatever the service posted to the main looper, such as showing a dialog,
        // before the test checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The app's process is neither foreground nor visible. */
    private static void inBackground() {
        ActivityManager manager = (ActivityManager) AppTestSupport.context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppTestSupport.context().getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED means the process is neither foreground nor visible, so the service
        // takes its background branch.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The list replaces all the processes the ActivityManager shadow reports.
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) AppTestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static android.app.Notification onlyNotification() {
        // Exactly one notification must be posted at a time; later pushes replace earlier ones
        // under the same id.
        assertEquals(1, notifications().getAllNotifications().size());
        return notifications().getNotification(361);
    }

    private static android.content.SharedPreferences prefs() {
        return AppTestSupport.context().getSharedPreferences("MyPrefsFile", 0);
    }

    /** The message of the information dialog shown last. */
    private static String dialogMessage() {
        Dialog dialog = shown(InformationDialog.class);
        // null when no information dialog is showing, so waitFor conditions just compare false and
        // keep polling.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** The dialog of this type shown last and still showing (other screens' dialogs aside). */
    private static Dialog shown(Class<? extends Dialog> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so the last one shown wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            // Every dialog is a Dialog, so for that type only one holding an R.id.image view
            // counts, which picks the promo dialog.
            if (type.isInstance(dialog) && dialog.isShowing() && (type != Dialog.class || dialog.findViewById(R.id.image) != null)) {
                return dialog;
            }
        }
        return null;
    }

    private static List<String> rows(RecyclerView recycler) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Each row of the news list is a single TextView, either a date header or a news line.
            texts.add(((TextView) recycler.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static View homeTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabHomeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Home tab");
    }

    private static String cardPoint(RecyclerView cards) {
        // Null until the first card row is bound, so the comparison in waitFor just fails and
        // polling continues.
        if (cards.getChildCount() == 0) {
            return null;
        }
        return ((TextView) cards.getChildAt(0).findViewById(R.id.point)).getText().toString();
    }
}
