/*
 * Callback contract for a Google payment flow: it receives a key string and, separately, the
 * payment outcome with a message and order fields.
 */
package com.velvenia.wdhwsdk.mvp.view;

import com.velvenia.wdhwsdk.mvp.view.base.BaseView;

import java.util.Map;

/**
 * <p>名称：com.velvenia.wdhwsdk.mvp.view </p>
 * <p>描述：谷歌支付View</p>
 */
public interface GooglePayView extends BaseView {
    void onKeyResult(String result);
    void onPayResult(boolean success,String msg,Map<String,String> orderInfo);
}
