/*
 * Holds the outcome of a billing call as a response code and a message. isSuccess compares the
 * code with IabHelper's OK value.
 */
package com.velvenia.wdhwsdk.utils.util;

/**
 * 内购操作的结果：响应码和说明
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended to the message, so "Done" with code 0 is stored as "Done (response:
        // 0)".
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
