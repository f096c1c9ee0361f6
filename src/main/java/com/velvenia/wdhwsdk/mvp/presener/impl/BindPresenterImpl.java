/*
 * Binds an email to an account. bind signs the account, email and password with an MD5 digest and
 * sends them as a GET to the bindMail endpoint. The server's JSON is parsed into LoginResult and
 * handed to the BindView. The view's loading window is shown before the request and hidden in both
 * the success and failure callbacks.
 */
package com.velvenia.wdhwsdk.mvp.presener.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.BindPresenter;
import com.velvenia.wdhwsdk.mvp.view.BindView;
import com.velvenia.wdhwsdk.utils.Md5;

/**
 * 绑定账号
 */
public class BindPresenterImpl implements BindPresenter {

    // 绑定View回调
    private BindView bindView;
    private AsyncHttpClient client;
    private RequestParams params;

    /**
     * Creates the client and the request params once, so every bind call on this instance fills
     * the same params object.
     */
    public BindPresenterImpl(BindView bindView) {
        this.client = new AsyncHttpClient();
        this.params = new RequestParams();
        this.bindView = bindView;
    }

    @Override
    public void bind(String account, String email, String pwd) {

        bindView.showLoadingWindow();

        // The signature input is the plain concatenation account + email + pwd followed by a fixed
        // key string, so the server must join the same fields in the same order to verify it.
        String info = account + email + pwd + "SIGN_KEY_PLACEHOLDER";
        String sign = Md5.md5(info);

        params.put("user", account);
        params.put("mail", email);
        params.put("pwd", pwd);
        params.put("sign", sign);

        client.get("http://api.sdk-service.example/role/sdk/bindMail", params,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                if (!TextUtils.isEmpty(content)) {
                    Log.i("Binding", "response length: " + content.length());

                    Gson gson = new Gson();
                    LoginResult loginResult = gson.fromJson(content, LoginResult.class);
                    bindView.onBindResult( loginResult);
                    bindView.hideLoadingWindow();
                } else {
                    // An empty body is routed to onFailure so the loading window is still hidden.
                    onFailure(null, content);
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                bindView.hideLoadingWindow();
            }
        });
    }
}
