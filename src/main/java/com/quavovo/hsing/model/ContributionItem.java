/*
 * Builds a contribution-ranking entry from a JSON object, reusing UserInfo parsing for the user
 * and reading an integer ranking value. Its value is labelled with a localized string. A
 * JSONException is printed, not thrown, so callers always get an item back, possibly only partly
 * filled.
 */
package com.quavovo.hsing.model;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ContributionItem extends CharmUserItem {
	
	public static ContributionItem parseFromJson(JSONObject jsonObject) {
		
		ContributionItem result = new ContributionItem();
		try {
			result.mUserInfo = UserInfo.parseFromJson(jsonObject);
			// When this key is absent, mValue is left unassigned here.
			if (jsonObject.has("contirbuteRankingValue")) {
				result.mValue = jsonObject.getInt("contirbuteRankingValue");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}

	@Override
	public String getItemValueText() {
		return ResourceHelper.getInstance().getString(R.string.contribution_value);
	}

}
