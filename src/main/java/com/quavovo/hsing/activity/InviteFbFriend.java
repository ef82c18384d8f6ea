/*
 * Shows the Facebook invite screen, inflating its layout and setting a back-button toolbar titled
 * from `R.string.Facebook` that uses the base class's `clickListener`.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ToolbarHelper;

public class InviteFbFriend extends BasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_fb_friend);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.Facebook, clickListener);
    }
}
