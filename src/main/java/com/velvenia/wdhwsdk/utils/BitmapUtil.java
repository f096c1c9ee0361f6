/*
 * Shrinks a bitmap by re-encoding it as low-quality JPEG and decoding it back, keeping the input
 * when that fails.
 */
package com.velvenia.wdhwsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    public static Bitmap getBitmap(Bitmap bitmap) {//压缩图片，失败时返回原图
        Bitmap newBitmap;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 30 on the 0 to 100 scale favours small size over detail, and any
            // transparency is lost because JPEG has none.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            byte[] bytes = baos.toByteArray();
            newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Integer division by 1024 twice logs whole megabytes, so 5,000,000 bytes logs as 4.
            Log.i("wechat", "压缩后图片的大小" + (newBitmap.getByteCount() / 1024) / 1024 + "宽度为" + newBitmap.getWidth() + "高度为" + newBitmap.getHeight() + "bytes.length=  " + bytes.length / 1024 + "KB");
        } catch (Exception e) {
            e.printStackTrace();
            // A null input, or a decode returning null that makes the log line throw, lands here.
            newBitmap = bitmap;
        }
        return newBitmap;
    }
}
