/*
 * Checks what the main activity does for the game outside the account screens: start-up with and
 * without a network, the version check against the server, the login screen's buttons, logout and
 * share-platform answers, and cleanup on destroy. State kept in the static Common class is read
 * directly after each step.
 */
package com.velvenia.danceonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import com.velvenia.sdo.utils.Common;
import com.velvenia.wdhwsdk.mvp.activity.LoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameSideTest extends SdkTestBase {

    /**
     * Start-up requests camera and phone-state permissions among others, logs initSDK and fills
     * Common with the publisher and the SDK URL.
     */
    @Test
    public void startUpAsksForPermissionsAndSetsUpTheSdk() {
        launch();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)));
        assertTrue(logged("WDQCPlatform", "initSDK"));
        assertTrue(Common.inited);
        assertEquals("xnhd", Common.publisher);
        assertEquals("http://sdk-api.example", Common.sdkUrl);
    }

    @Test
    public void startUpOfflineShowsTheNetworkDialogOnly() {
        // Removing the active network makes the device look offline. Uninit resets static state
        // that an earlier test in the same process may have set.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Common.Uninit();
        launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Network is not connected"));
        assertEquals("ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Offline start-up stops at the dialog: nothing is initialised and no permissions are
        // requested.
        assertFalse(Common.inited);
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    /**
     * When the server reports version 2 as latest, a forced update dialog appears once the check
     * returns. Pressing its OK starts a VIEW intent for the store page.
     */
    @Test
    public void anOldVersionGetsTheForcedUpdateDialogWhoseOkOpensTheUrl() {
        server.setLatestVersion(2);
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2", shadowOf(dialog).getTitle().toString());
        assertEquals("\nA new version is out.\nPlease update to go on playing.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://store.example/apps/details?id=com.velvenia.danceonline", view.getDataString());
    }

    /**
     * Waits for the upData log line before checking that no dialog appeared.
     */
    @Test
    public void theCurrentVersionGetsNoDialog() {
        launch();
        waitFor(() -> logged("wdhw", "upData"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * An outage during the version check shows up as a network-error toast.
     */
    @Test
    public void aFailedUpdateCheckToastsNetworkError() {
        server.setOutage(true);
        launch();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network error, please try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOpensTheLoginScreenWithItsFourButtons() {
        launch().login();
        LoginActivity login = next(LoginActivity.class);
        assertEquals("Google", ((Button) login.findViewById(R.id.wd_google_login_btn)).getText().toString());
        assertEquals("Facebook", ((Button) login.findViewById(R.id.wd_facebook_login_btn)).getText().toString());
        assertEquals("Account", ((Button) login.findViewById(R.id.wd_account_login_btn)).getText().toString());
        assertEquals("Guest", ((Button) login.findViewById(R.id.wd_visitor_login_btn)).getText().toString());
    }

    /**
     * Logout answers at once with code 0, and the share platforms come back as a JSON list.
     */
    @Test
    public void logoutAndSharePlatformsAnswerTheGame() {
        launch().logout();
        assertEquals("SDKCallback.OnLogoutResult({\"code\":0})", lastGameMessage());
        assertEquals("{\"platforms\":[\"facebook\",\"google\"]}", main.getSharePlatforms());
    }

    /**
     * Runs the full pause, stop and destroy chain, which must leave Common uninitialised with a
     * null publisher.
     */
    @Test
    public void destroyClearsCommon() {
        launch();
        controller.pause().stop().destroy();
        assertFalse(Common.inited);
        assertNull(Common.publisher);
    }
}
