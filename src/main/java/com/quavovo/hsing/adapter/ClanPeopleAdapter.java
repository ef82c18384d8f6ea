/*
 * Shows clan members in a RecyclerView, one row per ClanPeople entry, on top of LoadMoreAdapter's
 * item handling. The constructor gives the same list to the base class through setItems and also
 * keeps it for binding, so both read one shared list. Each row shows an avatar, a nickname and two
 * badge images whose drawables are looked up by name at bind time. Taps on a row's info area go to
 * the listener passed in, and the tapped view carries its ClanPeople as its tag.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.ClanPeople;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

public class ClanPeopleAdapter extends LoadMoreAdapter {
    /**
     * The same list instance is given to setItems, and onBindItem indexes into it with the
     * position it receives, so it must stay in step with the base class's items.
     */
    private ArrayList<ClanPeople> people;
    private Context context;
    /**
     * Receives taps on a row's info layout; the tapped view carries the ClanPeople set as its tag
     * in bindPeople.
     */
    private View.OnClickListener itemClickListener2;

    public ClanPeopleAdapter(Context context, View.OnClickListener listener,
                             ArrayList<ClanPeople> clanPeoples) {
        this.context = context;
        this.people = clanPeoples;
        this.itemClickListener2 = listener;
        setItems(clanPeoples);
    }

    @Override
    protected int getItemType(int position) {
        // There is a single row type, so every row is built by onCreateItemViewHolder from the
        // same layout.
        return 0;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, int position) {
        ClanPeopleViewHolder holder = (ClanPeopleViewHolder) viewHolder;
        // The title and no-data text views in the layout are hidden for every bound row; only the
        // info layout is shown.
        holder.titleText.setVisibility(View.GONE);
        holder.noDataText.setVisibility(View.GONE);
        ClanPeople clanPeople = people.get(position);

        bindPeople(holder, clanPeople);
    }

    private void bindPeople(ClanPeopleViewHolder holder, ClanPeople clanPeople) {
        holder.infoLayout.setVisibility(View.VISIBLE);
        // The tag is how the shared click listener learns which member was tapped, since one
        // listener serves every row.
        holder.infoLayout.setTag(clanPeople);
        holder.portraitView.setAvatarUrl(clanPeople.getHeadImg());
        holder.nickLayout.setNickText(clanPeople.getNick(), false);
        holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
        holder.nickLayout.setMaxEms(8);
        // Drawables are found by name at runtime, so title level 3 resolves to a drawable named
        // song_friends_3. When no such name exists getIdentifier returns 0, and
        // setBackgroundResource with 0 clears the background.
        int resid = context.getResources().getIdentifier(
                "song_friends_" + clanPeople.getSingerTitleLv(), "drawable", context.getPackageName());
        holder.titleView.setBackgroundResource(resid);
        // The level badge name uses the result of PageCountUtil.getPageCount on the singer level,
        // prefixed with song_friends_o, not the level itself.
        resid = context.getResources().getIdentifier(
                "song_friends_o" + PageCountUtil.getPageCount(clanPeople.getSingerLv()), "drawable", context.getPackageName());
        holder.levelView.setBackgroundResource(resid);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.item_clan_people, parent, false);
        return new ClanPeopleViewHolder(itemView);
    }

    /**
     * Inner class so its click handler can reach the adapter's itemClickListener2; it looks up
     * every view once per inflated row.
     */
    class ClanPeopleViewHolder extends RecyclerView.ViewHolder {
        GiftSenderView portraitView;
        NickLayout nickLayout;
        ImageView titleView;
        ImageView richLevelView;
        ImageView levelView;
        LinearLayout medalsLayout;

        TextView titleText;
        TextView noDataText;

        LinearLayout infoLayout;

        public ClanPeopleViewHolder(View itemView) {
            super(itemView);
            portraitView = (GiftSenderView) itemView.findViewById(R.id.clan_people_portrait_iv);
            nickLayout = (NickLayout) itemView.findViewById(R.id.nick_layout);
            titleView = (ImageView) itemView.findViewById(R.id.clan_people_title_iv);
            richLevelView = (ImageView) itemView.findViewById(R.id.clan_people_rich_level_iv);
            levelView = (ImageView) itemView.findViewById(R.id.clan_people_level_iv);
            medalsLayout = (LinearLayout) itemView.findViewById(R.id.clan_people_medals_layout);

            titleText = (TextView) itemView.findViewById(R.id.clan_people_title);
            noDataText = (TextView) itemView.findViewById(R.id.clan_people_no_data);

            infoLayout = (LinearLayout) itemView.findViewById(R.id.clan_people_info_ll);
            // The listener is attached once, when the holder is created, not on each bind; the
            // current member reaches it only through the tag set in bindPeople.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    itemClickListener2.onClick(v);
                    // The click goes to the adapter's listener first and is then recorded by the
                    // Sensors Data auto-track helper.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
