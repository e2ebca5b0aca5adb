/*
 * Drives the deals screens through the UI against the stub server and checks what they show and
 * which intents they start. Most tests log in, build MainActivity from the intent that login
 * returned, select the Deals tab, and tap down from a card type's list to one deal's detail, using
 * the helpers at the bottom. The branch tests instead build DealsByCategoryActivity or
 * DealsActivity straight from hand-made intent extras. Answers come back on Volley's threads, so
 * every check on loaded data waits through AppTestSupport.waitFor, and each test ends by
 * cancelling requests that are still on their way.
 */
package com.rallalin.clstoeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.rallalin.clstoeng.promo.DealsActivity;
import com.rallalin.clstoeng.promo.DealsByCategoryActivity;
import com.rallalin.clstoeng.util.AppChooserReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The Deals tab, deals by card type and a deal's detail with share, call and website. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /**
     * Runs after every test, so that a late answer to this test's requests cannot change the
     * screens that the next test builds.
     */
    @After
    public void quiet() {
        AppTestSupport.quiet();
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void dealsTabShowsAdvertsCardTypesAndTheMembersPromo() {
        // Each call to main() logs in again, which starts a fresh stub server, so the seeded
        // counts below hold in every test.
        MainActivity main = main();
        View deals = dealsTab(main);
        ViewPager2 slider = deals.findViewById(R.id.slider_view);
        RecyclerView types = deals.findViewById(R.id.recycler);
        // 3 adverts and 1 video advert; the 2 card types
        AppTestSupport.waitFor("adverts", () -> slider.getAdapter().getItemCount() == 4);
        AppTestSupport.waitFor("card types", () -> types.getAdapter().getItemCount() == 2);
        // Once the adverts have loaded, the slider is shown and the not-found line stays hidden.
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(View.GONE, deals.findViewById(R.id.notfound).getVisibility());

        // the member's newest deal pops up; its banner opens the deal
        AppTestSupport.waitFor("promo popup", () -> promoPopup() != null);
        // promoPopup() is called again here instead of reusing the dialog the wait found; the
        // click has to start DealsActivity from main for next() to find it.
        promoPopup().findViewById(R.id.image).performClick();
        DealsActivity deal = AppTestSupport.next(main, DealsActivity.class);
        assertEquals("Toma Payday Deal", text(deal, R.id.title));
    }

    @Test
    public void dealsOfACardTypeComePageByPageAndPullReloads() throws Exception {
        // Position 0 is the first card type in the seeded list, and its toolbar title is the card
        // name.
        DealsByCategoryActivity list = openCardType(main(), 0);
        assertEquals("TOMA", ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // 7 current Toma deals at 5 a page: the second page comes as the list scrolls
        AppTestSupport.waitFor("first page", () -> recycler.getAdapter().getItemCount() >= 5);
        // Position 4 is the last row of a 5-row first page, and reaching it is what asks for the
        // next page.
        recycler.scrollToPosition(4);
        AppTestSupport.waitFor("second page", () -> recycler.getAdapter().getItemCount() == 7);

        // a pull starts again from the first page
        List<Integer> counts = new ArrayList<>();
        // onChanged records the item count on each full change, so the test can check the order of
        // counts after the reload and not only the final count.
        recycler.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                counts.add(recycler.getAdapter().getItemCount());
            }
        });
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe);
        // This does the same as AppTestSupport.pull: it calls the refresh listener directly,
        // because the spinner animation that would call it never ends under Robolectric.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // the first page replaces the list (answers still on their way may come before it)
        AppTestSupport.waitFor("first page again", () -> counts.contains(5));
        // The condition in the "top" wait is already true, so the call only runs the main looper
        // once, letting the scroll to the top settle before the list scrolls down again.
        recycler.scrollToPosition(0);
        AppTestSupport.waitFor("top", () -> true);
        recycler.scrollToPosition(4);
        // then the second page is added again, once
        AppTestSupport.waitFor("second page again", () -> counts.lastIndexOf(7) > counts.indexOf(5));
        // From the first 5 onward no count goes above 7, so the second page was not added twice;
        // doubling it would give 5 + 2 + 2 = 9.
        assertTrue(counts.subList(counts.indexOf(5), counts.size()).stream().allMatch(n -> n <= 7));
        assertEquals(7, recycler.getAdapter().getItemCount());
        // A list that has rows keeps its not-found line hidden.
        assertEquals(View.GONE, list.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void dealDetailShowsTheTappedDeal() {
        // Position 0 of the first card type's list is the deal that the Deals tab's popup also
        // opens.
        DealsActivity deal = openDeal(0);
        assertEquals("Toma Payday Deal", text(deal, R.id.title));
        // Dates are shown as day / month / year after a "Start: " or "End: " prefix.
        assertEquals("Start: 01 / 12 / 2024", text(deal, R.id.awal));
        assertEquals("End: 31 / 12 / 2030", text(deal, R.id.akhir));
        assertEquals("10% off rice cookers for Toma card holders.", text(deal, R.id.detail));
        // This seeded deal has a phone number and a website, so both of those rows are visible.
        assertEquals(View.VISIBLE, deal.findViewById(R.id.call).getVisibility());
        assertEquals(View.VISIBLE, deal.findViewById(R.id.website).getVisibility());
    }

    @Test
    public void shareSendsTheImageThroughTheChooser() throws Exception {
        DealsActivity deal = openDeal(0);
        AppTestSupport.mediaStandIn();
        deal.findViewById(R.id.share).performClick();

        // The share starts a chooser, not the send intent itself; the send intent travels inside
        // the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(deal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The deal's description goes along with the image as the message text.
        assertEquals("10% off rice cookers for Toma card holders.", send.getStringExtra(Intent.EXTRA_TEXT));
        // the chooser reports the picked app to AppChooserReceiver, a receiver of the manifest
        Intent toReceiver = new Intent(deal, AppChooserReceiver.class);
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // a non-null result shows that the share created one for this receiver.
        assertNotNull(PendingIntent.getBroadcast(deal, 0, toReceiver, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // getReceiverInfo throws NameNotFoundException when the receiver is not declared, and that
        // exception fails the test.
        deal.getPackageManager().getReceiverInfo(new ComponentName(deal, AppChooserReceiver.class), 0);
    }

    @Test
    public void callAsksForThePermissionThenCallsAndWebsiteAndHeaderOpen() {
        // "Toma Weekend Points": one number, a website with its scheme
        DealsActivity deal = openDeal(1);
        // CALL_PHONE has not been granted yet, so the tap has to request it instead of calling.
        deal.findViewById(R.id.call).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(deal).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertEquals(765, asked.requestCode);
        // only the permission screen opens, no call
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(deal).getNextStartedActivity().getAction());
        // Each getNextStartedActivity call takes one started intent off the queue; a second call
        // that returns null means nothing else was started.
        assertEquals(null, shadowOf(deal).getNextStartedActivity());

        // After the grant, the same tap goes straight to ACTION_CALL.
        shadowOf(deal.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        deal.findViewById(R.id.call).performClick();
        Intent call = shadowOf(deal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is put after a "tel: " prefix that includes a space.
        assertEquals("tel: 021-5550101", call.getDataString());

        deal.findViewById(R.id.website).performClick();
        Intent web = shadowOf(deal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // This website already has its scheme, so it is opened unchanged.
        assertEquals("https://www.toeng-market.example/weekend", web.getDataString());

        deal.findViewById(R.id.header).performClick();
        // Tapping the header opens an AlertDialog whose content view is a single ImageView.
        AlertDialog image = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(image.isShowing());
        assertTrue(shadowOf(image).getView() instanceof ImageView);
    }

    // ---- branches ---------------------------------------------------------------------------

    @Test
    public void cardTypeWithoutDealsSaysSo() {
        // The login only starts a fresh server and sets up the logged-in state; the list screen
        // itself is built directly from an intent.
        AppTestSupport.login("member@example.com", "secret123");
        // The category comes as a JSON string; id 99 has no deals in the seed data.
        Intent intent = new Intent(AppTestSupport.context(), DealsByCategoryActivity.class)
                .putExtra("category", "{\"id\":99,\"cardName\":\"Other\"}");
        DealsByCategoryActivity list = Robolectric.buildActivity(DealsByCategoryActivity.class, intent).setup().get();
        // The wait ends once the not-found line shows the deals_not_found text, which happens only
        // after the empty answer has arrived.
        AppTestSupport.waitFor("answer", () -> list.getString(R.string.deals_not_found).equals(text(list, R.id.notfound)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void pushExtrasWithoutPhoneAndWebsiteHideThoseRows() {
        // These extras take the shape a push message gives, with empty strings for phone and
        // website.
        Intent intent = new Intent(AppTestSupport.context(), DealsActivity.class)
                .putExtra("MSG_TYPE", "PROMO")
                .putExtra("imageBannerPath", "https://img.example/images/deal-toma-breakfast-banner.png")
                .putExtra("imageDetailPath", "https://img.example/images/deal-toma-breakfast-detail.png")
                .putExtra("title", "Toma Breakfast Hour")
                .putExtra("description", "Bread and coffee at half price before 9.")
                .putExtra("startDate", "2024-09-01")
                .putExtra("endDate", "2030-12-31")
                .putExtra("cardType", "TOENG MARKET")
                .putExtra("phone", "")
                .putExtra("website", "");
        DealsActivity deal = Robolectric.buildActivity(DealsActivity.class, intent).setup().get();
        assertEquals("Toma Breakfast Hour", text(deal, R.id.title));
        // "2024-09-01" from the startDate extra is shown as "Start: 01 / 09 / 2024".
        assertEquals("Start: 01 / 09 / 2024", text(deal, R.id.awal));
        // An empty phone hides the call row and an empty website hides the website row.
        assertEquals(View.GONE, deal.findViewById(R.id.call).getVisibility());
        assertEquals(View.GONE, deal.findViewById(R.id.website).getVisibility());

        // a push without dates opens the deal too, with no date lines
        intent.removeExtra("startDate");
        // The same intent, with both date extras removed, is used to build a second activity.
        intent.removeExtra("endDate");
        DealsActivity undated = Robolectric.buildActivity(DealsActivity.class, intent).setup().get();
        assertEquals("Toma Breakfast Hour", text(undated, R.id.title));
        // With no startDate, the start line is left empty instead of showing a prefix.
        assertEquals("", text(undated, R.id.awal));
    }

    @Test
    public void severalNumbersOfferAChoiceAndAWebsiteGetsHttps() {
        // Two numbers are joined by ";" in one phone field, and the website has no scheme.
        String json = "{\"title\":\"Toma Payday Deal\",\"description\":\"10% off\","
                + "\"phone\":\"021-5550101;021-5550102\",\"website\":\"www.toeng-market.example\"}";
        // This time the whole deal comes as one JSON string under the "promo" extra.
        Intent intent = new Intent(AppTestSupport.context(), DealsActivity.class).putExtra("promo", json);
        DealsActivity deal = Robolectric.buildActivity(DealsActivity.class, intent).setup().get();
        // The permission is granted before the tap, so the tap leads to the choice of number
        // rather than to a permission request.
        shadowOf(deal.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        deal.findViewById(R.id.call).performClick();
        // With two numbers, the tap first shows a list and starts no call.
        assertEquals(null, shadowOf(deal).getNextStartedActivity());
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        // Item 1 is the second number, 021-5550102, which then appears in the call URI.
        shadowOf(choice).clickOnItem(1);
        assertEquals("tel: 021-5550102", shadowOf(deal).getNextStartedActivity().getDataString());

        deal.findViewById(R.id.website).performClick();
        assertEquals("https://www.toeng-market.example", shadowOf(deal).getNextStartedActivity().getDataString());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The main screen after a login through the UI. */
    private static MainActivity main() {
        // login() leaves the login screen's intent for MainActivity, and the activity is built
        // from that same intent.
        Intent intent = AppTestSupport.login("member@example.com", "secret123");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The shown dialog holding promo_dialog's image, or null. */
    private static Dialog promoPopup() {
        // Only dialogs still showing are considered, and the promo dialog is picked out by holding
        // an R.id.image view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.image) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Selects the Deals tab and returns its view. */
    private static View dealsTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Selecting the tab does not create the fragment at once, so the lookup is polled until
        // the fragment has a view.
        AppTestSupport.waitFor("deals tab", () -> {
            TabDealsFragment f = TabDealsFragment.find(main.getSupportFragmentManager());
            return f != null && f.getView() != null;
        });
        return TabDealsFragment.find(main.getSupportFragmentManager()).getView();
    }

    /** Taps the logo of the card type at the position (0: TOENG MARKET). */
    private static DealsByCategoryActivity openCardType(MainActivity main, int position) {
        // The wait counts laid-out child views, not adapter items, because the tap below goes to a
        // child view.
        RecyclerView types = dealsTab(main).findViewById(R.id.recycler);
        AppTestSupport.waitFor("card types shown", () -> types.getChildCount() == 2);
        types.getChildAt(position).findViewById(R.id.thumbnail).performClick();
        return AppTestSupport.next(main, DealsByCategoryActivity.class);
    }

    /** Taps the Toma deal at the position in the card type's list. */
    private static DealsActivity openDeal(int position) {
        // Every call logs in again and opens the first card type.
        DealsByCategoryActivity list = openCardType(main(), 0);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // getChildAt(position) needs the row to be laid out, so the wait is on the child count and
        // not on the adapter.
        AppTestSupport.waitFor("deals shown", () -> recycler.getChildCount() > position);
        recycler.getChildAt(position).findViewById(R.id.thumbnail).performClick();
        return AppTestSupport.next(list, DealsActivity.class);
    }

    /**
     * Returns the text of a TextView found by id in the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
