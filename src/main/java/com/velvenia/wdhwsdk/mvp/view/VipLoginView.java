/*
 * Callback contract for a Vip login result; unlike LoginView, its callback receives no type
 * string.
 */
package com.velvenia.wdhwsdk.mvp.view;

import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.view.base.BaseView;

/**
 * <p>名称：com.velvenia.wdhwsdk.mvp.view </p>
 * <p>描述：Vip登录结果View</p>
 */
public interface VipLoginView extends BaseView {
    void onLoginResult(LoginResult result);
}
