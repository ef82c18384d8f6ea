/*
 * Hosts a single official-rank fragment under a toolbar with a back button and a fixed title.
 * onCreate sets the layout, the toolbar and then adds the fragment.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.OfficialRankFragment;
import com.quavovo.hsing.utils.ToolbarHelper;

public class OfficialRankActivity extends BasicActivity {
    private OfficialRankFragment officialRankFragment;

    /**
     * Adds a new fragment to the layout's container. Because it runs on every onCreate, it depends
     * on the layout having been set beforehand.
     */
    private void initFragment() {
        officialRankFragment = new OfficialRankFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.activity_official_rank_container, officialRankFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_rank);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.official_recommend, clickListener);
        initFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
