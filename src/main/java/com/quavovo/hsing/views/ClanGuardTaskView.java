/*
 * Inflates the clan guard task layout into itself and fills it from a Clan.FamilyTaskLevel: the
 * level text, a progress bar over the current level's experience span, and the tips. The level is
 * kept in a field so refreshNameplate can later redraw the nameplate from the signed-in user's
 * family name and fid without the task data.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.Locale;

/**
 * The member's clan guard task on the clan page: the guard level with the member's clan nameplate,
 * the experience towards the next level and the task tips.
 */
public class ClanGuardTaskView extends LinearLayout {
    private final ClanNameplateView nameplateView;
    private final TextView levelView;
    private final ProgressBar progressBar;
    private final TextView tipsView;
    private int level;

    public ClanGuardTaskView(Context context) {
        this(context, null);
    }

    public ClanGuardTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_clan_guard_task, this, true);
        nameplateView = (ClanNameplateView) findViewById(R.id.clan_guard_nameplate);
        levelView = (TextView) findViewById(R.id.clan_guard_level);
        progressBar = (ProgressBar) findViewById(R.id.clan_guard_progress);
        tipsView = (TextView) findViewById(R.id.clan_guard_tips);
    }

    public void setTaskLevel(Clan.FamilyTaskLevel taskLevel) {
        level = taskLevel.level;
        levelView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.level_d), level));
        // Progress runs from lowExp to highExp; e.g. lowExp 100, highExp 300 and exp 250 give max
        // 200 and progress 150. The max is kept at least 1 so an empty span still gives a valid
        // bar.
        progressBar.setMax(Math.max(taskLevel.highExp - taskLevel.lowExp, 1));
        progressBar.setProgress(taskLevel.exp - taskLevel.lowExp);
        tipsView.setText(taskLevel.tips);
        refreshNameplate();
    }

    /** Shows the member's clan nameplate again, e.g. after its name changed. */
    public void refreshNameplate() {
        UserInfo self = UserInfoManager.getInstance().getSelfUserInfo();
        // Without a signed-in user the nameplate is left as it was; a missing family name is shown
        // as empty text.
        if (self != null) {
            nameplateView.bind(level, self.familyName == null ? "" : self.familyName, self.fid);
        }
    }
}
