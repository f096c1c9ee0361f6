package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog. The share screen is Facebook's: show starts
 * ACTION_SHARE for result with the content as extras, and whoever plays Facebook returns RESULT_OK
 * with the post's id in EXTRA_POST_ID, or RESULT_CANCELED.
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_POST_ID = "com.facebook.post_id";
    public static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Handlers) manager).register(REQUEST_CODE,
                CallbackManager.Handlers.deliver(callback, EXTRA_POST_ID, Sharer.Result::new));
    }

    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtras(content.getExtras()), REQUEST_CODE);
    }
}
