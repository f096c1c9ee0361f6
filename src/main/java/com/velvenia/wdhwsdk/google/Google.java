/*
 * Wraps Google Sign-In for a FragmentActivity. The constructor builds sign-in options that ask for
 * email, id and profile, and an auto-managed GoogleApiClient. login() opens the sign-in screen
 * with request code 1001. handleSignInResult turns the returned result into a log string, stores
 * the account id and passes it to the login presenter. The host activity must send its result for
 * code 1001 into handleSignInResult, and logout() signs out through the same client.
 */
package com.velvenia.wdhwsdk.google;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.mvp.presener.LoginPresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.LoginPresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.LoginView;

public class Google {

	public GoogleApiClient mGoogleApiClient;
	public GoogleSignInOptions gso;
	private FragmentActivity activity;
	private LoginPresenter presenter;
	
	public Google(FragmentActivity mActivity,LoginView mLoginView) {
		this.activity=mActivity;
		presenter=new LoginPresenterImpl(mLoginView);
		
		// Request the user's ID, email address and basic profile.
		gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
				.requestId().requestProfile().build();
		// enableAutoManage ties the client's connect and disconnect to the activity's lifecycle;
		// the failure listener receives connection errors but does nothing with them.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
		.enableAutoManage(
				mActivity,new GoogleApiClient.OnConnectionFailedListener() {

					@Override
					public void onConnectionFailed(ConnectionResult result) {
					}
				})
		.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
	}

	public void login() {
		Intent signInIntent = Auth.GoogleSignInApi
				.getSignInIntent(mGoogleApiClient);
		// The hosting activity's onActivityResult has to match 1001 and build the
		// GoogleSignInResult that it then passes to handleSignInResult.
		activity.startActivityForResult(signInIntent,
				1001);
	}

	public void logout() {
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
				new ResultCallback<Status>() {

					@Override
					public void onResult(Status status) {
						status.isSuccess();
					}
				});
	}

	/**
	 * Returns "-1" when sign-in failed and reports a login with code -1 and no data to the
	 * platform. On success it returns a string of the account fields.
	 */
	public String handleSignInResult(GoogleSignInResult result) {

		String res = "-1";

		if (result.isSuccess()) {
			// Signed in successfully.
			GoogleSignInAccount acct = result.getSignInAccount();
			res = "登录成功--" + "用户名为：" + acct.getDisplayName() + "  邮箱为："
					+ acct.getEmail() + " token为：" + acct.getIdToken()
					+ " 头像地址为：" + acct.getPhotoUrl() + " Id为：" + acct.getId()
					+ " GrantedScopes为：" + acct.getGrantedScopes();
			Log.e("res", "google_res:"+res);
			// The account id is saved as "openid" in the private "userdata" preferences before the
			// third-party login request is started with that same id.
			activity.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit()
			.putString("openid", acct.getId()).apply();
			presenter.thirdparty_login(acct.getId());
		} else {
			WDQCPlatform.getInstance().doLogin(-1, null);
		}
		return res;

	}

}
