/*
 * Shared base of every view callback here, requiring each to show and hide a loading window.
 */
package com.velvenia.wdhwsdk.mvp.view.base;

public interface BaseView {
    void showLoadingWindow();
    void hideLoadingWindow();
}
