/*
 * Shares to Facebook through ShareDialog and reports the outcome through WDQCPlatform.doShare.
 * Each call builds a new dialog bound to the one static CallbackManager, and the callback is
 * registered before show so no result is missed. Success reports true with "success"; cancel and
 * error report false with "cancel" or "failure", and the error detail is not passed on.
 */
package com.velvenia.wdhwsdk.facebook;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;

import java.io.File;

public class FacebookShare {
	// 在任何分享之前就存在，MainActivity把每个Activity结果交给它
	public static CallbackManager manager = CallbackManager.Factory.create();

	/**
	 * 有本地图片时分享图片，否则分享链接及其标题和描述
	 */
	public static void share(Activity activity, String localPath, String linkUrl, String title, String desc) {
		ShareDialog dialog = new ShareDialog(activity);
		dialog.registerCallback(manager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				WDQCPlatform.getInstance().doShare(true, "success");
			}

			@Override
			public void onCancel() {
				WDQCPlatform.getInstance().doShare(false, "cancel");
			}

			@Override
			public void onError(FacebookException error) {
				WDQCPlatform.getInstance().doShare(false, "failure");
			}
		});
		// TextUtils.isEmpty treats null and "" alike, so either one sends the call to the link
		// branch; in the photo branch linkUrl, title and desc are not used.
		if (!TextUtils.isEmpty(localPath)) {
			SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(localPath))).build();
			dialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
		} else {
			dialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(linkUrl))
					.setContentTitle(title).setContentDescription(desc).build());
		}
	}
}
