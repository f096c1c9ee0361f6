/*
 * A lazily created singleton that starts a Google+ share with request code 1003 and maps the
 * result to the platform's share callback. A non-empty file name wins and shares that image.
 * Otherwise a non-empty URL is shared as text with the message, and with both empty nothing
 * starts. The host activity must forward onActivityResult here so the outcome is reported.
 */
package com.velvenia.wdhwsdk.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusShare;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.utils.URIUtil;

import java.io.File;

public class GoogleShare {
	private static GoogleShare mInstance;

	/**
	 * There is no synchronization; whichever caller first finds mInstance null creates it.
	 */
	public static GoogleShare getInstance() {
		if (null == mInstance) {
			mInstance = new GoogleShare();
		}
		return mInstance;
	}

	public void share(Activity mContext, String fileName, String _url,
			 String _msg) {
		
		try {

		// If Play Services is not available, only a toast appears and no share callback is sent.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
			// A null fileName or _url throws here; the catch below turns that, like any other
			// exception, into doShare(false, "failure").
			if (!fileName.equals("")) {
				File fileIns = new File(fileName);
				// The file path is turned into a content URI so the receiving app can read the
				// image stream.
				Uri imageUri = URIUtil.getImageContentUri(mContext,fileIns);
				Log.d("GoogleShare", imageUri.getPath());
				Intent shareIntent = new PlusShare.Builder(mContext).setType("image/*").setText(_msg).setStream(imageUri).getIntent();
				mContext.startActivityForResult(shareIntent, 1003); // 发分享
			} else if (!_url.equals("")) {
				Intent shareIntent = new PlusShare.Builder(mContext).setType("text/*").setText(_msg).setContentUrl(Uri.parse(_url)).getIntent();
				mContext.startActivityForResult(shareIntent, 1003); // 发分享
			}

		} else {
			Toast.makeText(mContext, "Please install Google Service",
					Toast.LENGTH_SHORT).show();
		}
		
		}catch(Exception e) {
			e.printStackTrace();
			WDQCPlatform.getInstance().doShare(false, "failure");
		}
		
	}

	/**
	 * Only request code 1003 is handled. RESULT_OK reports "success", RESULT_CANCELED reports
	 * "cancel", and any other result code reports "failure".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1003) {
			if (resultCode == Activity.RESULT_OK) {
				// Share completed successfully.
				WDQCPlatform.getInstance().doShare(true, "success");
			} else {
				if (resultCode == Activity.RESULT_CANCELED) {
					WDQCPlatform.getInstance().doShare(false, "cancel");
				} else {
					// Sharing failed
					WDQCPlatform.getInstance().doShare(false, "failure");
				}
			}
		}
	}

}
