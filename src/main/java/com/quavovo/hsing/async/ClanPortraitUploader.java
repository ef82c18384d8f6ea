/*
 * Compresses the cropped clan portrait, uploads it for the given clan with type 0 and posts an
 * event of type 109. run() does the file work and starts the POST; the callback moves to the short
 * pool, checks the reply with ResponseParser and, on success, decodes the local image so the
 * receiver can show it without a download. A new message is built for each reply.
 */
package com.quavovo.hsing.async;

import android.graphics.BitmapFactory;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 上传家族头像*/
public class ClanPortraitUploader implements Runnable {
    private int clanId;
    public ClanPortraitUploader(int clanId) {
        this.clanId = clanId;
    }

    @Override
    public void run() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getContext().getUid());
        params.put("token", HSingApplication.getContext().getToken());
        File originPhoto = new File(FileUtil.photoPath(), "crop_clan_portrait.jpg");
        // Aims for 50 * 1024 = 51,200 bytes. The reference check below copies the result over the
        // original only when a different file came back, so the upload always reads
        // crop_clan_portrait.jpg.
        File scaledFile = BitmapUtil.compressToSize(originPhoto, 50 * 1024);
        if (originPhoto != scaledFile) {
            FileUtil.copyFile(scaledFile.getPath(), originPhoto.getPath());
        }
        params.put("fid", clanId);
        params.put("type", 0);
        params.put("img", originPhoto);
        params.put("action", "family.uploadPicture");
        HttpUtils.request(UrlConfig.webIndexUrl, "family.uploadPicture", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(final int status, final String content, int taskId, Object extra) {
                ThreadPoolManager.getInstance().executeShort(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh message per reply, so flags from an earlier reply never carry
                        // over.
                        EventMessage message = new EventMessage(109);
                        if (status == 200) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(content);
                                // A parsed reply that ResponseParser does not accept is posted
                                // without success or any error flag set here.
                                if (ResponseParser.isSuccess(jsonObject)) {
                                    // 上传成功，解码本地裁剪后的图片
                                    message.success = true;
                                    // Decodes the same file that was uploaded, already compressed
                                    // above.
                                    message.data = BitmapFactory.decodeFile(new File(FileUtil.photoPath(), "crop_clan_portrait.jpg").getAbsolutePath());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.parseError = true;
                            }
                        } else {
                            // 网络错误
                            message.networkError = true;
                        }
                        EventBus.getDefault().post(message);
                    }
                });
            }
        }, 0, null);
    }
}
