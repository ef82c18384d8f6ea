/*
 * Supplies tab titles and per-tab enabled flags to a PageTitleProvider consumer. In right-to-left
 * languages it mirrors the position, so tab 0 reads the last entry of both arrays.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.callback.PageTitleProvider;
import com.quavovo.hsing.utils.UrlConfig;

public class TabTitleAdapter implements PageTitleProvider {
	private String[] titles;
    private Boolean[] checked;
	private int count;

	/**
	 * This form has no flags argument and gets four flags, all false, so every tab starts
	 * disabled. It covers at most four titles.
	 */
	public TabTitleAdapter(String[] titles, int currentItem) {
		this.titles = titles;
		count = this.titles.length;
        // 默认所有的tab都不可选
        this.checked = new Boolean[] {false, false, false, false};
	}

    public TabTitleAdapter(String[] titles, Boolean[] checked, int currentItem) {
        this.titles = titles;
        count = this.titles.length;
        this.checked = checked;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		// Mirrored lookup example: with 3 titles, position 0 returns titles[2] and position 2
		// returns titles[0].
		if (UrlConfig.isRtlLanguage())
			return titles[getCount() - 1 - position];
		else
			return titles[position];
	}

    @Override
    public Boolean isPageEnabled(int position) {
        // Uses the same mirroring as the titles, so the flags array must have at least as many
        // entries as there are titles.
        if (UrlConfig.isRtlLanguage())
            return checked[getCount() - 1 - position];
        else
            return checked[position];
    }

    /**
     * Returns this adapter so the call can be chained. The array is stored as given, not copied.
     */
    public TabTitleAdapter setChecked(Boolean[] checked) {
        this.checked = checked;
        return this;
    }

	@Override
	public int getCount() {
		return count;
	}

}
