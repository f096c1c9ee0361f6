/*
 * Registers a new account by sending user, password and type 5 as a GET to the login endpoint, the
 * same endpoint the login presenters use with other type values. A non-empty JSON reply is parsed
 * into LoginResult and given to RegisterView.onRegisterResult; an empty reply or an HTTP failure
 * gives null. The loading window is shown before the request and hidden on each outcome.
 */
package com.velvenia.wdhwsdk.mvp.presener.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.RegisterPresenter;
import com.velvenia.wdhwsdk.mvp.view.RegisterView;

/**
 * 注册功能实现
 */
public class RegisterPresenterImpl implements RegisterPresenter {

    // 注册View回调
    private RegisterView registerView;
    private AsyncHttpClient client;
    /**
     * Created once in the constructor; register adds its three keys to this same object on each
     * call.
     */
    private RequestParams params;

    public RegisterPresenterImpl(RegisterView registerView) {
        this.client = new AsyncHttpClient();
        this.params = new RequestParams();
        this.registerView = registerView;
    }

    @Override
    public void register(String account, String password) {

        registerView.showLoadingWindow();

        params.put("user", account);
        params.put("password", password);
        params.put("type", "5");

        client.get("http://api.sdk-service.example/login/sdk", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                if (!TextUtils.isEmpty(content)) {
                    Log.i("Register", "response length: " + content.length());
                    Gson gson = new Gson();
                    LoginResult registerResult = gson.fromJson(content, LoginResult.class);
                    registerView.onRegisterResult( registerResult );
                    registerView.hideLoadingWindow();
                } else {
                    // Delegating here keeps one place that reports null and hides the loading
                    // window.
                    onFailure(null, content);
                }


            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                registerView.onRegisterResult(null);
                registerView.hideLoadingWindow();
            }
        });
    }
}
