/*
 * Flattens three member lists into one list for choosing a clan member, with a single footer row
 * after them. getItemCount adds up the three list sizes plus one. onBindItem maps each position
 * into group one, then group two, then group three, and binds a member row or, past the end, the
 * footer message. A member row stores its ClanPeople as the tag of its info layout, and the
 * holder's click handler passes that view to the listener given at construction. Holders are
 * recycled, so each bind resets visibility and clickability.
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
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

public class ClanPeopleChooseAdapter extends LoadMoreAdapter {
    private ArrayList<ClanPeople> groupOneMembers;
    private ArrayList<ClanPeople> groupTwoMembers;
    private ArrayList<ClanPeople> groupThreeMembers;
    private Context context;
    private View.OnClickListener clickListener5;
    private int listMode = 0;
    private int headCount;
    private int firstGroupCount;
    private int secondGroupCount;

    /**
     * The three lists are kept by reference. Changes the caller makes to them show up at the next
     * count and bind.
     */
    public ClanPeopleChooseAdapter(Context context, View.OnClickListener listener5, ArrayList<ClanPeople> memberGroupOne, 
            ArrayList<ClanPeople> memberGroupTwo, ArrayList<ClanPeople> memberGroupThree) {
        this.clickListener5 = listener5;
        this.context = context;
        this.groupOneMembers = memberGroupOne;
        this.groupTwoMembers = memberGroupTwo;
        this.groupThreeMembers = memberGroupThree;
    }

    @Override
    protected int getItemType(int position) {
        return -101;
    }

    /**
     * Undoes what bindFooter did to a recycled holder: it shows and re-enables the info layout and
     * stores the member as its tag, which the click listener reads back. Badge drawables are
     * looked up by names built from the member's levels. getIdentifier returns 0 when no drawable
     * has that name, and a 0 background resource clears the background.
     */
    private void bindMember(ClanPeopleViewHolder holder, ClanPeople clanPeople) {
        holder.infoLayout.setVisibility(View.VISIBLE);
	    holder.infoLayout.setTag(clanPeople);
        holder.infoLayout.setClickable(true);
        
        holder.portrait.setAvatarUrl(clanPeople.getHeadImg());
        holder.nickLayout.setNickText(clanPeople.getNick(), false);
        holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
        holder.nickLayout.setMaxEms(8);
        holder.titleIcon.setBackgroundResource(context.getResources().getIdentifier("song_friends_"+ clanPeople.getSingerTitleLv(), "drawable", context.getPackageName()));
        holder.levelIcon.setBackgroundResource(context.getResources().getIdentifier("song_friends_o"+ PageCountUtil.getPageCount(clanPeople.getSingerLv()), "drawable", context.getPackageName()));
        holder.nameplateView.bind(clanPeople.fGuardLv, clanPeople.getFamilyAlias(true, 2), clanPeople.fid);
    }
    
    /**
     * Shows the message in place of member details, and turns off clickability so the footer does
     * not act as a member.
     */
    private void bindFooter(ClanPeopleViewHolder holder, int resID) {
        holder.noDataText.setVisibility(View.VISIBLE);
        holder.noDataText.setText(ResourceHelper.getInstance().getString(resID));
        holder.infoLayout.setClickable(false);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        ClanPeopleViewHolder viewHolder = (ClanPeopleViewHolder) holder;
        
        // INVISIBLE keeps the spacer's room above the first row only, and GONE removes it from
        // every other row. This overrides the VISIBLE set in the holder constructor.
        if (position == 0) {
            viewHolder.placeView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.placeView.setVisibility(View.GONE);
        }
        
        viewHolder.noDataText.setVisibility(View.GONE);
        // With sizes 2, 3 and 1, positions 0-1 come from group one, 2-4 from group two at indexes
        // 0-2, and 5 from group three at index 0. Position 6 is the footer.
        if (position < groupOneMembers.size()) {
            bindMember(viewHolder, groupOneMembers.get(position));
        } else if (position - groupOneMembers.size() < groupTwoMembers.size()) {
            bindMember(viewHolder, groupTwoMembers.get(position - groupOneMembers.size()));
        } else if (position - groupOneMembers.size() - groupTwoMembers.size() < groupThreeMembers.size()) {
            bindMember(viewHolder, groupThreeMembers.get(position - groupOneMembers.size() - groupTwoMembers.size()));
        } else {
            viewHolder.infoLayout.setVisibility(View.GONE);
            // listMode 1 shows the no-member-to-transfer text. Any other value shows the
            // no-more-to-load text.
            if (listMode == 1) {
                bindFooter(viewHolder, R.string.no_member_to_transfer);
            } else {
                bindFooter(viewHolder, R.string.load_no_more);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clan_people_for_choose, parent, false);
        return new ClanPeopleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The sizes are re-read into fields on every call. With sizes 2, 3 and 1 the count is 7;
        // with all lists empty it is 1, the footer alone.
        headCount = groupOneMembers.size();
        firstGroupCount = groupTwoMembers.size();
        secondGroupCount = groupThreeMembers.size();
        // one extra row for the footer
        return headCount + firstGroupCount + secondGroupCount + 1;
    }
    @Override
    public int getItemViewType(int position) {
        // While listMode is 0 this compares against -1, which no row has, so each row takes -101
        // from getItemType.
        if (position == listMode - 1) {
            return -100;
        } else {
            return getItemType(position);
        }
    }

    class ClanPeopleViewHolder extends RecyclerView.ViewHolder {
        GiftSenderView portrait;
        NickLayout nickLayout;
        ImageView titleIcon;
        ImageView richLevelIcon;
        ImageView levelIcon;
        LinearLayout medalsLayout;
        TextView titleText;
        TextView noDataText;
        LinearLayout infoLayout;
        ClanNameplateView nameplateView;
        View placeView;

        public ClanPeopleViewHolder(View holder) {
            super(holder);
            portrait = (GiftSenderView) holder.findViewById(R.id.clan_people_portrait_iv);
            nickLayout = (NickLayout) holder.findViewById(R.id.nick_layout);
            titleIcon = (ImageView) holder.findViewById(R.id.clan_people_title_iv);
            richLevelIcon = (ImageView) holder.findViewById(R.id.clan_people_rich_level_iv);
            levelIcon = (ImageView) holder.findViewById(R.id.clan_people_level_iv);
            medalsLayout = (LinearLayout) holder.findViewById(R.id.clan_people_medals_layout);
            titleText = (TextView) holder.findViewById(R.id.clan_people_title);
            noDataText = (TextView) holder.findViewById(R.id.clan_people_no_data);
            infoLayout = (LinearLayout) holder.findViewById(R.id.clan_people_info_ll);
            nameplateView = (ClanNameplateView) holder.findViewById(R.id.clan_nameplate);
            placeView = holder.findViewById(R.id.v_place);
            
            placeView.setVisibility(View.VISIBLE);
            
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Clicks reach the listener only while the layout is visible, but the tracking
                    // call runs for every click.
                    if(v.getVisibility() == View.VISIBLE) {
                        clickListener5.onClick(v);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
