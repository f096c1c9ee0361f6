/*
 * Runs purchases through the game's pay call, with a local billing object answering the store's
 * billing bind, and checks which orders the SDK server delivers. The key pairs decide the
 * signature outcome. The store signs with the private half of one pair and the server gets the
 * public half of another, so one shared pair passes verification and two separate pairs fail.
 */
package com.velvenia.danceonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.mvp.activity.GooglePayActivity;
import com.velvenia.wdhwsdk.mvp.activity.LoginActivity;
import com.velvenia.wdhwsdk.utils.Md5;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Before;
import org.junit.Test;

public class PayTest extends SdkTestBase {
    /**
     * Recreated before every test by playTheStore.
     */
    private BillingServiceStandIn billing;

    @Before
    public void playTheStore() {
        billing = new BillingServiceStandIn(app);
        // Any bind to the store's billing intent is answered with the local billing object, so the
        // pay screen's service connection reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), billing);
    }

    private GooglePayActivity pay() {
        launch().pay("{\"productID\":\"655360006\",\"zoneId\":\"9\",\"source\":\"shop\",\"pfid\":\"2001\",\"accountid\":\"42\"}");
        return next(GooglePayActivity.class);
    }

    /** The buy screen returns what the store made of the buy. */
    private GooglePayActivity buyWith(KeyPair serverKey, KeyPair storeKey) {
        server.setPayKey(serverKey.getPublic());
        billing.setPaid(storeKey.getPrivate());
        GooglePayActivity pay = pay();
        // The pay screen starts the store's buy flow through an IntentSender. Once it has, the
        // store's buy data is fed back under request code 1002.
        waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        shadowOf(pay).callOnActivityResult(1002, Activity.RESULT_OK, billing.buyResult());
        return pay;
    }

    private static KeyPair keys() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /**
     * Without setPaid the store refuses the buy, so the screen closes with -1 and nothing is
     * delivered.
     */
    @Test
    public void anUnpaidBuyFailsAndTheScreenCloses() {
        GooglePayActivity pay = pay();
        waitFor(pay::isFinishing);
        assertTrue(logged("WDQCPlatform", "pay result: -1 Unable to buy item"));
        assertTrue(server.deliveredOrders().isEmpty());
    }

    /**
     * With a valid signature the order is delivered and the pay result is 0. The purchase is then
     * consumed, which leaves the store's list of owned inapp items empty.
     */
    @Test
    public void aPaidBuyIsConsumedDeliveredAndReported() throws Exception {
        KeyPair keys = keys();
        GooglePayActivity pay = buyWith(keys, keys);
        waitFor(() -> logged("WDQCPlatform", "pay result: 0"));
        assertTrue(pay.isFinishing());
        assertEquals("[com.island.dim1]", server.deliveredOrders().values().toString());
        waitFor(() -> billing.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    /**
     * Two separately generated pairs make the signature check fail, so no order is posted.
     */
    @Test
    public void aPurchaseThatFailsTheSignatureCheckPostsNothing() throws Exception {
        GooglePayActivity pay = buyWith(keys(), keys());
        waitFor(() -> logged("WDQCPlatform", "pay result: -1 Signature verification failed"));
        assertTrue(pay.isFinishing());
        assertTrue(server.deliveredOrders().isEmpty());
    }

    /**
     * An order saved in "paydata" but not yet delivered is posted again when the login screen
     * opens. The saved token is the MD5 of the pay secret followed by exinfo, the order number and
     * the product id. The test waits until Constant.isGetGoods is set.
     */
    @Test
    public void theLoginScreenPostsAnUndeliveredOrderAgain() {
        String exinfo = "{\"pfid\":\"2001\"}";
        app.getSharedPreferences("paydata", 0).edit().putString("orderno", "GPA.7").putString("productid", "com.island.dim2")
                .putString("exinfo", exinfo).putString("token", Md5.md5("YOUR_PAY_SECRET" + exinfo + "GPA.7com.island.dim2"))
                .commit();
        launch().login();
        next(LoginActivity.class);
        waitFor(() -> Constant.isGetGoods);
        assertEquals("{GPA.7=com.island.dim2}", server.deliveredOrders().toString());
    }
}
