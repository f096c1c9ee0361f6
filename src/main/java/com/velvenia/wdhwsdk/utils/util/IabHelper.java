/*
 * Drives Google Play in-app billing v3 over the store's bound AIDL service. startSetup binds to
 * the service and checks support. launchPurchaseFlow opens the store's buy screen, and the host
 * activity must route its result into handleActivityResult, which parses, verifies and reports the
 * purchase. queryInventoryAsync and consumeAsync call the service on a new thread and post the
 * outcome through mMainHandler. mAsyncOperation allows one operation at a time: flagStartAsync
 * throws while another is running, and each completion or failure path clears it. dispose unbinds
 * and marks the helper, so a late connection or late inventory result is ignored.
 */
package com.velvenia.wdhwsdk.utils.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * 谷歌内购（In-app Billing v3）：绑定商店的计费服务，查询、购买、消耗商品。
 * 每笔订单都用服务器给的公钥校验签名（SHA1withRSA），结果和监听都在主线程回调。
 */
public class IabHelper {
    /**
     * Codes from the store are zero or positive, while the helper's own codes below are negative,
     * so both can share one IabResult code space.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_DISPOSED = -1009;
    /**
     * Every support check, purchase and query uses this item type, so only one-time products are
     * handled.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Application context, so the service binding is not tied to the activity that created the
     * helper.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries results from background threads back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Set when the binding connects and cleared on disconnect or dispose; while it is null, later
     * calls fail or report the helper as disposed.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDisposed;
    /**
     * Name of the running async operation, or null when the helper is idle.
     */
    private String mAsyncOperation;
    /**
     * Request code and listener of the purchase waiting for handleActivityResult; the listener is
     * null when no purchase is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        // Kept as text and decoded again on each verification.
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is dropped, and the listener is not
                // called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // 3 is the billing API version this helper uses; any non-zero response is
                    // passed on as the setup result code.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding cannot start, the connection is dropped so dispose will not try to unbind
        // it, and the listener is called at once on the calling thread.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Set first so a connection or inventory result that arrives later is ignored.
        mDisposed = true;
        // Unbinds only a connection that bindService accepted.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws before any service call if another operation is running; each failure path below
        // clears the flag again, while a started purchase keeps it until handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        try {
            // extraData travels with the purchase as its developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the store screen starts, so the result can be matched however quickly
            // it returns.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 处理购买界面返回的结果；不是本次购买的requestCode时返回false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or a result with no purchase pending, is left for the caller to
        // handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so a second result with the same code returns false.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response extra counts as success, so the outcome then rests on resultCode and
        // the purchase data.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Example: RESULT_CANCELED gives IABHELPER_USER_CANCELLED (-1005); RESULT_OK with a
        // non-zero store code passes that code on; any other resultCode gives
        // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            // Parsed before verification, so unreadable JSON reports IABHELPER_BAD_RESPONSE
            // whatever the signature is.
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // On a bad signature the parsed purchase is still passed along with the failure code.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            logDebug("Purchase signature successfully verified.");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                // queryPurchases fills this in place; after an error it may already hold the
                // purchases read before the failure, and it is still handed to the listener.
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // A null service or a missing list throws NullPointerException, which is
                    // caught here and reported as a remote-exception result.
                    result = queryPurchases(inv);
                } catch (RemoteException | JSONException | NullPointerException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory (querying owned items).");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // Runs on the main thread; the flag is cleared even after dispose, but the
                        // listener is skipped.
                        flagEndAsync();
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, inv);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        // Null for the first page; each response may carry a token for the next page, and the loop
        // stops when the token is null or empty.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < dataList.size(); ++i) {
                // The data and signature lists are paired by index; one bad signature ends the
                // whole query with IABHELPER_VERIFICATION_FAILED.
                if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
                }
                inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // Read once into a local, so a dispose on another thread cannot null it
                    // between the check and the call.
                    IInAppBillingService service = mService;
                    if (service == null) {
                        result = new IabResult(IABHELPER_DISPOSED, "IabHelper was disposed of.");
                    } else {
                        // The purchase token tells the store which owned item to consume.
                        int response = service.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // Unlike the inventory query, the consume listener is called even after
                        // dispose.
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Public, so outside code can also clear a flag left set by a purchase whose result never
     * reached handleActivityResult.
     */
    public void flagEndAsync() {
        mAsyncOperation = null;
    }

    private void flagStartAsync(String operation) {
        // Example: calling consumeAsync while an inventory query is running throws
        // IllegalStateException naming both operations.
        if (mAsyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    // 用Base64编码的X.509公钥校验订单JSON的SHA1withRSA签名
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // A Base64 error raises IllegalArgumentException, which is caught together with crypto
            // errors, so a malformed key or signature makes verification return false instead of
            // throwing.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            // The signature arrives Base64-encoded and is decoded before being checked against the
            // UTF-8 bytes of the purchase JSON.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            Log.e(TAG, "Signature verification failed", e);
            return false;
        }
    }

    private void logDebug(String msg) {
        // Logs only after enableDebugLogging(true).
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
