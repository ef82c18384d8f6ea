/*
 * Exits a room and opens no screen. It reads the extra_groom_type int from its intent, finishes at
 * once, and asks RoomExitHelper to confirm leaving a room of that type.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.quavovo.hsing.utils.RoomExitHelper;

public class GRoomActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //直接退出去处理
        Bundle bundle = getIntent().getExtras();
        int type = bundle.getInt("extra_groom_type");
        finish();
        RoomExitHelper.getInstance().confirmExitRoom(type, false, 0);
    }
}
