/*
 * Builds and caches the app's storage directory paths, and offers static helpers that read, write,
 * copy, rename, delete and publish files. Each path getter checks its own static field and, if it
 * is empty, calls setLocalPath. That method fills every path field at once from five roots: the
 * root-dir string resource, the external storage (or cache) root, the app's external files dir,
 * its internal files dir and its cache dir. createFolders calls setLocalPath and then makes most
 * of those directories. Most I/O helpers catch and print exceptions instead of throwing, so a
 * failure shows up as false, null, an empty string or a partly written file.
 */
package com.quavovo.hsing.utils;

import JNI.pack.AudioJNI;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * Marker at the end of lines in files read by readFile. readFile removes it together with the
     * CR LF or LF that follows, which joins the marked line to the next one.
     */
    private static final String CUSTOM_END_LINE_TAG = "$LINE$" ;

    /**
     * Root folder name read from a string resource in setLocalPath. parentPath is getAppFilePath
     * plus "/" plus this name.
     */
    private static String parent ;

    /**
     * Each path field below stays null until setLocalPath runs, and then all of them are set
     * together. Some values end in a slash and some do not. For example, downloadPath ends in
     * "/Download" while accompanyPath ends in "/accompany/", so a caller appending a file name
     * must know which form it gets.
     */
    private static String downloadPath;
    private static String photoPath;
    private static String lyricMarkPath;
    private static String gameApkPath;
    private static String previewResPath;
    private static String avatarPath;
    private static String logPath;
    private static String dataXmlPath;
    private static String dataDbPath;
    private static String songFriendsPath;
    private static String songMySongPath;
    private static String waterMarkPath;
    private static String activeCarsPath;
    private static String mvTemplatePath;
    private static String templateDirectory;
    private static String giftResPath;
    private static String valuesPath;
    private static String parentPath;
    private static String accompanyPath;
    private static String kmultiSeatPath;
    private static String lyricPath;
    private static String imTakePhotoPath;
    private static String imTakeVideoPath;
    private static String commonSvgaPath;
    private static String templateFontPath;
    private static String templateSongPath;
    private static String templateOfficialPath;
    private static String templateUserPath;
    private static String templateSharePath;
    private static String personalityMallPath;
    private static String bigEmojiSeatPath;
    private static String kChorusAccPath;
    private static String apiCachePath;
    private static String hsk;
    private static String svgaPath;
    private static String converPath;
    private static String fuToolsPath;
    private static String clanThemePath;

    /**
     * Builds the download file name for a song under ApiConfig.accompanyDir, not under this
     * class's accompanyPath field. Songs with an original track get an "orig_" prefix, so the two
     * variants of one id map to different files. For id 123, hasOrig gives accompanyDir +
     * "orig_123.hsing"; otherwise the result is accompanyDir + "123.hsing".
     */
    public static String getSongFileName(Song song) {
        String ret;
        if (song.hasOrig()) {
            ret = ApiConfig.accompanyDir + "orig_" + song.getSongId() + ".hsing" ;
        } else {
            ret = ApiConfig.accompanyDir + song.getSongId() + ".hsing";
        }
        Logger.logDebug("HTTP getSongFileName", song.getSongId() + "-" + song.SongTime + "-" + song.getSongName() + "-" + song.getLyricUrl() + "-" + ret);
        return ret;
    }

    /**
     * Delegates to the JPEG overload at quality 100.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) {
        saveBitmapToFile(file, bitmap, 100);
    }

    /**
     * Compresses to JPEG in memory first, then writes the whole array through saveByteToFile,
     * which truncates any existing file. The method does nothing when the bitmap is null or
     * external storage is not mounted. It returns early even when the target file is in internal
     * storage, because the only storage check is sdCardAvailable.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap, int quality) {
        if (null == bitmap || !sdCardAvailable()) {
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        byte[] data = bos.toByteArray();
        try {
            // Errors from opening or writing the file are printed inside saveByteToFile. Only a
            // close failure reaches the catch below.
            saveByteToFile(file, data);
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the bitmap straight to the file in the given format at a fixed quality of 100, which
     * lossless formats such as PNG ignore. It uses the same null-bitmap and mounted-storage guard
     * as the JPEG overload.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {

        if (null == bitmap|| !sdCardAvailable()) {
            return;
        }
        FileOutputStream fout = null ;
        try {
            // createNewFile and the stream below both need the parent directory to exist. If it
            // does not, the resulting exception is printed and nothing is written.
            if(!file.exists()){
                file.createNewFile();
            }
            fout = new FileOutputStream(file);
            bitmap.compress(compressFormat, 100, fout);
            fout.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places an empty .nomedia file in the MV template folder, so the platform media scanner skips
     * the media inside it. It reads the mvTemplatePath field directly rather than calling
     * templatePath(), so it must run after setLocalPath has set that field. setLocalPath calls it
     * as its final step for this reason.
     */
    public static void makeNoMedia() {
        File file = new File(mvTemplatePath, ".nomedia");
        if (!file.exists()) {
            try {
                // mkdirs creates the template folder chain if it is missing, because createNewFile
                // needs an existing parent.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every path getter below follows this lazy pattern. A null or empty field triggers
     * setLocalPath, which recomputes all paths, not only the one requested, and then the field is
     * returned.
     */
    public static String parentPath() {
        if (TextUtils.isEmpty(parentPath)) {
            setLocalPath();
        }
        return parentPath;
    }

    public static String downloadPath() {
        if (TextUtils.isEmpty(downloadPath)) {
            setLocalPath();
        }
        return downloadPath;
    }

    public static String photoPath() {
        if (TextUtils.isEmpty(photoPath)) {
            setLocalPath();
        }
        return photoPath;
    }

    public static String songMySongPath() {
        if (TextUtils.isEmpty(songMySongPath)) {
            setLocalPath();
        }
        return songMySongPath;
    }

    public static String songFriendsPath() {
        if (TextUtils.isEmpty(songFriendsPath)) {
            setLocalPath();
        }
        return songFriendsPath;
    }

    public static String lyricMarkPath() {
        if (TextUtils.isEmpty(lyricMarkPath)) {
            setLocalPath();
        }
        return lyricMarkPath;
    }

    public static String gameApkPath() {
        if (TextUtils.isEmpty(gameApkPath)) {
            setLocalPath();
        }
        return gameApkPath;
    }

    public static String logPath() {
        if (TextUtils.isEmpty(logPath)) {
            setLocalPath();
        }
        return logPath;
    }

    public static String dataXmlPath() {
        if (TextUtils.isEmpty(dataXmlPath)) {
            setLocalPath();
        }
        return dataXmlPath;
    }

    public static String dataDbPath() {
        if (TextUtils.isEmpty(dataDbPath)) {
            setLocalPath();
        }
        return dataDbPath;
    }

    public static String waterMarkPath() {
        if (TextUtils.isEmpty(waterMarkPath)) {
            setLocalPath();
        }
        return waterMarkPath;
    }
    public static String activeCarsPath() {
        if (TextUtils.isEmpty(activeCarsPath)) {
            setLocalPath();
        }
        return activeCarsPath;
    }
    /**
     * Returns the mvTemplate subfolder, not the template root. getTemplateDirectory returns the
     * root.
     */
    public static String templatePath() {
        if (TextUtils.isEmpty(mvTemplatePath)) {
            setLocalPath();
        }
        return mvTemplatePath;
    }

    public static String templateFontPath() {
        if (TextUtils.isEmpty(templateFontPath)) {
            setLocalPath();
        }
        return templateFontPath;
    }

    public static String templateSongPath() {
        if (TextUtils.isEmpty(templateSongPath)) {
            setLocalPath();
        }
        return templateSongPath;
    }

    public static String templateOfficialPath() {
        if (TextUtils.isEmpty(templateOfficialPath)) {
            setLocalPath();
        }
        return templateOfficialPath;
    }

    /**
     * Returns templateUserPath, the "users" subfolder of the template directory.
     */
    public static String templateUsersPath() {
        if (TextUtils.isEmpty(templateUserPath)) {
            setLocalPath();
        }
        return templateUserPath;
    }

    public static String templateSharePath() {
        if (TextUtils.isEmpty(templateSharePath)) {
            setLocalPath();
        }
        return templateSharePath;
    }

    /**
     * Returns the template root under the app's external files dir. The font, song, official,
     * users, share and mvTemplate folders all sit beneath it.
     */
    public static String getTemplateDirectory() {
        if (TextUtils.isEmpty(templateDirectory)) {
            setLocalPath();
        }
        return templateDirectory;
    }
    public static String giftResPath() {
        if (TextUtils.isEmpty(giftResPath)) {
            setLocalPath();
        }
        return giftResPath;
    }
    public static String valuesPath() {
        if (TextUtils.isEmpty(valuesPath)) {
            setLocalPath();
        }
        return valuesPath;
    }

    public static String previewResPath() {
        if (TextUtils.isEmpty(previewResPath)) {
            setLocalPath();
        }
        return previewResPath;
    }

    public static String kmultiSeatPath() {
        if (TextUtils.isEmpty(kmultiSeatPath)) {
            setLocalPath();
        }
        return kmultiSeatPath;
    }

    public static String avatarPath() {
        if (TextUtils.isEmpty(avatarPath)) {
            setLocalPath();
        }
        return avatarPath;
    }

    public static String commonSvgaPath() {
        if (TextUtils.isEmpty(commonSvgaPath)) {
            setLocalPath();
        }
        return commonSvgaPath;
    }

    public static String accompanyPath() {
        if (TextUtils.isEmpty(accompanyPath)) {
            setLocalPath();
        }
        return accompanyPath;
    }

    public static String lyricPath() {
        if (TextUtils.isEmpty(lyricPath)) {
            setLocalPath();
        }
        return lyricPath;
    }
    public static String imTakePhotoPath() {
        if (TextUtils.isEmpty(imTakePhotoPath)) {
            setLocalPath();
        }
        return imTakePhotoPath;
    }

    public static String imTakeVideoPath() {
        if (TextUtils.isEmpty(imTakeVideoPath)) {
            setLocalPath();
        }
        return imTakeVideoPath;
    }

    public static String personalityMallPath() {
        if (TextUtils.isEmpty(personalityMallPath)) {
            setLocalPath();
        }
        return personalityMallPath;
    }

    public static String bigEmojiSeatPath() {
        if (TextUtils.isEmpty(bigEmojiSeatPath)) {
            setLocalPath();
        }
        return bigEmojiSeatPath;
    }

    public static String clanThemePath() {
        if (TextUtils.isEmpty(clanThemePath)) {
            setLocalPath();
        }
        return clanThemePath;
    }

    /**
     * Returns kChorusAccPath, whose folder on disk is named "chrousAcc" under the internal files
     * dir.
     */
    public static String kaccPath() {
        if (TextUtils.isEmpty(kChorusAccPath)) {
            setLocalPath();
        }
        return kChorusAccPath;
    }

    /**
     * Returns apiCachePath, which lives under the app cache dir.
     */
    public static String getApiCachePath() {
        if (TextUtils.isEmpty(apiCachePath)) {
            setLocalPath();
        }
        return apiCachePath;
    }

    /**
     * Returns the "hsk" folder path under the internal files dir.
     */
    public static String hskPath() {
        if (TextUtils.isEmpty(hsk)) {
            setLocalPath();
        }
        return hsk;
    }

    public static String svgaPath() {
        if (TextUtils.isEmpty(svgaPath)) {
            setLocalPath();
        }
        return svgaPath;
    }

    public static String converPath() {
        if (TextUtils.isEmpty(converPath)) {
            setLocalPath();
        }
        return converPath;
    }

    public static String fuToolsPath() {
        if (TextUtils.isEmpty(fuToolsPath)) {
            setLocalPath();
        }
        return fuToolsPath;
    }
    /**
     * Recomputes every path field in one pass and only builds strings. Apart from the .nomedia
     * file, no directory is created here; createFolders does that. Paths fall under four roots:
     * parentPath, the external files dir, the internal files dir and the cache dir. For example,
     * with a root name R and external storage at /storage/emulated/0, downloadPath becomes
     * /storage/emulated/0/R/Download. Calling it again after a storage state change can move
     * parentPath between external storage and the cache dir.
     */
    public static void setLocalPath() {
        parent = ResourceProvider.getInstance().getString(R.string.root_dir) ;

        // getAppFilePath decides whether the shared root sits on external storage or in the app
        // cache dir. Every path from here to dataDbPath inherits that choice.
        parentPath = getAppFilePath() + "/" + parent;
        downloadPath = parentPath + "/Download";
        photoPath = parentPath + "/Photos";
        lyricMarkPath = parentPath + "/lyricmark";
        gameApkPath = parentPath + "/apk/game";
        logPath = parentPath + "/log";
        dataXmlPath = parentPath + "/data/xml";
        songFriendsPath = parentPath + "/song/friends/";
        waterMarkPath = parentPath + "/waterMark/";
        accompanyPath = parentPath + "/accompany/";
        lyricPath = parentPath + "/lyric/";
        imTakePhotoPath = parentPath + "/im/takePhoto/";
        imTakeVideoPath = parentPath + "/im/takeVideo/";
        songMySongPath = parentPath + "/song/mySong/";
        dataDbPath = parentPath + "/data/db";
        // Template folders use the app-specific external files dir instead of parentPath, so they
        // stay in app storage whatever getAppFilePath returns.
        templateDirectory = HSingApplication.getInstance().getExternalFilesDir(null).getPath() + "/template";
        mvTemplatePath = templateDirectory + "/mvTemplate/";
        templateFontPath = templateDirectory + "/font/";
        templateSongPath = templateDirectory + "/song/";
        templateOfficialPath = templateDirectory + "/official/";
        templateUserPath = templateDirectory + "/users/";
        templateSharePath = templateDirectory + "/share/";

        // The internal files dir is private to the app and needs no storage permission. Downloaded
        // resources such as avatars, gifts and effects are kept there.
        File file = HSingApplication.getInstance().getFilesDir();
        avatarPath = file.getPath() + "/avatar/";
        giftResPath = file.getPath() + "/giftRes/";
        previewResPath = file.getPath() + "/previewRes/";
        activeCarsPath = file.getPath() + "/carsRes/";
        kmultiSeatPath = file.getPath() + "/kmultiSeat/";
        commonSvgaPath =  file.getPath() + "/commonSvga/";
        personalityMallPath =  file.getPath() + "/personalityMall/";
        bigEmojiSeatPath =  file.getPath() + "/bigEmoji/";
        clanThemePath = file.getPath() + "/clanTheme/";
        valuesPath = file.getPath() + "/values/";
        kChorusAccPath = file.getPath() + "/chrousAcc/";
        hsk = file.getPath() + "/hsk/";
        svgaPath = file.getPath() + "/svga/";
        converPath = file.getPath() + "/conver/";
        fuToolsPath = file.getPath() + "/futools/";
        apiCachePath = HSingApplication.getInstance().getCacheDir().getPath() + "/apicache/";

        // Runs last because makeNoMedia reads mvTemplatePath, which is set above.
        makeNoMedia();
    }

    /**
     * Recursively deletes every file under the folder but keeps the folder itself and all
     * subfolders, leaving an empty directory tree. A null or missing folder returns at once. A
     * null listFiles result also stops early, which happens for a plain file or an unreadable
     * folder. Delete results are not checked.
     */
    public static void deleteFilesInFolder(File folder) {

        if (folder == null || !folder.exists()) return ;

        File[] childFiles = folder.listFiles();

        if (childFiles == null) {
            return;
        }
        for (File childFile : childFiles) {
            if (childFile.isDirectory())
                deleteFilesInFolder(childFile);
            else {
                childFile.delete();
            }
        }
    }

    /**
     * Removes the folder and everything in it, depth first, because File.delete only removes empty
     * directories. If the argument is a plain file, listFiles returns null and the else branch
     * deletes the file itself. The argument must not be null.
     */
    public static void deleteFolder(File folder) {
        if (!folder.exists()) {
            return ;
        }
        File[] childFiles = folder.listFiles();
        if(childFiles != null && childFiles.length > 0) {
            for(File childFile: childFiles) {
                if(childFile == null) continue;
                if(childFile.isFile()) {
                    childFile.delete() ;
                } else if(childFile.isDirectory()) {
                    deleteFolder(childFile) ;
                }
            }
            folder.delete() ;
        } else {
            folder.delete() ;
        }
    }


    // Falls back to the cache dir only when removable external storage is not mounted
    public static String getAppFilePath() {
        // Both conditions must hold for the fallback. Mounted storage gives the external root, and
        // so does unmounted storage that is not removable.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                ? HSingApplication.getInstance().getCacheDir().getPath() : Environment.getExternalStorageDirectory().getPath();
    }


    /**
     * Reports whether primary external storage is in the MEDIA_MOUNTED state. A read-only mount
     * reports a different state and gives false.
     */
    public static boolean sdCardAvailable() {
        boolean sdCardExist =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for an empty argument or a missing source; otherwise it returns
     * File.renameTo's result. renameTo can fail when source and target are on different file
     * systems, such as internal and external storage, so the result matters.
     */
    public static  boolean renameFile(String source, String newFile){
        if(TextUtils.isEmpty(source) || TextUtils.isEmpty(newFile)) {
            return false ;
        }

        File f = new File(source);
        if (f.exists()){
            return f.renameTo(new File(newFile));
        }

        return false;
    }

    /**
     * Copies in 1 KB chunks, creating or truncating the destination. It returns true only when the
     * loop and flush finish and both streams close without error. An empty source path or a
     * missing source file gives false before anything is opened.
     */
    public static boolean copyFile(String from, String to) {

        if (TextUtils.isEmpty(from)) return false ;

        File fromFile = new File(from);

        if (!fromFile.exists()) return false ;

        int byteread = 0;
        FileInputStream in = null ;
        FileOutputStream out = null ;
        try {

            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[1024];
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            out.flush();
            // The finally block runs before this value reaches the caller. The return inside its
            // catch discards this pending true.
            return true ;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close counts as a failed copy
                return false ;
            }
        }

        return false ;
    }

    /**
     * Writes the object with Java serialization, overwriting the file. The object and everything
     * it references must be Serializable. Otherwise the NotSerializableException, which is an
     * IOException, is printed and the file is left holding only part of a stream.
     */
    public static void saveObjectToFile(Object object, File file) {
        ObjectOutputStream out = null ;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns the deserialized object, or null after any I/O or class-loading error. A null result
     * can therefore mean a missing, truncated or incompatible file. Callers cast the result
     * themselves.
     */
    public static Object getObjectFromFile(File file) {
        ObjectInputStream in = null ;
        Object obj = null ;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            obj = in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj ;
    }

    /**
     * Writes the string as given, with no line separator, appending or truncating according to the
     * flag. PrintWriter encodes with the platform default charset. It also never throws on a write
     * error, so a failed write is not reported.
     */
    public static void saveStringToFileNoEnter(File file, String str, boolean append) {
        FileOutputStream fos = null ;
        PrintWriter pw = null ;
        try {
            fos = new FileOutputStream(file , append);
            pw = new PrintWriter(fos);
            pw.print(str) ;
            pw.flush();
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(pw != null) {
                    // Closing the PrintWriter also closes the underlying stream, so the second
                    // close has no further effect.
                    pw.close() ;
                }
                if(fos != null) {
                    fos.close() ;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Like saveStringToFileNoEnter, but println adds the platform line separator after the string,
     * and a null file returns early. Appending "a" and then "b" gives two lines.
     */
    public static void saveStringToFile(File file, String str, boolean append) {
        if(file == null) {
            return ;
        }
        FileOutputStream fos = null ;
        PrintWriter pw = null ;
        try {
            fos = new FileOutputStream(file , append);
            pw = new PrintWriter(fos);
            pw.println(str) ;
            pw.flush();
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(pw != null) {
                    pw.close() ;
                }
                if(fos != null) {
                    fos.close() ;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Truncates the file and writes the whole array. Exceptions from opening or writing are caught
     * and printed, so the declared IOException can only come from close.
     */
    public static void saveByteToFile(File file, byte[] data) throws IOException {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            fout.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fout) {
                fout.close();
            }
        }
    }

    /**
     * Reads the whole file into an array sized from File.length. It loops because read can return
     * fewer bytes than requested. It returns null for a null file, or when the stream ends before
     * len bytes arrive, for example if the file shrank after length was taken. A missing file
     * throws FileNotFoundException from the stream constructor, before the try.
     */
    public static byte[] getByte(File f) throws IOException {
        byte[] data = null ;
        if(f == null) {
            return data ;
        }
        InputStream in = new FileInputStream(f);
        try {
            int len = (int) f.length();
            if (len > Integer.MAX_VALUE) {
                Logger.logVerbose(TAG,"file too big.");
                return null ;
            }
            data = new byte[len];
            int read = 0;
            int off = 0;
            while(off < len && (read = in.read(data, off, len - off)) >= 0) {
                off += read;
            }
            if (off < len) {
                Logger.logVerbose(TAG,"file length error.");
                return null ;
            }
        } finally {
            in.close();
        }

        return data;
    }

    /**
     * Collects the bytes in a growing buffer instead of relying on File.length, so a file whose
     * size changes while it is read is still read to its end. It returns null if the file cannot
     * be opened or read.
     */
    public static byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            try {
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
            } finally {
                fis.close();
            }
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Returns the file's text, or "" when f is null, external storage is not mounted, the file is
     * missing or reading fails. When the build flavor check passes and readByNative is true,
     * reading goes to AudioJNI.readBeatString, and the marker stripping below does not apply.
     * Otherwise the bytes are decoded with the platform default charset.
     */
    public static String readFile(File f, boolean readByNative) {
        String text = "" ;

        if(f == null || !sdCardAvailable()) {
            return "" ;
        }

        if(!f.exists()) {
            Logger.logError(TAG,"文件" + f.getAbsolutePath() + "不存在");
            return "" ;
        }

        Logger.logWarn(TAG,"讀取文件" + f.getAbsolutePath() + "," + f.length() / 1024);

        // Both conditions must hold. With readByNative false, even matching flavors use the plain
        // Java read below.
        if(BuildFlavor.isGosingOrIndia() && readByNative) {
            return AudioJNI.readBeatString(HSingApplication.getInstance(),f.getPath()) ;
        }

        InputStream in = null;
        ByteArrayOutputStream tempout = null;
        try {
            byte buffer[] = new byte[1024 * 4];
            in = new FileInputStream(f);
            int i = -1;
            tempout = new ByteArrayOutputStream();
            while ((i = in.read(buffer)) != -1) {
                tempout.write(buffer, 0, i);
            }
            tempout.flush();
            tempout.close();
            text = new String(tempout.toString()) ;
            // Strip the custom end-of-line markers
            text = text.replace(CUSTOM_END_LINE_TAG + "\r\n" , "") ;
            // For example, "a$LINE$\nb" becomes "ab". A marker that is not followed by a line
            // break is kept.
            text = text.replace(CUSTOM_END_LINE_TAG + "\n" , "") ;
        } catch (Exception e) {
            e.printStackTrace();
            text = "" ;
        } finally {
            try {
                if(in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(tempout != null)
                    tempout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return text ;
    }

    /**
     * Deletes one file or one empty directory. It returns false for an empty path, a missing file,
     * or a failed delete such as a non-empty directory.
     */
    public static boolean deleteFile(String path) {
        if(TextUtils.isEmpty(path)) {
            return false ;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete() ;
        }
        return false ;
    }

    /**
     * Lists the children that are not hidden; on Android a hidden file is one whose name starts
     * with a dot, so .nomedia is left out. The result is null when the argument is not a directory
     * or cannot be listed.
     */
    public static File[] listFilesFilterHidden(File file) {
        return file.listFiles((FileFilter) f -> !f.isHidden());
    }

    /**
     * Deletes only the files directly inside dir whose names end in ".temp"; subfolders are not
     * searched. A missing directory or a null listing does nothing.
     */
    public static void deleteTempFile(String dir) {
        File root = new File(dir) ;
        if(root.exists()) {
            File[] childFiles = root.listFiles() ;
            if(childFiles == null) {
                return ;
            }
            for (File childFile : childFiles) {
                if (childFile.isFile() && childFile.getName().endsWith(".temp")) {
                    childFile.delete();
                }
            }
        }
    }

    /**
     * Copies the content behind a content URI into destFile. The buffer size is in.available()
     * clamped to between 1 KB and 1 MB, so 500 gives 1024 and 5,000,000 gives 1,048,576. available
     * is only an estimate, so it only sizes the buffer and the loop still reads to the end of the
     * stream. On error the destination may be left partly written.
     */
    public static void saveUriFile(Context context, Uri uri, File destFile) {
        InputStream in = null ;
        FileOutputStream out = null ;
        try {
            in = context.getContentResolver().openInputStream(uri) ;
            out = new FileOutputStream(destFile) ;
            int length = Math.max(1024, Math.min(in.available(), 1024 * 1024)) ;
            byte[] buffers = new byte[length] ;
            int len = 0 ;
            while ((len = in.read(buffers)) != -1) {
                out.write(buffers, 0, len) ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close() ;
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null)
                    out.close() ;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the same path getSongFileName builds, so the song's original-track flag decides which
     * file is tested.
     */
    public static boolean isSongFileExists(Song song) {
        return new File(FileUtil.getSongFileName(song)).exists() ;
    }

    /**
     * Publishes a local media file to the shared Downloads folder. On Android 10 (API 29) and
     * later, it inserts a MediaStore.Downloads row with title, dates, display name, MIME type and
     * relative path, then streams the bytes through the returned URI. Earlier versions copy the
     * file under getAppFilePath()/Download and broadcast a media scan for it. type selects the
     * MIME type: 0 is video/mp4, 1 is audio/mp3 and 2 is audio/m4a.
     */
    public static void saveWorksToDownload(String srcPath, String fileName, int type) {
        InputStream input = null;
        OutputStream output = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = HSingApplication.getInstance().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
            Uri fileUri = null;

            if (type == 0) {
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                // RELATIVE_PATH puts the entry directly in the public Downloads folder.
                // DISPLAY_NAME is the file name shown there.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS +"/");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } else if (type == 1) {
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } else if (type == 2) {
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/m4a");
                fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            }

            try {
                output = resolver.openOutputStream(fileUri);
                input = new FileInputStream(srcPath);
                byte[] buffer = new byte[2048];
                int len = 0;
                // The loop stops when read returns 0 or -1; only positive counts are written.
                while ((len = input.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (input != null)
                        input.close();
                    if (output != null) {
                        // Flushing before close pushes any buffered bytes to the provider behind
                        // the URI.
                        output.flush();
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The destination is the external storage root's Download folder, not the app's
            // downloadPath under the root folder. The scan broadcast below makes the copied file
            // visible to media apps.
            FileUtil.copyFile(srcPath, FileUtil.getAppFilePath() + "/Download/" + fileName);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(FileUtil.getAppFilePath() + "/Download/" + fileName)));
            HSingApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Calls setLocalPath first, so every path reflects the current storage state. It then creates
     * each listed directory with mkdirs, which also builds any missing parents. Not every path
     * field is covered. The lyric, template, gift, preview, seat, svga, emoji, clan theme, mall,
     * values and API cache folders are not created here.
     */
    public static void createFolders()
    {
        setLocalPath();
        // Because setLocalPath has just run, each getter finds its field set and returns it
        // without recomputing.
        File parentDir = new File(parentPath());
        if (!parentDir.exists())
        {
            parentDir.mkdirs();
        }
        File downloadDir = new File(downloadPath());
        if (!downloadDir.exists())
        {
            downloadDir.mkdirs();
        }
        File photoDir = new File(photoPath());
        if (!photoDir.exists())
        {
            photoDir.mkdirs();
        }
        File lyricMarkDir = new File(lyricMarkPath());
        if (!lyricMarkDir.exists())
        {
            lyricMarkDir.mkdirs();
        }
        File gameApkDir = new File(gameApkPath());
        if (!gameApkDir.exists())
        {
            gameApkDir.mkdirs();
        }
        File logDir = new File(logPath());
        if (!logDir.exists())
        {
            logDir.mkdirs();
        }
        File dataXmlDir = new File(dataXmlPath());
        if (!dataXmlDir.exists())
        {
            dataXmlDir.mkdirs();
        }
        File dataDbDir = new File(dataDbPath());
        if (!dataDbDir.exists())
        {
            dataDbDir.mkdirs();
        }
        File songFriendsDir = new File(songFriendsPath());
        if (!songFriendsDir.exists())
        {
            songFriendsDir.mkdirs();
        }
        File songMySongsDir = new File(songMySongPath());
        if (!songMySongsDir.exists())
        {
            songMySongsDir.mkdirs();
        }
        File accompanyDir = new File(accompanyPath());
        if (!accompanyDir.exists())
        {
            accompanyDir.mkdirs();
        }
        File avatarDir = new File(avatarPath());
        if (!avatarDir.exists())
        {
            avatarDir.mkdirs();
        }
        File waterMarkDir = new File(waterMarkPath());
        if (!waterMarkDir.exists())
        {
            waterMarkDir.mkdirs();
        }
        File activeCarsDir = new File(activeCarsPath());
        if (!activeCarsDir.exists())
        {
            activeCarsDir.mkdirs();
        }
        File kaccDir = new File(kaccPath());
        if (!kaccDir.exists())
        {
            kaccDir.mkdirs();
        }
        File hskDir = new File(FileUtil.hskPath());
        if(!hskDir.exists()) {
            hskDir.mkdirs();
        }
        File converDir = new File(FileUtil.converPath());
        if(!converDir.exists()) {
            converDir.mkdirs();
        }
        File fuToolsDir = new File(FileUtil.fuToolsPath());
        if(!fuToolsDir.exists())
        {
            fuToolsDir.mkdirs() ;
        }
        File imTakePotoDir = new File(imTakePhotoPath());
        if(!imTakePotoDir.exists()) {
            imTakePotoDir.mkdirs() ;
        }
        File imTakeVideoDir = new File(imTakeVideoPath());
        if(!imTakeVideoDir.exists()) {
            imTakeVideoDir.mkdirs() ;
        }
    }
}
