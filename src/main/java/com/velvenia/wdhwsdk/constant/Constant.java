/*
 * Static flags shared between SDK screens, read and written directly.
 */
package com.velvenia.wdhwsdk.constant;

public class Constant {
    // 自动登录：登录界面尝试过之后为false
    public static boolean AutoLogin = true;
    // 上一笔订单是否已发货
    public static boolean isGetGoods;
}
