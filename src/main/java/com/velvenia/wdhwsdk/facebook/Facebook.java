/*
 * Wraps Facebook login for an SDK screen. The constructor registers one callback on the
 * LoginManager for a fresh CallbackManager, and login() then asks for the public_profile read
 * permission. On success, the Facebook user id is saved as "openid" in the "userdata" preferences
 * and passed to the presenter's thirdparty_login. Cancel and error both report code -1 with no
 * result through WDQCPlatform.doLogin.
 */
package com.velvenia.wdhwsdk.facebook;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.mvp.presener.LoginPresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.LoginPresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.LoginView;

import java.util.Collections;

public class Facebook {

	/**
	 * Public so the host activity can pass its activity results into it; the login callback fires
	 * only from there.
	 */
	public CallbackManager callbackManager;
	private FragmentActivity activity;
	private LoginPresenter presenter;

	public Facebook(FragmentActivity mActivity, LoginView mLoginView) {
		this.activity = mActivity;
		presenter = new LoginPresenterImpl(mLoginView);
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				String id = result.getAccessToken().getUserId();
				Log.i("Facebook", "facebook_id:" + id);
				// apply updates the in-memory preferences at once and writes to disk later, so the
				// id is readable before the presenter call even if the write is still pending.
				activity.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit()
						.putString("openid", id).apply();
				presenter.thirdparty_login(id);
			}

			@Override
			public void onCancel() {
				WDQCPlatform.getInstance().doLogin(-1, null);
			}

			@Override
			public void onError(FacebookException error) {
				Log.e("Facebook", "login error", error);
				WDQCPlatform.getInstance().doLogin(-1, null);
			}
		});
	}

	public void login() {
		LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}
}
