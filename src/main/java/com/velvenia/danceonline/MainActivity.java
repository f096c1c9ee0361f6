/*
 * Bridges a Unity game to a publisher platform SDK on Android, exposing public methods the game
 * calls for login, payment, sharing and guest-account binding, and reporting outcomes back through
 * Unity3DCallback. onCreate first exits if there is no network, then requests missing runtime
 * permissions, records the version code, starts a background thread that asks the update server
 * about a forced update, configures Common and finally initialises the platform SDK. Platform
 * calls that show UI are posted to the UI thread, and their listeners turn results into Unity
 * callbacks, often JSON objects carrying funcName and funcParams. The update check fetches JSON on
 * its worker thread and hands it to the UI thread, where dialog shows an undismissable prompt that
 * opens the update link.
 */
package com.velvenia.danceonline;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.onevcat.uniwebview.AndroidPlugin;
import com.velvenia.sdo.utils.APNUtil;
import com.velvenia.sdo.utils.CallbackListener;
import com.velvenia.sdo.utils.Common;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.MiscUtil;
import com.velvenia.sdo.utils.PackageUtil;
import com.velvenia.sdo.utils.Unity3DCallback;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.facebook.FacebookShare;
import com.velvenia.wdhwsdk.google.GoogleShare;
import com.velvenia.wdhwsdk.listener.BindListener;
import com.velvenia.wdhwsdk.listener.LoginListener;
import com.velvenia.wdhwsdk.listener.PayListener;
import com.velvenia.wdhwsdk.listener.ShareListener;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AndroidPlugin{
	/**
	 * Holds the activity itself so the anonymous listener and Runnable classes below can pass it
	 * to the platform SDK, where a bare this would mean the inner object.
	 */
	private MainActivity activity = this;

	//缺失权限类型
	/*权限说明 - 含义
	 *CAMERA - 访问摄像头
	 *RECORD_AUDIO - 用于访问麦克风录制音频
	 *READ_EXTERNAL_STORAGE - 读取数据
	 *WRITE_EXTERNAL_STORAGE - 访问存储设备中
	*/
	private static String[] permissions = new String[]{
		android.Manifest.permission.CAMERA,
		android.Manifest.permission.RECORD_AUDIO,
		android.Manifest.permission.READ_EXTERNAL_STORAGE,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.CALL_PHONE,
		android.Manifest.permission.READ_PHONE_STATE};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without a network the rest of onCreate is skipped, so no permissions, update check or
		// SDK setup run, and confirming the error dialog finishes the activity and ends the
		// process.
		if(!APNUtil.isNetworkAvailable()){
			MiscUtil.errorExit("Network is not connected, please try again after to connect to the Internet!", "ok", new CallbackListener<Integer>() {
				@Override
				public void callback(Integer param) {
					finish();
					System.exit(0);
				}
			});
			return;
		}

		/**
		 * 获取权限
		 *   - 用于开通用户使用APP时所需权限
		 */
		requestRuntimePermissions();
		/**
		 * 获取版本号
		 * - 用于检测APP的版本来进行强制更新
		 */
		vc = PackageUtil.getVersionCode();

		/**
		 * 获取版本信息
		 */
		new Thread(){
			public void run() {
				super.run();
				// The check runs off the UI thread because gameUpdate makes a blocking HTTP
				// request; it reads vc, which is why vc is assigned before the thread starts.
				gameUpdate();
			}
		}.start();

		// Common is configured while the update thread may already be running, and the platform
		// SDK is initialised only after these settings; the publisher name and platform ID here
		// are the same literals login passes to Unity and gameUpdate puts in its URL.
		Common.Init();
		Common.SetPublisher("xnhd");// 发行商名字
		Common.SetPlatformId("2001");// 平台ID
		Common.SetSDKURL("http://sdk-api.example");// 服务器地址
		Common.SetFatalMsg("unknown error,please restart the game!", "ok", null);// 游戏错误提示
		Common.SupportFacebook(false);// 设置是否支持Facebook登陆
		Common.SupportFacebookFriendList(false);// 设置是否支持Facebook好友列表信息获取
		Common.SupportBugly(true);// 设置是否支持bugly
		Common.SupportTalkingData(false);// 设置是否支持TalkingData
		Common.SupportXGPush(false);// 设置是否支持信鸽推送
		Common.SupportQCloud(false);

		initSDK();
	}

	/**
	 * 动态权限
	 * - 对于6.0以上的动态权限请求
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestRuntimePermissions(){
		// Collects only the permissions not yet granted, so an app with all of them makes no
		// request; the rest go out together in one request with code 1.
		List<String> permissionList = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}
		if (!permissionList.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
		}
	}

	/**
	 * These setters only log their arguments; nothing is stored.
	 */
	public void setPublisher(String publisher){
		Log.i(TAG, "publisher:"+publisher);
	}

	public void setResolution(int w ,int h){
		Log.i(TAG, "w:"+w);
		Log.i(TAG, "h:"+h);
	}

	public void setServerId(String serverId){
		Log.i(TAG, "serverId:"+serverId);
	}

	/**
	 * Reports a logged-in state whatever the argument, and never starts a login.
	 */
	public boolean IsLogined(boolean doLoginWhenNotLogined){
		return true;
	}

	public boolean IsVisitor(){
		return WDQCPlatform.getInstance().isVisitor();
	}

	public void playerState(int dataType){
	}

	public void roleLevelChanged(int newLevel){
		Log.i(TAG, "newLevel:"+newLevel);
	}

	public void roleNameChanged(boolean isCreate,String roleName){
		Log.i(TAG, "roleName:"+roleName);
	}

	public void createRole(String data){
	}

	public void selectServer(String data){
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the Common.Init call made in onCreate.
		destroySDK();
	}

	private void destroySDK() {
		Common.Uninit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both share helpers receive every activity result so their own sign-in or share flows can
		// finish.
		FacebookShare.manager.onActivityResult(requestCode, resultCode, data);
		GoogleShare.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 平台SDK初始化
	 */
	public void initSDK() {
		WDQCPlatform.getInstance().initSDK(getApplicationContext(), "");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}

	/**
	 * 統計服務區
	 */
	public void submitExtendData(String data){
		Log.d(TAG, "数据统计:"+data);
	}

	/**
	 * 登录服务区
	 * @code 0 (登陆成功)
	 *       其他（登陆失败）
	 * 返回结果为空时不回调
	 */
	public void login(){
		// Posted to the UI thread, as the platform login shows its own UI.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WDQCPlatform.getInstance().platformLogin(activity, new LoginListener() {
					@Override
					public void onLoginCallback(int code, LoginResult result) {
						// A null result produces no Unity callback at all; any non-success code
						// reports ERROR_FAIL with empty token and openid but the same publisher
						// and platform values as a success.
						if(result!=null) {
							if (code == ErrorCode.SUCCESS) {
								String token = result.token;
								String openid = result.openid;
								Unity3DCallback.doLoginResultCallback(ErrorCode.SUCCESS, token, "xnhd", "2001", openid, "");
								Log.i(TAG, "token:" + token);
								Log.i(TAG, "openid:" + openid);
							} else {
								Unity3DCallback.doLoginResultCallback(ErrorCode.ERROR_FAIL, "", "xnhd", "2001", "", "");
                            }
						}
					}
				});
			}
		});
	}

	/**
	 * 账号切换
	 */
	public void switchAccount(){
		WDQCPlatform.getInstance().switchAccount(activity);
	}

	/**
	 * 注銷服務區
	 */
	public void logout(){
		// Reports a successful logout to Unity straight away; no platform logout call is made
		// here.
		Unity3DCallback.doLogoutResultCallback(ErrorCode.SUCCESS);
	}

	/**
	 * 支付服務區
	 */
	//支付方法（data为json格式）
	public void pay(String data){
		Log.d(TAG, "支付:"+data);
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Malformed data throws here and is only printed, so no payment starts;
					// missing keys read through optString give empty strings instead of throwing.
					JSONObject jsonObject = new JSONObject(data);
					String productId = jsonObject.optString("productID");
					String zoneId = jsonObject.optString("zoneId");
					String source = jsonObject.optString("source");
					String pfid = jsonObject.optString("pfid");
					String accountid = jsonObject.optString("accountid");
					// The game's zone, source, platform and account fields are renamed into exinfo
					// and sent as a JSON string alongside the store product ID.
					JSONObject payJsonObject = new JSONObject();
					payJsonObject.put("pfid",pfid);
					payJsonObject.put("pfuid",accountid);
					payJsonObject.put("zid",zoneId);
					payJsonObject.put("source",source);
					Map<String,String> payInfo = new HashMap<String, String>();
					payInfo.put("secret","YOUR_PAY_SECRET");
					// An unknown game product ID maps to null here.
					payInfo.put("productid",getProductID(productId));
					payInfo.put("exinfo",payJsonObject.toString());
					//支付
					WDQCPlatform.getInstance().platformPay(activity, payInfo, new PayListener() {
						@Override
						public void onPayCallback(int code, String message, Map<String, String> params) {

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 声明变量
	 */

	private int vc = 0;
	private String TAG = "wdhw";

	/**
	 * 匹配游戏商品ID对应的商店productId，未匹配时返回null
	 * */
	private String getProductID(String productID) {
		// Maps a game product ID to a store product ID by exact string match, e.g. 655360030 gives
		// com.island.dim2; unknown IDs fall through and leave pID null. A null argument makes the
		// string switch throw NullPointerException.
		String pID = null;
		switch(productID) {
			case "655360006":
				pID = "com.island.dim1";
				break;
			case "655360030":
				pID = "com.island.dim2";
				break;
			case "655360068":
				pID = "com.island.dim3";
				break;
			case "655360128":
				pID = "com.island.dim4";
				break;
			case "655360328":
				pID = "com.island.dim5";
				break;
			case "655360648":
				pID = "com.island.dim6";
				break;
			case "655361648":
				pID = "com.island.dim7";
				break;
			case "655362648":
				pID = "com.island.dim8";
				break;
			case "696320000":
				pID = "com.island.dim9";
				break;
			case "737280000":
				pID = "com.island.dim10";
				break;
			case "778240000":
				pID = "com.island.dim11";
				break;
		}
		return pID;
	}

	/**
	 * 平台中心
	 */
	public void ShowPlatformCenterPanel(){

	}

	public void HidePlatformCenterPanel(){

	}

	/**
	 * 内购
	 */
	public void ShowPlatformPayPanel(){

	}

	public void HidePlatformPayPanel(){

	}

	/**
	 * 支持的分享平台
	 * @return JSON字符串 {"platforms":["facebook","google"]}，出错时为null
	 */
	public String getSharePlatforms(){
		JSONObject jsonObject;
		String s = null;
		try {
			jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// Indexed puts place facebook at 0 and google at 1, the two platform names share
			// handles.
			jsonArray.put(0, "facebook");
			jsonArray.put(1, "google");
			jsonObject.put("platforms", jsonArray);
			s = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * 分享要求类
	 */
	public void sendMessageToSDK(int msgId, final String msgBody){
		try {
			// Only funcName decides the action, and any value other than share is ignored; a body
			// without funcName throws and is only printed.
			JSONObject jsonObject = new JSONObject(msgBody);
			String funcName = jsonObject.getString("funcName");
			if (funcName.equals("share")) {
				Log.d(TAG, "分享请求"+msgBody);
				// The whole body is passed on, so share parses it a second time.
				share(msgBody);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void share(final String data){
		try {
			// Every key is read with getString, so one missing key, even desc which the Google
			// path never uses, throws and nothing is shared.
			JSONObject jsonObject = new JSONObject(data);
			final String messageIndex = jsonObject.getString("messageIndex");
			String title = jsonObject.getString("title");
			String desc = jsonObject.getString("desc");
			String linkUrl = jsonObject.getString("linkUrl");
			String localPath = jsonObject.getString("localPath");
			String platform = jsonObject.getString("platform");
			// A platform other than facebook or google is dropped with no callback.
			if (platform.equals("facebook")) {
				WDQCPlatform.getInstance().platformFBShare(activity, localPath, linkUrl, title,
						desc, new ShareListener() {
							@Override
							public void onShareCallback(boolean isSuccess, String msg) {
								// messageIndex travels back to Unity so the game can match the
								// result to its request.
								shareCallback("facebook", messageIndex, isSuccess);
							}
                        });
			} else if(platform.equals("google")) {
				WDQCPlatform.getInstance().platformGShare(activity, localPath, linkUrl, title, new ShareListener() {
					@Override
					public void onShareCallback(boolean isSuccess, String msg) {
						shareCallback("google", messageIndex, isSuccess);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//分享结果回调
	private void shareCallback(String platform, String messageIndex, boolean isSuccess) {
		try {
			// Builds {"funcParams":{"platform":...,"messageIndex":...},"funcName":"share"};
			// success and failure send the same object and differ only in the result code.
			JSONObject jsonObject = new JSONObject();
			JSONObject jObject = new JSONObject();
			jObject.put("platform", platform);
			jObject.put("messageIndex", messageIndex);
			jsonObject.put("funcParams", jObject);
			jsonObject.put("funcName", "share");
			if(isSuccess){
				Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, jsonObject);
				Log.i(TAG, "分享回调字符串:"+jsonObject.toString());
			}else{
				Unity3DCallback.doUnityfuncCallback(ErrorCode.ERROR_FAIL, jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//遊客登陆其他帳户旧账号转移
	public void ShowBindAccount(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WDQCPlatform.getInstance().platformBindGuestUser(activity, new BindListener() {
					@Override
					public void onBindResult(int result_code, String data) {
						// Only a successful bind is reported; other result codes and the data
						// string give no callback.
						if(result_code == ErrorCode.SUCCESS){
							Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, getBindJSON());
							// getBindJSON builds a fresh object on each call, so the logged one is
							// a separate but equal copy.
							Log.i(TAG, "游客绑定回调字符串："+getBindJSON().toString());
						}
					}
				});

			}
		});
	}

	private JSONObject getBindJSON() {
		// Always yields funcName platformBindVisitor with result true, since only successful binds
		// use it.
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("result", true);
			jsonObject.put("funcParams", jObject);
			jsonObject.put("funcName", "platformBindVisitor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	public void HideBindAccount(){

	}

	/**
	 * 版本信息
	 * - 强制更新
	 */
	private void gameUpdate(){
		String updateData = "";
		// Carries the publisher, platform ID and the version code read in onCreate.
		String path = "http://sdk-api.example/forceupdate/xnhd?pfid=2001&vc="+vc;
		URL url;
		try {
			url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Connect and read are each limited to 5000 ms; a timeout raises an IOException, which
			// leads to the error toast.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");
			if(connection.getResponseCode() == 200){
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				// Lines are concatenated without separators, which keeps JSON intact but drops the
				// line breaks.
				while((line = in.readLine()) != null){
					updateData+=line;
				}
				in.close();
				final String upData = updateData;
				// The dialog must be built on the UI thread, so the body is handed over through
				// runOnUiThread.
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.e(TAG, " upData ======= "+upData);
						dialog(upData);
					}
				});
			}else{
				// 在后台线程中调用，Toast需在UI线程显示
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MainActivity.this, "Network error, please try again!", Toast.LENGTH_SHORT).show();
					}
				});
			}
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "Network error, please try again!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void dialog(String data) {
		Log.i(TAG, "版本更新:"+data);
		try {
			// Only ret equal to the string 0 shows a prompt; any other value shows nothing, and a
			// missing key throws and is printed. msg is itself a JSON string and is parsed again
			// for url, title and content.
			JSONObject jsonObject = new JSONObject(data);
			String ret = jsonObject.getString("ret");
			String url;
			if(ret.equals("0")){
				String msg = jsonObject.getString("msg");
				JSONObject jsonData = new JSONObject(msg);
				url = jsonData.getString("url");
				String title = jsonData.getString("title");
				JSONArray array = jsonData.getJSONArray("content");
				String realContent = "";
				// Each content line is prefixed with a newline, so ["a","b"] yields a message of a
				// line break, a, a line break, b, starting with a blank line.
				for(int i=0;i<array.length();i++){
					String content = array.getString(i);
					realContent += "\n"+content;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setMessage(realContent);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// mShowing is looked up on the superclass of the dialog's runtime
							// class; if that lookup fails the error is only printed and the link
							// is not opened, since the open step sits inside the same try.
							Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
							field.setAccessible( true );
							// 将mShowing变量设为false，使点击按钮后对话框不被关闭
							field.set(dialog, false);
							try{
								// Any url containing http: or https: anywhere goes to a generic
								// viewer; everything else is sent to the com.android.vending
								// package in a new task.
								if (url.indexOf("http:") != -1 || url.indexOf("https:") != -1) {
									Uri uri = Uri.parse(url);
									Intent openLink = new Intent();
									openLink.setAction(Intent.ACTION_VIEW);
									openLink.setData(uri);
									startActivity(openLink);
								} else {
									// 非网页链接时交给应用商店打开
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									intent.setPackage("com.android.vending");
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				});
				// Not cancelable, so Back cannot dismiss the prompt; together with the OK handler
				// this keeps it on screen.
				builder.setCancelable(false);
				builder.create().show();
				onPause();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
