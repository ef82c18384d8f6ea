/*
 * Mutable state for a chunked file upload: file size and path, storage location, request
 * addresses, block size, part limits, the upload id, a running part count, a list of successful
 * part numbers and the returned eTags. Every field is private, with a plain getter and setter and
 * no checks, so callers own all consistency between fields. Example: nothing stops partNum from
 * exceeding partMaxNum, so any limit must be enforced by the caller.
 */
package com.quavovo.hsing.model;

import java.util.List;

public class FileInfo {
	
	private long fileSize;//录音文件大小
	private String bucket;//存储空间
	private String key;//文件名称
	private String serverId;//客户端唯一id
	private int blkSize;//分块大小
	private String init;//init请求地址
	private String part;//part请求地址
	/**
	 * Like the other String fields without an initializer, fin starts null until a setter is
	 * called.
	 */
	private String fin;
	private int partMaxNum;//part最大上传次数
	private String host;//文件上传地址
	/**
	 * Null until a caller stores the id with setUploadId.
	 */
	private String uploadId;
	private int partNum;//上传累计次数
	/**
	 * Both eTag fields start as "" rather than null, so reading them before a setter runs gives an
	 * empty string.
	 */
	private String eTag = "";//上传成功结束eTag
	private String finETag = "";//上传成功结束eTag
	
	private String filePath;
	
	/**
	 * Stored and returned by reference and null until setPartSuccList is called, so callers must
	 * supply a list before adding to it.
	 */
	private List<Integer> partSuccList;
	
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getBucket() {
		return bucket;
	}
	public void setBucket(String bucket) {
		this.bucket = bucket;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public int getBlkSize() {
		return blkSize;
	}
	public void setBlkSize(int blkSize) {
		this.blkSize = blkSize;
	}
	public String getInit() {
		return init;
	}
	public void setInit(String init) {
		this.init = init;
	}
	public String getPart() {
		return part;
	}
	public void setPart(String part) {
		this.part = part;
	}
	public int getPartMaxNum() {
		return partMaxNum;
	}
	public void setPartMaxNum(int partMaxNum) {
		this.partMaxNum = partMaxNum;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getUploadId() {
		return uploadId;
	}
	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}
	public int getPartNum() {
		return partNum;
	}
	public void setPartNum(int partNum) {
		this.partNum = partNum;
	}
	/**
	 * The accessor names keep the field's lowercase e: geteTag and seteTag.
	 */
	public String geteTag() {
		return eTag;
	}
	public void seteTag(String eTag) {
		this.eTag = eTag;
	}
	public List<Integer> getPartSuccList() {
		return partSuccList;
	}
	public void setPartSuccList(List<Integer> partSuccList) {
		this.partSuccList = partSuccList;
	}
	public String getFin() {
		return fin;
	}
	public void setFin(String fin) {
		this.fin = fin;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFinETag() {
		return finETag;
	}
	public void setFinETag(String finETag) {
		this.finETag = finETag;
	}
}
