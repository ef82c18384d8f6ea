package com.quavovo.hsing.room.kroom;

/**
 * One button of a room's chat bottom bar: its view id, icon, and whether it starts hidden or
 * disabled.
 */
public class BottomButton {
	public final int id;
	public final int iconRes;
	public boolean visible = true;
	public boolean enabled = true;

	public BottomButton(int id, int iconRes) {
		this.id = id;
		this.iconRes = iconRes;
	}

	public BottomButton(int id, int iconRes, boolean hidden) {
		this(id, iconRes);
		this.visible = !hidden;
	}

	public BottomButton(int id, int iconRes, boolean hidden, boolean disabled) {
		this(id, iconRes, hidden);
		this.enabled = !disabled;
	}
}
