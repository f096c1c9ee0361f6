/*
 * Callback for the result of account binding, with a code and message.
 */
package com.velvenia.wdhwsdk.listener;

public interface BindListener {
	void onBindResult(int code, String errmsg);
}
