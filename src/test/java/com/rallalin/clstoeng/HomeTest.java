/*
 * Robolectric tests that open MainActivity with the intent AppTestSupport.login returns, then read
 * the Home tab's card list, its dialogs and the activities it starts. Card data arrives after
 * setup() returns, so each check first polls with AppTestSupport.waitFor on a view or preference
 * condition and only then asserts. The private helpers find the Home fragment's view by type, read
 * a TextView's text, count the broadcasts one refresh triggers and pick out this activity's
 * expired-session dialog. Expected figures come from the account each test logs in with.
 */
package com.rallalin.clstoeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallalin.clstoeng.wallet.AddMemberCardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen and its Home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void quiet() {
        AppTestSupport.quiet();
    }

    @Test
    public void mainScreenOpensOnHomeWithTheMembersCardsAndFigures() {
        // setup() runs the activity through create, start and resume, so the tabs, pager and Home
        // fragment exist once it returns.
        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, AppTestSupport.login("member@example.com", "secret123")).setup();
        MainActivity main = screen.get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        // The pager starts on item 0, the Home tab named above.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        View home = homeTab(main);
        RecyclerView cards = home.findViewById(R.id.recycler);
        // Checks the child count and the first row's number as well as the item count, because
        // rows are bound and laid out after the adapter already reports its items.
        AppTestSupport.waitFor("the two active cards", () -> cards.getAdapter().getItemCount() == 2 && cards.getChildCount() > 0
                && "6001 0000 0000 0017".equals(text(cards.getChildAt(0), R.id.nomor)));

        View card = cards.getChildAt(0);
        // The flipper shows face 0 for this card; the blank card in a later test shows face 2.
        assertEquals(0, ((ViewFlipper) card.findViewById(R.id.vf)).getDisplayedChild());
        assertEquals("Budi Santoso", text(card, R.id.nama));
        assertEquals("GOLD", text(card, R.id.membergroup));
        assertEquals("1250", text(card, R.id.point));
        // 125 per 2 points (the member's conversion) x 1250 points
        assertEquals("78,125", text(card, R.id.amountpoint));
        // the three NEW vouchers still valid: 50,000 + 25,000 + 100,000
        assertEquals("3", text(card, R.id.voucher));
        assertEquals("175,000", text(card, R.id.amountvoucher));
        // The expiring-points block is visible only because this member has points due to expire.
        assertEquals(View.VISIBLE, card.findViewById(R.id.expired_layout).getVisibility());
        assertEquals("200 points", text(card, R.id.expired_point));
        assertEquals("31 Mar 2027", text(card, R.id.expired_date));
        // two cards: two dots, next shown
        assertEquals(2, ((android.view.ViewGroup) home.findViewById(R.id.panelcount)).getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.next).getVisibility());
        // the Zojirushi card at the same rate: 480 points
        home.findViewById(R.id.next).performClick();
        AppTestSupport.waitFor("the second card", () -> cards.getChildCount() > 0
                && "6002 0000 0000 0025".equals(text(cards.getChildAt(cards.getChildCount() - 1), R.id.nomor_zojirushi)));
        // 480 points × 125 / 2 = 30,000, the same conversion as the first card's 1250 → 78,125.
        assertEquals("30,000", text(cards.getChildAt(cards.getChildCount() - 1), R.id.amountpoint));
        // the card types are cached for the wallet's add-card button
        assertTrue(main.getSharedPreferences("model", 0).getString("mmc", "").contains("Zojirushi"));

        // back from another screen, a refresh of Home asks for the member no more often than before
        int before = membersAskedOnRefresh(main);
        // Pausing and resuming stands for coming back from another screen; the broadcast count
        // after it must not grow.
        screen.pause().resume();
        assertEquals(before, membersAskedOnRefresh(main));
    }

    /** How many "main_member" requests one "refresh" broadcast brings about. */
    private static int membersAskedOnRefresh(MainActivity main) {
        // A one-element array lets the anonymous receiver increment a counter that the
        // lambda-style capture requires to be effectively final.
        int[] asked = {0};
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked[0]++;
            }
        };
        // Registered before the refresh is sent, so every main_member broadcast the refresh causes
        // is counted.
        LocalBroadcastManager.getInstance(main).registerReceiver(counter, new IntentFilter(Constants.ACTION_MAIN_MEMBER));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Constants.ACTION_REFRESH));
        // LocalBroadcastManager delivers through a main-looper handler; idling runs those
        // deliveries before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistered so a second call starts from zero and counts only its own refresh.
        LocalBroadcastManager.getInstance(main).unregisterReceiver(counter);
        return asked[0];
    }

    @Test
    public void tappingACardShowsItsNumberAsBarcode() {
        View home = homeTab(login("member@example.com", "secret123"));
        RecyclerView cards = home.findViewById(R.id.recycler);
        AppTestSupport.waitFor("a card", () -> cards.getAdapter().getItemCount() == 2 && cards.getChildCount() > 0);

        cards.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        Dialog barcode = ShadowDialog.getLatestDialog();
        assertTrue(barcode instanceof BarcodeDialog);
        assertTrue(barcode.isShowing());
        assertEquals("6001 0000 0000 0017", ((TextView) barcode.findViewById(R.id.nomor)).getText().toString());
        // A non-null drawable shows the barcode image was actually rendered.
        assertTrue(((ImageView) barcode.findViewById(R.id.barcode)).getDrawable() != null);
    }

    @Test
    public void memberWithoutCardSeesTheBlankCardThatOpensAddCard() {
        MainActivity main = login("nocard@example.com", "nocard123");
        View home = homeTab(main);
        RecyclerView cards = home.findViewById(R.id.recycler);
        // the chain has answered once the card types are cached
        AppTestSupport.waitFor("the member's data", () -> !main.getSharedPreferences("model", 0).getString("mmc", "").isEmpty()
                && cards.getChildCount() > 0);

        View blank = cards.getChildAt(0);
        assertEquals(2, ((ViewFlipper) blank.findViewById(R.id.vf)).getDisplayedChild());
        assertEquals("0", text(blank, R.id.point));
        blank.findViewById(R.id.thumbnailblank).performClick();
        // getNextStartedActivity returns the intent the blank card's click started, which must
        // target the add-card screen.
        assertEquals(AddMemberCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionLeadsToLogin() {
        AppTestSupport.login("member@example.com", "secret123");
        // the next launch meets a server that no longer knows the stored token
        MainActivity main = AppTestSupport.next(AppTestSupport.launch().get(), MainActivity.class);
        AppTestSupport.waitFor("the expired-session dialog", () -> expiredDialog(main) != null);

        AlertDialog dialog = expiredDialog(main);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posts before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static MainActivity login(String email, String password) {
        return Robolectric.buildActivity(MainActivity.class, AppTestSupport.login(email, password)).setup().get();
    }

    /** The 401 dialog shown on this screen (activities of earlier tests may still get answers). */
    private static AlertDialog expiredDialog(MainActivity main) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matching the dialog's base context to this activity skips dialogs raised by earlier
            // tests' activities, and the message text singles out the expired-session dialog.
            if (d instanceof AlertDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == main
                    && "Your limit had expired".contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                return (AlertDialog) d;
            }
        }
        // Returning null lets waitFor keep polling until the dialog appears.
        return null;
    }

    private static View homeTab(MainActivity main) {
        // The Home fragment is found by type among the attached fragments rather than by its
        // position in the pager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabHomeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Home tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
