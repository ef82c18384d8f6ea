/*
 * Serializable bundle of settings for the edit screen: title, hint, initial content, a minimum
 * line count, byte-length limits, an event id, a space-filter flag and a save callback. All are
 * public fields that callers set directly.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.activity.EditActivity;

import java.io.Serializable;

public class EditParam implements Serializable {
	private static final long serialVersionUID = 6596244734295569947L;
	public int mMinLines;
	public int mEventId;
	public boolean mFilterSpace;
	public String mHint;
	public String mTitle;
	public String mContent;
	public EditActivity.SaveCallback mOnSaveListener;
	public double mMinByteLength;
	public double mMaxByteLength;
}
