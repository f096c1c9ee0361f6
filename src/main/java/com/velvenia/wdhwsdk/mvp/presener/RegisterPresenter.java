package com.velvenia.wdhwsdk.mvp.presener;

/**
 * 注册功能
 */
public interface RegisterPresenter {

    //注册
    void register(String account,String password);
}
