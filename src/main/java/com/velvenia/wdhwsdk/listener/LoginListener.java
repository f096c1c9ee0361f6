/*
 * Callback for a finished login, carrying a code and the login result.
 */
package com.velvenia.wdhwsdk.listener;

import com.velvenia.wdhwsdk.mvp.model.LoginResult;

public interface LoginListener {
    void onLoginCallback(int code,LoginResult result);
}
