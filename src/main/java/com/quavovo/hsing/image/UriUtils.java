package com.quavovo.hsing.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

public class UriUtils {

    /**
     * A file Uri for a path on the device, or null for a null or empty path. The file does not
     * have to exist yet (a camera picture may still be written).
     */
    public static Uri fromPath(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * 从内容提供者中查询图片的名称，查询不到时取路径中的文件名
     *
     * @param context 上下文对象
     * @param uri     图片Uri
     * @return 图片名称
     */
    static String getDisplayName(Context context, Uri uri) {
        String result = null;
        // Only content Uris are queried for DISPLAY_NAME. Others, or a missing name, fall back to
        // the last path segment: "/sdcard/DCIM/a.jpg" gives "a.jpg".
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result != null)
            return result;
        result = uri.getPath();
        int cut = result.lastIndexOf(File.separator);
        if (cut != -1) {
            result = result.substring(cut + 1);
        }
        return result;
    }

    /**
     * 从内容提供者中查询图片的路径
     *
     * @param context 上下文对象
     * @param uri     图片Uri
     * @return 图片路径
     */
    static String getFilePathFromUri(Context context, Uri uri) {
        // File Uris have no provider, so query returns null and the plain path is used. Otherwise
        // the first row's DATA column is read.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return imgPath;
    }

    /**
     * 从文件名称中获取文件名称和后缀名
     *
     * @param fileName 文件名称
     * @return String[]，第一个为文件名称，第二个为图片后缀名或者空串（如果有）
     */
    static String[] splitExtension(String fileName) {
        String name;
        String extension;
        // The extension keeps its dot, and only the last dot splits: "a.tar.gz" gives "a.tar" and
        // ".gz".
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            name = fileName.substring(0, index);
            extension = fileName.substring(index);
        } else {
            name = fileName;
            extension = "";
        }
        return new String[]{name, extension};
    }
}
