/*
 * Compresses the cropped head photo, uploads it and, when the server returns a url, saves that url
 * as the signed-in user's head image and posts the local bitmap as an event of type 104. The HTTP
 * callback hands parsing to the short pool. getCropFileName() names the file both for the upload
 * and for the decode after success, so the two refer to the same image.
 */
package com.quavovo.hsing.async;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadPhotoUploader implements Runnable {

    /**
     * One message shared by every reply of this uploader.
     */
    private EventMessage request;

    public HeadPhotoUploader() {
        request = new EventMessage(104);
    }

    @Override
    public void run() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getContext().getUid());
        params.put("token", HSingApplication.getContext().getToken());
        File originPhoto = new File(FileUtil.photoPath(), getCropFileName());
        // Target is 51,200 bytes; when compressToSize returns a different file it is copied over
        // the original, so the upload and the later decode read the compressed image.
        File scaledFile = BitmapUtil.compressToSize(originPhoto, 50 * 1024);
        if (originPhoto != scaledFile) {
            FileUtil.copyFile(scaledFile.getPath(), originPhoto.getPath());
        }
        params.put("photo", originPhoto);
        params.put("action", "UploadHeadPhoto");
        HttpUtils.request(UrlConfig.webIndexUrl, "UploadHeadPhoto", HttpUtils.HttpMethod.POST, params,
                new HttpUtils.ResultCallback() {

                    @Override
                    public void onResult(final int status, final String content, int taskId, Object extra) {
                        ThreadPoolManager.getInstance().executeShort(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 200) {
                                    request.success = false;
                                    UserInfo selfInfo = UserInfoManager.getInstance().getSelfUserInfo();
                                    try {
                                        JSONObject jsonObject = new JSONObject(content);
                                        // response_data here is a plain url string. A missing or
                                        // empty value leaves success false with no error flag set.
                                        if (jsonObject.has("response_data")) {
                                            String url = jsonObject.getString("response_data");
                                            if (!TextUtils.isEmpty(url)) {
                                                request.success = true;
                                                selfInfo.headImg = url;
                                                // headImg is changed on the UserInfo returned by
                                                // getSelfUserInfo and then passed to updateUserInfo,
                                                // so the stored profile carries the new url.
                                                UserInfoManager.getInstance().updateUserInfo(selfInfo);
                                                String imagePath = new File(FileUtil.photoPath(), getCropFileName()).getAbsolutePath();
                                                request.data = BitmapFactory.decodeFile(imagePath);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        request.parseError = true;
                                    }
                                } else {
                                    // Any status other than 200 counts as a network error.
                                    request.networkError = true;
                                }
                                EventBus.getDefault().post(request);
                            }
                        });
                    }
                },
                0, null);
    }

    /**
     * An override here changes both the uploaded file and the file decoded after a successful
     * upload, since both read this name.
     */
    public String getCropFileName() {
        return "crop_portrait.jpg";
    }
}
