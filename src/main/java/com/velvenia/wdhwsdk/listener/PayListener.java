/*
 * Callback for a payment outcome, with code, message and payment details.
 */
package com.velvenia.wdhwsdk.listener;

import java.util.Map;

public interface PayListener {
	void onPayCallback(int code,String errmsg,Map<String, String> payInfo);
}
