package com.quavovo.hsing.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The last monthly, weekly and daily charm rankings with the rewards their top users received.
 */
public class RewardHistory {
    public RewardHistoryItem mMonthly = new RewardHistoryItem();
    public RewardHistoryItem mWeekly = new RewardHistoryItem();
    public RewardHistoryItem mDaily = new RewardHistoryItem();

    /**
     * One ranking period: its title, its date text and its ranked users.
     */
    public static class RewardHistoryItem {
        public String mTitle;
        public String mDate;
        public List<RewardHistoryUserItem> mItems = new ArrayList<>();

        static RewardHistoryItem parseFromJson(JSONObject json) throws JSONException {
            RewardHistoryItem item = new RewardHistoryItem();
            if (json == null) {
                return item;
            }
            item.mTitle = json.optString("title");
            item.mDate = json.optString("date");
            JSONArray list = json.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    item.mItems.add(RewardHistoryUserItem.parseFromJson(list.getJSONObject(i)));
                }
            }
            return item;
        }
    }

    public static RewardHistory parseFromJson(JSONObject json) throws JSONException {
        RewardHistory history = new RewardHistory();
        history.mMonthly = RewardHistoryItem.parseFromJson(json.optJSONObject("monthly"));
        history.mWeekly = RewardHistoryItem.parseFromJson(json.optJSONObject("weekly"));
        history.mDaily = RewardHistoryItem.parseFromJson(json.optJSONObject("daily"));
        return history;
    }

    /**
     * The periods in the order the history list shows them: monthly, weekly, daily.
     */
    public static List<RewardHistoryItem> toList(RewardHistory history) {
        List<RewardHistoryItem> list = new ArrayList<>();
        list.add(history.mMonthly);
        list.add(history.mWeekly);
        list.add(history.mDaily);
        return list;
    }
}
