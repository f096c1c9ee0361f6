/*
 * Drives the account screens under Robolectric as a user would, against the SDK server started for
 * each test, and checks what the game hears through its callback messages. Each test opens the
 * main activity with launch(), follows started screens with next(), fills fields with type() and
 * presses buttons with click(). waitFor() then runs the main looper until the asynchronous request
 * shows up as a closed screen, a toast or a log line. Logins are saved in the "userdata"
 * preferences, and later steps of a test rely on what register() and guestLogin() leave there.
 */
package com.velvenia.danceonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.mvp.activity.BindingActivity;
import com.velvenia.wdhwsdk.mvp.activity.LoginActivity;
import com.velvenia.wdhwsdk.mvp.activity.RegisterActivity;
import com.velvenia.wdhwsdk.mvp.activity.UpdateActivity;
import com.velvenia.wdhwsdk.mvp.activity.VipLoginActivity;
import com.velvenia.wdhwsdk.mvp.activity.VisitorActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends SdkTestBase {

    /**
     * The same preferences file the SDK saves logins into; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences userdata() {
        return app.getSharedPreferences("userdata", 0);
    }

    /**
     * Fails unless the last game message is a login result. For SDKCallback.OnLoginResult({...})
     * it parses the text between the first "(" and the final character as JSON.
     */
    private JSONObject lastLogin() throws Exception {
        String message = lastGameMessage();
        assertTrue(message, message.startsWith("SDKCallback.OnLoginResult("));
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    /** login() → account → register, as a person does; leaves the account logged in. */
    private void register(String email, String pass) {
        launch().login();
        click(next(LoginActivity.class), R.id.wd_account_login_btn);
        click(next(VipLoginActivity.class), R.id.wd_vip_register_tv);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.wd_register_email_et, email);
        type(register, R.id.wd_register_pass_et, pass);
        type(register, R.id.wd_register_pass_affirm_et, pass);
        click(register, R.id.wd_register_affirm_btn);
        // Registration is asynchronous, so the helper returns only once the register screen has
        // closed and its result has been sent.
        waitFor(register::isFinishing);
    }

    /**
     * Unlike register(), this does not launch again: it reuses the current main activity and
     * expects the login screen to be the next started activity. It returns without waiting, so the
     * caller can wait for the screen to close or for a toast.
     */
    private VipLoginActivity accountLogin(String email, String pass) {
        main.login();
        click(next(LoginActivity.class), R.id.wd_account_login_btn);
        VipLoginActivity vip = next(VipLoginActivity.class);
        type(vip, R.id.wd_vip_email_et, email);
        type(vip, R.id.wd_vip_pass_et, pass);
        click(vip, R.id.wd_vip_affirm_btn);
        return vip;
    }

    private void askForAGuestLogin() {
        click(next(LoginActivity.class), R.id.wd_visitor_login_btn);
        // Guest login first shows a warning about an unbound guest. Its negative button is the one
        // that goes on with the guest login.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.wd_visitor_nobind_title), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private String guestLogin() {
        askForAGuestLogin();
        // The guest name is saved only when the reply arrives, so a non-empty "visitor_user"
        // signals that the guest login finished.
        waitFor(() -> !userdata().getString("visitor_user", "").isEmpty());
        return userdata().getString("visitor_user", "");
    }

    /**
     * Registering already reports a login with code 0. A later account login must return the same
     * openid with a non-empty token, and must not be marked as a guest.
     */
    @Test
    public void registerThenLogInByAccount() throws Exception {
        register("ann@mail.example", "secret1");
        JSONObject registered = lastLogin();
        assertEquals(0, registered.getInt("code"));
        VipLoginActivity vip = accountLogin("ann@mail.example", "secret1");
        waitFor(vip::isFinishing);
        JSONObject login = lastLogin();
        assertEquals(0, login.getInt("code"));
        assertEquals(registered.getString("openid"), login.getString("openid"));
        assertFalse(login.getString("token").isEmpty());
        assertFalse(main.IsVisitor());
    }

    /**
     * A failed login shows the server's text as a toast and keeps the account screen open. The
     * count of game messages is unchanged, so no callback is sent for the failure.
     */
    @Test
    public void aWrongPasswordToastsTheServersMessageAndTheGameHearsNothing() {
        register("bob@mail.example", "secret1");
        // The message count is taken before the bad login so that any callback caused by it would
        // raise the count.
        int heard = gameMessages().size();
        VipLoginActivity vip = accountLogin("bob@mail.example", "wrong");
        waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vip.isFinishing());
        assertEquals(heard, gameMessages().size());
    }

    /**
     * The form checks come first: an empty form toasts the empty-email text, and two different
     * passwords toast the confirmation text.
     */
    @Test
    public void emptyFieldsAndAMismatchedConfirmationToast() {
        launch();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.wd_register_affirm_btn);
        assertEquals(app.getString(R.string.wd_email_empty), ShadowToast.getTextOfLatestToast());
        type(register, R.id.wd_register_email_et, "cy@mail.example");
        type(register, R.id.wd_register_pass_et, "one");
        type(register, R.id.wd_register_pass_affirm_et, "two");
        click(register, R.id.wd_register_affirm_btn);
        assertEquals(app.getString(R.string.wd_pass_affirm), ShadowToast.getTextOfLatestToast());
    }

    /**
     * click() lets a second of looper time pass before pressing, but the direct performClick()
     * right after does not. That second press falls inside the multi-click guard, so only one
     * account screen is started.
     */
    @Test
    public void aSecondClickRightAfterTheFirstIsIgnored() {
        launch().login();
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.wd_account_login_btn);
        login.findViewById(R.id.wd_account_login_btn).performClick();
        next(VipLoginActivity.class);
        // next() already took the first start, so nothing else may be queued.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Changing the password goes through the forget-password link of the account screen, whose
     * email field is prefilled from the saved account. Afterwards the old password is refused and
     * the new one logs in with code 0.
     */
    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        register("dee@mail.example", "old-pass");
        main.login();
        click(next(LoginActivity.class), R.id.wd_account_login_btn);
        click(next(VipLoginActivity.class), R.id.wd_vip_forget_pass_tv);
        UpdateActivity update = next(UpdateActivity.class);
        assertEquals("dee@mail.example", ((EditText) update.findViewById(R.id.wd_update_email_et)).getText().toString());
        type(update, R.id.wd_update_old_pass_et, "old-pass");
        type(update, R.id.wd_update_new_pass_et, "new-pass");
        type(update, R.id.wd_update_pass_affirm_et, "new-pass");
        click(update, R.id.wd_update_affirm_btn);
        waitFor(update::isFinishing);
        assertEquals("password changed", ShadowToast.getTextOfLatestToast());
        // Closing the update screen starts the login screen again. That start must be taken before
        // accountLogin() looks for the next started activity.
        next(LoginActivity.class);
        accountLogin("dee@mail.example", "old-pass");
        waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // Waits on the account screen returned by this second accountLogin(); its closing means
        // the new password was accepted.
        waitFor(accountLogin("dee@mail.example", "new-pass")::isFinishing);
        assertEquals(0, lastLogin().getInt("code"));
    }

    /**
     * A first guest login saves a name and password, reports code 0 and then opens the guest
     * screen marked as the first visit. A later start with auto login shows that guest prefilled.
     */
    @Test
    public void guestLoginSavesTheGuestAndItsPictureThenTheGuestLogsInAgain() throws Exception {
        launch().login();
        String guest = guestLogin();
        assertTrue(guest.startsWith("xn"));
        assertFalse(userdata().getString("visitor_pass", "").isEmpty());
        assertEquals(0, lastLogin().getInt("code"));
        assertTrue(main.IsVisitor());
        // Running the first-visit guest screen with window focus writes exactly one picture into
        // the public Pictures folder and broadcasts a media-scan request.
        Intent first = shadowOf(app).getNextStartedActivity();
        assertTrue(first.getBooleanExtra("isFirstVisitor", false));
        Robolectric.buildActivity(VisitorActivity.class, first).setup().windowFocusChanged(true);
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        Constant.AutoLogin = true; // the next start of the game
        // On the next start, confirming the prefilled guest sends exactly one more message, a
        // successful login.
        int heard = gameMessages().size();
        main.login();
        next(LoginActivity.class);
        VisitorActivity again = next(VisitorActivity.class);
        assertEquals(guest, ((TextView) again.findViewById(R.id.wd_visitor_user_et)).getText().toString());
        click(again, R.id.wd_visitor_affirm_btn);
        waitFor(again::isFinishing);
        assertEquals(heard + 1, gameMessages().size());
        assertEquals(0, lastLogin().getInt("code"));
    }

    /** The user sees "Fail" and the SDK's login listener hears -1. */
    private void assertAFailedRequestIsReported() {
        // Both checks are polled because the toast and the log line appear only after the failed
        // request returns.
        waitFor(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("WDQCPlatform", "login result: -1"));
    }

    /**
     * With auto login on, the saved account is sent as soon as the login screen opens. An outage
     * must end in the "Fail" toast and a -1 login result.
     */
    @Test
    public void anAutoLoginThatCannotReachTheServerToastsAndReportsFailure() {
        register("hal@mail.example", "secret1");
        server.setOutage(true);
        Constant.AutoLogin = true;
        main.login();
        next(LoginActivity.class);
        assertAFailedRequestIsReported();
    }

    @Test
    public void anEmptyReplyToAnAutoLoginToastsAndReportsFailure() throws Exception {
        register("ida@mail.example", "secret1");
        server.stop();
        // Binds a bare HTTP server to local port 80 that answers every path with status 200 and no
        // body (a length of -1 means none), so the SDK gets an empty reply.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            Constant.AutoLogin = true;
            main.login();
            next(LoginActivity.class);
            assertAFailedRequestIsReported();
        } finally {
            // Stopped in finally so that port 80 is freed even when the assertion fails.
            empty.stop(0);
        }
    }

    /**
     * A guest login during an outage is reported in the same way as a failed auto login.
     */
    @Test
    public void aGuestLoginThatCannotReachTheServerToastsAndReportsFailure() {
        server.setOutage(true);
        launch().login();
        askForAGuestLogin();
        assertAFailedRequestIsReported();
    }

    /**
     * During an outage, both the account login and the register screen report -1 to the login
     * listener. Clearing the log between them makes the second wait match only the register's own
     * log line.
     */
    @Test
    public void theAccountScreensReportAnUnreachableServer() {
        launch();
        server.setOutage(true);
        accountLogin("jo@mail.example", "secret1");
        waitFor(() -> logged("WDQCPlatform", "login result: -1"));
        ShadowLog.clear();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.wd_register_email_et, "jo@mail.example");
        type(register, R.id.wd_register_pass_et, "secret1");
        type(register, R.id.wd_register_pass_affirm_et, "secret1");
        click(register, R.id.wd_register_affirm_btn);
        waitFor(() -> logged("WDQCPlatform", "login result: -1"));
    }

    /**
     * With a saved account and AutoLogin on, the login screen closes by itself, and the game hears
     * exactly one more message, a successful login.
     */
    @Test
    public void theNextStartLogsInAutomaticallyFromWhatWasSaved() throws Exception {
        register("eve@mail.example", "secret1");
        Constant.AutoLogin = true; // the next start of the game
        int heard = gameMessages().size();
        main.login();
        LoginActivity login = next(LoginActivity.class);
        waitFor(login::isFinishing);
        assertEquals(heard + 1, gameMessages().size());
        assertEquals(0, lastLogin().getInt("code"));
    }

    /**
     * switchAccount opens the choice screen without logging in, even with AutoLogin set. After a
     * second of looper time, no message has been sent and the screen is still open. The account
     * screen then has the saved account filled in.
     */
    @Test
    public void switchAccountOpensTheChoiceWithoutAutoLoginAndReportsToLoginsListener() throws Exception {
        register("fay@mail.example", "secret1");
        Constant.AutoLogin = true;
        int heard = gameMessages().size();
        main.switchAccount();
        LoginActivity login = next(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(login.isFinishing());
        assertEquals(heard, gameMessages().size());
        click(login, R.id.wd_account_login_btn);
        VipLoginActivity vip = next(VipLoginActivity.class);
        click(vip, R.id.wd_vip_affirm_btn); // the saved account is filled in
        waitFor(vip::isFinishing);
        assertEquals(0, lastLogin().getInt("code"));
    }

    /**
     * The binding screen's title names the current guest. Binding sends the game a
     * platformBindVisitor result of true, and the bound email then logs in as a full account
     * rather than as a guest.
     */
    @Test
    public void aGuestBindsAnEmailThatThenLogsIn() throws Exception {
        launch().login();
        String guest = guestLogin();
        main.ShowBindAccount();
        BindingActivity bind = next(BindingActivity.class);
        assertTrue(((TextView) bind.findViewById(R.id.wd_binding_title_tv)).getText().toString().contains(guest));
        type(bind, R.id.wd_binding_email_et, "gus@mail.example");
        type(bind, R.id.wd_binding_pass_et, "secret1");
        type(bind, R.id.wd_binding_pass_affirm_et, "secret1");
        click(bind, R.id.wd_binding_affirm_btn);
        waitFor(bind::isFinishing);
        assertEquals("SDKCallback.OnFuncResult({\"code\":0,\"data\":{\"funcParams\":{\"result\":true},"
                + "\"funcName\":\"platformBindVisitor\"}})", lastGameMessage());
        next(LoginActivity.class);
        waitFor(accountLogin("gus@mail.example", "secret1")::isFinishing);
        assertFalse(main.IsVisitor());
    }
}
