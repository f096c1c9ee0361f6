/*
 * Shows a modal alert on the Unity activity whose single button is the only way to close it, then
 * reports the click to the listener.
 */
package com.velvenia.sdo.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class MiscUtil {
	/**
	 * 不可取消的错误对话框，点击按钮时回调listener
	 */
	public static void errorExit(String msg, String button, final CallbackListener<Integer> listener) {
		new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here which is DialogInterface.BUTTON_POSITIVE, so the listener always
						// receives -1.
						listener.callback(which);
					}
				}).create().show();
	}
}
