/*
 * Hosts a single new-song list fragment under a toolbar with a back button and a fixed title. The
 * fragment is added once in onCreate, and onDestroy dismisses the confirm dialog if one is set.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.NewSongFragment;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ConfirmDialog;

public class NewSongRankActivity extends BasicActivity {
    private NewSongFragment newSongFragment;

    private ConfirmDialog busyDialog;




    /**
     * Adds a fresh fragment instance to the container view from the layout. setContentView must
     * run first so that the container exists.
     */
    private void initFragment() {
        newSongFragment = new NewSongFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.activity_new_song_rank_container, newSongFragment);
        // The commit is queued and runs later, not immediately; onCreate does not wait for it.
        fragmentTransaction.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_song_rank);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.new_song_list, clickListener);
        initFragment();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (busyDialog != null) {
            busyDialog.dismiss();
            busyDialog = null;
        }
    }

}
