package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. The sign-in screen is Facebook's: login starts
 * ACTION_LOGIN for result, and whoever plays Facebook returns RESULT_OK with the user's id in
 * EXTRA_USER_ID, or RESULT_CANCELED.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Handlers) manager).register(REQUEST_CODE,
                CallbackManager.Handlers.deliver(callback, EXTRA_USER_ID, id -> new LoginResult(new AccessToken(id))));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The stand-in keeps no session: each login asks the sign-in screen again. */
    public void logOut() {
    }
}
