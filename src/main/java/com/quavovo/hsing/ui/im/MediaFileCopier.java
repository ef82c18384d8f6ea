/*
 * Copies media between app files and the shared media store, reporting through one callback type.
 * copyToMediaStore runs on the short thread pool: it inserts an image or video row, streams the
 * source file into it and then deletes the source. It reports a Float fraction per chunk, then the
 * new content URI as a String, or null after removing the inserted row on failure. copyUriToFile
 * does the reverse on the calling thread, reporting fractions, then the byte count as an Integer,
 * or null. scanMediaFile broadcasts a media-scan request for a URI.
 */
package com.quavovo.hsing.ui.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaFileCopier {

    public interface CopyCallback {
        void onResult(Object result);//拷贝结果
    }

    public static void copyToMediaStore(final Context context, final String sourcePath, final int mediaType, final CopyCallback callback) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                String displayName = "";
                // With a separator, the timestamp is prefixed to the file name, so "/a/b/pic.jpg"
                // becomes the millis followed by "pic.jpg". Without one, the name is the timestamp
                // plus .jpg for mediaType 0, or .mp4 otherwise.
                int index = sourcePath.lastIndexOf(File.separator);
                if (index == -1) {
                    if (mediaType == 0) {
                        displayName = System.currentTimeMillis() + ".jpg";
                    } else {
                        displayName = System.currentTimeMillis() + ".mp4";
                    }
                } else {
                    displayName = System.currentTimeMillis() + sourcePath.substring(index + 1);
                }
                LogUtil.logDebug("FileCopyManager", displayName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                ContentResolver resolver = context.getContentResolver();
                Uri url = null;
                // mediaType 0 is an image, and any other value is treated as video.
                if (mediaType == 0) {
                    // DATE_MODIFIED is in seconds, hence the division by 1000.
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    url = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
                LogUtil.logDebug("FileCopyManager", "获取拷贝的文件名:" + ImagePicker.getFilePathFromUri(context, url));
                FileInputStream is = null;
                OutputStream os = null;
                try {
                    os = resolver.openOutputStream(url);
                    File tempFile = new File(sourcePath);
                    if (!tempFile.exists()) {
                        //源文件不存在时，改读带 .temp 后缀的文件
                        tempFile = new File(sourcePath + ".temp");
                    }
                    is = new FileInputStream(tempFile);
                    // available() is taken as the total, and each fraction is bytes so far over
                    // it, e.g. 512 of 2048 gives 0.25.
                    int totalLength = is.available();
                    int currentLeng = 0;
                    int cCount = 0;
                    byte[] buff = new byte[1024];
                    while ((cCount = is.read(buff)) > 0) {
                        os.write(buff, 0, cCount);
                        currentLeng += cCount;
                        if (callback != null)
                            callback.onResult(currentLeng * 1.0f / totalLength);
                    }
                    // The source, or its .temp variant, is deleted after the copy, so this moves
                    // the file rather than copying it.
                    tempFile.delete();
                    // The scan broadcast is sent only when a callback was given.
                    if (callback != null) {
                        callback.onResult(url.toString());
                        //在文件管理器中扫描新改动的或者新建的文件
                        scanMediaFile(context, url);
                    }

                } catch (Exception e) {
                    // A failed copy deletes the inserted row, so no empty media entry is left
                    // behind.
                    if (url != null) {
                        resolver.delete(url, null, null);
                    }
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike copyToMediaStore.
     */
    public static void copyUriToFile(final Context context, String fromUri, String toFilePath, CopyCallback callback) {
        Uri uri = Uri.parse(fromUri);

        File outputFile = new File(toFilePath); // 转换完成后的文件地址
        LogUtil.logDebug("FileCopyManager", toFilePath);

        ContentResolver resolver = context.getContentResolver();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = resolver.openInputStream(uri);
            int totalLength = is.available();
            int currentLeng = 0;
            int cCount = 0;
            byte[] buff = new byte[1024];
            os = new FileOutputStream(outputFile);
            while ((cCount = is.read(buff)) > 0) {
                os.write(buff, 0, cCount);
                currentLeng += cCount;
                if (callback != null)
                    callback.onResult(currentLeng * 1.0f / Math.max(totalLength, currentLeng));
            }
            if (callback != null) {
                // The final call passes the copied byte count, not a fraction.
                callback.onResult(currentLeng);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(null);
            }
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    //在文件管理器中扫描新改动的或者新建的文件
    public static void scanMediaFile(Context context, Uri uri) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(uri);
        context.sendBroadcast(scanFileIntent);
    }
}
