/*
 * Holds game-wide SDK settings in static fields that the setters fill one at a time and other code
 * reads directly. Init only raises the inited flag and loads nothing. Uninit sets every field back
 * to null or false, so all settings must be set again after it.
 */
package com.velvenia.sdo.utils;

/**
 * 游戏设置：发行商、平台ID、服务器地址、错误提示及各项支持开关
 */
public class Common {
	/**
	 * Only Init sets this to true and only Uninit sets it to false; the setters work whether or
	 * not it is set.
	 */
	public static boolean inited;
	public static String publisher;
	public static String platformId;
	public static String sdkUrl;
	public static String fatalMsg;
	public static String fatalButton;
	public static CallbackListener<Integer> fatalListener;
	public static boolean facebook, facebookFriendList, bugly, talkingData, xgPush, qCloud;

	public static void Init() {
		inited = true;
	}

	public static void Uninit() {
		inited = false;
		publisher = platformId = sdkUrl = fatalMsg = fatalButton = null;
		fatalListener = null;
		facebook = facebookFriendList = bugly = talkingData = xgPush = qCloud = false;
	}

	public static void SetPublisher(String name) {
		publisher = name;
	}

	public static void SetPlatformId(String id) {
		platformId = id;
	}

	public static void SetSDKURL(String url) {
		sdkUrl = url;
	}

	public static void SetFatalMsg(String msg, String button, CallbackListener<Integer> listener) {
		fatalMsg = msg;
		fatalButton = button;
		fatalListener = listener;
	}

	public static void SupportFacebook(boolean support) {
		facebook = support;
	}

	public static void SupportFacebookFriendList(boolean support) {
		facebookFriendList = support;
	}

	public static void SupportBugly(boolean support) {
		bugly = support;
	}

	public static void SupportTalkingData(boolean support) {
		talkingData = support;
	}

	public static void SupportXGPush(boolean support) {
		xgPush = support;
	}

	public static void SupportQCloud(boolean support) {
		qCloud = support;
	}
}
