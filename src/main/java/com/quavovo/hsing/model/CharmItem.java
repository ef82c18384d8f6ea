/*
 * Builds a ranking entry from JSON with user info parsed by UserInfo and a value taken from one of
 * several score keys, labelled with the charm_value string.
 */
package com.quavovo.hsing.model;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CharmItem extends CharmUserItem {

    public static CharmItem parseFromJson(JSONObject data) {
        CharmItem item = new CharmItem();
        try {
            item.mUserInfo = UserInfo.parseFromJson(data);
            // Keys are tried in the order charmRankingValue, charm, score and only the first
            // present one is read, e.g. an object with charm 5 and score 9 gives 5; with none, or
            // on a parse error, mValue keeps its default.
            if (data.has("charmRankingValue")) {
                item.mValue = data.getInt("charmRankingValue");
            } else if (data.has("charm")) { //魅力数据
                item.mValue = data.getInt("charm");
            } else if (data.has("score")) {//K歌魅力数据
                item.mValue = data.getInt("score");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public String getItemValueText() {
        return ResourceHelper.getInstance().getString(R.string.charm_value);
    }
}
