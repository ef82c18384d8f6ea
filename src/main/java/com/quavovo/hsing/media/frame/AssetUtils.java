/*
 * Copies an asset file, or a whole asset directory tree, from the app's assets to a filesystem
 * path. copyAssets recurses through directories and copyAssetFile writes each file; I/O errors are
 * printed and not rethrown.
 */
package com.quavovo.hsing.media.frame;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    /**
     * 拷贝assets中的文件或目录到指定路径
     */
    public static void copyAssets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            // AssetManager.list returns entries only for a directory; a plain file lists as empty
            // and is copied as a file in the else branch.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                if (!file.exists()) {
                    file.mkdirs();//如果文件夹不存在，则递归
                }
                for (String fileName : fileNames) {
                    // An empty oldPath means the assets root, so a child is addressed by its bare
                    // name; e.g. root child "a" gives "a", and child "b" of "a" gives "a/b".
                    copyAssets(context, oldPath.equals("") ? fileName : oldPath + File.separator + fileName, newPath + File.separator + fileName);
                }
            } else {//如果是文件
                copyAssetFile(context, oldPath, newPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void copyAssetFile(Context context, String oldPath, String newPath) {
        try (InputStream is = context.getAssets().open(oldPath);
             FileOutputStream fos = new FileOutputStream(newPath)) {
            // Copies in 1 KB chunks; read returns -1 at end of stream, and only byteCount bytes of
            // the last chunk are written.
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
            }
            fos.flush();//刷新缓冲区
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
