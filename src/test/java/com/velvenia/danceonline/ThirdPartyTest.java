/*
 * Checks Google and Facebook sign-in and sharing by answering the screens they start with made-up
 * results through Robolectric's receiveResult. A sign-in result carrying an id must log in, save
 * that id as the openid and send a successful login to the game; a cancelled one must send
 * nothing. Shares must report code 0 or -1 together with their platform and message index.
 */
package com.velvenia.danceonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.velvenia.wdhwsdk.mvp.activity.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ThirdPartyTest extends SdkTestBase {

    /** Clicks a sign-in button and returns what the sign-in screen gets. */
    private IntentForResult signIn(LoginActivity login, int button) {
        click(login, button);
        // The screen the login activity started for a result; its request code and intent are what
        // the result is matched against.
        return shadowOf(login).getNextStartedActivityForResult();
    }

    private void assertLoggedIn(LoginActivity login) {
        waitFor(login::isFinishing);
        String message = lastGameMessage();
        // A successful login message starts with code 0 and a token, and its openid must not be
        // empty.
        assertTrue(message, message.startsWith("SDKCallback.OnLoginResult({\"code\":0,\"token\":\""));
        assertFalse(message.contains("\"openid\":\"\""));
    }

    @Test
    public void googleSignInLogsInWithTheAccountsId() {
        launch().login();
        LoginActivity login = next(LoginActivity.class);
        IntentForResult screen = signIn(login, R.id.wd_google_login_btn);
        // The Google sign-in is expected under request code 1001.
        assertEquals(1001, screen.requestCode);
        shadowOf(login).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra(Auth.SignInApi.EXTRA_ID, "g-1001").putExtra(Auth.SignInApi.EXTRA_EMAIL, "g@mail.example"));
        assertLoggedIn(login);
        assertEquals("g-1001", app.getSharedPreferences("userdata", 0).getString("openid", ""));
    }

    @Test
    public void facebookSignInLogsInWithTheUsersId() {
        launch().login();
        LoginActivity login = next(LoginActivity.class);
        IntentForResult screen = signIn(login, R.id.wd_facebook_login_btn);
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        shadowOf(login).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-77"));
        assertLoggedIn(login);
        assertEquals("fb-77", app.getSharedPreferences("userdata", 0).getString("openid", ""));
    }

    /**
     * Cancelled Google and Facebook sign-ins leave the screen open and the game without any
     * message, even after a second of looper time.
     */
    @Test
    public void aRefusedSignInLeavesTheGameWithoutALogin() {
        launch().login();
        LoginActivity login = next(LoginActivity.class);
        shadowOf(login).receiveResult(signIn(login, R.id.wd_google_login_btn).intent, Activity.RESULT_CANCELED, null);
        shadowOf(login).receiveResult(signIn(login, R.id.wd_facebook_login_btn).intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(login.isFinishing());
        assertTrue(gameMessages().isEmpty());
    }

    @Test
    public void sharesReachTheGameWithTheirOutcome() {
        launch();
        // Each pair gives a platform and the request code its share screen uses: 1003 for Google,
        // and the Facebook share dialog's own code.
        String[][] cases = {{"google", "1003"}, {"facebook", String.valueOf(ShareDialog.REQUEST_CODE)}};
        int index = 0;
        for (String[] share : cases) {
            for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
                // The index grows with every request, so each answer is matched to its own
                // messageIndex.
                main.sendMessageToSDK(1, "{\"funcName\":\"share\",\"messageIndex\":\"" + ++index + "\",\"title\":\"t\","
                        + "\"desc\":\"d\",\"linkUrl\":\"https://game.example/\",\"localPath\":\"\",\"platform\":\"" + share[0] + "\"}");
                IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
                assertEquals(Integer.parseInt(share[1]), screen.requestCode);
                shadowOf(main).receiveResult(screen.intent, result, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p"));
                // Worked case: the third request is a completed Facebook share (Google OK is 1,
                // Google cancelled is 2), so it must give code 0 with platform facebook and
                // messageIndex 3.
                assertEquals("SDKCallback.OnFuncResult({\"code\":" + (result == Activity.RESULT_OK ? 0 : -1)
                        + ",\"data\":{\"funcParams\":{\"platform\":\"" + share[0] + "\",\"messageIndex\":\"" + index
                        + "\"},\"funcName\":\"share\"}})", lastGameMessage());
            }
        }
    }
}
