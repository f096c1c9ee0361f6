/*
 * Runs an in-app purchase through IabHelper and reports it to the server and the platform.
 * initViews loads the pay parameters and resends the stored purchase while Constant.isGetGoods is
 * false, then asks the presenter for the public key. onKeyResult posts the key to iapHandler (what
 * 1), which sets up IabHelper and queries the inventory. The inventory callback consumes any owned
 * copy of the SKU and posts what 2 after 500 ms to start the purchase flow. The purchase callback
 * saves the purchase in "paydata" and posts it to the server, whose answer sets isGetGoods and
 * calls the platform.
 */
package com.velvenia.wdhwsdk.mvp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.velvenia.danceonline.R;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.mvp.activity.base.BaseActivity;
import com.velvenia.wdhwsdk.mvp.presener.GooglePayPresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.GooglePayPresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.GooglePayView;
import com.velvenia.wdhwsdk.utils.Md5;
import com.velvenia.wdhwsdk.utils.ToastUtil;
import com.velvenia.wdhwsdk.utils.util.IabHelper;
import com.velvenia.wdhwsdk.utils.util.IabResult;
import com.velvenia.wdhwsdk.utils.util.Inventory;
import com.velvenia.wdhwsdk.utils.util.Purchase;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends BaseActivity implements GooglePayView {
	public static final String TAG = "Pay";
	private FragmentActivity activity = this;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private GooglePayPresenter presenter;
	private Map<String, String> payInfo;
	private IabHelper mHelper;
	private String token;
	private String sku;
	private String secret;
	private String exinfo;

	/**
	 * what 1 carries the public key and starts setup, and what 2 starts the purchase flow with
	 * request code 1002 and the openid as payload. Other values are ignored.
	 */
	Handler iapHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String publickey = "";
			if (msg.obj instanceof String) {
				publickey = (String) msg.obj;
				Log.i("Pay,publickey", publickey);
			}
			if (msg.what == 1) {
				initIabHelper(publickey);
			} else if (msg.what == 2) {
				// success
				try {
					mHelper.launchPurchaseFlow(activity, sku,
							1002, mPurchaseFinishedListener,
							payInfo.get("openid"));
				} catch (IllegalStateException e) {
					mHelper.flagEndAsync();
					mHelper.launchPurchaseFlow(activity, sku,
							1002, mPurchaseFinishedListener,
							payInfo.get("openid"));
				}
			}
		}
	};
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// mHelper is set to null in onDestroy, so callbacks that arrive after that return at
			// once.
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				Log.e(TAG, "查询失败: " + result);
				// A failed inventory query closes the screen without calling the platform's pay
				// callback.
				finish();
			} else {
				Log.e(TAG, "查询成功");
				Purchase gasPurchase = null;
				if (inventory.hasPurchase(sku)) {
					gasPurchase = inventory.getPurchase(sku);
					// An owned copy of the SKU is consumed first. The delayed launch below is
					// posted either way and does not wait for this consumption to finish.
					mHelper.consumeAsync(gasPurchase,
							mConsumeFinishedListener);
				} else {
					Log.e(TAG, "This product doesn't exist");
				}
				iapHandler.sendEmptyMessageDelayed(2, 500);
			}
		}
	};
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// 购买商品结果监听
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				Log.e(TAG, "购买商品失败: " + result);
				WDQCPlatform
						.getInstance()
						.doPay(-1, result.getMessage(), null);
				finish();
			} else {
				Log.i(TAG, "购买商品成功");
				// When the SKU equals that fixed literal, a toast appears and the purchase is not
				// consumed; any other SKU is consumed.
				if (purchase.getSku().equals("订阅的商品")) {
					ToastUtil.showToast(activity , "Please do not repeat purchase!");
				} else {
					// consume the purchase
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}

				if (purchase != null) {
					Log.i("Pay,google_purchaseFinished:", purchase
							.getOriginalJson().toString());
					String orderno = purchase.getOrderId();
					String productid = purchase.getSku();
					String packageName = purchase.getPackageName();
					String purchaseTime = String.valueOf(purchase
							.getPurchaseTime());
					String purchaseState = String.valueOf(purchase
							.getPurchaseState());
					String purchaseToken = purchase.getToken();
					// token is the MD5 of secret, exinfo, orderno and productid joined in that
					// order, and it is sent to the server with the purchase fields.
					token = Md5.md5(secret + exinfo + orderno + productid);
					// The fields are saved before posting, so the next initViews can resend this
					// same purchase if Constant.isGetGoods is still false.
					editor.putString("orderno", orderno);
					editor.putString("productid", productid);
					editor.putString("packageName", packageName);
					editor.putString("purchaseTime", purchaseTime);
					editor.putString("purchaseState", purchaseState);
					editor.putString("purchaseToken", purchaseToken);
					editor.putString("exinfo", exinfo);
					editor.putString("token", token);
					editor.commit();
					/* 传递用户信息给服务器 */
					Log.i(TAG, "进入发货阶段-开始");
					presenter.postPay(orderno, productid, packageName,
							purchaseTime, purchaseState, purchaseToken, exinfo,
							token);
				}

			}

		}
	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// 消耗商品结果监听
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				Log.e(TAG, "消耗商品失败: " + result);
			} else {
				Log.i(TAG, "消耗商品成功");
			}
		}
	};

	@Override
	protected int attachLayoutRes() {
		return R.layout.wdqc_pay;
	}

	@Override
	protected void initViews() {
		sp = getSharedPreferences("paydata", MODE_PRIVATE);
		editor = sp.edit();
		payInfo = WDQCPlatform.getInstance().getPayInfo();
		sku = payInfo.get("productid");
		secret = payInfo.get("secret");
		exinfo = payInfo.get("exinfo");
		presenter = new GooglePayPresenterImpl(this);
		// While isGetGoods is false, the last stored purchase is posted again before a new key is
		// requested.
		if(!Constant.isGetGoods) {
			String orderno = sp.getString("orderno", "");
			String productid = sp.getString("productid", "");
			String packageName = sp.getString("packageName", "");
			String purchaseTime = sp.getString("purchaseTime", "");
			String purchaseState = sp.getString("purchaseState", "");
			String purchaseToken = sp.getString("purchaseToken", "");
			// These locals hide the fields with the same names, so the stored exinfo and token are
			// sent, not the ones just read from payInfo.
			String exinfo = sp.getString("exinfo", "");
			String token = sp.getString("token", "");
			presenter.postPay(orderno, productid, packageName,
					purchaseTime, purchaseState, purchaseToken, exinfo,
					token);
		}
		presenter.getKey();
	}

	private void initIabHelper(String publickey) {
		// A null or empty key leaves mHelper null, so no setup or purchase starts.
		if (publickey != null && !publickey.equals("")) {
			mHelper = new IabHelper(activity, publickey.trim());
			// enable debug logging (for a production application, you should
			// set this to false).
			mHelper.enableDebugLogging(true);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.i(TAG, "Setup finished.");
					if (mHelper == null)
						return;
					if (!result.isSuccess()) {
						Log.e(TAG, "Setup Error: " + result);
					} else {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IabHelper sees the result first, and only results it does not handle go to the
		// superclass. For code 1002 with RESULT_OK, the purchase data is parsed only for logging
		// and the screen closes. A JSON error leaves the screen open.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				try {
					String purchaseData = data
							.getStringExtra("INAPP_PURCHASE_DATA");
					Log.i("Pay,google_onActivityResult:", new JSONObject(
							purchaseData).toString());
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		presenter = null;
	}

	@Override
	public void showLoadingWindow() {
	}

	@Override
	public void hideLoadingWindow() {
	}

	@Override
	public void onKeyResult(final String publickey) {
		if (publickey != null) {
			Message msg = iapHandler.obtainMessage();
			msg.what = 1;
			// Every backslash is removed from the key before it is posted; for example "ab\/cd"
			// becomes "ab/cd".
			msg.obj = publickey.replaceAll("\\\\", "");
			iapHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPayResult(boolean success, String msg,
			Map<String, String> payInfo) {
		// The outcome is kept in Constant.isGetGoods, which decides whether the next initViews
		// resends the stored purchase.
		Constant.isGetGoods = success;
		if(success)
		WDQCPlatform.getInstance().doPay(0, msg, payInfo);
		else
		WDQCPlatform.getInstance().doPay(-1, msg, null);
	}
}
