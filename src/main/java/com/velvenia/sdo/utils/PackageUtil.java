/*
 * Reads the app's own versionCode from PackageManager, taking the package name from the Unity
 * player's current activity.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class PackageUtil {
	/**
	 * 已安装包的versionCode，读取失败时为0
	 */
	public static int getVersionCode() {
		Activity activity = UnityPlayer.currentActivity;
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
