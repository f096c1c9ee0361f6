/*
 * Logs in with account and password by sending user, password and type 4 as a GET to the login
 * endpoint. The Gson-parsed LoginResult is passed to VipLoginView.onLoginResult, or null when the
 * body is empty or the request fails. The loading window is shown before the request and hidden on
 * each outcome.
 */
package com.velvenia.wdhwsdk.mvp.presener.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.VipLoginPresenter;
import com.velvenia.wdhwsdk.mvp.view.VipLoginView;

/**
 * 登陆-功能-实现类
 */
public class VipLoginPresenterImpl implements VipLoginPresenter {

    private VipLoginView loginView;
    private AsyncHttpClient client;
    /**
     * Made once in the constructor and filled again by each login call on this instance.
     */
    private RequestParams params;

    public VipLoginPresenterImpl(VipLoginView loginView) {
        this.client = new AsyncHttpClient();
        this.params = new RequestParams();
        this.loginView = loginView;
    }

    @Override
    public void login(String user, String pass) {

        loginView.showLoadingWindow();

        params.put("user", user);
        params.put("password", pass);
        params.put("type", "4");

        client.get("http://api.sdk-service.example/login/sdk", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                if (!TextUtils.isEmpty(content)) {
                    Log.i("Vip_Login", "response length: " + content.length());

                    Gson gson = new Gson();
                    LoginResult loginResult = gson.fromJson(content, LoginResult.class);
                    loginView.onLoginResult(loginResult);
                    loginView.hideLoadingWindow();
                } else {
                    // Routing an empty body to onFailure gives the view the same null result as a
                    // failed request.
                    onFailure(null, content);
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loginView.onLoginResult(null);
                loginView.hideLoadingWindow();
            }
        });
    }

}
