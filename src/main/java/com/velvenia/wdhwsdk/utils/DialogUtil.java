/*
 * Keeps at most one loading dialog in a static field: createLoading closes any earlier dialog
 * before showing a new non-cancellable one, and dismiss closes it and drops the reference.
 */
package com.velvenia.wdhwsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velvenia.danceonline.R;

public class DialogUtil {
    private static Dialog loading;

    /**
     * 显示加载框，msg为空时显示默认文字
     */
    public static void createLoading(Activity activity, String msg) {
        dismiss();
        loading = new Dialog(activity);
        loading.setContentView(R.layout.wdqc_loading);
        TextView text = (TextView) loading.findViewById(R.id.wd_loading_tv);
        // Only null selects the default text; an empty string is shown as empty.
        text.setText(msg == null ? activity.getString(R.string.wd_loading) : msg);
        loading.setCancelable(false);
        loading.show();
    }

    public static void dismiss() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss does nothing.
        loading = null;
    }
}
