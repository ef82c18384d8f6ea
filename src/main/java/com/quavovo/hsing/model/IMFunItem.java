/*
 * Pairs an image resource id with a text resource id, plus an id that only the setter assigns; the
 * no-argument constructor leaves all three at 0.
 */
package com.quavovo.hsing.model;

public class IMFunItem {
	public IMFunItem(){}
	
	public IMFunItem(int imageRes , int textRes){
		this.imageRes = imageRes;
		this.textRes = textRes;
	}
	
	private int id;
	private int imageRes;
	private int textRes;
	
	public int getId() {
		return id;
	}
	
	public int getImageRes() {
		return imageRes;
	}
	public int getTextRes() {
		return textRes;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}
	public void setTextRes(int textRes) {
		this.textRes = textRes;
	}
	
	
}
