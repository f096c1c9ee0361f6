/*
 * Callback contract that hands a binding result, as a LoginResult, to a view that also controls a
 * loading window.
 */
package com.velvenia.wdhwsdk.mvp.view;

import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.view.base.BaseView;

/**
 * <p>名称：com.velvenia.wdhwsdk.mvp.view </p>
 * <p>描述：绑定结果View</p>
 */
public interface BindView extends BaseView {
    void onBindResult(LoginResult result);
}
