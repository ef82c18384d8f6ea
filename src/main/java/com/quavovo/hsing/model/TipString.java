package com.quavovo.hsing.model;

/**
 * Public-field tip record; its type field defaults to 0, the value of TYPE_HEAD_TIP.
 */
public class TipString {
	public static final int TYPE_HEAD_TIP = 0;
	public static final int TYPE_BLANK_TIP = 1;
	public int type;
	public String desc;
	public boolean isShowCreate;
}
