/*
 * Callback contract that delivers an update result, also carried as a LoginResult, to a
 * loading-capable view.
 */
package com.velvenia.wdhwsdk.mvp.view;

import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.view.base.BaseView;

/**
 * <p>名称：com.velvenia.wdhwsdk.mvp.view </p>
 * <p>描述：更新结果View</p>
 */
public interface UpdateView extends BaseView {
    void onUpdateResult(LoginResult result);
}
