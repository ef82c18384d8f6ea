/*
 * Bean describing a toast or dialog notice with a level type, a number, from and to values, a type
 * and a title. Its setters store any value without checking.
 */
package com.quavovo.hsing.model;

public class ImToast {

	/**
	 * These constants are not referenced inside this class; setType and setLv_type accept any int.
	 */
	public static final int TYPE_TOAST = 0;
	public static final int TYPE_DIALOG = 1;
	
	public static final int LV_TYPE_TITLE = 0;
	public static final int LV_TYPE_LEVEL = 1;
	
	private int lv_type;
	private int num;
	private int from;
	private int to;
	private int type;
	private String title;
	
	public int getFrom() {
		return from;
	}
	public int getLv_type() {
		return lv_type;
	}
	public int getNum() {
		return num;
	}
	public String getTitle() {
		return title;
	}
	public int getTo() {
		return to;
	}
	public int getType() {
		return type;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public void setLv_type(int lv_type) {
		this.lv_type = lv_type;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTo(int to) {
		this.to = to;
	}
	public void setType(int type) {
		this.type = type;
	}
	

	
}
