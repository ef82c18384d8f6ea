/*
 * Hosts one PropFragment under a back-titled toolbar. The fragment's arguments are prop_type 5,
 * prop_whose 1003 and the id from the intent extra rid. onCreate reads that id before
 * initPropFragment so it reaches the arguments, and a missing extra yields 0.
 */
package com.quavovo.hsing.activity.mall;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.fragment.mall.PropFragment;
import com.quavovo.hsing.utils.ToolbarHelper;

/**
 * 娱乐主题库
 *
 */
public class EntertainmentThemeActivity extends BasicActivity {

    // 房间 id
    private int themeId;
    // 道具 Fragment
    private PropFragment propFragment;

    private void initPropFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("prop_type", 5);
        bundle.putInt("rid", themeId);
        bundle.putInt("prop_whose", 1003);
        propFragment = new PropFragment();
        propFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Placed into frame_layout under the tag ThemeFragment.
        ft.add(R.id.frame_layout, propFragment, "ThemeFragment");
        // Unlike commit, this does not throw if the activity's state was already saved; the add
        // can then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void initToolBar() {
        ToolbarHelper.setBackTitle(getToolbar(), this, HSingApplication.getResString(R.string.entertainment_theme_library), clickListener);
        hideToolbarLine();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment_theme);
        themeId = getIntent().getIntExtra("rid", 0);
        initToolBar();
        initPropFragment();
    }

}
