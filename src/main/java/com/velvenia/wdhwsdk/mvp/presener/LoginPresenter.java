package com.velvenia.wdhwsdk.mvp.presener;

/**
 * 登陆-功能
 */
public interface LoginPresenter {

    //账号密码登录
    void login(String account,String pass);

    //第三方登录
    void thirdparty_login(String openid);

    //游客登陆
    void visitor_login();
}
