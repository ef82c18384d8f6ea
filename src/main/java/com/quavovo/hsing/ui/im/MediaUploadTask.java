/*
 * Uploads the image or video attached to an IM message to cloud object storage with a sliced
 * multipart upload that can resume from progress saved on disk. startUpload either reports an
 * earlier finished upload, asks the app server for upload credentials, or resumes from saved
 * parameter files. The credential payload is Base64-decoded, XOR-unmasked and parsed into two
 * descriptors, one for the original file and one for the preview, which are stored as JSON temp
 * files whose paths live in the message body. The media is copied into app storage (a video is
 * compressed first), and a preview JPEG is made. Stage 0 (original) and then stage 1 (preview)
 * each run init, part uploads and finish, and every HTTP response comes back through onResult,
 * which dispatches on a tag. After each step the state is written to the descriptor files and the
 * message database, and progress values or error strings go to the listener.
 */
package com.quavovo.hsing.ui.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.error.Base64Util;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.MediaMessageBody;
import com.quavovo.hsing.model.UCloudFileInfo;
import com.quavovo.hsing.model.UCloudFileInfoBean;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import videocompressor.VideoCompressor;
import videocompressor.VideoController;

/**
 * 图片视频文件上传异步任务
 * 1.向服务端获取上传参数，通信凭证，预览图ucloud路径
 * 2.获取到的参数写到本地文件
 * 3.通过保存到本地的参数向第三方上传图片或视频；因为切片上传，所以后续可以根据保存的上传进度直接接续上传；
 * 4.获取发送消息所需的图片视频ucloud路径、视频预览图路径及比率；
 * 5.通知回调执行发送消息；
 */
public class MediaUploadTask implements HttpUtils.ResultCallback {

    /**
     * Persists the serialized media body under messageId after each milestone, so a restarted task
     * finds the payload, descriptor paths and final URLs.
     */
    private IMMessageDbHelper messageStore;
    /**
     * Receives progress (0–100) or error text through notifyListener; may be null, in which case
     * updates are dropped.
     */
    private UploadCallback listener;
    private Context context;
    /**
     * Source message; its info JSON is parsed into mediaBody, and its _id and item view type are
     * read in the constructor.
     */
    private IMMessage message;
    // 画面旋转角度
    private int rotationDegrees;
    // 上传阶段 0为原始文件，1为预览图
    private int uploadStage;
    // 当前要上传的文件信息
    private UCloudFileInfo currentInfo;
    // 原文件信息
    private UCloudFileInfo originalInfo;
    // 预览图信息
    private UCloudFileInfo previewInfo;
    /**
     * Database key for every updateInfo call made by this task.
     */
    private long messageId;
    /**
     * True only when mediaType is 5; it selects compression, frame extraction and the 30/70
     * progress split instead of 20/80.
     */
    private boolean isVideo;
    /**
     * 5 for video, 9 for image. It also serves as the tag of the credential request, so onResult
     * routes that reply to case 9 or 5.
     */
    private int mediaType;

    // 待上传的数据总量
    private long totalBytes;
    /**
     * Bytes counted as sent so far across both stages; in stage 1 it includes the whole original
     * size.
     */
    private long uploadedBytes;
    /**
     * CDN host from the decoded payload. It is stamped into both descriptors so each final URL can
     * be built as cdnHost + key.
     */
    private String cdnHost;
    private MediaMessageBody mediaBody; // 要上传的媒体消息体

    /**
     * Parses the message body and derives the media type; no I/O or network work starts until
     * startUpload is called.
     */
    public MediaUploadTask(Context context, IMMessage message, UploadCallback listener) {
        this.context = context;
        this.listener = listener;
        this.message = message;
        mediaBody = new MediaMessageBody();
        mediaBody.parse(message.info);
        messageId = message._id;
        mediaType = resolveMediaType();
        messageStore = IMMessageDbHelper.getInstance(context);
        if (mediaType == 5) {
            isVideo = true;
        } else {
            isVideo = false;
        }
    }

    /**
     * Decodes the credential payload in this order: Base64, then UTF-8 text, then XOR with the
     * fixed key, then JSON into the bean. It writes the preview and original descriptors to new
     * temp files and persists the updated body. An empty payload returns silently, and
     * readFileInfo then reports the missing descriptor path.
     */
    private void parseUploadInfo() {
        try {
            if (TextUtils.isEmpty(mediaBody.getUpload())) {
                return;
            }
            String temp = new String(Base64Util.decode(mediaBody.getUpload()), "utf-8");
            String json = xorWithKey(temp);
            LogUtil.logVerbose("FileUpload", "decodeDataAndCreateCacheFile:" + json);
            UCloudFileInfoBean uCloudFileInfoBean = new Gson().fromJson(json, UCloudFileInfoBean.class);
            // Must be assigned before saveFileInfo, which copies cdnHost into each descriptor.
            cdnHost = uCloudFileInfoBean.getCdnHost();
            previewInfo = uCloudFileInfoBean.getPreviewFile();
            saveFileInfo(previewInfo, true);
            if (isVideo) {
                originalInfo = uCloudFileInfoBean.getVideoFile();
            } else {
                originalInfo = uCloudFileInfoBean.getImgFile();
            }
            saveFileInfo(originalInfo, false);
            // Persisting here keeps the new descriptor paths across restarts, so parseUploadInfo
            // is skipped next time.
            messageStore.updateInfo(messageId, mediaBody.toJson(true));
        } catch (Exception e) {
            notifyListener(null, "decodeDataAndCreateCacheFile:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes a file if it exists. Any exception, including the NullPointerException from a null
     * path, is only printed.
     */
    private void deleteFileQuietly(String filePath) {
        try {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 视频压缩完成后续操作
    private void onVideoCompressed(String tempPath) {
        notifyListener(30, null);
        originalInfo.setFilePath(tempPath);
        calculateFileSize(tempPath, false);
        LogUtil.logVerbose("FileUpload", "doAfterVideoCompress");
        writeFileInfo(originalInfo, mediaBody.getFileInfo());
        File previewFile = createTempFile(3);
        String previewFilePath = previewFile.getPath();
        extractVideoFrame(previewFilePath);
        calculateFileSize(previewFilePath, true);
        selectUploadInfo();
    }

    /**
     * 根据当前文件的上传状态执行下一步：切换阶段、初始化上传、上传分片或完成上传
     */
    private void continueUpload() {
        // An empty key in stage 0 means the original was already finished (case 8 clears the key).
        // A resumed task therefore goes straight to the preview.
        if (TextUtils.isEmpty(currentInfo.getKey()) && uploadStage == 0) {
            uploadStage = 1;
            selectUploadInfo();
        } else {
            // No uploadId means the multipart init has not succeeded yet for this file.
            if (TextUtils.isEmpty(currentInfo.getUploadId())) {
                // 上传参数不存在重新获取上传参数
                initMultipartUpload(currentInfo.getInit(), currentInfo.getHost(), currentInfo.getKey());
            } else {
                // partNum counts the blocks already sent. With fileSize 10,000,000 and blkSize
                // 4,194,304, partNum 3 gives 12,582,912 ≥ 10,000,000, so the task finishes;
                // partNum 2 gives 8,388,608, so part 2 is uploaded next.
                if (currentInfo.getPartNum() * currentInfo.getBlkSize() >= currentInfo.getFileSize()) {
                    // 文件上传完成
                    finishMultipartUpload(currentInfo.getFin(), currentInfo.getHost(), currentInfo.getUploadId(), currentInfo.getKey(), currentInfo.geteTag());
                } else {
                    // 继续上传分片
                    uploadPart(currentInfo.getPartNum(), currentInfo.getFilePath(), currentInfo.getHost(), currentInfo.getUploadId(), currentInfo.getBlkSize(), currentInfo.getPart(), currentInfo.getKey());
                }
            }
        }
    }

    /**
     * Applies the EXIF angle read by readExifRotation before encoding. When the angle is 0 the
     * bitmap is saved as is.
     */
    private void saveBitmapWithRotation(Bitmap bitmap, String path) {
        if (rotationDegrees > 0) {
            Matrix matrix = new Matrix();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            matrix.setRotate(rotationDegrees);
            saveBitmapAsJpeg(Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true), path);
        } else {
            saveBitmapAsJpeg(bitmap, path);
        }
    }

    /**
     * Runs on a pool thread. It decodes the payload only if a descriptor path is missing, then
     * loads both descriptors. If neither descriptor has a local file path, the media has not been
     * copied yet and preparation starts; otherwise it resumes the upload from the stored state.
     */
    private void prepareFileInfos() {
        ThreadPoolManager.getInstance().executeNormal(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mediaBody.getFileInfo()) || TextUtils.isEmpty(mediaBody.getPreviewFileInfo())) {
                    parseUploadInfo();
                }
                originalInfo = readFileInfo(false);
                previewInfo = readFileInfo(true);
                if (originalInfo != null && previewInfo != null) {
                    if (TextUtils.isEmpty(previewInfo.getFilePath()) && TextUtils.isEmpty(originalInfo.getFilePath())) {
                        prepareUpload();
                    } else {
                        selectUploadInfo();
                    }
                } else {
                    // Reached after readFileInfo has already reported its own specific error.
                    notifyListener(null, "fail");
                }
            }
        });
    }

    /**
     * Recomputes the byte total used for progress and picks the descriptor for the current stage,
     * then hands control to continueUpload.
     */
    private void selectUploadInfo() {
        totalBytes = originalInfo.getFileSize() + previewInfo.getFileSize();
        if (uploadStage == 0) {
            currentInfo = originalInfo;
        } else {
            currentInfo = previewInfo;
        }
        continueUpload();
    }

    // 读取上传所需参数
    private UCloudFileInfo readFileInfo(boolean previewFilePath) {
        String path;
        if (previewFilePath) {
            path = mediaBody.getPreviewFileInfo();
        } else {
            path = mediaBody.getFileInfo();
        }
        if (TextUtils.isEmpty(path)) {
            mediaBody.setUpload(null);
            notifyListener(null, "file info path is null");
            return null;
        }
        LogUtil.logVerbose("FileUpload", "getFileInfo:" + path + " isPreview=" + previewFilePath);
        File file = new File(path);
        FileInputStream fin = null;
        UCloudFileInfo result = new UCloudFileInfo();
        try {
            fin = new FileInputStream(file);
            // The buffer is sized from available(), and the whole descriptor is read with a single
            // read call.
            byte[] buf = new byte[fin.available()];
            fin.read(buf);
            String json = new String(buf, "utf-8");
            LogUtil.logVerbose("FileUpload", "getFileInfo:" + json);
            result.parseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            notifyListener(null, "maybe file no found");
            result = null;
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If reading fails, null is returned after the error is reported.
        return result;
    }

    /**
     * Builds, but does not create, a uniquely named path from the current time and a random
     * number. Type 1 is used for descriptor JSON, type 3 gets an .mp4 suffix, and every other type
     * gets .jpg.
     */
    private File createTempFile(int type) {
        File outDir = HSingApplication.getInstance().getExternalFilesDir("/im/temp/");
        // The external files directory is created if absent, so later FileOutputStream calls have
        // a parent to write into.
        if (!outDir.exists()) {
            outDir.mkdir();
        }
        String tempFilePath;
        switch (type) {
            // 创建保存获取到的上传参数文件
            case 1:
                tempFilePath = outDir.getPath() + System.currentTimeMillis() + Math.random() + "fileInfo.temp";
                break;
            case 3:
                // 创建视频文件或第一帧图路径
                tempFilePath = outDir.getPath() + System.currentTimeMillis() + Math.random() + "video.mp4";
                break;
            default:
                tempFilePath = outDir.getPath() + System.currentTimeMillis() + Math.random() + "image.jpg";
        }
        return new File(tempFilePath);
    }

    /**
     * Item view type 33 is treated as video (5); every other type is treated as an image (9).
     */
    private int resolveMediaType() {
        if (message.mItemViewType == 33) {
            return 5;
        } else {
            return 9;
        }
    }

    // 获取上传图片或视频的凭证
    private void requestUploadToken() {
        // 将整合过的参数带到服务器，获取到上传参数 图片9 视频5
        String action = mediaType == 9 ? "uploadFile.getUploadPicInfo" : "uploadFile.getUploadVideoInfo";
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("action", action);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(UrlConfig.webIndexUrl, action, HttpUtils.HttpMethod.POST, params, this, mediaType, null);
    }

    /**
     * 创建文件并写入参数
     */
    private void writeFileInfo(UCloudFileInfo fileInfo, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            out = new FileOutputStream(file);
            String json = fileInfo.toJson();
            out.write(json.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            notifyListener(null, "write file info fail");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Completes the multipart upload by POSTing the comma-joined part ETags as a plain-text body
     * to host/key?uploadId=…, authorized with the fin token. The reply comes back with tag 8.
     */
    private void finishMultipartUpload(String fin, String host, String uploadId, String key, String etag) {
        LogUtil.logWarn("FileUpload", "uFinishUpload");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", fin);
        headers.put("Content-Type", "text/plain");
        String url = "https://" + host + "/" + key + "?uploadId=" + uploadId;
        HttpUtils.submitTask(url, HttpUtils.HttpMethod.POST, etag, null, this, 8, "ETag", headers);
    }

    /**
     * Opens a multipart upload with an empty-body POST to host/key?uploads, authorized with the
     * init token. The tag 6 reply supplies the UploadId and BlkSize.
     */
    private void initMultipartUpload(String init, String host, String key) {
        totalBytes = originalInfo.getFileSize() + previewInfo.getFileSize();
        LogUtil.logWarn("FileUpload", "uInitUpload");
        HashMap<String, Object> params = new HashMap<>();
        params.put("tag_empty_body", true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", init);
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        HttpUtils.requestWithHeaders("https://" + host + "/" + key + "?uploads", "init_upload", HttpUtils.HttpMethod.POST, params, this, 6, null, headers, 0, false);
    }

    /**
     * Sends one block by PUT to host/key with the uploadId and the part number, authorized with
     * the part token. The response's ETag header returns as arg under tag 7.
     */
    private void uploadPart(int partNumber, String filePath, String host, String uploadId, int blkSize, String part, String key) {
        LogUtil.logWarn("FileUpload", "uUploadPart " + partNumber);
        HashMap<String, String> promptHeaders = new HashMap<>();
        promptHeaders.put("Authorization", part);
        promptHeaders.put("Content-Type", "application/octet-stream");
        String url = "https://" + host + "/" + key + "?uploadId=" + uploadId + "&partNumber=" + partNumber;
        RandomAccessFile ras = null;
        ByteArrayOutputStream byteOut = null;
        try {
            byte[] buffer = new byte[blkSize];
            ras = new RandomAccessFile(filePath, "r");
            // Block offsets are zero-based. For example, part 2 with blkSize 4,194,304 starts at
            // byte 8,388,608.
            long position = partNumber * blkSize;
            ras.seek(position);
            byteOut = new ByteArrayOutputStream();
            int chunkSize;
            // Only the bytes actually read are sent, so the last block can be shorter than
            // blkSize.
            if ((chunkSize = ras.read(buffer)) != -1) {
                byteOut.write(buffer, 0, chunkSize);
            }
            // 直接请求第三方上传文件
            HttpUtils.submitTask(url, HttpUtils.HttpMethod.PUT, null, byteOut.toByteArray(), this, 7, "ETag", promptHeaders);
        } catch (Exception e) {
            notifyListener(null, "uUploadPart:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (ras != null) {
                    ras.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first argument carries progress or a result, and the second carries a message. Errors
     * pass null as the first argument.
     */
    private void notifyListener(Object object, String msg) {
        if (listener != null) {
            listener.onUpdate(object, msg);
        }
    }

    /**
     * Stamps the CDN host into the descriptor, writes it to a fresh temp file, and records that
     * file's absolute path in the preview or original slot of mediaBody. On failure the slot keeps
     * its old value.
     */
    private void saveFileInfo(UCloudFileInfo info, boolean saveAsPreviewFile) {
        info.setCdnHost(cdnHost);
        FileOutputStream out = null;
        try {
            File file = createTempFile(1);
            out = new FileOutputStream(file);
            out.write(info.toJson().getBytes());
            if (saveAsPreviewFile) {
                mediaBody.setPreviewFileInfo(file.getAbsolutePath());
            } else {
                mediaBody.setFileInfo(file.getAbsolutePath());
            }
        } catch (Exception e) {
            notifyListener(null, "writeFileInfoToFile:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 对字符串进行异或运算
    private String xorWithKey(String input) {
        byte[] inputBytes = input.getBytes();
        byte[] keyBytes = "YOUR_XOR_KEY".getBytes();
        int keyLength = keyBytes.length;
        int bytesLength = input.length();
        byte[] result = inputBytes;
        for (int i = 0; i < bytesLength; i++) {
            result[i] = (byte) (inputBytes[i] ^ keyBytes[i % keyLength]);
        }
        try {
            return new String(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the file size from available() on a fresh stream, stores it in the chosen descriptor,
     * and rewrites that descriptor's file.
     */
    private void calculateFileSize(String filePath, boolean isPreview) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            int totalByte = fileInputStream.available();
            if (isPreview) {
                previewInfo.setFileSize(totalByte);
                LogUtil.logVerbose("FileUpload", "预览图大小：" + previewInfo.getFileSize());
                writeFileInfo(previewInfo, mediaBody.getPreviewFileInfo());
            } else {
                originalInfo.setFileSize(totalByte);
                LogUtil.logVerbose("FileUpload", "原件大小：" + originalInfo.getFileSize());
                writeFileInfo(originalInfo, mediaBody.getFileInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyListener(null, "calculate file size fail");
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 清理上传过程中产生的临时文件参数
    private void cleanupTempFiles() {
        deleteFileQuietly(originalInfo.getFilePath());
        deleteFileQuietly(previewInfo.getFilePath());
        deleteFileQuietly(mediaBody.getFileInfo());
        deleteFileQuietly(mediaBody.getPreviewFileInfo());
        mediaBody.setUpload("");
        mediaBody.setFileInfo("");
        mediaBody.setPreviewFileInfo("");
        messageStore.updateInfo(messageId, mediaBody.toJson(true));
    }

    // 视频压缩处理
    private void compressVideo(String videoPath) {
        boolean result = VideoCompressor.compress(mediaBody.getPath(), videoPath, new VideoController.CompressProgressListener() {
            @Override
            public void onProgress(float percent) {
                notifyListener(percent * 30 * 1.0f * 0.01f, null);
            }
        });
        // If compression fails, the partial output is deleted and the source is copied unchanged
        // to the same path. The copy callback then continues with frame extraction.
        if (!result) {
            try {
                File file = new File(videoPath);
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            copyToSandbox(videoPath);
        } else {
            onVideoCompressed(videoPath);
        }
    }

    /**
     * A video goes through compression. For an image, the EXIF rotation is read first, because
     * compressImage uses rotationDegrees inside the copy callback when it builds the preview.
     */
    private void prepareUpload() {
        if (isVideo) {
            File tempVideoOutput = createTempFile(3);
            compressVideo(tempVideoOutput.getPath());
        } else {
            File imgOutput = createTempFile(2);
            String filePath = imgOutput.getPath();
            readExifRotation(context, Uri.parse(mediaBody.getPath()));
            copyToSandbox(filePath);
        }
    }

    /**
     * The callback value encodes the outcome: null means the copy failed, an Integer is the final
     * byte length, and a Float is progress.
     */
    private void copyToSandbox(String filePath) {
        MediaFileCopier.copyUriToFile(HSingApplication.getInstance(), mediaBody.getPath(), filePath, new MediaFileCopier.CopyCallback() {
            @Override
            public void onResult(Object o) {
                if (o == null) {
                    notifyListener(null, "拷贝文件到分区内:拷贝失败");
                } else if (o instanceof Integer) {
                    int fileLength = (Integer) o;
                    LogUtil.logVerbose("FileUpload", "拷贝文件到分区内：" + fileLength);
                    // The copy becomes the upload source, and its size goes into the original
                    // descriptor before the preview is built from it.
                    originalInfo.setFilePath(filePath);
                    originalInfo.setFileSize(fileLength);
                    writeFileInfo(originalInfo, mediaBody.getFileInfo());
                    String previewFilePath;
                    if (isVideo) {
                        File previewFile = createTempFile(3);
                        previewFilePath = previewFile.getPath();
                        extractVideoFrame(previewFilePath);
                    } else {
                        File previewFile = createTempFile(2);
                        previewFilePath = previewFile.getPath();
                        compressImage(previewFilePath);
                    }
                    calculateFileSize(previewFilePath, true);
                    selectUploadInfo();
                } else if (o instanceof Float) {
                    // Copy progress is scaled by 30 for video and 20 for images; for example, 0.5
                    // becomes 15 or 10. These caps match the starting values of the upload
                    // progress formulas in case 7.
                    float percent = (float) o;
                    if (isVideo) {
                        notifyListener(percent * 1.0f * 30, null);
                    } else {
                        notifyListener(percent * 1.0f * 20, null);
                    }
                }
            }
        });
    }

    /**
     * Decodes the copied original into a bitmap, rotates it if needed, and saves it as the preview
     * JPEG. On error the preview file is removed and the message is reported.
     */
    private void compressImage(String filePath) {
        File imgTemp = new File(filePath);
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(originalInfo.getFilePath());
            bitmap = BitmapFactory.decodeStream(fis);
            saveBitmapWithRotation(bitmap, filePath);
        } catch (Exception e) {
            e.printStackTrace();
            imgTemp.delete();
            notifyListener(null, e.getMessage());
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the sync frame closest to 1 microsecond, which is the start of the video, as the
     * preview image.
     */
    private void extractVideoFrame(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(originalInfo.getFilePath());
        Bitmap ranbow = retriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        saveBitmapAsJpeg(ranbow, filePath);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the ratio as width*height of the bitmap actually saved, so a rotated image is
     * measured after rotation; for example, 1080*1920. It writes a quality-50 JPEG, stores the
     * path in the preview descriptor and persists both. A null bitmap fails at getWidth, and the
     * finally block also reports that case.
     */
    private void saveBitmapAsJpeg(Bitmap bitmap, String filePath) {
        File imgTemp = new File(filePath);
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            mediaBody.setRatio(bitmap.getWidth() + "*" + bitmap.getHeight());
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos); // 压缩图片
            fos = new FileOutputStream(imgTemp);
            fos.write(baos.toByteArray());
            previewInfo.setFilePath(filePath);
            writeFileInfo(previewInfo, mediaBody.getPreviewFileInfo());
            messageStore.updateInfo(messageId, mediaBody.toJson(true));
        } catch (Exception e) {
            e.printStackTrace();
            imgTemp.delete();
            notifyListener(null, e.getMessage());
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            } else {
                notifyListener(null, "create preview file by bitmap fail,bitmap == null");
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求结果解析
     */
    @Override
    public void onResult(int statusCode, String responseInfo, int tag, Object arg) {
        LogUtil.logVerbose("FileUpload", "onResult:" + responseInfo);
        if (statusCode != 200) {
            notifyListener(null, "onResult:fail");
            return;
        }
        switch (tag) {
            case 9: // 解析上传的图片凭证
            case 5: // 解析上传的视频凭证
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo);
                    // The raw payload is persisted before it is decoded, so a restart can rebuild
                    // the descriptors without asking the server again.
                    mediaBody.setUpload(json.optString("response_data"));
                    IMMessageDbHelper.getInstance(context).updateInfo(messageId, mediaBody.toJson(true));
                    prepareFileInfos();
                } catch (JSONException e) {
                    notifyListener(null, tag + ":" + e.getMessage());
                    e.printStackTrace();
                }
                break;
            case 6: // 执行切片任务
                try {
                    json = new JSONObject(responseInfo);
                    // 保存上传token
                    String uploadId = json.optString("UploadId");
                    // 上传切片大小
                    int blkSize = json.optInt("BlkSize");
                    // uploadId and blkSize are saved to the descriptor before the first part is
                    // sent, so a resume skips init.
                    currentInfo.setBlkSize(blkSize);
                    currentInfo.setUploadId(uploadId);
                    writeFileInfo(currentInfo, uploadStage == 0 ? mediaBody.getFileInfo() : mediaBody.getPreviewFileInfo());
                    uploadPart(currentInfo.getPartNum(), currentInfo.getFilePath(), currentInfo.getHost(), uploadId, blkSize, currentInfo.getPart(), currentInfo.getKey());
                } catch (JSONException e) {
                    notifyListener(null, tag + ":" + e.getMessage());
                    e.printStackTrace();
                }
                break;
            case 7: // 执行上传
                if (uploadStage == 0) {
                    // partNum still holds the count before this reply, so uploadedBytes lags by
                    // one block. Video example: total 10,000,000 and 4,000,000 uploaded gives
                    // 70*0.4+30 = 58; an image gives 80*0.4+20 = 52.
                    uploadedBytes = currentInfo.getBlkSize() * currentInfo.getPartNum();
                } else {
                    uploadedBytes = originalInfo.getFileSize() + currentInfo.getBlkSize() * currentInfo.getPartNum();
                }
                float percent;
                if (isVideo) {
                    percent = (int) ((70 * uploadedBytes * 1.0f) / totalBytes + 30);
                } else {
                    percent = (int) ((80 * uploadedBytes * 1.0f) / totalBytes + 20);
                }
                // The value is capped at 99, so 100 is only sent after the preview's finish in
                // case 8.
                if (percent == 100) {
                    percent = 99;
                }
                notifyListener(percent, null);
                try {
                    json = new JSONObject(responseInfo);
                    // The server's part number plus one becomes the next zero-based part index and
                    // the count of finished blocks.
                    int uploadPartNum = json.optInt("PartNumber") + 1;
                    currentInfo.setPartNum(uploadPartNum);
                    String etag = "";
                    // The quotes are stripped from the ETag, and ETags are appended in part order
                    // as a comma list, which becomes the finish body.
                    if (arg != null && ((Header[]) arg).length > 0) {
                        etag = ((Header[]) arg)[0].getValue().replaceAll("\"", "");
                    }
                    if (TextUtils.isEmpty(currentInfo.geteTag())) {
                        currentInfo.seteTag(etag);
                    } else {
                        currentInfo.seteTag(currentInfo.geteTag() + "," + etag);
                    }
                    // The progress is persisted before the next step, so an interruption resumes
                    // at the following part.
                    writeFileInfo(currentInfo, uploadStage == 0 ? mediaBody.getFileInfo() : mediaBody.getPreviewFileInfo());
                    continueUpload();
                } catch (JSONException e) {
                    notifyListener(null, tag + ":" + e.getMessage());
                    e.printStackTrace();
                }
                break;
            case 8: // 整合数据碎片
                if (uploadStage == 0) {
                    // The original's URL is cdnHost + key. The key is then cleared and saved,
                    // which is the marker continueUpload uses to skip this stage on resume.
                    String videoUrl = currentInfo.getCdnHost() + currentInfo.getKey();
                    mediaBody.setUrl(videoUrl);
                    messageStore.updateInfo(messageId, mediaBody.toJson(true));
                    currentInfo.setKey(null);
                    writeFileInfo(currentInfo, uploadStage == 0 ? mediaBody.getFileInfo() : mediaBody.getPreviewFileInfo());
                    uploadStage = 1;
                    selectUploadInfo();
                } else {
                    // Stage 1 done: the preview URL is stored, the temporary files are removed,
                    // and 100 tells the listener the message can be sent.
                    String previewUrl = currentInfo.getCdnHost() + currentInfo.getKey();
                    mediaBody.setPreview_url(previewUrl);
                    messageStore.updateInfo(messageId, mediaBody.toJson(true));
                    cleanupTempFiles();
                    notifyListener(100, null);
                }
                break;
        }
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees. Other orientations leave
     * rotationDegrees unchanged, starting from its default of 0. Any failure is only logged, and
     * the image then goes out unrotated.
     */
    public void readExifRotation(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            ExifInterface exif = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exif = new ExifInterface(inputStream);
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.logVerbose("FileUpload", "轉角沒拿到就算了");
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Entry point for the task.
     */
    public void startUpload() {
        // 判断文件是否已上传完成，避免重复上传，如果上传完成直接通知回调
        if (!TextUtils.isEmpty(mediaBody.getPreview_url()) && !TextUtils.isEmpty(mediaBody.getRatio()) && !TextUtils.isEmpty(mediaBody.getUrl())) {
            notifyListener(100, "upload finished,prepare send message");
        } else {
            // No payload, descriptor or URL means a fresh upload that needs credentials. Any saved
            // state sends the task down the resume path instead.
            if (TextUtils.isEmpty(mediaBody.getUpload()) && TextUtils.isEmpty(mediaBody.getFileInfo()) && TextUtils.isEmpty(mediaBody.getUrl())) {
                requestUploadToken();
            } else {
                prepareFileInfos();
            }
        }
    }
}
