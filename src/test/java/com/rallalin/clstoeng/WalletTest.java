/*
 * Tests the Wallet tab: the member card carousel, the paged voucher list, voucher transfer, and
 * adding or activating a card behind a password check, plus the error paths of each. Each test
 * logs in through the UI, opens the tab with walletTab and drives the screens by clicks and the
 * dialogs Robolectric records. The call and vouchers helpers go to the stub server over HTTP with
 * a token from a password grant, so a test can change or check the server's state apart from the
 * app.
 */
package com.rallalin.clstoeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.rallalin.clstoeng.wallet.AddMemberCardActivity;
import com.rallalin.clstoeng.wallet.TransferVoucherActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The Wallet tab (cards, vouchers, voucher transfer, adding or activating a card). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Runs after every test, passed or failed, so that no test leaves AppTestSupport's shared
     * setup behind for the next one.
     */
    @After
    public void quiet() {
        AppTestSupport.quiet();
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void walletShowsTheActiveCardsWithPrevNext() {
        View wallet = walletTab(login("member@example.com", "secret123"));
        RecyclerView cards = wallet.findViewById(R.id.cardrecycler);
        // Waits for the adapter to hold both cards, then for the first of them to be laid out,
        // before its number is read.
        AppTestSupport.waitFor("two cards", () -> cards.getAdapter().getItemCount() == 2);
        AppTestSupport.waitFor("first card shown", () -> cards.getChildCount() > 0);

        assertEquals("6001 0000 0000 0017", text(cards.getChildAt(0), R.id.nomor));
        // On the first card the previous arrow is invisible and the next arrow is visible; after
        // one step to the second and last card the two swap.
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.memberprev).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.membernext).getVisibility());

        wallet.findViewById(R.id.membernext).performClick();
        AppTestSupport.waitFor("second card", () -> wallet.findViewById(R.id.memberprev).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.membernext).getVisibility());
    }

    @Test
    public void walletReadsEveryVoucherPageAndShowsTheCodeAsBarcode() throws Exception {
        View wallet = walletTab(login("wallet@example.com", "wallet123"));
        RecyclerView vouchers = wallet.findViewById(R.id.voucherrecycler);
        // 12 vouchers at 10 a page: both pages are read
        AppTestSupport.waitFor("12 vouchers", () -> vouchers.getAdapter().getItemCount() == 12);
        AppTestSupport.waitFor("first voucher shown", () -> vouchers.getChildCount() > 0);

        // With vouchers loaded, the voucher area is shown, the notfound text is hidden and the
        // counter reads 1.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.voucher).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.notfound).getVisibility());
        assertEquals("1", text(wallet, R.id.count));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.vouchernext).getVisibility());

        // pulled again while the first pull still pages: each voucher once
        SwipeRefreshLayout swipe = wallet.findViewById(R.id.swipe);
        // Two pulls in a row start a second reload while the first is still paging.
        AppTestSupport.pull(swipe);
        AppTestSupport.pull(swipe);
        AppTestSupport.waitFor("the reload", () -> !swipe.isRefreshing());
        // Waits out late answers from either reload, so the count of 12 shows that no voucher was
        // added twice.
        settle();
        assertEquals(12, vouchers.getAdapter().getItemCount());

        // Tapping a voucher opens a BarcodeDialog that shows that voucher's code.
        vouchers.getChildAt(0).performClick();
        Dialog barcode = ShadowDialog.getLatestDialog();
        assertTrue(barcode instanceof BarcodeDialog);
        assertEquals("8001000000100101", ((TextView) barcode.findViewById(R.id.nomor)).getText().toString());
    }

    @Test
    public void transferMovesTheVoucherToTheRecipient() throws Exception {
        MainActivity main = login("sender@example.com", "sender123");
        View wallet = walletTab(main);
        // This member holds exactly one voucher, and the transfer moves that voucher.
        AppTestSupport.waitFor("one voucher", () -> ((RecyclerView) wallet.findViewById(R.id.voucherrecycler)).getAdapter().getItemCount() == 1);

        wallet.findViewById(R.id.transfer_voucher).performClick();
        TransferVoucherActivity transfer = AppTestSupport.next(main, TransferVoucherActivity.class);
        ((EditText) transfer.findViewById(R.id.tujuan)).setText("friend@example.com");
        transfer.findViewById(R.id.transfer).performClick();

        // the success message (whatever else the main screen behind it shows)
        AppTestSupport.waitFor("success message", () -> transferred() != null);
        // The success dialog is picked out by its title rather than taken as the latest dialog,
        // since other dialogs can be shown meanwhile.
        AlertDialog done = transferred();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the activity that the OK tap starts is queued before next()
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        // the main screen again, whose wallet no longer holds the voucher
        View after = walletTab(AppTestSupport.next(transfer, MainActivity.class));
        // Waits for the new main screen's voucher request to answer before its list is counted.
        settle();
        assertEquals(0, ((RecyclerView) after.findViewById(R.id.voucherrecycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, after.findViewById(R.id.notfound).getVisibility());
        // Checks on the server itself: the sender's list of every status no longer has the code,
        // and the recipient's status-0 list has it.
        assertTrue(!vouchers("sender@example.com", "sender123", -1).contains("8001000000201001"));
        assertTrue(vouchers("friend@example.com", "friend123", 0).contains("8001000000201001"));
    }

    @Test
    public void newCardIsCreatedAfterThePasswordCheck() {
        MainActivity main = login("sender@example.com", "sender123");
        AddMemberCardActivity add = openAddCard(main);
        // Tapping the type opens a ConfirmDialog; its oke button chooses a new card.
        clickFirstCardType(add);
        // ConfirmDialog: "New card"
        ShadowDialog.getLatestDialog().findViewById(R.id.oke).performClick();
        // The stored token is replaced by one the server rejects before the password is entered,
        // yet the add must still succeed after the password check.
        expireSession(add);
        enterPassword("sender123");

        String message = confirmSuccess();
        assertEquals(add.getString(R.string.message_after_add_card), message);
        View wallet = walletTab(AppTestSupport.next(add, MainActivity.class));
        // The new card joins the existing one, so the wallet shows two.
        AppTestSupport.waitFor("both cards", () -> ((RecyclerView) wallet.findViewById(R.id.cardrecycler)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void existingCardIsActivatedAfterThePasswordCheck() {
        MainActivity main = login("friend@example.com", "friend123");
        AddMemberCardActivity add = openAddCard(main);
        clickFirstCardType(add);
        // ConfirmDialog: "Activate", then the card number
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Dialog activate = ShadowDialog.getLatestDialog();
        ((EditText) activate.findViewById(R.id.cardno)).setText("6001000000000033");
        activate.findViewById(R.id.oke).performClick();
        expireSession(add);
        enterPassword("friend123");

        String message = confirmSuccess();
        assertEquals(add.getString(R.string.message_after_active_card), message);
        View wallet = walletTab(AppTestSupport.next(add, MainActivity.class));
        RecyclerView cards = wallet.findViewById(R.id.cardrecycler);
        AppTestSupport.waitFor("both cards", () -> cards.getAdapter().getItemCount() == 2);
    }

    // ---- error paths ------------------------------------------------------------------------

    @Test
    public void wrongPasswordShowsLoginInvalid() {
        // A wrong password ends in an AlertDialog with the app's invalid-login text, not in a
        // success dialog.
        AddMemberCardActivity add = openAddCard(login("wallet@example.com", "wallet123"));
        clickFirstCardType(add);
        ShadowDialog.getLatestDialog().findViewById(R.id.oke).performClick();
        enterPassword("not-my-password");

        AppTestSupport.waitFor("error message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(add.getString(R.string.error_login_invalid),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void cardTypeAddedMeanwhileShowsTheServersRefusal() {
        AddMemberCardActivity add = openAddCard(login("wallet@example.com", "wallet123"));
        clickFirstCardType(add);
        // the member adds the offered type elsewhere while this screen is open
        call("POST", "/clsapi/members/card/add?cardname=Zojirushi", call("POST",
                "/clsauth/oauth/token?grant_type=password&username=" + enc("wallet@example.com") + "&password=wallet123", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.oke).performClick();
        enterPassword("wallet123");

        AppTestSupport.waitFor("error message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The app shows the server's own refusal text as the dialog message.
        assertEquals("You already have a Zojirushi card", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void emptyRecipientAsksToFillOut() {
        MainActivity main = login("wallet@example.com", "wallet123");
        View wallet = walletTab(main);
        AppTestSupport.waitFor("vouchers", () -> ((RecyclerView) wallet.findViewById(R.id.voucherrecycler)).getAdapter().getItemCount() > 0);

        wallet.findViewById(R.id.transfer_voucher).performClick();
        TransferVoucherActivity transfer = AppTestSupport.next(main, TransferVoucherActivity.class);
        // With the recipient field empty, the tap sets an error on that field.
        transfer.findViewById(R.id.transfer).performClick();

        assertEquals(transfer.getString(R.string.please_fillout), ((EditText) transfer.findViewById(R.id.tujuan)).getError().toString());
    }

    @Test
    public void canceledVoucherCannotBeTransferred() throws Exception {
        login("sender@example.com", "sender123");
        // the voucher as the wallet would hand it over, canceled on the server in the meantime
        JSONObject canceled = new JSONObject(vouchers("sender@example.com", "sender123", 4)).getJSONArray("content").getJSONObject(0);
        // The transfer screen is built directly with the voucher's JSON as its "voucher" extra, as
        // the wallet would pass it.
        Intent intent = new Intent(AppTestSupport.context(), TransferVoucherActivity.class).putExtra("voucher", canceled.toString());
        TransferVoucherActivity transfer = Robolectric.buildActivity(TransferVoucherActivity.class, intent).setup().get();
        ((EditText) transfer.findViewById(R.id.tujuan)).setText("friend@example.com");
        transfer.findViewById(R.id.transfer).performClick();

        // the server's refusal, not the progress dialog before it
        AppTestSupport.waitFor("error message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("canceled"));
        // After the refusal the server still lists the voucher with the sender, and no list of the
        // recipient has it.
        assertTrue(vouchers("sender@example.com", "sender123", 4).contains(canceled.getString("code")));
        assertTrue(!vouchers("friend@example.com", "friend123", -1).contains(canceled.getString("code")));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The main screen after a login through the UI. */
    private static MainActivity login(String email, String password) {
        // AppTestSupport.login returns the intent that starts the main screen; setup() runs the
        // activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, AppTestSupport.login(email, password)).setup().get();
    }

    /** Selects the Wallet tab and returns its view. */
    private static View walletTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab index 1 is Wallet; its fragment and view exist only once the selection has been
        // handled, so both are polled.
        AppTestSupport.waitFor("wallet tab", () -> wallet(main) != null && wallet(main).getView() != null);
        return wallet(main).getView();
    }

    /** The shown dialog that tells the voucher was transferred, or null. */
    private static AlertDialog transferred() {
        // Looks only at showing platform AlertDialogs; the title is read through the Robolectric
        // shadow, since the dialog has no public title getter.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && AppTestSupport.context().getString(R.string.text_title_transfervoucher)
                    .equals(String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Returns the first attached TabWalletFragment, or null while none is attached yet.
     */
    private static TabWalletFragment wallet(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabWalletFragment) {
                return (TabWalletFragment) f;
            }
        }
        return null;
    }

    private static AddMemberCardActivity openAddCard(MainActivity main) {
        View wallet = walletTab(main);
        // shown once the member and the card types have arrived
        AppTestSupport.waitFor("add card", () -> wallet.findViewById(R.id.add_card).getVisibility() == View.VISIBLE
                && ((RecyclerView) wallet.findViewById(R.id.cardrecycler)).getAdapter().getItemCount() > 0);
        // The add card button opens the add screen, which is taken as the activity that main
        // started next.
        wallet.findViewById(R.id.add_card).performClick();
        return AppTestSupport.next(main, AddMemberCardActivity.class);
    }

    /** Taps the one card type the member does not hold yet. */
    private static void clickFirstCardType(AddMemberCardActivity add) {
        RecyclerView types = add.findViewById(R.id.recycler);
        // Waits for exactly one type, both in the adapter and laid out, so that row 0 is the type
        // tapped.
        AppTestSupport.waitFor("card types", () -> types.getAdapter().getItemCount() == 1 && types.getChildCount() == 1);
        types.getChildAt(0).findViewById(R.id.membercard).performClick();
    }

    /** The stored session has run out: the server no longer knows the stored token. */
    private static void expireSession(AddMemberCardActivity add) {
        // Writes a token JSON whose access_token is "expired" under "token" in the "model"
        // preferences; commit() writes it before the next step runs.
        add.getSharedPreferences("model", 0).edit().putString("token", "{\"access_token\":\"expired\"}").commit();
    }

    private static void enterPassword(String password) {
        // The password dialog is the latest dialog at this point; oke sends the password that was
        // typed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.oke).performClick();
    }

    /** Waits for the success message, taps OK and returns the message. */
    private static String confirmSuccess() {
        // The success message is an appcompat AlertDialog, unlike the platform one the error paths
        // check, so its message is read from the view with android.R.id.message.
        AppTestSupport.waitFor("success message", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the OK tap's follow-up, starting the main screen, runs before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Lets answers still on their way arrive. */
    private static void settle() {
        // There is no condition that shows all answers have arrived, so this waits one second of
        // wall-clock time through waitFor's polling.
        long end = System.currentTimeMillis() + 1000;
        AppTestSupport.waitFor("time", () -> System.currentTimeMillis() > end);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The member's voucher page (status as the app sends it, -1 for all) straight from the server. */
    private static String vouchers(String email, String password, int status) {
        // Gets a token for the member by a password grant, then asks for up to 100 vouchers on
        // page 0 with the given status.
        String token = call("POST", "/clsauth/oauth/token?grant_type=password&username=" + enc(email) + "&password=" + enc(password), null);
        return call("GET", "/api/voucher/v2/getbyemail?email=" + enc(email) + "&status=" + status + "&page=0&size=100", token);
    }

    private static String enc(String s) {
        // Encodes for a URL query, which turns "@" in an email into %40.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** One request to the stub server; token is the JSON of a token grant or null. */
    private static String call(String method, String path, String token) {
        try {
            // The path is appended to the stub server's base URL, so it carries its own query
            // string.
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().url() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                // The token argument is the whole grant JSON; only its access_token goes into the
                // bearer header.
                c.setRequestProperty("Authorization", "bearer " + new JSONObject(token).getString("access_token"));
            }
            if (method.equals("POST")) {
                // Each POST sends an empty body, and all of its data travels in the query string.
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(new byte[0]);
                }
            }
            // Any status other than 200 fails the test, with the path as the failure message.
            assertEquals(path, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                // Reads the whole body and returns it as UTF-8 text; callers then search it for
                // codes or parse it as JSON.
                in.transferTo(buf);
                return buf.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, from the connection or from parsing the token, fails the test with the
            // original exception as its cause.
            throw new AssertionError(e);
        }
    }
}
