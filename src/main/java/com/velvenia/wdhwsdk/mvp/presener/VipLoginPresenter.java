package com.velvenia.wdhwsdk.mvp.presener;

/**
 * 登陆-功能
 */
public interface VipLoginPresenter {

    //账号密码登录
    void login(String account,String pass);

}
