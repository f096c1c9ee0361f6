/*
 * Keeps one listener per flow (login, bind, pay, share) in a lazily created singleton. Each
 * platform method stores the caller's listener and opens the matching screen or share dialog. That
 * screen later reports back through the matching do method, which forwards to the stored listener.
 * A do call made before its platform call only logs, because the listener is still null, and a new
 * platform call replaces the earlier listener. The openid from the last successful login is copied
 * into the pay info of each later purchase.
 */
package com.velvenia.wdhwsdk.SDKManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.facebook.FacebookShare;
import com.velvenia.wdhwsdk.google.GoogleShare;
import com.velvenia.wdhwsdk.listener.BindListener;
import com.velvenia.wdhwsdk.listener.LoginListener;
import com.velvenia.wdhwsdk.listener.PayListener;
import com.velvenia.wdhwsdk.listener.ShareListener;
import com.velvenia.wdhwsdk.mvp.activity.BindingActivity;
import com.velvenia.wdhwsdk.mvp.activity.GooglePayActivity;
import com.velvenia.wdhwsdk.mvp.activity.LoginActivity;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;

import java.util.Map;

/**
 * SDK入口：打开登录、绑定、支付、分享界面，并把结果交给游戏的监听
 */
public class WDQCPlatform {
    public static final String TAG = "WDQCPlatform";
    /**
     * Created on the first getInstance call and then kept in a static field, so every screen
     * shares this one instance's state.
     */
    private static WDQCPlatform mInstance;

    private LoginListener loginListener;
    private BindListener bindListener;
    private PayListener payListener;
    private ShareListener shareListener;
    private Map<String, String> payInfo;
    private String visitorAccount = "novisitor";
    /**
     * Stays empty until a login reports code 0 with a result, so a purchase made before that gets
     * an empty openid.
     */
    private String openid = "";

    public static WDQCPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new WDQCPlatform();
        }
        return mInstance;
    }

    public void initSDK(Context context, String appKey) {
        Log.i(TAG, "initSDK");
    }

    public void platformLogin(Activity activity, LoginListener listener) {
        loginListener = listener;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void switchAccount(Activity activity) {
        // Registers no listener of its own, so the listener from the last platformLogin is the one
        // that stays in place.
        Constant.AutoLogin = false;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void doLogin(int code, LoginResult result) {
        Log.i(TAG, "login result: " + code);
        // A failed or null result leaves the previous openid in place.
        if (code == 0 && result != null) {
            openid = result.openid;
        }
        if (loginListener != null) {
            loginListener.onLoginCallback(code, result);
        }
    }

    // 游客账号以"xn"开头，"novisitor"表示非游客
    public void setVisitorAccount(String account) {
        visitorAccount = account;
    }

    public boolean isVisitor() {
        // The default "novisitor" and null both count as not a visitor.
        return visitorAccount != null && visitorAccount.startsWith("xn");
    }

    public void platformBindGuestUser(Activity activity, BindListener listener) {
        bindListener = listener;
        activity.startActivity(new Intent(activity, BindingActivity.class));
    }

    public void doBind(int code, String msg) {
        Log.i(TAG, "bind result: " + code);
        if (bindListener != null) {
            bindListener.onBindResult(code, msg);
        }
    }

    public void platformPay(Activity activity, Map<String, String> info, PayListener listener) {
        payListener = listener;
        payInfo = info;
        // Writes into the caller's own map, so the caller also sees the added openid key; the pay
        // screen reads the same map through getPayInfo.
        payInfo.put("openid", openid);
        activity.startActivity(new Intent(activity, GooglePayActivity.class));
    }

    public Map<String, String> getPayInfo() {
        return payInfo;
    }

    public void doPay(int code, String msg, Map<String, String> info) {
        Log.i(TAG, "pay result: " + code + " " + msg);
        if (payListener != null) {
            payListener.onPayCallback(code, msg, info);
        }
    }

    public void platformGShare(Activity activity, String localPath, String linkUrl, String title, ShareListener listener) {
        // Both share methods use this one field, so starting a second share before the first
        // reports replaces the first listener.
        shareListener = listener;
        GoogleShare.getInstance().share(activity, localPath, linkUrl, title);
    }

    public void platformFBShare(Activity activity, String localPath, String linkUrl, String title, String desc,
                                ShareListener listener) {
        shareListener = listener;
        FacebookShare.share(activity, localPath, linkUrl, title, desc);
    }

    public void doShare(boolean success, String msg) {
        Log.i(TAG, "share result: " + success + " " + msg);
        if (shareListener != null) {
            shareListener.onShareCallback(success, msg);
        }
    }
}
