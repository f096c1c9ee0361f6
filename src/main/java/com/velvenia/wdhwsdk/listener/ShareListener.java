/*
 * Callback telling whether a share succeeded, with a message.
 */
package com.velvenia.wdhwsdk.listener;

public interface ShareListener {
	void onShareCallback(boolean success, String msg);
}
