/*
 * Plain holder for wealth level data: the current richLv and wealthValue, a level name, and the
 * experience figures low_exp, high_exp and need_exp. The fields are public, and the getters and
 * setters only read or assign them, with no checks and no derived values.
 */
package com.quavovo.hsing.model;

public class WealthInfo {
	public int high_exp;
	public String level_name;
	public int low_exp;
	public int need_exp;
	public int richLv;
	public int wealthValue;
	
	public int getHigh_exp() {
		return high_exp;
	}
	public String getLevel_name() {
		return level_name;
	}
	public int getLow_exp() {
		return low_exp;
	}
	public int getNeed_exp() {
		return need_exp;
	}
	public int getRichLv() {
		return richLv;
	}
	public int getWealthValue() {
		return wealthValue;
	}
	public void setHigh_exp(int high_exp) {
		this.high_exp = high_exp;
	}
	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}
	public void setLow_exp(int low_exp) {
		this.low_exp = low_exp;
	}
	public void setNeed_exp(int need_exp) {
		this.need_exp = need_exp;
	}
	public void setRichLv(int richLv) {
		this.richLv = richLv;
	}
	public void setWealthValue(int wealthValue) {
		this.wealthValue = wealthValue;
	}

	
	
}
