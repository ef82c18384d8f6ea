/*
 * Uploads the cropped album photo as a POST, records the returned photo in the user's album table
 * and posts one event of type 107. The HTTP callback hands its work to the short thread pool,
 * where the response is parsed into a Photo with the server's id and url, stored through
 * UserAlbumDao and attached to the event. Every response posts the same event object, marked as
 * success, parse error or network error.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.UserAlbumDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传相册图片
 */
public class AlbumPhotoUploader {

    /**
     * One message shared by every outcome of this uploader's upload.
     */
    private EventMessage request;

    public AlbumPhotoUploader() {
        request = new EventMessage(107);
    }

    // 上传相册
    public void upload() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "UploadAlbumPhoto");
        params.put("uid", "" + HSingApplication.getContext().getUid());
        params.put("token", "" + HSingApplication.getContext().getToken());
        // The photo is read from the fixed file crop_photo.jpg in the photo directory, so the
        // cropping step has to have written it before upload() runs.
        File file = new File(FileUtil.photoPath(), "crop_photo.jpg");
        try {
            params.put("photo", file);
        } catch (Exception e) {
            e.printStackTrace();
            request.parseError = true;
            EventBus.getDefault().post(request);
            return;
        }
        //相册上传
        HttpUtils.request(UrlConfig.webIndexUrl, "UploadAlbumPhoto", HttpUtils.HttpMethod.POST, params,
                new HttpUtils.ResultCallback() {

                    @Override
                    public void onResult(final int status, final String content, int taskId, Object extra) {

                        // Parsing and the database write run on a short-pool thread instead of the
                        // thread that delivered the callback.
                        ThreadPoolManager.getInstance().executeShort(new Runnable() {
                            @Override
                            public void run() {
                                //返回200成功，并且解析content获得ID和地址
                                if (status == 200) {
                                    // Reset first so a reply that fails to parse is reported as
                                    // not successful.
                                    request.success = false;
                                    //加载返回值
                                    try {
                                        JSONObject root = new JSONObject(content);
                                        JSONObject inter = root.getJSONObject("response_data");
                                        // The photo is stored only after the server has returned
                                        // both url and id; a missing field jumps to the catch and
                                        // nothing is inserted.
                                        String url = inter.getString("url");
                                        int id = inter.getInt("id");
                                        Photo photo = new Photo();
                                        photo.id = id;
                                        photo.path = url;
                                        photo.uid = HSingApplication.getContext().getUid();
                                        photo.delete_at = 0;
                                        // create_at is local time in milliseconds when the reply
                                        // is parsed, not a value from the server.
                                        photo.create_at = System.currentTimeMillis();
                                        request.success = true;
                                        request.data = photo;
                                        //存入数据库
                                        UserAlbumDao.getInstance(HSingApplication.getContext()).insertPhoto(photo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        request.parseError = true;
                                    }
                                } else {
                                    //网络问题
                                    request.networkError = true;
                                }
                                // Posted on every path, including a parse failure and a network
                                // error.
                                EventBus.getDefault().post(request);
                            }
                        });
                    }
                }
                , 0, null);
    }
}
