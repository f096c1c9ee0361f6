package com.velvenia.wdhwsdk.mvp.presener;

/**
 * 修改密码功能
 */
public interface UpdatePresenter {

    //修改密码
    void update(String account,String oldPass,String newPass);
}
