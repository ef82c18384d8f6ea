/*
 * Shows a clan's K-room name and online count, or hides itself when there is no clan, no room info
 * or hasKroom is false. bindClan stores the clan for the click listener. At tap time the listener
 * reads the room id and name and posts them on EventBus in a Bundle, under the extra_kroom_id and
 * extra_kroom_name keys.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.ResourceHelper;

import java.util.Locale;

/**
 * The clan's K-room on the clan page: its name and listeners while the clan has a room; a tap
 * enters the room (event 6601 with the room id and name). Hidden for a clan without a room.
 */
public class ClanKRoomLiveView extends LinearLayout {
    private final TextView nameView;
    private final TextView usersView;
    private Clan clan;

    public ClanKRoomLiveView(Context context) {
        this(context, null);
    }

    public ClanKRoomLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_clan_kroom_live, this, true);
        nameView = (TextView) findViewById(R.id.clan_kroom_live_name);
        usersView = (TextView) findViewById(R.id.clan_kroom_live_users);
        setOnClickListener(v -> {
            // Checks the clan again at tap time, since bindClan may have been given null or a clan
            // without a room.
            if (clan == null || !clan.hasKroom()) {
                return;
            }
            Bundle data = new Bundle();
            data.putInt("extra_kroom_id", clan.ktvInfo.rid);
            data.putString("extra_kroom_name", clan.ktvInfo.rname);
            EventBus.EventMessage message = new EventBus.EventMessage(6601);
            message.extra = data;
            EventBus.getInstance().post(message);
        });
    }

    public void bindClan(Clan clan) {
        this.clan = clan;
        if (clan == null || clan.ktvInfo == null || !clan.hasKroom()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        nameView.setText(clan.ktvInfo.rname);
        // Locale.US keeps the number in ASCII digits whatever the device locale.
        usersView.setText(String.format(Locale.US,
                ResourceHelper.getInstance().getString(R.string.online_num_d), clan.ktvInfo.kroomUsers));
    }
}
