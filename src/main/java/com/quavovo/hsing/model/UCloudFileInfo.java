/*
 * Keeps the state of one chunked file upload: storage key and bucket, the init, part and finish
 * URLs, host, file path and size, block size, part counts, upload id and eTag values. parseJson
 * fills fields from a JSON string and toJson writes them back, so the state can be stored as text
 * and rebuilt. Only keys present in the input change a field, so parseJson merges into existing
 * state rather than resetting it.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UCloudFileInfo {

	/**
	 * 文件保存的key
	 */
	private String key;

	/**
	 * 文件所在的bucket
	 */
	private String bucket;

	/**
	 * 文件初始化的URL
	 */
	private String init;

	/**
	 * 文件分块上传的URL
	 */
	private String part;

	/**
	 * 文件完成上传的URL
	 */
	private String fin;

	/**
	 * 文件需要上传的HOST
	 */
	private String host;

	/**
	 * 分块数
	 */
	private int partNum;

	/**
	 * 文件的路径
	 */
	private String filePath;

	/**
	 * 文件的大小
	 */
	private long fileSize;

	/**
	 * 分块大小
	 */
	private int blkSize;

	/**
	 * 文件上传的ID
	 */
	private String uploadId;

	/**
	 * 分块的最大数量
	 */
	private int partMaxNum;

	/**
	 * 文件修改的tag
	 */
	private String eTag = "";

	/**
	 * Separate from host; null until set, and left out of toJson while null or empty.
	 */
	private String cdnHost;
	
	/**
	 * Starts as an empty string like eTag, so getFinETag returns "" rather than null before a
	 * value arrives, and toJson leaves it out.
	 */
	private String finETag = "";
	
	public int getBlkSize() {
		return blkSize;
	}

	public String getBucket() {
		return bucket;
	}

	
	public String getCdnHost() {
		return cdnHost;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	
	public String getFin() {
		return fin;
	}
	
	public String getFinETag() {
		return finETag;
	}

	public String getHost() {
		return host;
	}

	public String getInit() {
		return init;
	}

	public String getKey() {
		return key;
	}

	public String getPart() {
		return part;
	}
	
	public int getPartMaxNum() {
		return partMaxNum;
	}

	public int getPartNum() {
		return partNum;
	}

	public String getUploadId() {
		return uploadId;
	}

	public String geteTag() {
		return eTag;
	}

	public void parseJson(String jsonStr) {
		try {
			// Malformed input makes this constructor throw JSONException, which the catch below
			// only logs, leaving every field as it was.
			JSONObject json = new JSONObject(jsonStr);
			// has() guards each read, so a missing key keeps the current value; parsing
			// {"partNum":3} over an object with key "a" gives partNum 3 and key still "a".
			if (json.has("key")) {
				this.key = json.optString("key");
			}

			if (json.has("bucket")) {
				this.bucket = json.optString("bucket");
			}

			if (json.has("init")) {
				this.init = json.optString("init");
			}

			if (json.has("part")) {
				this.part = json.optString("part");
			}

			if (json.has("fin")) {
				this.fin = json.optString("fin");
			}

			if (json.has("host")) {
				this.host = json.optString("host");
			}

			if (json.has("partNum")) {
				this.partNum = json.optInt("partNum");
			}

			if (json.has("filePath")) {
				this.filePath = json.optString("filePath");
			}

			if (json.has("blkSize")) {
				this.blkSize = json.optInt("blkSize");
			}

			if (json.has("uploadId")) {
				this.uploadId = json.optString("uploadId");
			}

			if (json.has("fileSize")) {
				// optLong reads sizes beyond the int range; a non-numeric value gives 0.
				this.fileSize = json.optLong("fileSize");
			}

			if (json.has("partMaxNum")) {
				this.partMaxNum = json.optInt("partMaxNum");
			}

			if (json.has("eTag")) {
				this.eTag = json.optString("eTag");
			}

			if (json.has("cdnHost")) {
				this.cdnHost = json.optString("cdnHost");
			}
			
			if (json.has("finETag")) {
				this.finETag = json.optString("finETag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setBlkSize(int blkSize) {
		this.blkSize = blkSize;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public void setCdnHost(String cdnHost) {
		this.cdnHost = cdnHost;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFin(String fin) {
		this.fin = fin;
	}

	public void setFinETag(String finETag) {
		this.finETag = finETag;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setInit(String init) {
		this.init = init;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public void setPartMaxNum(int partMaxNum) {
		this.partMaxNum = partMaxNum;
	}

	public void setPartNum(int partNum) {
		this.partNum = partNum;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public void seteTag(String eTag) {
		this.eTag = eTag;
	}

	/**
	 * String fields are written only when non-empty, since TextUtils.isEmpty treats null and ""
	 * alike; the four numeric fields are always written, even as 0. With only key "a" set, the
	 * output holds "key":"a" plus fileSize, blkSize, partMaxNum and partNum all 0.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(this.key)) {
				json.put("key", this.key);
			}

			if (!TextUtils.isEmpty(this.bucket)) {
				json.put("bucket", this.bucket);
			}

			if (!TextUtils.isEmpty(this.init)) {
				json.put("init", this.init);
			}

			if (!TextUtils.isEmpty(this.part)) {
				json.put("part", this.part);
			}

			if (!TextUtils.isEmpty(this.fin)) {
				json.put("fin", this.fin);
			}

			if (!TextUtils.isEmpty(this.host)) {
				json.put("host", this.host);
			}

			if (!TextUtils.isEmpty(this.filePath)) {
				json.put("filePath", this.filePath);
			}

			if (!TextUtils.isEmpty(this.uploadId)) {
				json.put("uploadId", this.uploadId);
			}

			if (!TextUtils.isEmpty(this.eTag)) {
				json.put("eTag", this.eTag);
			}

			if (!TextUtils.isEmpty(this.cdnHost)) {
				json.put("cdnHost", this.cdnHost);
			}

			if (!TextUtils.isEmpty(this.finETag)) {
				json.put("finETag", this.finETag);
			}

			// Writing zeros keeps these keys present, so parseJson on the output resets them to 0
			// instead of keeping older values.
			json.put("fileSize", this.fileSize);
			json.put("blkSize", this.blkSize);

			json.put("partMaxNum", this.partMaxNum);
			json.put("partNum", this.partNum);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On an exception json keeps the keys put so far, and that partial text is still returned.
		return json.toString();
	}
}
