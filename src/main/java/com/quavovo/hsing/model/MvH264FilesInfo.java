/*
 * Groups the frame width and height with the info, time, video and key-frame files of an H.264
 * video. It builds an H264FrameReader over them in the constructor, so the reader is ready as soon
 * as the object exists.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.media.frame.H264FrameReader;

import java.io.File;

public class MvH264FilesInfo {
	public int width;
	public int height;
	public File infoFile;
	public File timeFile;
	public File videoFile;
	public File keyFrameFile;
	public H264FrameReader mHelper;
	public MvH264FilesInfo(int width, int height, File infoFile,
			File timeFile, File videoFile, File keyFrameFile, boolean isNeedDecode) {
		super();
		this.width = width;
		this.height = height;
		this.infoFile = infoFile;
		this.timeFile = timeFile;
		this.videoFile = videoFile;
		this.keyFrameFile = keyFrameFile;
		// isNeedDecode goes only to the reader and is not kept as a field here.
		mHelper = new H264FrameReader(width, height, infoFile, timeFile, videoFile, keyFrameFile, isNeedDecode);
	}
}
