/*
 * Handles three kinds of login against one login endpoint, told apart by the type field: 2 for an
 * openid, 3 for a visitor and 4 for user and password. Each method builds a fresh RequestParams
 * and sends a GET. A non-empty JSON body is parsed into LoginResult with Gson and passed to
 * LoginView.onLoginResult along with the same type string; empty bodies and HTTP failures pass
 * null instead. Third-party and password login show a loading window and hide it on both outcomes,
 * while visitor login shows none.
 */
package com.velvenia.wdhwsdk.mvp.presener.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.LoginPresenter;
import com.velvenia.wdhwsdk.mvp.view.LoginView;

/**
 * 登陆-功能-实现类
 */
public class LoginPresenterImpl implements LoginPresenter {

    private LoginView loginView;
    private AsyncHttpClient client;
    private RequestParams params;

    public LoginPresenterImpl(LoginView loginView) {
        this.client = new AsyncHttpClient();
        this.params = new RequestParams();
        this.loginView = loginView;
    }

    @Override
    public void thirdparty_login(final String openid) {

        loginView.showLoadingWindow();

        // Replacing params rather than reusing the constructor's instance keeps fields from an
        // earlier call, such as user and password, out of this request.
        params = new RequestParams();
        params.put("openid",openid);
        params.put("type",  "2");

        client.get("http://api.sdk-service.example/login/sdk", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                if (!TextUtils.isEmpty(content)) {
                    Log.i("Login", "response length: " + content.length());
                    Gson gson = new Gson();
                    LoginResult loginResult = gson.fromJson(content, LoginResult.class);
                    // The type string is echoed back so one onLoginResult handler can tell which
                    // login finished. A parsed result can still carry a non-zero errno, and that
                    // is left to the view to check.
                    loginView.onLoginResult(loginResult,"2");
                    loginView.hideLoadingWindow();
                } else {
                    onFailure(null, content);
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loginView.onLoginResult(null, "2");
                loginView.hideLoadingWindow();
            }
        });
    }


    @Override
    public void visitor_login() {

        params = new RequestParams();
        params.put("type",  "3");

        client.get("http://api.sdk-service.example/login/sdk", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                // Empty content is sent through onFailure so the view gets the null result in this
                // case too.
                if (TextUtils.isEmpty(content)) {
                    onFailure(null, content);
                    return;
                }
                Log.i("Login", "response length: " + content.length());
                Gson gson = new Gson();
                LoginResult loginResult = gson.fromJson(content, LoginResult.class);
                loginView.onLoginResult(loginResult,"3");
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loginView.onLoginResult(null, "3");
            }
        });
    }

    @Override
    public void login(String user,String pass) {

        loginView.showLoadingWindow();

        params = new RequestParams();
        params.put("user", user);
        params.put("password", pass);
        // Type 4 is the same endpoint and type value that VipLoginPresenterImpl's login sends.
        params.put("type",  "4");

        client.get("http://api.sdk-service.example/login/sdk", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                if (TextUtils.isEmpty(content)) {
                    onFailure(null, content);
                    return;
                }
                Log.i("Login", "response length: " + content.length());
                Gson gson = new Gson();
                LoginResult loginResult = gson.fromJson(content, LoginResult.class);
                loginView.onLoginResult(loginResult,"4");
                loginView.hideLoadingWindow();
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Null tells the view that no server result was obtained. The loading window is
                // hidden here as well so it does not stay open after a failed request.
                loginView.onLoginResult(null, "4");
                loginView.hideLoadingWindow();
            }
        });
    }
}
