package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.ClanBillboardTotalFragment;
import com.quavovo.hsing.utils.ToolbarHelper;

/**
 * One full board of a clan (from the clan space's "all" links): extra_tab_type picks the board
 * (0 iron fans, 1 guard, 2 contribution, 3 popularity) and extra_clan the clan; the board shows
 * its week and month rankings.
 */
public class ClanBillboardActivity extends BasicActivity {
    private static final int[] TITLES = {
            R.string.clan_billboard_fans_rank,
            R.string.rank_shouhu,
            R.string.clan_billboard_contribution_rank,
            R.string.clan_billboard_popularity_rank
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_billboard);
        int tabType = getIntent().getIntExtra("extra_tab_type", 0);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, TITLES[tabType >= 0 && tabType < TITLES.length ? tabType : 0], clickListener);
        if (savedInstanceState == null) {
            ClanBillboardTotalFragment fragment = new ClanBillboardTotalFragment();
            Bundle args = new Bundle();
            args.putInt("extra_tab_type", tabType);
            args.putSerializable("extra_clan", getIntent().getSerializableExtra("extra_clan"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_clan_billboard_container, fragment).commit();
        }
    }
}
