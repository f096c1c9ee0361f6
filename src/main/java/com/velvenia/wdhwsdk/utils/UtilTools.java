/*
 * Activity helpers: one hides the soft keyboard for the focused view, and the other captures the
 * window into a JPEG in the public Pictures folder and then hands it to the media scanner.
 */
package com.velvenia.wdhwsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilTools {

    public static void hideInputMethod(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 把当前界面（游客账号和密码）截图保存到相册，并通知媒体扫描
     */
    public static void saveImageToGallery(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // createBitmap throws for a zero size, so width and height are at least 1 even when the
        // decor view has not been laid out yet.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Drawing the decor view captures everything in the activity's window.
        view.draw(new Canvas(shot));
        Bitmap image = BitmapUtil.getBitmap(shot);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp gives each capture its own file name.
        File file = new File(dir, "visitor_" + System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closed in finally so the file handle is released even if compress throws.
                out.close();
            }
        } catch (IOException e) {
            Log.e("UtilTools", "save image failed", e);
            // On a write failure no broadcast is sent, so the scanner is never told about a failed
            // file.
            return;
        }
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the scanner to index this one file so it shows up in
        // the gallery.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
