/*
 * Changes an account's password. update signs the account, old password and new password, then
 * sends them with the signature as a GET to the changePwd endpoint. The parsed LoginResult is
 * handed to UpdateView.onUpdateResult. The loading window is shown before the request and hidden
 * in both callbacks.
 */
package com.velvenia.wdhwsdk.mvp.presener.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.UpdatePresenter;
import com.velvenia.wdhwsdk.mvp.view.UpdateView;
import com.velvenia.wdhwsdk.utils.Md5;

/**
 * 修改密码接口的实现
 */
public class UpdatePresenterImpl implements UpdatePresenter {

    // 修改密码View回调
    private UpdateView updateView;
    private AsyncHttpClient client;
    private RequestParams params;

    public UpdatePresenterImpl(UpdateView updateView) {
        this.client = new AsyncHttpClient();
        this.params = new RequestParams();
        this.updateView = updateView;
    }

    @Override
    public void update(String account, String oldPass, String newPass) {

        updateView.showLoadingWindow();

        // The MD5 input is account + oldPass + newPass followed by a fixed key string. The order
        // must match the server's check, and changing any field changes the signature.
        String info = account + oldPass + newPass + "SIGN_KEY_PLACEHOLDER";
        String sign = Md5.md5(info);

        params.put("user", account);
        params.put("oldpwd", oldPass);
        params.put("newpwd", newPass);
        params.put("sign", sign);

        client.get("http://api.sdk-service.example/role/sdk/changePwd", params,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                if (!TextUtils.isEmpty(content)) {
                    Log.i("Update_Pass", "response length: " + content.length());

                    Gson gson = new Gson();
                    // Gson fills only the fields whose names match the JSON keys; absent ones keep
                    // their defaults, which is 0 for errno and null for the strings.
                    LoginResult loginResult = gson.fromJson(content, LoginResult.class);
                    updateView.onUpdateResult( loginResult);
                    updateView.hideLoadingWindow();
                } else {
                    // An empty body is handed to onFailure so the loading window is hidden.
                    onFailure(null, content);
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                updateView.hideLoadingWindow();

            }
        });
    }
}
