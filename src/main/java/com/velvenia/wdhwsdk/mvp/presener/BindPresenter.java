package com.velvenia.wdhwsdk.mvp.presener;

/**
 * 绑定账号
 */
public interface BindPresenter {

    //绑定
    void bind(String account,String email,String pwd);
}
