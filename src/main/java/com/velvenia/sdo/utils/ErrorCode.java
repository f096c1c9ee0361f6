/*
 * Integer result codes: zero means success and minus one means failure.
 */
package com.velvenia.sdo.utils;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_FAIL = -1;
}
