/*
 * Shows a user's admire ranking by hosting one ranking fragment under a back-arrow toolbar.
 * onCreate reads a serialized UserInfo from the intent and closes the screen when it is absent.
 * Otherwise it passes the user's id, sex and charm value to the fragment as arguments and adds the
 * fragment to the viewer container.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.UserAdmireRankFragment;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ToolbarHelper;

import java.io.Serializable;

public class AdmireActivity extends BasicActivity{

    private UserAdmireRankFragment admireRankFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admire);

        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.admire_rank,clickListener);

        Serializable userInfoExtra = getIntent().getSerializableExtra("userInfo");
        // The toolbar is set up before this check, so a missing extra finishes the screen with no
        // fragment added.
        if (userInfoExtra == null) {
            finish();
            return;
        }

        UserInfo userInfo = (UserInfo) userInfoExtra;

        admireRankFragment = new UserAdmireRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_uid", userInfo.uid);
        bundle.putInt("extra_sex", userInfo.sex);
        bundle.putInt("extra_charm",userInfo.charmValue);
        admireRankFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.viewer, admireRankFragment);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
