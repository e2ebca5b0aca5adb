/*
 * Logs in through the UI, opens the History tab of MainActivity and checks the transaction lists
 * against the stub server's seed data. Each list holds date header rows and transaction rows;
 * rows() binds every position into its own holder, so rows that are off screen are read as well.
 * One test covers paging by scrolling and a reload by a synthetic pull gesture, another a
 * transaction's detail screen, and two tests cover users with no cards or no transactions. Every
 * test cancels requests still on their way after it finishes.
 */
package com.rallalin.clstoeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.rallalin.clstoeng.history.TransactionViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The History tab (transactions per card type, paging, refresh, a transaction's detail). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Runs after each test so that answers still on their way cannot reach the next test's
     * screens.
     */
    @After
    public void quiet() {
        AppTestSupport.quiet();
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void historyShowsEachCardTypesTransactionsByDate() {
        // Each login starts a fresh stub server, so the seeded counts hold in every test.
        View history = historyTab(login("member@example.com", "secret123"));
        RecyclerView toma = history.findViewById(R.id.recycler1);
        // both tabs' first pages are asked together: each answer reaches its own tab
        AppTestSupport.waitFor("Toma page", () -> toma.getAdapter().getItemCount() == 20);

        // Entries alternate between a date header and one transaction, so the first 12 entries are
        // 6 headers and 6 transactions.
        assertEquals(Arrays.asList(
                "2026.12.10", "EARN|INV-TM-260001|TOENG MARKET| -  Toeng Market Kelapa Gading|+125|Toma Card",
                "2026.12.08", "REDEEM|INV-TM-260002|TOENG MARKET| -  Toeng Market Serpong|-300|Toma Card",
                "2026.12.05", "ADJUST|ADJ-260011|TOENG MARKET| -  Point correction|+50|Toma Card",
                "2026.11.30", "BONUS|BNS-260004|TOENG MARKET| -  Birthday bonus|+100|Toma Card",
                "2026.10.01", "EXPIRED|EXP-260002| - | -  |-75|Toma Card",
                "2026.09.20", "EXTRAPOINT|INV-TM-259870|TOENG MARKET| - |+40|Toma Card"),
                rows(toma).subList(0, 12));
        // A tab whose list has rows keeps the not-found line hidden.
        assertEquals(View.GONE, history.findViewById(R.id.notfound).getVisibility());

        TabHost tabs = history.findViewById(R.id.tabHost);
        // Tab 1 holds the second card type, whose rows fill recycler2.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        RecyclerView zojirushi = history.findViewById(R.id.recycler2);
        // Six items are 3 date headers and 3 transactions.
        AppTestSupport.waitFor("Zojirushi page", () -> zojirushi.getAdapter().getItemCount() == 6);
        assertEquals(Arrays.asList(
                "2026.12.12", "EARN|INV-ZJ-260101|Zojirushi Store| -  Zojirushi Grand Indonesia|+60|Zojirushi Card",
                "2026.11.28", "REDEEM|INV-ZJ-260088|Zojirushi Store| -  Zojirushi Grand Indonesia|-100|Zojirushi Card",
                "2026.11.01", "BONUS|BNS-260010|Zojirushi Store| -  Welcome bonus|+25|Zojirushi Card"),
                rows(zojirushi));
    }

    @Test
    public void withoutCardsHistoryShowsNotFound() {
        // This user has no cards, so the tab host is hidden and only the not-found line is shown.
        View history = historyTab(login("nocard@example.com", "nocard123"));

        assertEquals(View.GONE, history.findViewById(R.id.tabHost).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.notfound).getVisibility());
        assertEquals(AppTestSupport.context().getString(R.string.history_not_found), text(history, R.id.notfound));
    }

    @Test
    public void scrollingLoadsTheNextPageAndPullingReloadsTheFirst() throws Exception {
        View history = historyTab(login("member@example.com", "secret123"));
        RecyclerView toma = history.findViewById(R.id.recycler1);
        AppTestSupport.waitFor("first page", () -> toma.getAdapter().getItemCount() == 20);

        // Scrolling far past the end reaches the last row of the first page, which asks for the
        // next page.
        toma.scrollBy(0, 100000);
        // page 1 of 10 (the 11th and 12th transaction, each on its own date) after the first 10
        AppTestSupport.waitFor("second page", () -> toma.getAdapter().getItemCount() == 24);
        List<String> rows = rows(toma);
        // Index 18 is the tenth header on the first page, since headers sit at the even indices 0,
        // 2, and so on up to 18.
        assertEquals("2026.08.10", rows.get(18));
        assertEquals(Arrays.asList(
                "2026.07.30", "REDEEM|INV-TM-259471|TOENG MARKET| -  Toeng Market Kelapa Gading|-80|Toma Card",
                "2026.07.21", "EARN|INV-TM-259420|TOENG MARKET| -  Toeng Market Serpong|+45|Toma Card"),
                rows.subList(20, 24));

        // The list goes back to its top, and the looper runs, before the pull gesture starts.
        toma.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(history.findViewById(R.id.swipe1));
        // The reload replaces the list with the first page, so the count falls from 24 back to 20.
        AppTestSupport.waitFor("first page again", () -> toma.getAdapter().getItemCount() == 20);
        // Index 1 is again the first transaction, under the first date header.
        assertEquals("EARN|INV-TM-260001|TOENG MARKET| -  Toeng Market Kelapa Gading|+125|Toma Card", rows(toma).get(1));
    }

    @Test
    public void tappingAnEarnRowShowsItsReference() {
        MainActivity main = login("member@example.com", "secret123");
        RecyclerView toma = historyTab(main).findViewById(R.id.recycler1);
        AppTestSupport.waitFor("first page", () -> toma.getAdapter().getItemCount() >= 20);

        // an ADJUST row opens nothing
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started before
        }
        // Index 5 is the ADJUST row: header at 0, EARN at 1, header at 2, REDEEM at 3, header at
        // 4.
        row(toma, 5).findViewById(R.id.linearLayout).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Index 17 is a transaction row, the ninth on the first page, because transactions sit at
        // the odd indices.
        row(toma, 17).findViewById(R.id.linearLayout).performClick();
        TransactionViewActivity view = AppTestSupport.next(main, TransactionViewActivity.class);
        // The decor view is passed because this class's text helper searches a View, not an
        // Activity.
        assertEquals("TOENG MARKET", text(view.getWindow().getDecorView(), R.id.ref_store));
        assertEquals("6001000000000017", text(view.getWindow().getDecorView(), R.id.ref_membercard));
        assertEquals("INV-TM-259602", text(view.getWindow().getDecorView(), R.id.ref_docnum));
        assertEquals("19 - August - 2026", text(view.getWindow().getDecorView(), R.id.ref_docdate));
        assertEquals("(2)", text(view.getWindow().getDecorView(), R.id.ref_totalqty));
        assertEquals("Rp 550,000", text(view.getWindow().getDecorView(), R.id.ref_total));

        RecyclerView lines = view.findViewById(R.id.recycler);
        // The detail loads its sales lines separately, so the wait is for both rows to arrive.
        AppTestSupport.waitFor("two lines", () -> lines.getAdapter().getItemCount() == 2);
        View blender = row(lines, 0);
        assertEquals("BL-01|1|Rp 500,000|Blender 1 L|Rp 500,000",
                text(blender, R.id.item_code) + "|" + text(blender, R.id.salesline_qty) + "|" + text(blender, R.id.salesline_price)
                        + "|" + text(blender, R.id.salesline_description) + "|" + text(blender, R.id.salesline_panel_cost));
        // The first line has tax and no discount, so only its tax row is shown.
        assertEquals(View.VISIBLE, blender.findViewById(R.id.salesline_layout_tax).getVisibility());
        assertEquals("50000", text(blender, R.id.salesline_panel_tax));
        assertEquals(View.GONE, blender.findViewById(R.id.salesline_layout_discount).getVisibility());
        View cups = row(lines, 1);
        // On the second line it is the other way round: the discount row is shown and the tax row
        // is hidden.
        assertEquals(View.GONE, cups.findViewById(R.id.salesline_layout_tax).getVisibility());
        assertEquals(View.VISIBLE, cups.findViewById(R.id.salesline_layout_discount).getVisibility());
        assertEquals("10000", text(cups, R.id.salesline_discount));
    }

    // ---- branches the jobs rest on ----------------------------------------------------------

    @Test
    public void anEmptyAnswerShowsNotFoundOnTheOnlyTab() {
        // one Zojirushi card and no transactions: the answer is empty, the tab gets "[]"
        View history = historyTab(login("friend@example.com", "friend123"));

        // The empty answer arrives later, so the wait is on the not-found line becoming visible.
        AppTestSupport.waitFor("not found", () -> history.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);
        // Unlike the no-card case, the tab host stays visible because the user has one card.
        assertEquals(View.VISIBLE, history.findViewById(R.id.tabHost).getVisibility());
        // The user's only card is of the second type, so it is recycler2 that is checked.
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recycler2)).getAdapter().getItemCount());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static MainActivity login(String email, String password) {
        // Builds MainActivity from the intent that the login screen started.
        return Robolectric.buildActivity(MainActivity.class, AppTestSupport.login(email, password)).setup().get();
    }

    /** Selects the History tab, as the user taps it, and returns its view. */
    private static View historyTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        // The fragment is looked up again on each check, since it may not exist yet right after
        // the tab is selected.
        AppTestSupport.waitFor("history tab", () -> history(main) != null && history(main).getView() != null
                && history(main).isResumed());
        return history(main).getView();
    }

    /**
     * Returns the first TabHistoryFragment among the activity's fragments, or null if none has
     * been added.
     */
    private static TabHistoryFragment history(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabHistoryFragment) {
                return (TabHistoryFragment) f;
            }
        }
        return null;
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the row; the wait lets layout run on the main looper until
        // a holder exists for the position.
        list.scrollToPosition(position);
        AppTestSupport.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row as the adapter shows it: the date of a header, or msg|notrax|store|desc|point|cardType. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        // Each position is bound into a newly created holder instead of being read from the
        // laid-out children, so rows outside the view are included.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View v = holder.itemView;
            // A header row is recognised by its item view carrying the id R.id.header.
            if (v.getId() == R.id.header) {
                rows.add(text(v, R.id.header));
            } else {
                rows.add(text(v, R.id.msg) + "|" + text(v, R.id.notrax) + "|" + text(v, R.id.store) + "|" + text(v, R.id.desc)
                        + "|" + text(v, R.id.point) + "|" + text(v, R.id.cardType));
            }
        }
        return rows;
    }

    /**
     * A pull down on the list, as a finger does it. The spinner's settle animation, whose end
     * calls the refresh listener, ends on a drawn frame, which Robolectric doesn't draw: it is
     * ended here.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The gesture goes down at y 10, makes ten moves of 60 px each 10 ms apart, and lifts at y
        // 610 after 120 ms.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        // One second of looper time lets the gesture's handlers and the spinner's movement run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // View.onAnimationEnd is not public, so it is reached by reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // The spinner child is found by its simple class name, and onAnimationEnd is called on
            // each child that matches.
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    /**
     * Returns the text of a TextView found by id under the given view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
