/*
 * Reports whether the Unity player's current activity has a connected active network, using
 * ConnectivityManager. A missing service or no active network both give false.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public class APNUtil {
	/**
	 * 当前Activity是否有已连接的网络
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
