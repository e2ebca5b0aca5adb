/*
 * Exercises the Partner tab under Robolectric: the category grid, the paged promo list of one
 * category, search, a promo's detail screen, and a promo opened from a push. Each test logs in
 * through AppTestSupport, builds MainActivity and reaches each screen by clicking its views, then
 * takes the activity that click started with AppTestSupport.next. Answers come from the stub
 * server behind AppTestSupport.server(), whose JSON store the tests edit directly, always under
 * the store's lock, before a pull makes the app ask again. Loads are asynchronous, so every check
 * on loaded data goes through AppTestSupport.waitFor.
 */
package com.rallalin.clstoeng;

import static com.rallalin.clstoeng.AppTestSupport.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallalin.clstoeng.firebase.MyFirebaseMessagingService;
import com.rallalin.clstoeng.net.RestPartnerPromoFragment;
import com.rallalin.clstoeng.partner.PartnerActivity;
import com.rallalin.clstoeng.partner.PartnerByCategoryActivity;
import com.rallalin.clstoeng.partner.PartnerPromoDialog;
import com.rallalin.clstoeng.promo.SearchPartnerPromoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The Partner tab, promos by category, search, and a promo's detail. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

    /**
     * Runs after every test, passed or failed, so that no test leaves AppTestSupport's shared
     * setup behind for the next one.
     */
    @After
    public void quiet() {
        AppTestSupport.quiet();
    }

    /**
     * View type that the category list's adapter reports for the trailing loading row; promo rows
     * report 1, as aPullAfterAFullPageDrawsEveryPromoAsAPromo checks row by row. A page holds 20
     * promos, so a full page shows 21 items with this row at position 20.
     */
    private static final int LOADING_ROW = 0;

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void partnerTabShowsTheCategoriesAndAPullReloadsThem() throws Exception {
        // Waits on the grid's laid-out children because the categories arrive from the server
        // after the tab is shown; three children match the three categories that openCategory
        // names.
        View tab = partnerTab(main());
        RecyclerView grid = tab.findViewById(R.id.recycler);
        AppTestSupport.waitFor("categories", () -> grid.getChildCount() == 3);
        assertEquals("Food & Beverage", text(grid.getChildAt(0), R.id.name));
        assertEquals("Travel", text(grid.getChildAt(2), R.id.name));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txt_category).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.notfound).getVisibility());

        // the server has no category any more: a pull says so
        synchronized (store()) {
            // Replacing the array under the store's lock means the request that the next pull
            // sends finds no category at all.
            store().add("partnerCategories", new JsonArray());
        }
        pull(tab.findViewById(R.id.swipe));
        // Counts adapter items rather than children, since an empty list never lays out a child to
        // wait for.
        AppTestSupport.waitFor("no category", () -> grid.getAdapter().getItemCount() == 0);
        assertEquals(tab.getContext().getString(R.string.partner_not_category_found), text(tab, R.id.notfound));
        assertEquals(View.GONE, tab.findViewById(R.id.txt_category).getVisibility());
    }

    @Test
    public void promosOfACategoryComeTwentyAPageWithALoadingRow() throws Exception {
        MainActivity main = main();
        // Category id 2 is Fashion, which sits at grid position 1. The store already holds one
        // Fashion promo, so adding 20 gives the 21 that the next steps count on.
        addPromos(2, 20); // Fashion: 21 promos
        PartnerByCategoryActivity list = openCategory(main, 1);
        assertEquals("Fashion", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView recycler = list.findViewById(R.id.recycler);
        RecyclerView.Adapter<?> adapter = recycler.getAdapter();
        // 21 promos fill the first page with 20 rows, and the loading row makes 21 items, with the
        // loading row at position 20.
        AppTestSupport.waitFor("first page", () -> adapter.getItemCount() == 21);
        assertEquals(LOADING_ROW, adapter.getItemViewType(20));

        // Scrolling to the loading row asks for page two, which holds the one remaining promo. It
        // takes the loading row's place, so the count stays at 21; no new loading row is added,
        // because that page held fewer than 20 promos.
        recycler.scrollToPosition(20);
        AppTestSupport.waitFor("second page", () -> adapter.getItemCount() == 21 && adapter.getItemViewType(20) != LOADING_ROW);

        // a pull starts again from the first page
        pull(list.findViewById(R.id.swipe));
        // A pull drops the second page and reloads page one, so the loading row is back at
        // position 20.
        AppTestSupport.waitFor("first page again", () -> adapter.getItemCount() == 21 && adapter.getItemViewType(20) == LOADING_ROW);
        assertEquals(View.GONE, list.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void searchFindsPromosByTheTypedTextAndOpensOne() {
        MainActivity main = main();
        partnerTab(main).findViewById(R.id.search_bar).performClick();
        SearchPartnerPromoActivity search = AppTestSupport.next(main, SearchPartnerPromoActivity.class);

        // With the search field still empty, the click only shows the prompt text in the notfound
        // view; there is no result to wait for.
        search.findViewById(R.id.search_button).performClick();
        assertEquals(search.getString(R.string.msg_searching_input), text(search, R.id.notfound));

        ((EditText) search.findViewById(R.id.searchView)).setText("kopi");
        search.findViewById(R.id.search_button).performClick();
        RecyclerView recycler = search.findViewById(R.id.recycler);
        // The text "kopi" matches two promos in the store; they appear in the order asserted
        // below.
        AppTestSupport.waitFor("results", () -> recycler.getChildCount() == 2);
        assertEquals("Coffee Beans Bundle", text(recycler.getChildAt(0), R.id.title));
        assertEquals("Free Iced Coffee", text(recycler.getChildAt(1), R.id.title));
        assertEquals(View.GONE, search.findViewById(R.id.notfound).getVisibility());

        // The readmore button of a result row opens that promo's detail screen.
        recycler.getChildAt(1).findViewById(R.id.readmore).performClick();
        PartnerActivity promo = AppTestSupport.next(search, PartnerActivity.class);
        assertEquals("Free Iced Coffee", text(promo, R.id.title));

        ((EditText) search.findViewById(R.id.searchView)).setText("sushi");
        search.findViewById(R.id.search_button).performClick();
        // Waits on the notfound text, since the empty answer arrives asynchronously; the adapter
        // is then checked for zero rows.
        AppTestSupport.waitFor("no result", () -> search.getString(R.string.partner_not_found).equals(text(search, R.id.notfound)));
        assertEquals(0, recycler.getAdapter().getItemCount());
    }

    @Test
    public void promoFromAListShowsPartnerAndAddressesAndAPullReloadsIt() throws Exception {
        // Opens category position 0 and taps the thumbnail of row 1 in its list.
        PartnerActivity promo = openPromo(main(), 0, 1); // Food & Beverage, "Free Iced Coffee"
        assertEquals("Free Iced Coffee", text(promo, R.id.title));
        // The server's timestamps are shown as "dd / MM / yyyy" after a "Start:" or "End:" label.
        assertEquals("Start: 01 / 11 / 2024", text(promo, R.id.awal));
        assertEquals("End: 31 / 12 / 2030", text(promo, R.id.akhir));
        assertEquals("Free iced coffee with any pastry for Toma members.", text(promo, R.id.detail));
        // The area heading is shown because this promo has addresses; the push test below, whose
        // promo has none, expects it to be gone.
        assertEquals(View.VISIBLE, promo.findViewById(R.id.txt_area).getVisibility());
        RecyclerView addresses = promo.findViewById(R.id.recycler);
        assertEquals(2, addresses.getAdapter().getItemCount());

        // Grants CALL_PHONE before the tap, so the call button can start an ACTION_CALL intent
        // directly; started() checks that action.
        shadowOf(promo.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        promo.findViewById(R.id.call).performClick();
        // The data string holds a space after "tel:", and the assertion keeps it exactly.
        assertEquals("tel: 021-3900111", started(promo, Intent.ACTION_CALL));
        // the partner's share link comes before the geo: address
        promo.findViewById(R.id.location).performClick();
        assertEquals("https://maps.example/kopi-nusantara", started(promo, Intent.ACTION_VIEW));
        promo.findViewById(R.id.website).performClick();
        assertEquals("https://www.kopi-nusantara.example", started(promo, Intent.ACTION_VIEW));
        AppTestSupport.mediaStandIn();
        promo.findViewById(R.id.share).performClick();
        // Share starts a chooser rather than a single app; the wrapped EXTRA_INTENT carries the
        // promo's description as EXTRA_TEXT.
        Intent chooser = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Free iced coffee with any pastry for Toma members.",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // each address: call and map
        AppTestSupport.waitFor("addresses shown", () -> addresses.getChildCount() == 2);
        // Row 1 of the address list is the promo's second address; each row has its own call and
        // location buttons.
        View kemang = addresses.getChildAt(1);
        assertEquals("Kopi Nusantara Kemang", text(kemang, R.id.title));
        kemang.findViewById(R.id.call).performClick();
        assertEquals("tel: 021-7190444", started(promo, Intent.ACTION_CALL));
        kemang.findViewById(R.id.location).performClick();
        assertEquals("https://maps.example/kopi-nusantara-kemang", started(promo, Intent.ACTION_VIEW));

        // a pull reloads this promo from the server
        synchronized (store()) {
            // The title is changed in the store's promo with id 1, the promo opened above, so the
            // pull can only show the new title if it asks the server again by that id.
            promoInStore(1).addProperty("title", "Free Iced Coffee All Day");
        }
        pull(promo.findViewById(R.id.swipe));
        AppTestSupport.waitFor("reloaded", () -> "Free Iced Coffee All Day".equals(text(promo, R.id.title)));
        // After a successful reload the content layout is visible again and the loading layout is
        // hidden.
        assertEquals(View.VISIBLE, promo.findViewById(R.id.coodinatLayout).getVisibility());
        assertEquals(View.GONE, promo.findViewById(R.id.layoutLoading).getVisibility());
    }

    @Test
    public void aPartnerPromoPushOpensThePromoByItsId() {
        MainActivity main = main();
        // A data-only message of type PARTNERPROMO with an id, delivered straight to the service's
        // onMessageReceived.
        Bundle data = new Bundle();
        data.putString("MSG_TYPE", "PARTNERPROMO");
        data.putString("id", "3");
        data.putString("title", "Batik Member Discount");
        data.putString("imageBannerPath", "https://img.example/images/promo-batik-banner.png");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The promo popup appears on the main screen asynchronously, so popup(main) is polled
        // until a showing PartnerPromoDialog belongs to it.
        AppTestSupport.waitFor("promo popup", () -> popup(main) != null);
        popup(main).findViewById(R.id.image).performClick();
        PartnerActivity promo = AppTestSupport.next(main, PartnerActivity.class);
        // The push carried only an id, a title and a banner; the description and the one address
        // checked below must therefore come from the server's promo 3.
        AppTestSupport.waitFor("promo 3", () -> "Batik Member Discount".equals(text(promo, R.id.title)));
        assertEquals(View.GONE, promo.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals("15% off batik shirts with any card.", text(promo, R.id.detail));
        assertEquals(1, ((RecyclerView) promo.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aPushWithoutIdShowsItsExtrasAndAPullAsksNothing() throws Exception {
        // Logs in but builds no main screen: the detail screen is started straight from the intent
        // the notification would open.
        AppTestSupport.login("member@example.com", "secret123");
        // the intent the background PARTNERPROMO notification opens
        Intent intent = new Intent(AppTestSupport.context(), PartnerActivity.class)
                .putExtra("MSG_TYPE", "PARTNERPROMO")
                .putExtra("imageBannerPath", "https://img.example/images/promo-soto-banner.png")
                .putExtra("imageDetailPath", "https://img.example/images/promo-soto-detail.png")
                .putExtra("title", "Soto Week")
                .putExtra("description", "A free drink with every soto.")
                .putExtra("startDate", "2024-09-01")
                .putExtra("endDate", "2030-12-31")
                .putExtra("partnerName", "Soto Pak Min")
                .putExtra("latitude", "-6.2")
                .putExtra("longitude", "106.8")
                .putExtra("phone", "021-5551234")
                .putExtra("searchName", "Soto Pak Min Menteng")
                .putExtra("partnerCategoryName", "Food & Beverage")
                .putExtra("website", "");
        // The intent has no id extra, so the screen is filled from the extras alone.
        PartnerActivity promo = Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
        assertEquals("Soto Week", text(promo, R.id.title));
        // A plain yyyy-MM-dd extra is shown in the same "dd / MM / yyyy" form as a server
        // timestamp.
        assertEquals("Start: 01 / 09 / 2024", text(promo, R.id.awal));
        // No address list comes with the extras, so the area heading is hidden; the empty website
        // extra hides the website button.
        assertEquals(View.GONE, promo.findViewById(R.id.txt_area).getVisibility());
        assertEquals(View.GONE, promo.findViewById(R.id.website).getVisibility());
        promo.findViewById(R.id.location).performClick();
        // Without a share link, location falls back to a geo: URI. The latitude "-6.2" is written
        // with six decimals as -6.200000, and the search name follows as the query, with spaces
        // encoded as %20.
        assertEquals("geo:-6.200000,106.800000?q=Soto%20Pak%20Min%20Menteng", started(promo, Intent.ACTION_VIEW));

        // nothing to reload by: no request, the promo stays
        pull(promo.findViewById(R.id.swipe));
        // The fragment under the tag "partner_promo_fragment" runs the promo request; isRunning()
        // being false shows that the pull sent none.
        RestPartnerPromoFragment rest = (RestPartnerPromoFragment) promo.getSupportFragmentManager().findFragmentByTag("partner_promo_fragment");
        assertFalse(rest.isRunning());
        assertEquals(View.VISIBLE, promo.findViewById(R.id.coodinatLayout).getVisibility());
        assertEquals("Soto Week", text(promo, R.id.title));

        // a push without dates opens the promo too, with no date lines
        intent.removeExtra("startDate");
        intent.removeExtra("endDate");
        // The same intent without dates still builds the screen; the start line is then empty
        // rather than holding a label.
        PartnerActivity undated = Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
        assertEquals("Soto Week", text(undated, R.id.title));
        assertEquals("", text(undated, R.id.awal));
    }

    // ---- faults -----------------------------------------------------------------------------

    @Test
    public void categoryWithoutPromosSaysSo() {
        // Position 2 is Travel, and the store holds no Travel promo.
        PartnerByCategoryActivity list = openCategory(main(), 2); // Travel
        AppTestSupport.waitFor("answer", () -> list.getString(R.string.partner_not_found).equals(text(list, R.id.notfound)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.notfound).getVisibility());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aFullLastPageEndsTheListWithoutALoadingRow() {
        MainActivity main = main();
        // 19 added to the one existing Fashion promo makes exactly 20. The first page is full, so
        // a loading row still follows it, making 21 items; page two then comes back empty and the
        // row is removed, leaving 20.
        addPromos(2, 19); // Fashion: exactly 20, so the second page is empty
        PartnerByCategoryActivity list = openCategory(main, 1);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        RecyclerView.Adapter<?> adapter = recycler.getAdapter();
        AppTestSupport.waitFor("first page", () -> adapter.getItemCount() == 21);
        recycler.scrollToPosition(20);
        AppTestSupport.waitFor("end of the list", () -> adapter.getItemCount() == 20);
        assertEquals(View.GONE, list.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void aPullAfterAFullPageDrawsEveryPromoAsAPromo() throws Exception {
        MainActivity main = main();
        // 21 Fashion promos give a full first page plus the loading row, as in the paging test
        // above.
        addPromos(2, 20);
        PartnerByCategoryActivity list = openCategory(main, 1);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter();
        AppTestSupport.waitFor("first page", () -> adapter.getItemCount() == 21);

        // two promos end meanwhile: the refreshed list is short
        synchronized (store()) {
            // Removes the last two entries of the array, two of the promos addPromos appended,
            // which leaves 19 Fashion promos.
            JsonArray promos = store().getAsJsonArray("partnerPromos");
            promos.remove(promos.size() - 1);
            promos.remove(promos.size() - 1);
        }
        pull(list.findViewById(R.id.swipe));
        // 19 is fewer than a page, so the refreshed list has no loading row; the loop checks that
        // each row is drawn as a promo (type 1).
        AppTestSupport.waitFor("refreshed", () -> adapter.getItemCount() == 19);
        for (int i = 0; i < 19; i++) {
            assertEquals("row " + i, 1, adapter.getItemViewType(i));
        }
    }

    @Test
    public void aPullOnAPromoThatIsGoneEndsInTheErrorScreen() throws Exception {
        PartnerActivity promo = openPromo(main(), 0, 1);
        synchronized (store()) {
            // Removes promo 1 from the store, the promo being shown, so the pull's request by its
            // id finds nothing.
            store().getAsJsonArray("partnerPromos").remove(promoInStore(1));
        }
        pull(promo.findViewById(R.id.swipe));
        // The missing promo is reported in a toast; the screen then shows the loading layout in
        // place of the content.
        AppTestSupport.waitFor("answer", () -> promo.getString(R.string.partner_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals(View.GONE, promo.findViewById(R.id.coodinatLayout).getVisibility());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The main screen after a login through the UI. */
    private static MainActivity main() {
        // AppTestSupport.login returns the intent that starts the main screen for that member;
        // setup() runs the activity through create, start and resume.
        Intent intent = AppTestSupport.login("member@example.com", "secret123");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Selects the Partner tab and returns its view. */
    private static View partnerTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        // Tab index 3 is Partner. Its fragment and view exist only after the selection has been
        // handled, so both are polled.
        AppTestSupport.waitFor("partner tab", () -> partnerFragment(main) != null && partnerFragment(main).getView() != null);
        return partnerFragment(main).getView();
    }

    /**
     * Returns the first attached TabPartnerFragment, or null while none is attached yet.
     */
    private static Fragment partnerFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabPartnerFragment) {
                return f;
            }
        }
        return null;
    }

    /** Taps the category at the position of the grid (0 Food & Beverage, 1 Fashion, 2 Travel). */
    private static PartnerByCategoryActivity openCategory(MainActivity main, int position) {
        RecyclerView grid = partnerTab(main).findViewById(R.id.recycler);
        // The category rows must be laid out before one of them can be tapped.
        AppTestSupport.waitFor("categories shown", () -> grid.getChildCount() == 3);
        grid.getChildAt(position).findViewById(R.id.category).performClick();
        return AppTestSupport.next(main, PartnerByCategoryActivity.class);
    }

    /** Taps the image of the promo at the position in the category's list. */
    private static PartnerActivity openPromo(MainActivity main, int category, int position) {
        PartnerByCategoryActivity list = openCategory(main, category);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Waits until the row at the position is laid out, so getChildAt(position) does not return
        // null.
        AppTestSupport.waitFor("promos shown", () -> recycler.getChildCount() > position);
        recycler.getChildAt(position).findViewById(R.id.thumbnail).performClick();
        return AppTestSupport.next(list, PartnerActivity.class);
    }

    /** The partner promo popup of this main screen. */
    private static Dialog popup(MainActivity main) {
        // Finds a showing PartnerPromoDialog whose context leads back to this main screen, so a
        // popup on another screen is not taken.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context context = d.getContext();
            // A dialog's context is often a wrapper around the activity; unwrapping stops at main
            // or at the first context that wraps nothing.
            while (context != main && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (d instanceof PartnerPromoDialog && d.isShowing() && context == main) {
                return d;
            }
        }
        return null;
    }

    /**
     * The stub server's live JSON store; edits to it show up in the server's next answer, which is
     * what the pull checks rely on.
     */
    private static JsonObject store() {
        return AppTestSupport.server().store();
    }

    /**
     * Looks a promo up by its "id" field; if none matches it throws AssertionError, which fails
     * the test.
     */
    private static JsonObject promoInStore(long id) {
        for (JsonElement e : store().getAsJsonArray("partnerPromos")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no partner promo " + id);
    }

    /** Adds count current promos of Batik Indah to the category. */
    private static void addPromos(int category, int count) {
        // Adds under the store's lock, as every edit here does. Ids run from 100 to 100 + count -
        // 1, so adding 20 gives 100 to 119; all of them use partner 3, the given category, dates
        // that span the test runs, and an empty address list.
        synchronized (store()) {
            for (int i = 0; i < count; i++) {
                store().getAsJsonArray("partnerPromos").add(JsonParser.parseString("{\"id\": " + (100 + i)
                        + ", \"title\": \"Batik deal " + i + "\", \"description\": \"Deal " + i + "\","
                        + " \"imageBannerPath\": \"https://img.example/images/batik-" + i + ".png\","
                        + " \"startDate\": \"2024-01-01T00:00:00\", \"endDate\": \"2030-12-31T23:59:59\","
                        + " \"masterPartner\": 3, \"masterPartnerCategory\": " + category + ", \"listAddress\": []}"));
            }
        }
    }

    /** Pulls the list down, as a user does. */
    /** The data of the activity the screen started last, which must have the action. */
    private static String started(Activity activity, String action) {
        // getNextStartedActivity takes the oldest intent not yet checked, so each call checks one
        // click in the order the clicks were made.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Reads the text of a TextView by id within an activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity form, but searches only inside one view, such as a single list row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
