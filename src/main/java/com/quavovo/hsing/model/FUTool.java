/*
 * Mutable record for a sticker, face or hand tool item, with server-side fields, a preview id and
 * a local download state. Its fields are all public, and accessors are provided only for the id,
 * name, image and status-like fields.
 */
package com.quavovo.hsing.model;

public class FUTool {

	public long id;
	public String name;
	public String img_url;
	public long status;
	public long kind;
	public long sort;
	public long type;
	public String source_img;
	public String preview_img;
	/**
	 * Starts as "" rather than null and has no accessor.
	 */
	public String text = "";
	public int preview_id;
	public int downloadState;
	/**
	 * Values for kind; kind is a long, so these int constants widen when compared with it.
	 */
	public final static int KIND_STICKER = 1;
	public final static int KIND_FACE_TOOL = 2;
	public final static int KIND_HAND_TOOL = 3;
	/**
	 * Values for downloadState; a new instance starts at 0, which equals UNDOWNLOAD.
	 */
	public final static int UNDOWNLOAD = 0;
	public final static int DOWNLOADED = 1;
	public final static int DOWNLOADING = 2;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public long getKind() {
		return kind;
	}

	public void setKind(long kind) {
		this.kind = kind;
	}

	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public String getSource_img() {
		return source_img;
	}

	public void setSource_img(String source_img) {
		this.source_img = source_img;
	}

	public String getPreview_img() {
		return preview_img;
	}

	public void setPreview_img(String preview_img) {
		this.preview_img = preview_img;
	}
}
