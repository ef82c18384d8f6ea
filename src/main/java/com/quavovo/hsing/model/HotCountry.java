/*
 * Wraps a Country and a code with two flags, exposed through accessors, that mark it as the user's
 * own country or as a hot one.
 */
package com.quavovo.hsing.model;

public class HotCountry {
	private boolean mIsMyCountry;
	private boolean mIsHot;

	public Country mCountry;
	public int mCode;

	public void setMyCountry(boolean isMyCountry) {
		mIsMyCountry = isMyCountry;
	}
	
	public boolean isMyCountry() {
		return mIsMyCountry;
	}
	
	public void setHot(boolean isHot) {
		mIsHot = isHot;
	}
	
	public boolean isHot() {
		return mIsHot;
	}

}
