/*
 * Callback contract that delivers a login result with a type string to a view that also controls a
 * loading window.
 */
package com.velvenia.wdhwsdk.mvp.view;

import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.view.base.BaseView;

/**
 * <p>名称：com.velvenia.wdhwsdk.mvp.view </p>
 * <p>描述：登录结果View</p>
 */
public interface LoginView extends BaseView {
    void onLoginResult(LoginResult result, String type);
}
