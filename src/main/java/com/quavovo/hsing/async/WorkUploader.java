/*
 * Uploads a recorded song or MV work to the server on a background thread, and reports start,
 * progress and completion through shared EventBus messages. scheduleUpload stores the request in
 * fields so retryUpload can replay it, then queues doUpload on the long-task pool. doUpload marks
 * the song as uploading and, when the remote config asks for it, hands the work to an alternate
 * uploader. Otherwise it builds a signed POST with device info, files and score data. The HTTP
 * callback moves the local files under the server id, updates the song's stored upload state,
 * caches the returned work and posts the complete event. The three event objects are static and
 * recreated by initEvents at the start of every doUpload, so listeners only see the latest
 * upload's events.
 */
package com.quavovo.hsing.async;

import android.os.Build;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.file.FileHashUtil;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.db.UserWorksCache;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.Constants;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.Md5Util;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.ucloud.UcloudUploadHelper;
import com.quavovo.hsing.utils.ucloud.UploadManager;
import com.quavovo.hsing.views.CustomToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkUploader {
    /**
     * These fields hold the last request's arguments so retryUpload can resend it. privacy is
     * copied from the song at schedule time and written back onto a freshly queried record on
     * retry.
     */
    private MySong song;
    private String description;
    private String topic;
    private int syncMode;
    private boolean fromDraft;
    private File extraFile;
    private int privacy;

    /**
     * These events are shared by all instances and by the alternate uploaders, which receive
     * progressEvent and completeEvent through setUploadRecords. They are null until initEvents
     * first runs.
     */
    public static EventBus.EventMessage completeEvent;
    public static EventBus.EventMessage progressEvent;
    public static EventBus.EventMessage startEvent;

    public static EventBus.EventMessage getCompleteEvent() {
        return completeEvent;
    }

    /**
     * The work the last successful upload created (the server's item, kept in the complete
     * event), or null before any upload succeeded.
     */
    public SongFriendsCircleItem getUploadedItem() {
        return completeEvent != null && completeEvent.data instanceof SongFriendsCircleItem
                ? (SongFriendsCircleItem) completeEvent.data : null;
    }

    public static EventBus.EventMessage getProgressEvent() {
        return progressEvent;
    }

    /**
     * Throttle state for onProgress. It is static, so it is shared across uploads, and onStart
     * resets both values before each request.
     */
    private static long lastProgressTime = System.currentTimeMillis();
    private static float lastProgress = 0.0f;

    /**
     * Creates fresh message objects on each call, so flags such as failed or success set during an
     * earlier upload do not carry into the next one. A listener still holding an old event keeps
     * its old values.
     */
    public static void initEvents() {
        completeEvent = new EventBus.EventMessage(204);
        startEvent = new EventBus.EventMessage(210);
        progressEvent = new EventBus.EventMessage(207);
    }


    /**
     * Replays the last scheduleUpload arguments. A draft is resent as is. Otherwise the song is
     * looked up again by timeSpan, the privacy chosen at schedule time is restored, and the
     * record's stored desc replaces the description. If the record is gone, a failure toast is
     * shown and nothing is scheduled.
     */
    public void retryUpload() {
        if (fromDraft) {
            scheduleUpload(song, description, syncMode, topic, fromDraft, extraFile);
        } else {
            // 重新上传需要重新查询一次记录
            MySong mySong =
                    MySongDao.getInstance(HSingApplication.getInstance()).queryByTimeSpan(song.timeSpan);
            if (mySong != null) {
                this.song = mySong;
                mySong.privacy = this.privacy;
                description = mySong.desc;
                scheduleUpload(mySong, description, syncMode, topic, fromDraft, extraFile);
            } else {
                CustomToast.showStringById(HSingApplication.getInstance(), R.string.upload_fail);
            }
        }
    }

    /**
     * Same as scheduleUpload with no extra file.
     */
    public void submit(MySong song, String content, int syncMode, String topic, boolean fromDraft) {
        scheduleUpload(song, content, syncMode, topic, fromDraft, null);
    }

    /**
     * Records the request before queuing so retryUpload can repeat it, then runs doUpload on the
     * long-task pool. The caller returns at once and learns the outcome only through the posted
     * events. song must not be null, since its privacy is read here.
     */
    public void scheduleUpload(
            final MySong song,
            final String description,
            final int syncMode,
            final String topic,
            final boolean fromDraft,
            final File extraFile) {
        this.song = song;
        this.description = description;
        this.topic = topic;
        this.syncMode = syncMode;
        this.privacy = song.privacy;
        this.fromDraft = fromDraft;
        this.extraFile = extraFile;
        ThreadPoolManager.getInstance().executeLong(new Runnable() {
            @Override
            public void run() {
                doUpload(song, description, syncMode, topic, fromDraft);
            }
        });
    }


    /**
     * Common exit for failures found before the HTTP request is made. It clears the app-wide
     * in-progress marker, stores the song as not uploaded and posts completeEvent as failed.
     * initEvents must already have run, as it does at the top of doUpload.
     */
    private void failBeforeRequest(MySong song) {
        HSingApplication.uploadingTimeSpan = 0L;
        // 0: not uploaded
        song.isUpLoad = 0;
        MySongDao.getInstance(HSingApplication.getInstance()).updateUploadState(song);
        completeEvent.failed = true;
        EventBus.getInstance().post(completeEvent);
    }

    public void doUpload(final MySong song, final String description, final int syncMode,
                         String topic, final boolean fromDraft) {
        // Fresh events come first, so the start event carries this uploader as data and listeners
        // can call retryUpload or getUploadedItem on it.
        initEvents();
        startEvent.data = this;
        EventBus.getInstance().post(startEvent);
        // 2: uploading
        song.isUpLoad = 2;
        MySongDao.getInstance(HSingApplication.getInstance()).updateUploadState(song);

        // Marks which song is uploading app-wide. failBeforeRequest and both HTTP outcomes reset
        // it to 0; the hand-off branches below return without touching it here.
        HSingApplication.uploadingTimeSpan = song.timeSpan;
        // type 1: MV
        if (this.song.type == 1) {
            if (ReportUtil.getConfig().mvUploadType == 1) {
                UploadManager.getInstance().setUploadRecords(progressEvent, completeEvent);
                UploadManager.getInstance().startUpload(song, description, syncMode, topic, fromDraft);
                return;
            }
        } else if (ReportUtil.getConfig().songUploadType == 1) {
            UcloudUploadHelper.getInstance().setUploadRecords(progressEvent, completeEvent);
            UcloudUploadHelper.getInstance().startUpload(song, description, syncMode);
            return;
        }

        completeEvent.extra = song;
        progressEvent.extra = song;

        // Device details are sent as a JSON string in the device field and also mixed into the pn
        // signature; both places use deviceInfo.toString().
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("system", "Android " + Build.VERSION.RELEASE);
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("model", Build.MODEL);
            PkSlotKey pkPair = NetworkUtils.detectNetwork();
            if (pkPair != null) {
                // A primary value of 2 is reported as mobile and anything else as wifi. With no
                // detection result, the key is left out.
                deviceInfo.put("network", pkPair.primary == 2 ? "mobile" : "wifi");
            }
            deviceInfo.put("version", AppInfoUtil.getVersionName(HSingApplication.getInstance()));
            deviceInfo.put("headset", song.headset == 1);
            deviceInfo.put("volume", song.volume);
        } catch (JSONException e) {
            e.printStackTrace();
            failBeforeRequest(song);
            return;
        }


        // The server type is mode for songs and mode plus 3 for MVs, so an MV in mode 1 is sent as
        // type 4.
        int type = song.mode;
        String action;
        if (song.type == 1) {
            type += 3;
            action = "UploadMV";
        } else {
            action = "UploadSong";
        }

        HashMap<String, Object> args = new HashMap<>();
        args.put("action", action);
        args.put("uid", HSingApplication.getInstance().getUid() + "");
        args.put("token", HSingApplication.getInstance().getToken() + "");
        args.put("name", song.SongName);
        args.put("desc", description);
        args.put("device", deviceInfo.toString());
        args.put("musicId", song.getSongID());
        args.put("type", type);
        args.put("privacy", song.privacy);
        args.put("isSyncFamily", syncMode);
        args.put("start_millisecond", song.mvOffset);
        args.put("topic_str", topic);
        args.put("tid", song.tid);

        // The seed is "hsing" followed by the same millisecond value sent as _t; for example, _t
        // 1000 gives seed hsing1000.
        long timeStamp = System.currentTimeMillis();
        String signSeed = "hsing" + timeStamp;

        args.put("_t", timeStamp);

        try {
            // The score is -1 when mShowScore is false. The JSON text is encrypted with the seed,
            // and the result's bytes in the platform default charset are then URL-safe Base64
            // encoded.
            String scoreDetails = "{" +
                    "\"score\":"
                    + (song.mShowScore ? song.mScore : -1)
                    + ",\"uid\":" + HSingApplication.getInstance().getUid()
                    + ",\"musicId\":" + song.getSongID() + "}";
            String sc = HashUtils.encrypt(scoreDetails, signSeed);
            sc = com.google.android.gms.common.util.Base64Utils.encodeUrlSafe(sc.getBytes());

            args.put("sc", sc);

            // pn is the MD5 of the seed, uid, device JSON, song name, sc and song id joined in
            // that order, so changing any field or the order changes the signature. If anything in
            // this block throws, the trace is printed and the request is still sent, without
            // whichever of sc and pn were not yet put.
            args.put("pn", Md5Util.md5(signSeed
                    + HSingApplication.getInstance().getUid()
                    + deviceInfo.toString()
                    + song.SongName
                    + sc
                    + song.getSongID()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Songs (not MVs) send the review zip when it exists, with locImg set when it holds more
        // than one file. They send the local cover file if present, else the mMusicCover value.
        if (song.type != 1) {
            File coverFile = new File(FileUtil.converPath() + "/" + this.song.timeSpan + ".jpg");

            File zipFile = new File(Constants.DOWNLOAD_DIR, song.timeSpan + ".zip");     // where the review packs its materials
            if (zipFile.exists()) {
                args.put("resource", zipFile);

                if (FileHashUtil.countFiles(zipFile.getAbsolutePath()) > 1) {
                    args.put("locImg", 1);
                }
            }

            if (coverFile.exists()) {
                args.put("song_cover_file", coverFile);
            } else {
                args.put("song_cover", song.mMusicCover);
            }
        }


        // Mode 1 sends the chorus id. Mode 2 needs a lyric file named by timeSpan in mySongDir. If
        // that file is missing, it is copied from the marked lyric for the song id, and if neither
        // exists the upload fails before any request. Other modes add nothing.
        switch (song.mode) {
            case 1: // chorus
                args.put("chorus_id", song.chorusId);
                break;
            case 2: // chorus with lyric file
                File copyLyric = new File(ApiConfig.mySongDir, String.valueOf(song.timeSpan));
                if (!copyLyric.exists()) {
                    File markLyric = new File(FileUtil.lyricMarkPath(), "lyric_mark_" + this.song.getSongID());
                    if (markLyric.exists()) {
                        FileUtil.copyFile(markLyric.getPath(), copyLyric.getPath());
                    }
                }
                if (!copyLyric.exists()) {
                    failBeforeRequest(song);
                    return;
                }
                args.put("chorusLyric", copyLyric);
                break;
        }

        // A non-draft upload must include the recorded .hsing file; a draft sends none.
        if (!fromDraft) {
            File cacheFile = new File(ApiConfig.mySongDir, song.timeSpan + ".hsing");
            if (!cacheFile.exists()) {
                failBeforeRequest(song);
                return;
            }
            args.put("song", cacheFile);
        }

        // MVs need both the .mv video and the cover image from the cover path. If either is
        // missing, the upload fails before the request.
        if (song.type == 1) {

            File mvFile = new File(ApiConfig.mySongDir, song.timeSpan + ".mv");
            if (!mvFile.exists()) {
                failBeforeRequest(song);
                return;
            }
            args.put("mv", mvFile);


            File coverPic = new File(FileUtil.converPath(), song.timeSpan + ".jpg");
            if (!coverPic.exists()) {
                failBeforeRequest(song);
                return;
            }

            args.put("cover_img", coverPic);

        }

        final String actionFinal = action;

        HttpUtils.doRequest(ApiConfig.webIndexUrl, actionFinal,
                HttpUtils.HttpMethod.POST, args, new HttpUtils.ProgressCallback() {
                    @Override
                    public void onResult(int code, String response, int count, Object obj) {
                        // Only HTTP 200 reads the body; any other code goes to the network-error
                        // branch.
                        if (code == HttpURLConnection.HTTP_OK) {
                            HSingApplication.uploadingTimeSpan = 0L;

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject status =
                                        jsonObject.getJSONObject("response_status");
                                // An HTTP 200 can still be a server-side failure. When
                                // response_status has a code, the song goes back to not uploaded
                                // and the event is failed with the code and errorMessage.
                                if (status.has("code")) {
                                    int errorCode = status.getInt("code");

                                    ReportUtil.reportType("upload_works_fail",
                                            ResourceHelper.getInstance().getString(R.string.upload_fail)+ errorCode);

                                    // 0: not uploaded
                                    song.isUpLoad = 0;
                                    MySongDao.getInstance(HSingApplication.getInstance()).updateUploadState(song);
                                    completeEvent.failed = true;
                                    completeEvent.errorCode = errorCode;
                                    if (status.has("error")) {
                                        String errorMessage = status.getString("error");
                                        completeEvent.errorMessage = errorMessage;
                                    }
                                } else {
                                    // On success, the server id becomes the song's UploadId and
                                    // names the cached copy in songFriendsDir.
                                    JSONObject dataObject =
                                            jsonObject.getJSONObject("response_data");

                                    int id = dataObject.getInt("id");
                                    song.UploadId = id;

                                    // songFile points at the .mv path and mvFile at the .hsing
                                    // path. If the .mv exists it is the copy kept and both local
                                    // files are deleted; otherwise the .hsing is kept. For
                                    // example, id 42 with only a .hsing present gives
                                    // songFriendsDir/42.hsing.
                                    File songFile = new File(ApiConfig.mySongDir, song.timeSpan + ".mv");
                                    File mvFile = new File(ApiConfig.mySongDir, song.timeSpan + ".hsing");

                                    String suffix = ".hsing";
                                    if (songFile.exists()) {
                                        suffix = ".mv";
                                    }
                                    File cacheFile = new File(ApiConfig.songFriendsDir, id + suffix);
                                    if (songFile.exists()) {
                                        FileUtil.copyFile(songFile.getPath(),
                                                cacheFile.getPath());
                                        songFile.delete();
                                        mvFile.delete();
                                    } else if (mvFile.exists()) {
                                        FileUtil.copyFile(mvFile.getPath(),
                                                cacheFile.getPath());
                                        mvFile.delete();
                                    }

                                    // Deletes the path formed by mySongDir plus timeSpan, and the
                                    // local cover jpg.
                                    FileUtil.deleteFile(ApiConfig.mySongDir + WorkUploader.this.song.timeSpan);
                                    FileUtil.deleteFile(FileUtil.converPath() + "/" + WorkUploader.this.song.timeSpan + ".jpg");

                                    // 1: uploaded
                                    song.isUpLoad = 1;
                                    MySongDao.getInstance(HSingApplication.getInstance()).updateUploadState(song);

                                    // A negative stored count is treated as none, so the upload
                                    // after it sets the count to 1.
                                    int count1 = AppPrefs.getInstance3().getMusicAmount();
                                    if (count1 < 0) {
                                        AppPrefs.getInstance3().setMusicAmount(1);
                                    } else {
                                        AppPrefs.getInstance3().setMusicAmount(count1 + 1);
                                    }

                                    // Parses the returned work and saves it to the works cache.
                                    // completeEvent.data, set below, is what getUploadedItem later
                                    // returns.
                                    SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(dataObject);
                                    item.mSong.playPath = cacheFile.getPath();     // the player's path for it (songFriendsDir + id + suffix)
                                    UserWorksCache.getInstance(HSingApplication.getInstance()).save(item);

                                    completeEvent.success = true;
                                    completeEvent.url = item.mSong.getSongUrl();
                                    completeEvent.data = item;
                                    ReportUtil.trackPendingEvents(R.string.se_publish, R.string.sec_publish, R.string.fir_publish);

                                    // Works with recordType 1 get an extra report.
                                    if (song.recordType == 1) {
                                        ReportUtil.reportType("kroom_upload_artwork",
                                                "kroom_upload_artwork");
                                    }
                                }


                            } catch (JSONException e) {
                                // A missing key or malformed body ends here, even partway through
                                // the success branch. The event fails with a fixed code, and the
                                // raw response is reported.
                                e.printStackTrace();
                                completeEvent.failed = true;
                                completeEvent.errorCode = 11161853;
                                ReportUtil.reportType("upload_works_fail",
                                        ResourceHelper.getInstance().getString(R.string.upload_fail)+ " : " + response);
                            }

                            // Posted once for every HTTP 200, whether it ended in success, server
                            // failure or parse failure.
                            EventBus.getInstance().post(completeEvent);
                        } else {
                            HSingApplication.uploadingTimeSpan = 0L;

                            // 0: not uploaded
                            song.isUpLoad = 0;
                            MySongDao.getInstance(HSingApplication.getInstance()).updateUploadState(song);

                            completeEvent.networkError = true;
                            // The HTTP code is negated, so 500 becomes errorCode -500, while the
                            // report uses -100 whatever the code.
                            completeEvent.errorCode = -code;
                            EventBus.getInstance().post(completeEvent);

                            ReportUtil.reportType("upload_works_fail",
                                    ResourceHelper.getInstance().getString(R.string.upload_fail)+ (-100));
                        }
                    }

                    @Override
                    public void onStart() {
                        // Resets the shared throttle so the first progress of this request
                        // compares against zero.
                        lastProgressTime = System.currentTimeMillis();
                        lastProgress = 0;
                    }

                    @Override
                    public void onProgress(long total, long count) {
                        // progress is the fraction count/total. An event is posted only if more
                        // than 300 ms have passed since the last post and the fraction has grown.
                        // For example, 0.40 arriving 250 ms after the last post is dropped, and so
                        // is a later repeat of 0.40.
                        float progress = count * 1.0f / total;
                        long timeNow = System.currentTimeMillis();
                        if ((timeNow - lastProgressTime) > 300 && progress > lastProgress) {
                            lastProgressTime = timeNow;
                            lastProgress = progress;
                            progressEvent.data = progress;
                            EventBus.getInstance().post(progressEvent);
                        }
                    }
                }, 0, null, null, 20 * 60, false, true, true);
    }

}
