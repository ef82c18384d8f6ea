/*
 * Uploads a recorded work to cloud storage as a chain of asynchronous HTTP requests, each one
 * started from the reply to the one before. startUpload gathers device details and local file
 * paths, then restoreUpload either resumes from state saved under the cover file's path or asks
 * the app server for tokens. From there onResult dispatches on the request code (1 tokens, 2
 * multipart init, 3 part, 4 file finish, 5 final completion) and issues the next request. A stage
 * number in the shared uploadState picks the current file, and each file's part count, block size,
 * upload id and joined ETags are saved after each step so a later call can resume at the same
 * part. Progress is computed from finished file sizes plus the bytes of the current part, and is
 * posted through EventBus messages that setUploadRecords must supply before startUpload.
 */
package com.quavovo.hsing.utils.ucloud;

import android.os.Build;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.CryptoUtil;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.db.UserWorksCache;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.media.frame.VideoMetadata;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.Md5Util;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.concurrent.Future;

import kotlin.Pair;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传串处理
 * 1、POST GetUploadMvToken 获取上传token，返回多个需上传的文件信息
 * 2、对每个文件发UInitUpload上传初始化，返回UploadId、BlkSize，根据UploadId和BlkSize分块上传
 * 3、对每个文件按分块发UUploadPart上传数据，返回PartNumber、Etag，继续上传下一块直到该文件上传完成
 * 4、文件各块上传完成后UFinishUpload通知服务端，返回FileSize，然后上传下一个文件
 * 5、所有文件上传完成后CompleteUploadMv通知服务端，返回结果
 *
 * PartNumber、Etag每个文件需要缓存，便于断点续传
 * 进度最多每300毫秒更新一次
 *
 */

public class UploadManager implements HttpUtils.ResultCallback {
    private static final String TAG = "UploadManager";
    private static UploadManager instance; //上传管理器单例

    /**
     * Resumable state for the current upload: the token bean with one FileInfo per file, the stage
     * number that picks the active file, and a percent. saveState serialises the whole object with
     * Gson and restoreUpload rebuilds it.
     */
    private UCloud uploadState;
    // HTTP返回后更新界面的消息
    private EventBus.EventMessage progressRecord;
    /**
     * Posted once for each upload outcome; the result handlers fill its failed, success,
     * errorCode, errorMessage, url and data fields before posting it.
     */
    private EventBus.EventMessage uploadRecord;
    // 本次上传的seqId
    private int currentSeqId;
    // 分块文件对象。上传分块文件时，需要每次读文件
    private File currentFile;

    /**
     * Work being uploaded. Its timeSpan names the local files, its mode decides whether a fourth
     * file is sent, and its isUpLoad and uploadProgress fields are written back through MySongDao
     * as the upload advances.
     */
    private MySong song;
    // 上传时的描述
    private String description;
    // 是否同步家族
    private int syncFamily;
    // 待上传的各文件路径
    private String mvFilePath,audioFilePath,coverFilePath,lyricFilePath;
    /**
     * Denominator for all progress values: the byte lengths of the mv, hsing and cover files,
     * summed in startUpload. The extension-less file is not counted, which matches
     * accumulateProgress never counting its parts.
     */
    private long totalSize;
    // 统计信息
    private long startTime ,partStartTime;
    /**
     * Time of the last posted progress event; onProgress skips events that arrive within 300 ms of
     * it.
     */
    private long lastProgressTime;
    /**
     * Per-part timing log of partNumber:seconds entries. An entry is added for each acknowledged
     * part, the log is reset when part 0 starts, and it is sent with the per-file statistics.
     */
    private String partTimeLog;
    /**
     * Highest progress fraction posted so far, between 0 and 1. onProgress only posts larger
     * values, and the part handler stores it on the song as a whole percent.
     */
    private float lastProgress;
    /**
     * Statistics for one file, filled when its finish request returns and sent as an mv_upload
     * event.
     */
    private HashMap<String,String> reportParams;
    /**
     * Last part or finish request submitted. onResult drops any reply while this future reports
     * that it was cancelled.
     */
    private Future pendingRequest;
    // 是否为视频上传
    private boolean isVideoUpload = false;

    /**
     * Receives part uploads (request code 3), which report byte progress as well as a result, and
     * forwards both to the singleton.
     */
    private ForwardingListener partCallback = new ForwardingListener();

    private class ForwardingListener implements HttpUtils.ProgressCallback{
        @Override
        public void onResult(int resultCode, String body, int requestCode, Object header){
            UploadManager.getInstance().onResult(resultCode, body, requestCode, header);
        }
        @Override
        public void onProgress(long total, long uploadedSize) {
            // Byte progress of the part being sent feeds the throttled overall progress
            // calculation.
            UploadManager.getInstance().onProgress(total, uploadedSize);
        }
        @Override
        public void onStart(){
        }
    }

    /**
     * Private, so getInstance is the only way to reach the shared instance, whose fields hold the
     * state of one upload at a time.
     */
    private UploadManager() {
    }

    public static UploadManager getInstance() {
        // Double-checked creation: the outer test avoids locking once the instance exists, and the
        // inner test stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before startUpload, because startUpload writes the song into both messages
     * and every later result handler posts one of them.
     */
    public void setUploadRecords(EventBus.EventMessage progress, EventBus.EventMessage message) {
        progressRecord = progress;
        uploadRecord = message;
    }

    public void clearCachedState() {
        // The saved JSON is keyed by the cover file path stored in the token bean, the same path
        // startUpload computes, so this removes the record restoreUpload would read. uploadState
        // and its bean must already be set.
        SettingsStore.getInstance().removeKey(uploadState.getBean().getUcloud_mv_cover_File().getFilePath());
    }

    public void saveState() {
        // Serialises the complete state, including the stage and each file's part progress, after
        // each step so an interrupted upload can resume.
        String str = new Gson().toJson(uploadState).toString();
        // Video uploads write no state, so resuming only applies to other uploads.
        if (!isVideoUpload)
            SettingsStore.getInstance().putString2(uploadState.getBean().getUcloud_mv_cover_File().getFilePath(), str);
    }

    /**
     * Resumes from the JSON saved under the cover path. It starts over with a new state and a
     * token request when there is no saved JSON, when the JSON cannot be parsed or used, or when
     * it is older than two days. The stage picks the file to continue: 1 mv, 2 audio, 3 cover, 4
     * the chorus-lyric file in mode 2 and otherwise the cover, 5 the chorus-lyric file. Stage 4
     * outside mode 2, or stage 5 in mode 2, is written after the last file has finished, so its
     * FileInfo is complete and only the final completion request is sent.
     */
    private void restoreUpload(JSONObject jobj, String topic) {
        String json = SettingsStore.getInstance().getString2(coverFilePath, null);
        int curType = 0;
        if (json == null) {
            LogUtil.w(TAG, "save data empty");
            uploadState = new UCloud();
            requestTokens(description, jobj.toString(), topic);
            return;
        }

        UCloudTokenBean.FileInfo curUfi = null;
        Gson gson = new Gson();
        try {
            uploadState = gson.fromJson(json, UCloud.class);
            long outTime = uploadState.bean.getOutTime();//2天的上传数据
            long timeNow = System.currentTimeMillis();
            // outTime is stamped when tokens arrive. Two days is 172,800,000 ms, so state saved at
            // noon is discarded from just after noon two days later.
            if (timeNow - outTime > 2 * 24 * 60 * 60 * 1000){
                LogUtil.w(TAG, "over two days");
                uploadState = new UCloud();
                requestTokens(description, jobj.toString(), topic);
                return;
            }

            LogUtil.w(TAG, "upload continue");
            curType = uploadState.getStage();
            if (curType == 1) {
                curUfi = uploadState.bean.getUcloud_mv_File();
            } else if (curType == 2) {
                curUfi = uploadState.bean.getUcloud_mv_audio_File();
            } else if (curType == 3) {
                curUfi = uploadState.bean.getUcloud_mv_cover_File();
            } else if (curType == 4) {
                if (song.mode == 2){
                    curUfi = uploadState.bean.getUcloud_mv_chorus_lyric_File();
                }else{
                    curUfi = uploadState.bean.getUcloud_mv_cover_File();
                }
            } else if (curType == 5) {
                curUfi = uploadState.bean.getUcloud_mv_chorus_lyric_File();
            }

            // Restores the sequence id that the statistics report uses.
            currentSeqId = uploadState.bean.getSeqId();

            // Shows the bytes already finished before any part is sent again; for example,
            // 8,388,608 done of 20,000,000 posts 0.419.
            progressRecord.data = accumulateProgress(0) * 1.0f / totalSize;
            EventBus.getInstance().post(progressRecord);

            // A part count of 0 means no part of this file has been acknowledged, so the multipart
            // session is initialised again.
            if (curUfi.getPartNum() == 0) {
                // 开始初始化该文件
                initMultipartUpload(curUfi.getInit(), curUfi.getHost(), curUfi.getKey());
            } else {
                currentFile = new File(curUfi.getFilePath());
                // A file is complete once partNum times blkSize reaches its length. With
                // 4,194,304-byte blocks, a 10,000,000-byte file is done at partNum 3, because
                // 12,582,912 >= 10,000,000.
                if (curUfi.getPartNum() * curUfi.getBlkSize() >= currentFile.length()) {
                    // 该文件已全部上传，开始上传该文件的其它信息
                    if (song.mode == 2) {
                        // In mode 2, stage 5 marks that the chorus-lyric file has finished.
                        // Earlier stages still need their finish request, sent with the saved
                        // joined ETags.
                        if (uploadState.getStage() == 5) {
                            completeUpload();
                        }else{
                            completeMultipartUpload(curUfi.getFin(), curUfi.getHost(), curUfi.getUploadId(), curUfi.getKey(), curUfi.geteTag());
                        }
                    }else{
                        if (uploadState.getStage() == 4) {
                            completeUpload();
                        }else{
                            completeMultipartUpload(curUfi.getFin(), curUfi.getHost(), curUfi.getUploadId(), curUfi.getKey(), curUfi.geteTag());
                        }
                    }

                } else {
                    // 开始上传该文件
                    uploadPart(curUfi.getPartNum(), curUfi.getFilePath(), curUfi.getHost(), curUfi.getUploadId(), curUfi.getBlkSize(), curUfi.getPart(), curUfi.getKey());
                }
            }
        } catch (Exception e) {

            // Any failure while restoring, such as a parse error or a missing FileInfo for the
            // stage, falls back to a fresh token request instead of failing the upload.
            e.printStackTrace();
            uploadState = new UCloud();
            requestTokens(description, jobj.toString(), topic);
        }
    }

    /**
     * Entry point for one upload. It resets the timing state, checks connectivity, builds the
     * device JSON, derives the local paths from song.timeSpan and hands over to restoreUpload,
     * which chooses between resuming and starting fresh. Every outcome is reported later,
     * asynchronously, through uploadRecord.
     */
    public void startUpload(MySong mySong, String desc, int isSyncFamily, String topic, boolean videoUpload) {
        song = mySong;
        LogUtil.w(TAG, "uploadFile " + mySong.getSongID());
        resetState();
        uploadRecord.extra = song;
        progressRecord.extra = song;
        // Network kind for the device JSON; when detection returns null, the network key is left
        // out.
        PkSlotKey pkSlotKey = NetworkUtils.detectNetwork();
        JSONObject jobj = new JSONObject();

        boolean net = NetworkUtils.isNetworkConnected();
        // Without a connection the upload fails at once with code 0, before this call stores its
        // file paths, description or video flag.
        if (!net) {
            LogUtil.w(TAG, "network not available ");
            markUploadFailed(0, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            return;
        }
        try {
            jobj.put("system", "Android " + Build.VERSION.RELEASE);
            jobj.put("brand", Build.BRAND);
            jobj.put("model", Build.MODEL);
            jobj.put("version", AppInfoUtil.getVersionName(HSingApplication.getInstance()));
            if (pkSlotKey != null) {
                // A primary value of 2 is reported as mobile, and any other value as wifi.
                jobj.put("network", pkSlotKey.primary == 2 ? "mobile" : "wifi");
            }
            jobj.put("version", AppInfoUtil.getVersionName(HSingApplication.getInstance()));
            jobj.put("headset", (song.headset == 1 ? true : false));
            jobj.put("volume", song.volume);
        } catch (JSONException e) {

            // The device JSON could not be built, so only the failed flag is set and posted; the
            // song record is left unchanged.
            e.printStackTrace();
            uploadRecord.failed = true;
            EventBus.getInstance().post(uploadRecord);
            return;
        }
        // The mv and hsing files are in the song directory and the cover is in the cover
        // directory. All are named by timeSpan, and the extension-less file is the one uploaded as
        // the chorus-lyric file.
        File mv = new File(UrlConfig.mySongDir + "/" + song.timeSpan + ".mv");
        File hsing = new File(UrlConfig.mySongDir + "/" + song.timeSpan + ".hsing");
        File cover = new File(FileUtil.converPath() + "/" + song.timeSpan + ".jpg");
        File audio = new File(UrlConfig.mySongDir + "/" + song.timeSpan);
        // File.length returns 0 for a file that does not exist, so a missing file adds nothing to
        // the total.
        totalSize = mv.length() + hsing.length() + cover.length();
        mvFilePath = mv.getPath();
        audioFilePath = hsing.getPath();
        coverFilePath = cover.getPath();
        lyricFilePath = audio.getPath();
        description = desc;
        syncFamily = isSyncFamily;
        isVideoUpload = videoUpload;

        // restoreUpload reads its state with coverFilePath as the key, so the paths above must be
        // set first.
        restoreUpload(jobj, topic);
    }


    /**
     * Asks the app server for upload tokens (request code 1). The reply carries one FileInfo per
     * file, with init, part and finish authorisations, host and key, plus a sequence id. Its
     * handler in onResult stores them and starts the first file.
     */
    private void requestTokens(String desc, String device, String topic) {
        LogUtil.w(TAG, "initTokens");

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        map.put("token", HSingApplication.getInstance().getToken());
        map.put("action", "GetUploadMvToken");
        map.put("area", UserInfoManager.getInstance().getSelfUserInfo().zone);
        map.put("desc", desc);
        map.put("device", device);
        map.put("musicId", song.getSongID());
        map.put("name", song.SongName);
        map.put("isSyncFamily", syncFamily);
        map.put("start_millisecond", song.mvOffset);
        map.put("chorus_id",song.chorusId);
        map.put("tid",song.tid);
        // Type sent to the server: the song mode, raised by 3 when song.type is 1, so mode 2
        // becomes 5. Video uploads send 3 whatever the mode and also add source 1.
        int songType = song.mode;
        if (song.type == 1)
            songType = song.mode + 3;
        if (isVideoUpload)
            map.put("source",1);
        map.put("type",isVideoUpload?3:songType);
        map.put("privacy",song.privacy);
        map.put("topic_str",topic);

        File video = new File(UrlConfig.mySongDir, song.timeSpan + ".mv");
        Pair info = VideoMetadata.INSTANCE.getVideoSize(video.getAbsolutePath());
        // Width and height come from the mv file's metadata, for example 720x1280. When they are
        // missing or zero, a fixed 540x960 is sent for a non-zero tid, and otherwise the song's
        // stored size type.
        if (info == null || ((Long) info.getFirst()).longValue() == 0 || ((Long) info.getSecond()).longValue() == 0) {
            if (song.tid != 0)
                map.put("wh", "540x960");
            else
                map.put("wh", song.mSizeType);
        }
        else
            map.put("wh", info.getFirst() + "x" + info.getSecond());

        map.put("chorusVer",1);

        // The same timestamp is sent as _t and, with its prefix, is passed to CryptoUtil.encrypt
        // with the score JSON and hashed into pn, so the three values stay tied together.
        long uc = System.currentTimeMillis();
        String ucs = "hsing" + uc;
        map.put("_t", uc);

        try {
            // The score is -1 when mShowScore is false.
            String score = "{\"score\":"+(song.mShowScore ? song.mScore : -1)+",\"uid\":"+ HSingApplication.getInstance().getUid()+",\"musicId\":"+song.getSongID()+"}";
            String sc = com.google.android.gms.common.util.Base64Utils.encodeUrlSafe(CryptoUtil.encrypt(score, ucs).getBytes());
            map.put("sc",sc);
            // pn is the MD5 of the prefixed timestamp, uid, device JSON, song name, sc and song id
            // joined in that order; any change to a part or to the order gives a different digest.
            map.put("pn", Md5Util.md5(ucs + HSingApplication.getInstance().getUid() + device.toString() + song.SongName
                    + sc + song.getSongID()));
        } catch (Exception e) {

            // If encryption or hashing throws, the request is still sent, without whichever of sc
            // and pn was not yet added.
            e.printStackTrace();
        }
        HttpUtils.request(UrlConfig.webIndexUrl, "GetUploadMvToken",
             HttpUtils.HttpMethod.POST, map, this, 1, null);
    }

    /**
     * Opens a multipart session for one file (request code 2): an empty POST to host/key?uploads
     * signed with the file's init authorisation. onResult reads UploadId and BlkSize from the
     * reply.
     */
    private void initMultipartUpload(String auth, String host, String path) {
        LogUtil.w(TAG, "uInitUpload");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("tag_empty_body", true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", auth);
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpUtils.requestWithHeaders("https://" + host + "/" + path + "?uploads", "init_upload",
                HttpUtils.HttpMethod.POST, map, this,
                2, null, headers,0,false);
    }

    /**
     * Reads one block of the file and PUTs it as part partNo (request code 3) through
     * partCallback, so byte progress is reported. The parameter named path carries the upload id,
     * and auth carries the part authorisation. Part n starts at byte n*blkSize and the last part
     * is shorter: with 4,194,304-byte blocks and a 10,000,000-byte file, part 2 starts at
     * 8,388,608 and sends 1,611,392 bytes.
     */
    private void uploadPart(int partNo, String filePath, String host, String path, int blkSize, String auth, String keyPath) {
        LogUtil.w(TAG, "uUploadPart " + partNo);
        // A non-positive block size, such as a missing BlkSize that optInt read as 0, fails the
        // upload before any read.
        if (blkSize <= 0) {
            markUploadFailed(0, "BlkSize");
            return;
        }
        // Part 0 starts a file, so its timing log and start time are reset. An upload resumed
        // mid-file gets its start time from the next check instead.
        if (partNo == 0) {
            partTimeLog = "";
            startTime = System.currentTimeMillis();
        }
        if (startTime == 0) startTime = System.currentTimeMillis();
        partStartTime = System.currentTimeMillis();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", auth);
        headers.put("Content-Type", "application/octet-stream");
        String url = "https://" + host + "/" + keyPath + "?uploadId=" + path + "&partNumber=" + partNo;
        RandomAccessFile raFile = null;
        int length;
        byte[] bfile;
        ByteArrayOutputStream osByte = null;
        // Computed as a long so that a large part number times the block size does not overflow
        // int.
        long startPos = (long) partNo * blkSize;
        try {
            raFile = new RandomAccessFile(filePath, "r");
            // remaining is clamped at 0, so a start past the end of the file gives an empty buffer
            // instead of a negative size.
            long remaining = Math.max(0L, raFile.length() - startPos);
            bfile = new byte[(int) Math.min((long) blkSize, remaining)];
            raFile.seek(startPos);
            osByte = new ByteArrayOutputStream();
            // A single read fills the buffer, and only the bytes actually read are copied into the
            // request body.
            length = raFile.read(bfile);
            if (length != -1) {
                osByte.write(bfile, 0, length);
            }
            // The future is kept so onResult can ignore a reply that arrives after cancellation.
            // The part's ETag comes back through the response header named here.
            pendingRequest = HttpUtils.submitTask(url, HttpUtils.HttpMethod.PUT, null,
                    osByte.toByteArray(), partCallback, 3, "ETag", headers);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Open and read errors fail the upload. The saved state still points at this part, so
            // a later startUpload sends it again.
            markUploadFailed(0,"FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            markUploadFailed(0,"IOException");
        } finally {
            // Both streams are closed whether the read succeeded or not; toByteArray has already
            // copied out the request body.
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (osByte != null) {
                try {
                    osByte.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the multipart session for one file (request code 4) by POSTing the comma-joined part
     * ETags as plain text to host/key?uploadId=…. The reply carries FileSize and a final ETag
     * header.
     */
    private void completeMultipartUpload(String auth, String host, String path, String keyPath, String etag) {
        LogUtil.w(TAG, "uFinishUpload");
        String url = "https://" + host + "/" + keyPath + "?uploadId=" + path;
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", auth);
        headers.put("Content-Type", "text/plain");

        pendingRequest = HttpUtils.submitTask(url, HttpUtils.HttpMethod.POST, etag, null, this,
                4, "ETag", headers);
    }

    /**
     * Tells the app server that every file is stored (request code 5), using the sequence id from
     * the token reply. Video uploads use a different action and send no description, and the
     * action string also serves as the request tag.
     */
    private void completeUpload() {
        LogUtil.w(TAG, "uploadFinish");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        map.put("token", HSingApplication.getInstance().getToken());
        map.put("seqId", uploadState.bean.getSeqId());
        if (isVideoUpload) {
            map.put("action","uploadVideo.completeUploadVideo");
        }
        else {
            map.put("action","CompleteUploadMv");
            map.put("desc", song.desc);
        }

        HttpUtils.request(UrlConfig.webIndexUrl, (String) map.get("action"),
                HttpUtils.HttpMethod.POST, map, this, 5, null);
    }

    /**
     * 开始上传前重置部分参数
     */
    private void resetState() {
        reportParams = new HashMap<>();
        partTimeLog = "";
        // Zero lets uploadPart set the start time on the first part it sends, even when a resumed
        // upload begins mid-file.
        startTime = 0;
        partStartTime = 0;
        lastProgressTime = 0;
        lastProgress = 0.0f;
    }

    //显示上传失败的消息，同时保存状态
    private void markUploadFailed(int code, String msg) {
        // Clears the global marker for the work in progress and stores the song as not uploaded.
        // The saved resume state is kept, so the next startUpload for this work continues where it
        // stopped.
        HSingApplication.uploadingTimeSpan = 0;
        song.isUpLoad = 0;
        MySongDao.getInstance(HSingApplication.getInstance()).update(song);
        uploadRecord.failed = true;
        uploadRecord.errorCode = code;
        // A null message leaves whatever errorMessage the record already held.
        if (msg != null) uploadRecord.errorMessage = msg;
        EventBus.getInstance().post(uploadRecord);
    }

    /**
     * Single dispatcher for every asynchronous reply, keyed by the request code each call site
     * passes. Each successful branch updates uploadState, usually saves it, and issues the next
     * request, so the chain advances one reply at a time.
     */
    @Override
    public void onResult(int resultCode, String body, int requestCode, Object header) {
        LogUtil.w(TAG, "onResult " + resultCode + " : " + requestCode);
        JSONObject jobj = null;
        String linkUrl = "";
        String varchars = ".hsing";
        // A late reply after cancellation must not restart the chain.
        if (pendingRequest != null && pendingRequest.isCancelled()) {
            LogUtil.w(TAG, "onResult cancelled");
            return;
        }
        int pn;
        switch (requestCode) {
            case 3: {
                if (resultCode == 200) {
                    try {
                        jobj = new JSONObject(body);
                        // The acknowledged part number comes from the body, and the next part to
                        // send is one more.
                        pn = jobj.optInt("PartNumber");
                        // Adds an entry such as 2:1.234; giving the seconds since this part was
                        // sent.
                        partTimeLog += pn + ":" + new DecimalFormat("0.000").format((System.currentTimeMillis() - partStartTime) / 1000.0f) + ";";
                        pn += 1;
                        // Stages 1 to 4 map to the mv, audio, cover and chorus-lyric files.
                        UCloudTokenBean.FileInfo curUcloud = null;
                        int curStage = uploadState.getStage();
                        if (curStage == 1) {
                            curUcloud = uploadState.bean.getUcloud_mv_File();
                        } else if (curStage == 2) {
                            curUcloud = uploadState.bean.getUcloud_mv_audio_File();
                        } else if (curStage == 3) {
                            curUcloud = uploadState.bean.getUcloud_mv_cover_File();
                        } else if (curStage == 4){
                            curUcloud = uploadState.bean.getUcloud_mv_chorus_lyric_File();
                        }
                        curUcloud.setPartNum(pn);

                        // The first response header holds the part's ETag, with its quotes
                        // stripped; without that header an empty entry is still joined.
                        String etag = "";
                        //获取本块的ETag
                        if (header != null && ((Header[])header).length > 0) {
                            etag = ((Header[])header)[0].getValue().replaceAll("\"", "");
                        }
                        // ETags are joined with commas in part order, for example a1 and then
                        // a1,b2. completeMultipartUpload sends this string unchanged, and
                        // restoreUpload reuses the saved copy.
                        if(TextUtils.isEmpty(curUcloud.geteTag())){
                            curUcloud.seteTag(etag);
                        }else{
                            String oldetag = curUcloud.geteTag();
                            curUcloud.seteTag(oldetag + "," + etag);
                        }
                        //保存上传进度信息
                        song.uploadProgress = (int)(lastProgress * 100);
                        // Persists the song with lastProgress stored as a whole percent, 0.42
                        // becoming 42.
                        MySongDao.getInstance(HSingApplication.getInstance()).update(song);

                        // Same completion test as in restoreUpload: the next part number times the
                        // block size reaching the file length means no part is left.
                        if (pn * curUcloud.getBlkSize() >= currentFile.length()) {
                            // 已上传所有块
                            completeMultipartUpload(curUcloud.getFin(), curUcloud.getHost(), curUcloud.getUploadId(), curUcloud.getKey(), curUcloud.geteTag());
                        } else {
                            // Refreshes the stored percent to include the finished parts before
                            // the next part is sent.
                            accumulateProgress(0);
                            uploadPart(curUcloud.getPartNum(), curUcloud.getFilePath(), curUcloud.getHost(), curUcloud.getUploadId(), curUcloud.getBlkSize(), curUcloud.getPart(), curUcloud.getKey());
                        }
                        // Saved after the next request has been issued, with the part count naming
                        // the part being sent next.
                        saveState();

                    } catch (JSONException e) {

                        e.printStackTrace();
                        markUploadFailed(0, "JSONException");
                    }
                }
            }
            break;
            case 2: {
                if (resultCode == 200) {
                    try {
                        jobj = new JSONObject(body);
                        // optInt gives 0 when BlkSize is absent, and uploadPart rejects that
                        // value.
                        String uploadId = jobj.optString("UploadId");
                        int blkSize = jobj.optInt("BlkSize");

                        int curStage = uploadState.getStage();
                        UCloudTokenBean.FileInfo curCloud = null;
                        if (curStage == 1) {
                            curCloud = uploadState.bean.getUcloud_mv_File();
                        } else if (curStage == 2) {
                            curCloud = uploadState.bean.getUcloud_mv_audio_File();
                        } else if (curStage == 3) {
                            curCloud = uploadState.bean.getUcloud_mv_cover_File();
                        } else if (curStage == 4) {
                            curCloud = uploadState.bean.getUcloud_mv_chorus_lyric_File();
                        }
                        curCloud.setBlkSize(blkSize);
                        curCloud.setUploadId(uploadId);
                        saveState();

                        // currentFile must follow the active file, because the part handler
                        // compares part progress with its length.
                        currentFile = new File(curCloud.getFilePath());
                        uploadPart(curCloud.getPartNum(), curCloud.getFilePath(), curCloud.getHost(), uploadId, blkSize, curCloud.getPart(), curCloud.getKey());
                    } catch (JSONException e) {

                        e.printStackTrace();
                        markUploadFailed(0, "JSONException");
                    }
                }
            }
            break;
            case 1: {
                if (resultCode == 200) {
                    try {
                        jobj = new JSONObject(body);
                        // A 200 status can still carry a server error, which fails the upload with
                        // the server's code and message.
                        if (ResponseParser.isSuccess(jobj)) {
                            long now = System.currentTimeMillis();
                            Gson gson = new Gson();
                            UCloudTokenBean bean = gson.fromJson(
                                    jobj.getString("response_data"), UCloudTokenBean.class);
                            // Stamps the arrival time that restoreUpload's two-day limit is
                            // measured from.
                            bean.setOutTime(now);
                            // Local paths are stored in the bean so a resumed upload can read each
                            // file again; the cover path also becomes the key saveState writes
                            // under.
                            bean.getUcloud_mv_File().setFilePath(mvFilePath);
                            bean.getUcloud_mv_audio_File().setFilePath(audioFilePath);
                            bean.getUcloud_mv_cover_File().setFilePath(coverFilePath);
                            // Only mode 2 uploads the extension-less file, as the chorus-lyric
                            // file.
                            if (song.mode == 2 ){
                                bean.getUcloud_mv_chorus_lyric_File().setFilePath(lyricFilePath);
                            }
                            uploadState.bean = bean;
                            currentSeqId = bean.getSeqId();

                            saveState();
                            // The chain always starts with the mv file, which the stage switches
                            // map to stage 1.
                            UCloudTokenBean.FileInfo curCloud = bean.getUcloud_mv_File();
                            initMultipartUpload(curCloud.getInit(), curCloud.getHost(), curCloud.getKey());

                        } else {
                            int errorCode = ResponseParser.getErrorCode(jobj);
                            String msg = ResponseParser.getErrorMessage(jobj);
                            markUploadFailed(errorCode, msg);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        markUploadFailed(0, "JSONException");
                    }
                }
            }
            break;
            case 4: {
                if (resultCode == 200) {
                    String etag = "";
                    UCloudTokenBean.FileInfo curCloud = null;
                    int curUploadType = uploadState.getStage();
                    // Captured before the stage advances, so finishing the mv file reports index
                    // 0.
                    int filesIndex = uploadState.getStage() - 1;

                    if (header != null && ((Header[])header).length > 0) {
                        etag = ((Header[])header)[0].getValue().replaceAll("\"", "");
                    }
                    long size = 0;
                    try{
                        JSONObject jsonObject = new JSONObject(body);
                        // FileSize feeds accumulateProgress; if the body cannot be parsed, it
                        // stays 0.
                        size = jsonObject.getLong("FileSize");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    if (curUploadType == 1) {
                        curCloud = uploadState.currFileInfo();
                        curCloud.setFinETag(etag);
                        curCloud.setFileSize(size);
                        // The audio file is skipped, going straight from stage 1 to stage 3, for
                        // video uploads and when the configured app name matches the value tested
                        // here.
                        if (!UrlConfig.appName.equals("wekara") && !isVideoUpload) { //wekara不需要上传音频
                            curCloud = uploadState.bean.getUcloud_mv_audio_File();
                            uploadState.setStage(curUploadType + 1);
                        } else {
                            uploadState.setStage(curUploadType + 2);
                            curCloud = uploadState.bean.getUcloud_mv_cover_File();
                        }
                        // Recomputes the stored percent to include the finished file's size.
                        accumulateProgress(0);
                        saveState();
                        initMultipartUpload(curCloud.getInit(), curCloud.getHost(), curCloud.getKey());
                    } else if (curUploadType == 2) {
                        curCloud = uploadState.currFileInfo();
                        curCloud.setFinETag(etag);
                        curCloud.setFileSize(size);
                        uploadState.setStage(curUploadType + 1);
                        accumulateProgress(0);
                        saveState();
                        curCloud = uploadState.bean.getUcloud_mv_cover_File();

                        initMultipartUpload(curCloud.getInit(), curCloud.getHost(), curCloud.getKey());
                    } else if (curUploadType == 3) {
                        // In mode 2 the cover is followed by the chorus-lyric file. Otherwise the
                        // stage moves to 4 and the final completion request is sent, and
                        // restoreUpload treats stage 4 as finished outside mode 2.
                        if (song.mode == 2) {
                            curCloud = uploadState.currFileInfo();
                            curCloud.setFinETag(etag);
                            curCloud.setFileSize(size);
                            uploadState.setStage(curUploadType + 1);
                            accumulateProgress(0);
                            saveState();
                            curCloud = uploadState.bean.getUcloud_mv_chorus_lyric_File();

                            initMultipartUpload(curCloud.getInit(), curCloud.getHost(), curCloud.getKey());
                        }else{
                            curCloud = uploadState.currFileInfo();
                            curCloud.setFinETag(etag);
                            curCloud.setFileSize(size);
                            uploadState.setStage(curUploadType + 1);
                            saveState();
                            completeUpload();
                        }
                    } else if (curUploadType == 4) {
                        curCloud = uploadState.currFileInfo();
                        curCloud.setFinETag(etag);
                        curCloud.setFileSize(size);
                        uploadState.setStage(curUploadType + 1);
                        saveState();
                        completeUpload();
                    }

                    // Per-file statistics are sent for every finish reply, successful or not; the
                    // failure itself is handled after the switch.
                    reportParams.put("fileIndex",String.valueOf(filesIndex));
                    reportParams.put("fileSize",String.valueOf(size));
                    reportParams.put("retCode","0");
                    reportParams.put("retMsg","ok");
                }else{
                    reportParams.put("fileIndex",String.valueOf(uploadState.getStage() - 1));
                    reportParams.put("fileSize",String.valueOf(uploadState.currFileInfo().getFileSize()));
                    reportParams.put("retCode",String.valueOf(resultCode));
                    reportParams.put("retMsg",body);
                }
                reportParams.put("seqId",String.valueOf(currentSeqId));
                // Seconds since the file's first part, or since the first part sent in this run
                // when resuming.
                reportParams.put("fileTime", new DecimalFormat("0.000").format((System.currentTimeMillis() - startTime) / 1000.0f));
                reportParams.put("filePartInfo",partTimeLog);
                reportParams.put("uid",String.valueOf(HSingApplication.getInstance().getUid()));
                ReportUtil.sendStat("mv_upload",null,reportParams);
            }
            break;
            case 5: {
                if (resultCode == 200) {
                    int errorCode;
                    String msg;
                    try {
                        jobj = new JSONObject(body);
                        errorCode = ResponseParser.getErrorCode(jobj);
                        // A non-zero error code on a 200 reply is a server refusal, handled in the
                        // else branch below.
                        msg = errorCode != 0 ? ResponseParser.getErrorMessage(jobj) : null;
                    } catch (JSONException e) {

                        e.printStackTrace();
                        // An unreadable completion reply posts a failure without changing the song
                        // record.
                        uploadRecord.failed = true;
                        EventBus.getInstance().post(uploadRecord);
                        return;
                    }
                    if (errorCode == 0) {
                        try {
                            HSingApplication.uploadingTimeSpan = 0;
                            if (isVideoUpload) {
                                // Video uploads keep no local copy, so the mv and cover files are
                                // deleted.
                                File mv = new File(UrlConfig.mySongDir, song.timeSpan + ".mv");
                                if (mv.exists())
                                    mv.delete();
                                FileUtil.deleteFile(FileUtil.converPath() + "/" + song.timeSpan + ".jpg");
                                // A negative stored count is treated as 0, so it becomes 1.
                                int amount = AppPrefs.getInstance3().getMusicAmount();
                                if (amount < 0) {
                                    AppPrefs.getInstance3().setMusicAmount(1);
                                } else {
                                    AppPrefs.getInstance3().setMusicAmount(amount + 1);
                                }
                                ReportUtil.trackPendingEvents(R.string.se_publish,
                                        R.string.sec_publish,
                                        R.string.fir_publish);
                                uploadRecord.data = "CustomMv";
                            }
                            else {
                                JSONObject data = jobj.getJSONObject("response_data");
                                // The server's id becomes the song's UploadId and names the copy
                                // that is kept.
                                int uploadID = data.getInt("id");
                                song.UploadId = uploadID;
                                File aac = new File(UrlConfig.mySongDir, song.timeSpan + ".mv");
                                File ac = new File(UrlConfig.mySongDir, song.timeSpan + varchars);
                                // The mv file is kept when it exists, and otherwise the hsing
                                // file: with id 12345 the copy is 12345.mv or 12345.hsing in
                                // songFriendsDir. The originals are deleted after copying.
                                if (aac.exists()) {
                                    varchars = ".mv";
                                }
                                File newFile = new File(UrlConfig.songFriendsDir,
                                        uploadID + varchars);
                                if (aac.exists()) {
                                    FileUtil.copyFile(aac.getPath(), newFile.getPath());
                                    aac.delete();
                                    ac.delete();
                                } else if (ac.exists()) {
                                    FileUtil.copyFile(ac.getPath(), newFile.getPath());
                                    ac.delete();
                                }
                                FileUtil.deleteFile(UrlConfig.mySongDir + song.timeSpan);
                                FileUtil.deleteFile(FileUtil.converPath() + "/" + song.timeSpan + ".jpg");
                                song.isUpLoad = 1;
                                MySongDao.getInstance(HSingApplication.getInstance()).update(song);
                                int amount = AppPrefs.getInstance3().getMusicAmount();
                                if (amount < 0)
                                    AppPrefs.getInstance3().setMusicAmount(1);
                                else
                                    AppPrefs.getInstance3().setMusicAmount(amount + 1);
                                SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(data);
                                UserWorksCache.getInstance(HSingApplication.getInstance()).save(item);
                                ReportUtil.trackPendingEvents(R.string.se_publish,
                                        R.string.sec_publish,
                                        R.string.fir_publish);
                                linkUrl = item.mSong.getSongUrl();
                                uploadRecord.url = linkUrl;
                                uploadRecord.data = item;
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            // Once the work is stored as uploaded and its files are moved, only its
                            // feed item failed to parse: the upload stays a success.
                            if (song.isUpLoad != 1) {
                                markUploadFailed(0, "JSONException");
                                return;
                            }
                        }
                        // Success is posted first, and then the resume state is removed.
                        uploadRecord.success = true;
                        EventBus.getInstance().post(uploadRecord);
                        clearCachedState();

                    } else {
                        // A refusal of the completion request marks the song as not uploaded and
                        // posts the server's code and message. The resume state is kept, except
                        // for error code 10011, after which the next attempt starts from a new
                        // token request.
                        HSingApplication.uploadingTimeSpan = 0;
                        song.isUpLoad = 0;
                        MySongDao.getInstance(HSingApplication.getInstance()).update(song);
                        uploadRecord.errorCode = errorCode;
                        uploadRecord.errorMessage = msg;
                        ReportUtil.reportType("upload_works_fail", ResourceHelper.getInstance().getString(R.string.upload_fail)+errorCode);
                        EventBus.getInstance().post(uploadRecord);
                        if (errorCode == 10011) {
                            clearCachedState();
                        }
                    }
                }
            }
            break;
        }
        // Runs after every branch, so a non-200 reply to any of the five requests fails the
        // upload, with the status as the code and the network message.
        if (resultCode != 200) {
            markUploadFailed(resultCode, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            // A 400 also drops the resume state, so the next attempt requests new tokens.
            if (resultCode == 400) {
                clearCachedState(); //上传失败状态清除
            }
        }
    }


    /**
     * Called with the bytes sent so far of the current part. Overall progress is the finished
     * offset plus those bytes, over totalSize: with totalSize 20,000,000, 8,388,608 bytes done and
     * 1,000,000 sent, it is 0.469. Events are posted at most once every 300 ms and only when
     * larger than the last, so a part sent again never moves the bar back.
     */
    public void onProgress(long total, long uploadedSize) {
        float progress = accumulateProgress(uploadedSize)*1.0f/totalSize;
        long now = System.currentTimeMillis();
        if ((now - lastProgressTime) > 300 && progress > lastProgress) {
            lastProgressTime = now;
            lastProgress = progress;
            progressRecord.data = progress;
            EventBus.getInstance().post(progressRecord);
        }
    }

    /**
     * Returns first plus the bytes finished before the current part, and stores that offset as a
     * whole percent in uploadState. Finished files count with the FileSize from their finish
     * reply, and the active file counts partNum times blkSize. With an 8,000,000-byte mv file and
     * the audio file at part 1 with 4,194,304-byte blocks, stage 2 gives 12,194,304, which is 60
     * percent of 20,000,000.
     */
    private long accumulateProgress(long first) {
        long progress = first;
        int uploadingIndex = uploadState.getStage();
        int offset = 0;

        if (uploadingIndex == 1) {
            UCloudTokenBean.FileInfo mv = uploadState.bean.getUcloud_mv_File();
            offset = (int) (mv.getPartNum() * mv.getBlkSize());
        } else if (uploadingIndex == 2) {
            // mv文件总大小
            offset = (int)uploadState.bean.getUcloud_mv_File().getFileSize();
            UCloudTokenBean.FileInfo ac = uploadState.bean.getUcloud_mv_audio_File();
            offset += (int) (ac.getPartNum() * ac.getBlkSize());
        } else if (uploadingIndex == 3 || uploadingIndex == 4 || uploadingIndex == 5) {
            // mv文件总大小,ac文件大小
            offset = (int)(uploadState.bean.getUcloud_mv_File().getFileSize() + uploadState.bean.getUcloud_mv_audio_File().getFileSize());
            // Stages 4 and 5 count the same as stage 3, since the chorus-lyric file is not part of
            // totalSize; any other stage counts 0.
            UCloudTokenBean.FileInfo cover = uploadState.bean.getUcloud_mv_cover_File();
            offset += (int) (cover.getPartNum() * cover.getBlkSize());
        }
        progress += offset;
        // Multiplying by 100 as a long before dividing keeps the integer percent from overflowing
        // int.
        uploadState.setPercent((int)(offset * 100L / totalSize));
        return progress;
    }

}
