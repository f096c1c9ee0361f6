/*
 * Callback contract that delivers a registration result, carried in the same LoginResult type used
 * for login.
 */
package com.velvenia.wdhwsdk.mvp.view;

import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.view.base.BaseView;

/**
 * <p>名称：com.velvenia.wdhwsdk.mvp.view </p>
 * <p>描述：注册结果View</p>
 */
public interface RegisterView extends BaseView {
    void onRegisterResult(LoginResult result);
}
