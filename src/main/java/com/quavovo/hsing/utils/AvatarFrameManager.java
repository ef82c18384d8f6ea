/*
 * Keeps the current user's avatar frame URL in a process-wide singleton. requestUsingFrame asks
 * the server which frame the user has in use. applyFrameUrl then stores that URL, makes sure its
 * SVGA file is cached locally (starting a download if it is not), and pushes the URL into the
 * user's entry in the current room. frameLoaded records whether a fetch has succeeded, so
 * loadFrameIfNeeded keeps requesting until one does. The room push only happens when room info
 * exists, the current room is not a radio room, and the user's entry differs from the stored URL.
 */
package com.quavovo.hsing.utils;

import JNI.pack.RoomRouter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.download.DownloadCallback;
import com.quavovo.hsing.download.DownloadManager;
import com.quavovo.hsing.download.DownloadProgress;
import com.quavovo.hsing.download.DownloadTask;
import com.quavovo.hsing.download.request.DownloadRequest;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarFrameManager {
    private Random random = new Random();
    private LongSparseArray<Bitmap> loadingBitmaps = new LongSparseArray<>();
    private String frameUrl;
    private boolean frameLoaded;
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that creation happen once even with concurrent callers.
     */
    private static final class SingletonHolder {
        private static final AvatarFrameManager instance = new AvatarFrameManager();
    }

    public static AvatarFrameManager getInstance() {
        return AvatarFrameManager.SingletonHolder.instance;
    }

    private AvatarFrameManager() {

    }

    private void setFrameUrl(String url) {
        this.frameUrl = url;
    }

    /**
     * Sends the stored frame URL to the room only when doing so would change the user's seat
     * resource; every guard below returns silently.
     */
    private void syncFrameToRoom() {
        if (RoomRouter.getRoomInfo() == null) {
            return;
        }
        KRoom currentRoom = KRoomHandler.getInstance().getCurrentRoom();
        if (currentRoom == null || currentRoom.isRadio()) {
            return;
        }
        KRoomUserInfo userInfo = RoomRouter.getUserInfo(HSingApplication.getInstance().getUid());
        if (userInfo == null) {
            return;
        }
        // Neither the room entry nor this manager has a frame, so there is nothing to sync.
        if (userInfo.getPropers() == null && TextUtils.isEmpty(frameUrl)) {
            return;
        }
        // Skips only when both sides are set and equal. In every other case changeMyInfo receives
        // the stored URL, for example an empty URL while the user still has properties, or a new
        // URL while properties are absent.
        if (userInfo.getPropers() != null && !TextUtils.isEmpty(frameUrl)) {
            if (frameUrl.equals(userInfo.getPropers().getSeatResUrl())) {
                return;
            }
        }
        RoomRouter.changeMyInfo(HSingApplication.getInstance().getUid(), userInfo.getNick(), userInfo.getAvatar(), frameUrl);
    }

    public void loadFrameIfNeeded() {
        if (frameLoaded) {
            return;
        }
        requestUsingFrame();
    }

    /**
     * Returns the cached file's absolute path if a file named after the last URL segment exists in
     * the common SVGA folder. For example, ".../frames/gold.svga" is looked up as "gold.svga".
     * Otherwise it starts a download and returns null, so callers get a path only on a later call.
     */
    public String getSvgaPath(String url) {
        String path = FileUtil.commonSvgaPath();
        // An empty or null URL returns null before any file or download work.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String name = url.substring(url.lastIndexOf("/") + 1);
            File file = new File(path, name);
            if (file.exists()) {
                return file.getAbsolutePath();
            } else {
                downloadSvga(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The download is saved into the same common SVGA folder that getSvgaPath checks. The
     * callbacks only log, so nothing is re-synced or notified when the file arrives.
     */
    public void downloadSvga(String url) {
        //创建下载任务
        DownloadTask downloadTask = DownloadManager.request(url, new DownloadRequest<>(url), FileUtil.commonSvgaPath(), "", url);
        downloadTask.prepare();
        //任务添加一个回调
        downloadTask.register(new DownloadCallback(url) {
            //开始下载
            @Override
            public void onStart(DownloadProgress status) {
                LogUtil.logDebug("HsingDownload", "onStart：" + status.tag);
            }

            //下载出错
            @Override
            public void onError(DownloadProgress status) {
                LogUtil.logDebug("HsingDownload", "onError：" + status.status);
            }

            //下载中
            @Override
            public void onProgress(DownloadProgress status) {
                LogUtil.logDebug("HsingDownload", "onProgress：" + status.fraction);
            }

            //下载完成
            @Override
            public void onFinish(File file, DownloadProgress status) {
                LogUtil.logDebug("HsingDownload", "onFinish：" + status.status);
            }
        });
        //开始下载任务
        downloadTask.start();
    }

    public String getFrameUrl() {
        return frameUrl;
    }

    public void requestUsingFrame() {
        // Cleared before the request so that a failed or rejected reply leaves loadFrameIfNeeded
        // free to try again.
        frameLoaded = false;
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "avatarFrame.GetUserUsing");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // The frame is applied and frameLoaded set only on HTTP 200 with an empty error message
        // and non-null data. optString yields "" when resource_url is missing, so such a reply
        // applies an empty URL and still counts as loaded.
        HttpUtils.request(ApiConfig.webIndexUrl, "avatarFrame.GetUserUsing", HttpUtils.HttpMethod.POST, params, (responseCode, responseString, postData, obj) -> {
            if (responseCode == 200) {
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    String error = ResponseParser.getErrorMessage(resultJson);
                    if (TextUtils.isEmpty(error)) {
                        JSONObject data = ResponseParser.getData(resultJson);
                        if (data != null) {
                            String resourceUrl = data.optString("resource_url");
                            applyFrameUrl(resourceUrl);
                            frameLoaded = true;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0, null);
    }

    /**
     * The field must be set before syncFrameToRoom, which reads the field rather than this
     * parameter. The parameter shadows the field of the same name.
     */
    public void applyFrameUrl(String frameUrl) {
        setFrameUrl(frameUrl);
        getSvgaPath(frameUrl);
        syncFrameToRoom();
    }
}
