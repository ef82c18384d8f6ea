/*
 * Serializes and parses the JSON body of a media message. toJson writes only non-empty fields and
 * adds the upload name and both file-info strings only on request. parse reads any of the same
 * keys present and keeps the raw body in info. A body written with saveUploadFileName false and
 * parsed back leaves upload, fileInfo and previewFileInfo at their previous values.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaMessageBody {
    /**
     * Set only by parse, to the raw body, and only after every present key was read without error.
     */
    private String info;
    private String preview_url;
    private String url;
    private String upload;
    private String path;
    private String ratio;
    private String fileInfo;
    private String previewFileInfo;
    public String getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public String getPreviewFileInfo() {
        return previewFileInfo;
    }

    public void setPreviewFileInfo(String previewFileInfo) {
        this.previewFileInfo = previewFileInfo;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a field holding an empty string is left out
     * of the output.
     */
    public String toJson(boolean saveUploadFileName){
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            if(!TextUtils.isEmpty(preview_url))
                json.put("preview_url",preview_url);
            if(!TextUtils.isEmpty(url))
                json.put("url",url);
            if(!TextUtils.isEmpty(ratio))
                json.put("ratio",ratio);
            if(!TextUtils.isEmpty(path))
                json.put("path",path);
            // With saveUploadFileName false, upload, fileInfo and previewFileInfo are omitted even
            // when set.
            if(saveUploadFileName && !TextUtils.isEmpty(upload))
                json.put("upload",upload);
            if(saveUploadFileName && !TextUtils.isEmpty(fileInfo))
                json.put("fileInfo",fileInfo);
            if(saveUploadFileName && !TextUtils.isEmpty(previewFileInfo))
                json.put("previewFileInfo",previewFileInfo);
            ret = json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Keys absent from the body leave the current field values in place, so parse merges into the
     * object rather than resetting it.
     */
    public void parse(String body){
        try {
            JSONObject json = new JSONObject(body);
            if(json.has("preview_url"))
                preview_url = json.getString("preview_url");
            if(json.has("url"))
                url = json.getString("url");
            if(json.has("ratio"))
                ratio = json.getString("ratio");
            if(json.has("path"))
                path = json.getString("path");
            if(json.has("upload"))
                upload = json.getString("upload");
            if(json.has("fileInfo"))
                fileInfo = json.getString("fileInfo");
            if(json.has("previewFileInfo"))
                previewFileInfo = json.getString("previewFileInfo");
            info = body;
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
