package com.quavovo.hsing.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.CharmTopFragment;
import com.quavovo.hsing.utils.ToolbarHelper;

/**
 * The K-room charm rankings opened from the KTV tab's charm cards: the charm, gift and popularity
 * lists of all rooms (CharmTopFragment, charm_from 1), starting on the list extra_select_tab
 * names.
 */
public class CharmActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charm);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.charm_rank, clickListener);
        if (savedInstanceState == null) {
            Fragment fragment = new CharmTopFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("charm_from", 1);
            arguments.putInt("extra_rid", -1);
            arguments.putInt("extra_singer", -1);
            arguments.putInt("select_tab", getIntent().getIntExtra("extra_select_tab", 0));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }
}
