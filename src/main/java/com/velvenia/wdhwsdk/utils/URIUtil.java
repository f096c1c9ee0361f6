/*
 * Maps an image file to a MediaStore content Uri by looking up its absolute path in the external
 * images table.
 */
package com.velvenia.wdhwsdk.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class URIUtil {
    /**
     * 图片文件在媒体库中的content Uri，媒体库中没有时返回文件自身的Uri
     */
    public static Uri getImageContentUri(Context context, File file) {
        // Matches the DATA column, which holds the file path, against the file's absolute path,
        // and fetches only the _ID column.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Uses the first matching row; the finally block still closes the cursor on this
                // return.
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query returns no cursor or no row.
        return Uri.fromFile(file);
    }
}
