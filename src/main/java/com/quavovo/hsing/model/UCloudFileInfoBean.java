/*
 * Groups the upload state for a video, an image and a preview file with one cdnHost string.
 */
package com.quavovo.hsing.model;

public class UCloudFileInfoBean {
	private UCloudFileInfo videoFile;

	private UCloudFileInfo imgFile;

	private UCloudFileInfo previewFile;

	/**
	 * Separate from the cdnHost inside each UCloudFileInfo; setting one does not change the
	 * others.
	 */
	private String cdnHost;

	public String getCdnHost() {
		return cdnHost;
	}

	public UCloudFileInfo getImgFile() {
		return imgFile;
	}

	public UCloudFileInfo getPreviewFile() {
		return previewFile;
	}

	public UCloudFileInfo getVideoFile() {
		return videoFile;
	}

	public void setCdnHost(String cdnHost) {
		this.cdnHost = cdnHost;
	}

	public void setImgFile(UCloudFileInfo imgFile) {
		this.imgFile = imgFile;
	}

	public void setPreviewFile(UCloudFileInfo previewFile) {
		this.previewFile = previewFile;
	}

	public void setVideoFile(UCloudFileInfo videoFile) {
		this.videoFile = videoFile;
	}

}
