/*
 * Builds a ranking entry whose user data comes from UserInfo.parseFromJson and whose value is the
 * contribute count, labelled with the admire_value string.
 */
package com.quavovo.hsing.model;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmireItem extends CharmUserItem {
    public static AdmireItem parseFromJson(JSONObject data) {
        AdmireItem item = new AdmireItem();
        try {
            item.mUserInfo = UserInfo.parseFromJson(data);
            // contribute is optional; when it is absent, or when parsing throws, mValue keeps its
            // default and the partly filled item is still returned.
            if (data.has("contribute")) {
                item.mValue = data.getInt("contribute");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public String getItemValueText() {
        return ResourceHelper.getInstance().getString(R.string.admire_value);
    }
}
