/*
 * Talks to the payment server for Google purchases. getKey fetches the payment public key, and
 * postPay reports a completed purchase for delivery; each reports back through the GooglePayView.
 * Both calls put their fields into the same params object held by the instance, created once in
 * the constructor. Responses are read with org.json: getKey reads code and data, and postPay reads
 * errno and errmsg.
 */
package com.velvenia.wdhwsdk.mvp.presener.impl;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvenia.wdhwsdk.mvp.presener.GooglePayPresenter;
import com.velvenia.wdhwsdk.mvp.view.GooglePayView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayPresenterImpl implements GooglePayPresenter {

    private GooglePayView payView;
    private AsyncHttpClient client;
    private RequestParams params;

    public GooglePayPresenterImpl(GooglePayView payView) {
        this.client = new AsyncHttpClient();
        this.params = new RequestParams();
        this.payView = payView;
    }

    @Override
    public void getKey() {

        params.put("paytype", "1");
        client.get("http://api.sdk-service.example/payKey/sdk", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // The whole parse is wrapped because the JSONObject constructor and
                // getInt/getString throw on malformed JSON or missing keys.
                try {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        Log.i("Pay,php_getkey",jsonObject.toString());
                        int code = jsonObject.getInt("code");
                        String publickey = jsonObject.getString("data");
                        // A code of 0 means success and passes the data string as the key. Any
                        // other code passes null, the same signal onFailure gives, so the view
                        // needs only one null check.
                        if (code == 0) {
                            payView.onKeyResult(publickey);
                        }
                        else {
                            payView.onKeyResult(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                payView.onKeyResult(null);
            }
        });
    }

    /**
     * Sends every purchase field as a POST form to the pay endpoint. The view learns the outcome
     * through onPayResult with a success flag, the server's message and, only on success, a data
     * map.
     */
    @Override
    public void postPay(String orderno, String productid,
                        String packagename, String paytime,
                        String status, String purchaseToken,
                        String exinfo, String token) {

        params.put("orderno", orderno);
        params.put("productid", productid);
        params.put("packageName", packagename);
        params.put("paytime", paytime);
        params.put("status", status);
        params.put("purchaseToken", purchaseToken);
        params.put("exinfo", exinfo);
        params.put("token", token);
        client.post("http://api.sdk-service.example/pay/sdk", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        Log.i("Pay：php_postpay",jsonObject.toString());
                        // errno 0 means the server accepted the purchase. errmsg is read before
                        // the branch so it is passed to the view in both outcomes.
                        int errno = jsonObject.getInt("errno");
                        String errmsg = jsonObject.getString("errmsg");
                        if (errno == 0) {
                            // A new map is built for each success and given to the view; on a
                            // rejection null is passed instead.
                            Map<String, String> datas = new HashMap<String, String>();
                            datas.put("orderid", "orderid");
                            datas.put("amount", "amount");
                            datas.put("currencyType", "googlepay");
                            datas.put("payment", "payment");
                            payView.onPayResult(true, errmsg, datas);
                        } else { //发货失败
                            Log.i("Pay", "进入发货阶段-失败");
                            payView.onPayResult(false, errmsg, null);
                        }
                    }else {
                        Log.i("Pay", "返回为空");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Transport or HTTP errors report failure with a fixed message and a null map,
                // matching the shape of a server-side rejection.
                Log.i("Pay", "访问出错");
                payView.onPayResult(false, "访问出错", null);
            }
        });
    }
}
