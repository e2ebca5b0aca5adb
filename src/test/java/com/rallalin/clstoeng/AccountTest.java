/*
 * Robolectric tests that drive the account screens (log in, account picker, activation, forgotten
 * password, registration, PIN, privacy page, task removal) through real clicks and check dialog
 * texts, started activities and the SharedPreferences files "model" and "MyPrefsFile".
 * AppTestSupport launches the app, logs in, waits for conditions and provides the server the app
 * reaches through the "clstoeng.server" property; the tests expect it to know an active member and
 * a pending one and to refuse wrong passwords. Dialog helpers read the newest dialog from
 * ShadowDialog, so a check must wait for its own dialog before reading it.
 */
package com.rallalin.clstoeng;

import static com.rallalin.clstoeng.AppTestSupport.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test so whatever AppTestSupport.quiet resets does not carry into the next
     * test.
     */
    @After
    public void quiet() {
        AppTestSupport.quiet();
    }

    /**
     * Session data: the tests expect the keys token, member and mmc here.
     */
    private static SharedPreferences model() {
        return AppTestSupport.context().getSharedPreferences("model", 0);
    }

    /**
     * Holds the "active" session flag and the remembered e-mail.
     */
    private static SharedPreferences userData() {
        return AppTestSupport.context().getSharedPreferences("MyPrefsFile", 0);
    }

    /**
     * Expected texts come from the app's resources, so assertions follow any change of wording.
     */
    private static String text(int id) {
        return AppTestSupport.context().getString(id);
    }

    /** The login screen, opened from the launcher with the intro already seen. */
    private static LoginActivity loginScreen() {
        // The intro must be marked seen first, otherwise the launcher would not go on to
        // LoginActivity.
        AppTestSupport.introSeen();
        return AppTestSupport.next(AppTestSupport.launch().get(), LoginActivity.class);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Waits for a dialog other than the progress spinner and returns its message. */
    private static String dialogMessage() {
        // The progress spinner is skipped because it is showing while the request runs; the helper
        // polls until the answering dialog appears, since the reply comes later.
        AppTestSupport.waitFor("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        // android.R.id.message is the standard message view of an alert dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return String.valueOf(message.getText());
    }

    /** Taps the positive button of the dialog on top (its click is handled on the main looper). */
    private static void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Screens use either the framework or the AppCompat AlertDialog; any other dialog type
        // throws ClassCastException on the cast.
        Button ok = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // The main looper is idled so the click's posted work, such as starting an activity, is
        // done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null when nothing was started; getNextStartedActivity removes the intent it returns, so
        // a second call sees the one after it.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /* ---------------- 1. log in ---------------- */

    @Test
    public void loginStoresTheSessionAndOpensMain() {
        // The helper returns the intent MainActivity was started with after a successful login.
        Intent main = AppTestSupport.login("member@example.com", "secret123");

        assertEquals("login", main.getStringExtra("type"));
        // Both values are stored as JSON; the server's member account has id 101.
        assertTrue(model().getString("token", "").contains("access_token"));
        assertTrue(model().getString("member", "").contains("\"id\":101"));
        // "1;1" marks a live session; leaving the app turns it into "0;0", as the PIN and task
        // tests show.
        assertEquals("1;1", userData().getString("active", ""));
        assertEquals("member@example.com", userData().getString("email", ""));
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() {
        LoginActivity login = loginScreen();
        type(login, R.id.email, "member@example.com");
        type(login, R.id.pass, "wrong");
        login.findViewById(R.id.signin).performClick();

        assertEquals(text(R.string.login_invalid_user), dialogMessage());
        // A refused login stores no member.
        assertFalse(model().contains("member"));
    }

    @Test
    public void loginOfAPendingMemberKeepsNoToken() {
        LoginActivity login = loginScreen();
        type(login, R.id.email, "pending@example.com");
        type(login, R.id.pass, "pending123");
        login.findViewById(R.id.signin).performClick();

        assertEquals(text(R.string.member_pending), dialogMessage());
        // A pending member gets the message but neither token nor member is stored.
        assertFalse(model().contains("token"));
        assertFalse(model().contains("member"));
    }

    @Test
    public void loginWithoutServerShowsNetworkError() throws Exception {
        LoginActivity login = loginScreen();
        int closedPort;
        // Port 0 gets a free port; closing the socket at once leaves a port nobody listens on, so
        // the app's request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String server = System.getProperty("clstoeng.server");
        System.setProperty("clstoeng.server", "http://127.0.0.1:" + closedPort);
        try {
            type(login, R.id.email, "member@example.com");
            type(login, R.id.pass, "secret123");
            login.findViewById(R.id.signin).performClick();

            assertEquals(text(R.string.error_network), dialogMessage());
        } finally {
            // Restored even when the assertion fails, so later tests reach the real test server
            // again.
            System.setProperty("clstoeng.server", server);
        }
    }

    /* ---------------- 2. pick the e-mail from an account ---------------- */

    @Test
    public void accountPickerFillsTheEmail() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.akun).performClick();

        // first the explanation, whose OK asks for the permission
        assertEquals(text(R.string.text_request_access_account), dialogMessage());
        // OK on the explanation leads to the system permission request for GET_ACCOUNTS.
        clickOk();
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        // With the permission granted, the next tap skips the explanation and starts the account
        // chooser for a result.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        login.findViewById(R.id.akun).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // Only the end of the action is checked, so the package prefix of the chooser action does
        // not matter.
        assertTrue(picker.intent.getAction().endsWith("CHOOSE_ACCOUNT"));

        // "authAccount" is the key under which the account chooser returns the picked account
        // name.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "picked@example.com"));
        assertEquals("picked@example.com", ((EditText) login.findViewById(R.id.email)).getText().toString());
    }

    /* ---------------- 3. activate ---------------- */

    @Test
    public void activationLeadsBackToLogin() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.aktivasi).performClick();
        AktivasiActivity aktivasi = AppTestSupport.next(login, AktivasiActivity.class);
        type(aktivasi, R.id.email, "pending@example.com");
        aktivasi.findViewById(R.id.active).performClick();

        assertEquals(text(R.string.please_activated_checkemail), dialogMessage());
        clickOk();
        // OK on the success dialog starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(aktivasi));
    }

    @Test
    public void activatingAnActiveMemberShowsTheServerError() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.aktivasi).performClick();
        AktivasiActivity aktivasi = AppTestSupport.next(login, AktivasiActivity.class);
        type(aktivasi, R.id.email, "member@example.com");
        aktivasi.findViewById(R.id.active).performClick();

        // Activating a member who is already active is answered as a bad request.
        assertEquals(text(R.string.error_badrequest), dialogMessage());
    }

    /* ---------------- 4. forgot password ---------------- */

    @Test
    public void forgotPasswordLeadsBackToLogin() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.lupa).performClick();
        ForgotPasswordActivity forgot = AppTestSupport.next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.email, "member@example.com");
        forgot.findViewById(R.id.active).performClick();

        assertEquals(text(R.string.please_forgot_checkemail), dialogMessage());
        clickOk();
        assertEquals(LoginActivity.class.getName(), started(forgot));
    }

    @Test
    public void forgotPasswordOfAPendingMemberSaysPending() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.lupa).performClick();
        ForgotPasswordActivity forgot = AppTestSupport.next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.email, "pending@example.com");
        forgot.findViewById(R.id.active).performClick();

        assertEquals(text(R.string.member_pending), dialogMessage());
    }

    /* ---------------- 5. register ---------------- */

    private static void choose(Spinner spinner, String item) {
        // The spinner entries may arrive later, so the helper waits until the item is listed,
        // selects it, and then waits until the spinner reports it as selected.
        AppTestSupport.waitFor(item + " in the list", () -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (item.equals(spinner.getItemAtPosition(i))) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        AppTestSupport.waitFor(item + " chosen", () -> item.equals(spinner.getSelectedItem()));
    }

    private static RegistrasiActivity registrationScreen() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.register).performClick();
        return AppTestSupport.next(login, RegistrasiActivity.class);
    }

    @Test
    public void registrationCreatesAPendingMember() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.register).performClick();
        RegistrasiActivity regis = AppTestSupport.next(login, RegistrasiActivity.class);
        type(regis, R.id.firstname, "Rina");
        type(regis, R.id.lastname, "Kusuma");
        type(regis, R.id.email, "rina@example.com");
        type(regis, R.id.phone, "0812345678");
        regis.findViewById(R.id.birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 4, 17);
        // DatePickerDialog is a framework AlertDialog, so clickOk presses its positive button to
        // accept the date.
        clickOk();
        regis.findViewById(R.id.radio_female).performClick();
        type(regis, R.id.idcard, "3171000000000001");
        type(regis, R.id.address, "Jl. Melati 1");
        choose(regis.findViewById(R.id.country), "Indonesia");
        choose(regis.findViewById(R.id.state), "DKI Jakarta");
        choose(regis.findViewById(R.id.city), "Jakarta Selatan");
        type(regis, R.id.postal, "12110");
        type(regis, R.id.password, "rina1234");
        type(regis, R.id.confirmPassword, "rina1234");
        // Opening the terms starts PrivacyActivity; started() takes that intent off the queue
        // before registration is sent.
        regis.findViewById(R.id.term).performClick();
        assertEquals(PrivacyActivity.class.getName(), started(regis));
        regis.findViewById(R.id.regis).performClick();

        assertEquals(text(R.string.please_checkemail), dialogMessage());
        clickOk();
        // OK on the success dialog closes the registration screen and returns to the waiting login
        // screen.
        assertTrue(regis.isFinishing());
        // back on the login screen: the new member is known to the server and waits for activation
        type(login, R.id.email, "rina@example.com");
        type(login, R.id.pass, "rina1234");
        login.findViewById(R.id.signin).performClick();
        assertEquals(text(R.string.member_pending), dialogMessage());
    }

    @Test
    public void registrationChecksTheForm() {
        RegistrasiActivity regis = registrationScreen();
        View send = regis.findViewById(R.id.regis);

        // The form stops at its first invalid field, so the test fixes fields one at a time and
        // expects the next message each time.
        send.performClick();
        assertEquals(text(R.string.register_validasi_first_name), dialogMessage());
        type(regis, R.id.firstname, "Rina");
        send.performClick();
        assertEquals(text(R.string.register_validasi_last_name), dialogMessage());
        type(regis, R.id.lastname, "Kusuma");
        // An address without a dot after the at sign is expected to fail the format check.
        type(regis, R.id.email, "Rina@example");
        send.performClick();
        assertEquals(text(R.string.invalid_email_format), dialogMessage());
        type(regis, R.id.email, "rina@example.com");
        send.performClick();
        // With names and e-mail valid, the next empty field, the phone, gives the general fill-out
        // message.
        assertEquals(text(R.string.please_fillout), dialogMessage());

        type(regis, R.id.phone, "0812345678");
        regis.findViewById(R.id.birthday).performClick();
        // Accepting the date dialog unchanged keeps its preset date, which the form takes as
        // filled.
        clickOk();
        regis.findViewById(R.id.radio_male).performClick();
        type(regis, R.id.idcard, "3171000000000002");
        type(regis, R.id.address, "Jl. Mawar 2");
        choose(regis.findViewById(R.id.country), "Indonesia");
        choose(regis.findViewById(R.id.state), "Jawa Barat");
        choose(regis.findViewById(R.id.city), "Bandung");
        type(regis, R.id.postal, "40111");
        type(regis, R.id.password, "rina1234");
        // Differing confirmation is the next check after the filled fields.
        type(regis, R.id.confirmPassword, "rina12345");
        send.performClick();
        assertEquals(text(R.string.password_notsame), dialogMessage());
        type(regis, R.id.confirmPassword, "rina1234");
        send.performClick();
        // With everything else valid, only the unticked terms remain.
        assertEquals(text(R.string.text_term_agree), dialogMessage());
    }

    /* ---------------- 6. PIN ---------------- */

    /** A member logged in before, who left the app: the launcher opens Main, which asks for the PIN. */
    private static PinActivity reopenAfterLeaving(MainActivity[] main) {
        // After a full login the flag is set back to "0;0", as if the app had been left, so the
        // launcher opens MainActivity, which asks for the PIN with startActivityForResult.
        AppTestSupport.login("member@example.com", "secret123");
        userData().edit().putString("active", "0;0").commit();
        main[0] = AppTestSupport.next(AppTestSupport.launch().get(), MainActivity.class);
        ShadowActivity.IntentForResult pin = shadowOf(main[0]).getNextStartedActivityForResult();
        assertEquals(PinActivity.class.getName(), pin.intent.getComponent().getClassName());
        // Built from the very intent MainActivity sent, so its result can be handed back to
        // MainActivity.
        return Robolectric.buildActivity(PinActivity.class, pin.intent).setup().get();
    }

    @Test
    public void pinWithTheRightPasswordReturnsToMain() {
        MainActivity[] main = new MainActivity[1];
        PinActivity pin = reopenAfterLeaving(main);
        String oldToken = model().getString("token", "");
        type(pin, R.id.pass, "secret123");
        pin.findViewById(R.id.confirmPassword).performClick();
        AppTestSupport.waitFor("the PIN screen to close", pin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // MainActivity gets the PIN result as the system would deliver it; handling it stores the
        // new token.
        shadowOf(main[0]).receiveResult(pin.getIntent(), Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        // The stored token equals the KEY_OAUTH extra and differs from the earlier one, so the PIN
        // step fetched a fresh session.
        assertEquals(shadowOf(pin).getResultIntent().getStringExtra(PinActivity.KEY_OAUTH), model().getString("token", ""));
        assertNotEquals(oldToken, model().getString("token", ""));
        assertEquals("1;1", userData().getString("active", ""));
        assertFalse(main[0].isFinishing());
    }

    @Test
    public void pinRefusesAnEmptyOrWrongPassword() {
        PinActivity pin = reopenAfterLeaving(new MainActivity[1]);
        pin.findViewById(R.id.confirmPassword).performClick();
        // An empty password is refused at once with a toast; a wrong one needs the server's
        // answer, hence the wait.
        assertEquals(text(R.string.pin_act_pin_empty), ShadowToast.getTextOfLatestToast());

        type(pin, R.id.pass, "wrong");
        pin.findViewById(R.id.confirmPassword).performClick();
        AppTestSupport.waitFor("the mismatch toast",
                () -> text(R.string.pin_act_pin_doesnt_match).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pin.isFinishing());

        pin.findViewById(R.id.lupa).performClick();
        // The forgot link on the PIN screen opens ForgotPasswordActivity.
        assertEquals(ForgotPasswordActivity.class.getName(), started(pin));
    }

    @Test
    public void pinBackLogsOutToLoginWithTheEmailPrefilled() {
        PinActivity pin = reopenAfterLeaving(new MainActivity[1]);
        // Back on the PIN screen logs out: the session keys in "model" are removed while the
        // remembered e-mail in "MyPrefsFile" is kept.
        pin.findViewById(R.id.back).performClick();

        assertFalse(model().contains("token"));
        assertFalse(model().contains("member"));
        assertFalse(model().contains("mmc"));
        LoginActivity login = AppTestSupport.next(pin, LoginActivity.class);
        assertEquals("member@example.com", ((EditText) login.findViewById(R.id.email)).getText().toString());
    }

    /* ---------------- 7. privacy ---------------- */

    @Test
    public void privacyShowsThePageAndReloadsOnPull() throws Exception {
        RegistrasiActivity regis = registrationScreen();
        regis.findViewById(R.id.term).performClick();
        PrivacyActivity privacy = AppTestSupport.next(regis, PrivacyActivity.class);
        WebView web = privacy.findViewById(R.id.webView);
        assertEquals("https://app.example//api/docs/privacy.html", shadowOf(web).getLastLoadedUrl());

        // A blank page is loaded first, so seeing the privacy address again after the pull proves
        // it was reloaded.
        web.loadUrl("about:blank");
        pull(privacy.findViewById(R.id.swipe));
        assertEquals("https://app.example//api/docs/privacy.html", shadowOf(web).getLastLoadedUrl());

        // The up arrow finishes the privacy screen.
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    /* ---------------- 8. leaving the app ---------------- */

    @Test
    public void removingTheTaskEndsTheSessionFlag() {
        Intent intent = AppTestSupport.login("member@example.com", "secret123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Opening MainActivity starts OnClearFromRecentService, which watches for the task being
        // removed.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), service.getComponent().getClassName());
        assertEquals("1;1", userData().getString("active", ""));

        // The service is created and started with the intent MainActivity used, then told its task
        // was removed, which sets the flag to "0;0".
        Robolectric.buildService(OnClearFromRecentService.class, service).create().startCommand(0, 1).get()
                .onTaskRemoved(intent);
        assertEquals("0;0", userData().getString("active", ""));
    }
}
