/*
 * Parses one store purchase record from its JSON text and keeps the raw text and the signature
 * next to the parsed fields. The constructor is package-private. It throws JSONException when the
 * text is not a JSON object. Fields that are absent fall back to an empty string or to zero.
 */
package com.velvenia.wdhwsdk.utils.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔谷歌内购订单，由商店返回的订单JSON解析
 */
public class Purchase {
    private final String mOrderId, mPackageName, mSku, mToken, mOriginalJson, mSignature;
    private final long mPurchaseTime;
    private final int mPurchaseState;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        // Reads "token" first and falls back to "purchaseToken", then to an empty string when
        // neither key is present.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
