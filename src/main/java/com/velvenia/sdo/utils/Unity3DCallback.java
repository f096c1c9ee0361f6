/*
 * Each method builds a JSON object that starts from result(code), adds its own fields, and sends
 * the text to the Unity GameObject named by GAME_OBJECT through UnitySendMessage, naming the
 * script method to run. For example, doLogoutResultCallback(0) sends {"code":0} to OnLogoutResult.
 */
package com.velvenia.sdo.utils;

import org.json.JSONException;
import org.json.JSONObject;

import com.unity3d.player.UnityPlayer;

/**
 * 将结果以JSON发给游戏
 */
public class Unity3DCallback {
	public static final String GAME_OBJECT = "SDKCallback";

	public static void doLoginResultCallback(int code, String token, String publisher, String platformId,
			String openid, String ext) {
		// org.json's put removes a key whose value is null, so a null token, openid or ext is
		// simply absent from the message.
		JSONObject json = result(code);
		try {
			json.put("token", token);
			json.put("publisher", publisher);
			json.put("platformId", platformId);
			json.put("openid", openid);
			json.put("ext", ext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLoginResult", json.toString());
	}

	public static void doLogoutResultCallback(int code) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLogoutResult", result(code).toString());
	}

	public static void doUnityfuncCallback(int code, JSONObject data) {
		JSONObject json = result(code);
		try {
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnFuncResult", json.toString());
	}

	/**
	 * Every message starts here; with a constant key and an int value this put cannot fail, so the
	 * catch is there only for the checked exception.
	 */
	private static JSONObject result(int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
