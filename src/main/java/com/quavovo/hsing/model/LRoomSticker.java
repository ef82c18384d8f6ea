/*
 * Plain sticker value with public fields for position, image url, status text and type, all set by
 * the constructor.
 */
package com.quavovo.hsing.model;

/**
 * 贴纸对象
 */

public class LRoomSticker {
	public double stickerX, stickerY;
	public String stickerUrl, stickerText; //贴纸Url, 状态text
	public int stickerType;

	public LRoomSticker(double x, double y, String url, String text, int type) {
		this.stickerX = x;
		this.stickerY = y;
		this.stickerUrl = url;
		this.stickerText = text;
		this.stickerType = type;
	}
}
