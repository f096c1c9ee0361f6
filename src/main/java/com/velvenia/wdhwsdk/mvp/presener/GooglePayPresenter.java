/*
 * Declares the payment flow's server calls: fetching the payment public key, and posting a
 * completed purchase's details with a session token.
 */
package com.velvenia.wdhwsdk.mvp.presener;

public interface GooglePayPresenter {

    //post服务器获取参数
    void postPay(String orderno,
                 String productIden,
                 String packagename,
                 String paytime,
                 String status,
                 String purchaseToken,
                 String exinfo,
                 String token);

    //获取谷歌支付公钥
    void getKey();
}
