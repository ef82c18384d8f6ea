package com.quavovo.hsing.views.popwindow;

import android.content.Context;

import com.valtemex.hsing.R;

/**
 * The singer upgrade popup for a new singer level.
 */
public class SingerLevelUpgradePopup extends SingerTitleUpgradePopup {

    public SingerLevelUpgradePopup(Context context) {
        super(context);
    }

    @Override
    protected int getTitleRes() {
        return R.string.singer_level_upgrade;
    }
}
