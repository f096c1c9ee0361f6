/*
 * One-method callback that hands a single typed value back to its caller.
 */
package com.velvenia.sdo.utils;

public interface CallbackListener<T> {
	void callback(T param);
}
