/*
 * Forwards its launch extras, marked with `extra_kroom_notify` = true, as event 6601 on the shared
 * EventBus, then finishes immediately without showing any layout.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.quavovo.hsing.event.EventBus;

public class KRoomActivity extends BasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        extras.putBoolean("extra_kroom_notify", true);
        EventBus.EventMessage event = new EventBus.EventMessage(6601);
        event.extra = extras;
        EventBus.getInstance().post(event);

        finish();
    }
}
