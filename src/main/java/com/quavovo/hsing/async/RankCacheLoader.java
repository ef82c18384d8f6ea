/*
 * Reads the cached charm-ranking data for the ranking query described by a Bundle and passes it to
 * the callback, giving an empty string when nothing is cached. The cache key is built once, in the
 * constructor, from the Bundle's type and int values. The same key names both the preference flag
 * and the file in the download directory.
 */
package com.quavovo.hsing.async;

import android.os.Bundle;

import com.quavovo.hsing.utils.CharmRankManager2;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.PreferenceStore;

import java.io.File;

public class RankCacheLoader implements Runnable {

	private String cacheKey;
	private CharmRankManager2.RankDataCallback callback;
	private Bundle bundle;

	public RankCacheLoader(Bundle bundle, CharmRankManager2.RankDataCallback callback) {
		this.bundle = bundle;
		this.callback = callback;
		cacheKey = buildCacheKey(bundle);
	}

	/**
	 * The daily, weekly and monthly keys depend only on isFirstTap. Types "1" to "4" append
	 * fromType, isFirstTap, rid and singer with no separator: for example, "2" with 1, 0, 35, 2
	 * gives cache_kroom_charm_rank_weekly10352. Any other type falls back to the daily key.
	 */
	private String buildCacheKey(Bundle bundle) {
		String type = bundle.getString("type");
		int fromType = bundle.getInt("fromType");
		int isFirstTap = bundle.getInt("isFirstTap");
		int rid = bundle.getInt( "rid");
		int singer = bundle.getInt("singer");

		switch (type) {
			case "daily":
				return "cache_charm_rank_daily" + isFirstTap;
			case "weekly":
				return "cache_charm_rank_weekly" + isFirstTap;
			case "monthly":
				return "cache_charm_rank_monthly" + isFirstTap;

			case "1":
				return "cache_kroom_charm_rank_daily" + fromType + isFirstTap + rid + singer;
			case "2":
				return "cache_kroom_charm_rank_weekly" + fromType + isFirstTap + rid + singer;
			case "3":
				return "cache_kroom_charm_rank_monthly" + fromType + isFirstTap + rid + singer;
			case "4":
				return "cache_kroom_charm_rank_totally" + fromType + isFirstTap + rid + singer;

			default:
				return "cache_charm_rank_daily" + isFirstTap;
		}
	}

	@Override
	public void run() {
		// Only when the flag cache_ plus the key is true is the file read; otherwise the callback
		// gets an empty string right away.
		boolean save = PreferenceStore.getInstance().getBoolean("cache_" + cacheKey, false);
		if (!save) {
			callback.onRankData(bundle, "");
			return;
		}
		File file = new File(FileUtil.downloadPath(), cacheKey);
		String info = FileUtil.readFile(file, false);
		// An unreadable or missing file also yields an empty string, so the callback never
		// receives null from this method.
		callback.onRankData(bundle, info != null ? info : "");
	}
}
