/*
 * Process-wide cache of treasure group info keyed by fans_uid, holding up to 1024 entries and
 * dropping the least recently used. Entries go in and come out through clone(). Ids of zero or
 * below are neither stored nor looked up.
 */
package com.quavovo.hsing.utils;

import android.util.SparseArray;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.bean.TreasureGroupInfo;

import androidx.collection.LruCache;

public class TreasureGroupCache {
    private LruCache<Integer, TreasureGroupInfo> treasureCache;

    private static volatile TreasureGroupCache instance;

    private TreasureGroupCache() {
        SparseArray<TreasureGroupInfo> arr = new SparseArray<>();
        // sizeOf defers to LruCache's default of 1 per entry, so 1024 is a count of entries.
        treasureCache = new LruCache<Integer, TreasureGroupInfo>(1024) {
            @Override
            protected int sizeOf(Integer integer, TreasureGroupInfo treasureGroupInfo) {
                return super.sizeOf(integer, treasureGroupInfo);
            }
        };
    }

    public static TreasureGroupCache getInstance() {
        if (instance == null) {
            synchronized (TreasureGroupCache.class) {
                if (instance == null) {
                    instance = new TreasureGroupCache();
                }
            }
        }

        return instance;
    }

    public void cacheTreasureGroup(TreasureGroupInfo groupInfo) {
        if (groupInfo != null) {
            int rid = groupInfo.fans_uid;
            if (rid > 0) {
                // Keyed by fans_uid, so a later put for the same id replaces the earlier entry and
                // counts as its most recent use.
                treasureCache.put(rid, (TreasureGroupInfo) groupInfo.clone());
            }
        }
    }

    public TreasureGroupInfo getTreasureGroup(int rid) {
        if (rid > 0) {
            TreasureGroupInfo treasureGroupInfo = treasureCache.get(rid);
            if (treasureGroupInfo != null) {
                return (TreasureGroupInfo) treasureGroupInfo.clone();
            }
        }

        return null;
    }

    public TreasureGroupInfo getSelfTreasureGroup() {
        // Looks up the current user's uid and returns null when nothing is cached, just as
        // getTreasureGroup does.
        TreasureGroupInfo treasureGroupInfo = getTreasureGroup(HSingApplication.getInstance().getUid());
        if (treasureGroupInfo != null) {
            return treasureGroupInfo;
        }

        return null;
    }
}
