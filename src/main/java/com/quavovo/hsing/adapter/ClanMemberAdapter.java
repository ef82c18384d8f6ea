/*
 * Lists the members of a clan in one column: the leader row, then admins, then ordinary members,
 * followed by a final footer position. When a group is empty, a notice row stands in its place.
 * getItemCount recomputes leaderCount, adminCount, memberCount and totalCount from the three
 * lists. onBindItem and getItemViewType read those fields, so binding depends on getItemCount
 * having run on the current lists. Section headers are drawn on the first row of each section,
 * with online counts that setOnlineCounts can change. Member row clicks are passed to the supplied
 * listener, with the ClanPeople in the view's tag.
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

public class ClanMemberAdapter extends LoadMoreAdapter {
    private ArrayList<ClanPeople> leaders;
    private ArrayList<ClanPeople> admins;
    private ArrayList<ClanPeople> members;
    private Context context;
    private int totalCount = 0;
    private int leaderCount;
    private int adminCount;
    private int memberCount;
    /**
     * Receives clicks on a bound member row; the clicked view's tag holds that row's ClanPeople.
     */
    private View.OnClickListener clickListener7;
    private int noticeType;
    /**
     * Online counts are shown in the section headers only. Changing them takes effect on the next
     * bind.
     */
    private int leaderOnlineCount;
    private int memberOnlineCount;

    public ClanMemberAdapter(Context context, View.OnClickListener listener, int noticeType, ArrayList<ClanPeople> leaders,
                             ArrayList<ClanPeople> admins, ArrayList<ClanPeople> members, int leaderOnlineCount, int memberOnlineCount) {
        this.clickListener7 = listener;
        this.noticeType = noticeType;
        this.context = context;
        this.leaders = leaders;
        this.admins = admins;
        this.members = members;
        this.leaderOnlineCount = leaderOnlineCount;
        this.memberOnlineCount = memberOnlineCount;
    }

    @Override
    protected int getItemType(int position) {
        // Every position except the last gets type -101; getItemViewType gives the last position
        // -100.
        return -101;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clan_people, parent, false);
        return new ClanMemberViewHolder(view);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder baseHolder, int position) {
        final ClanMemberViewHolder holder = (ClanMemberViewHolder) baseHolder;
        // The header is hidden first because holders are recycled, and only section-start
        // positions turn it back on.
        holder.titleTv.setVisibility(View.GONE);
        // Position 0 always carries the leader header. The next header appears at position
        // leaderCount, or at leaderCount+adminCount once admins exist. Example: leaderCount 1,
        // adminCount 0, memberCount 2 puts the leader-group header with the online count at
        // position 1 and the member header at position 2.
        if(position == 0) {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.titleTv.setText(ResourceHelper.getInstance().getString(R.string.shaikh));
        } else if(position == leaderCount && leaderOnlineCount != 0) {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.titleTv.setText(ResourceHelper.getInstance().getString(R.string.shaikh2) + " (" + leaderOnlineCount + ")");
        } else if(admins.isEmpty()) {
            if(position == leaderCount) {
                if(memberCount != 0) {
                    holder.titleTv.setVisibility(View.VISIBLE);
                    holder.titleTv.setText(ResourceHelper.getInstance().getString(R.string.shaikh2) + " (" + leaderOnlineCount + ")");
                } else {
                    holder.titleTv.setVisibility(View.VISIBLE);
                    holder.titleTv.setText(ResourceHelper.getInstance().getString(R.string.member) + " (" + memberOnlineCount + ")");
                }
            } else if(position == leaderCount+1) {
                holder.titleTv.setVisibility(View.VISIBLE);
                holder.titleTv.setText(ResourceHelper.getInstance().getString(R.string.member) + " (" + memberOnlineCount + ")");
            }
        } else if(position == leaderCount+adminCount) {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.titleTv.setText(ResourceHelper.getInstance().getString(R.string.member) + " (" + memberOnlineCount + ")");
        }

        // Only leaders.get(0) is bound, and admin and member indexes are offset by one. Example:
        // leaderCount 1, adminCount 2, memberCount 3 maps position 0 to the leader, positions 1
        // and 2 to admins 0 and 1, positions 3 to 5 to members.get(position-3), and position 6 to
        // the footer (total 7).
        if(position == 0) {
            holder.noDataTv.setVisibility(View.GONE);
            bindMember(holder, leaders.get(0));
        } else if(adminCount == 0 && memberCount == 0) {
            holder.infoLayout.setVisibility(View.GONE);
            if(noticeType == 2 || noticeType == 1) {
                bindNotice(holder, R.string.clan_member_notice1);
            } else {
                bindNotice(holder, R.string.clan_member_notice2);
            }
        } else if(adminCount != 0 && memberCount == 0) {
            // Positions past the admins hold the single notice row that getItemCount reserves when
            // there are no members.
            if(position <= adminCount) {
                holder.noDataTv.setVisibility(View.GONE);
                bindMember(holder, admins.get(position-1));
            } else {
                holder.infoLayout.setVisibility(View.GONE);
                if(noticeType == 2 || noticeType == 1) {
                    bindNotice(holder, R.string.clan_member_notice1);
                } else {
                    bindNotice(holder, R.string.clan_member_notice2);
                }
            }
        } else if(adminCount == 0 && memberCount != 0) {
            if(position == leaderCount) {
                holder.infoLayout.setVisibility(View.GONE);
                if(noticeType == 2) {
                    bindNotice(holder, R.string.clan_member_notice3);
                } else {
                    bindNotice(holder, R.string.clan_member_notice4);
                }
            } else {
                holder.noDataTv.setVisibility(View.GONE);
                bindMember(holder, members.get(position-2));
            }
        } else {
            if(position <= adminCount) {
                holder.noDataTv.setVisibility(View.GONE);
                bindMember(holder, admins.get(position - 1));
            } else {
                holder.noDataTv.setVisibility(View.GONE);
                bindMember(holder, members.get(position - adminCount - 1));
            }
        }
    }

    @Override
    public int getItemCount() {
        leaderCount = leaders.size();
        adminCount = admins.size();
        memberCount = members.size();

        // With no leaders, only the footer position is counted. Each "+1" adds either a notice row
        // that stands in for an empty group or the trailing footer.
        if(leaderCount == 0) {
            totalCount = 1;
        } else if(adminCount == 0 && memberCount == 0) {
            totalCount = leaderCount+1+1;
        } else if(adminCount != 0 && memberCount == 0) {
            totalCount = leaderCount+adminCount+1+1;
        } else if(adminCount == 0 && memberCount != 0) {
            totalCount = leaderCount+1+memberCount+1;
        } else {
            totalCount = leaderCount+adminCount+memberCount+1;
        }

        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 需要添加一个item，该item是一个垫底的view
        if (position != totalCount - 1) {
            return getItemType(position);
        }

        return -100;
    }

    /**
     * The row is made visible and clickable again here because bindNotice may have hidden it or
     * made it unclickable on an earlier use of this holder.
     */
    private void bindMember(ClanMemberViewHolder holder, ClanPeople people) {
        holder.infoLayout.setVisibility(View.VISIBLE);
        holder.infoLayout.setTag(people);
        holder.infoLayout.setClickable(true);

        holder.portraitIv.setAvatarUrl(people.getHeadImg());
        holder.nickLayout.setNickText(people.getNick(), false);
        holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
        holder.nickLayout.setMaxEms(8);
        // The title and level badges are resolved by drawable name. The level badge uses the page
        // count of the singer level, not the level itself.
        holder.titleIv.setBackgroundResource(context.getResources().getIdentifier("song_friends_"+people.getSingerTitleLv(), "drawable", context.getPackageName()));
        holder.levelIv.setBackgroundResource(context.getResources().getIdentifier("song_friends_o"+ PageCountUtil.getPageCount(people.getSingerLv()), "drawable", context.getPackageName()));
        holder.nameplateView.bind(people.fGuardLv, people.getFamilyAlias(true, 2), people.fid);
    }

    private void bindNotice(ClanMemberViewHolder holder, int id) {
        // Callers hide infoLayout before this, so only the notice text shows. The row also stops
        // being clickable.
        holder.noDataTv.setVisibility(View.VISIBLE);
        holder.noDataTv.setText(ResourceHelper.getInstance().getString(id));
        holder.infoLayout.setClickable(false);
    }

    /**
     * This does not refresh the list; the new counts appear only in headers bound afterwards.
     */
    public void setOnlineCounts(int leaderCount, int memberCount) {
        leaderOnlineCount = leaderCount;
        memberOnlineCount = memberCount;
    }

    class ClanMemberViewHolder extends RecyclerView.ViewHolder {
        GiftSenderView portraitIv;//头像
        NickLayout nickLayout;//昵称
        ImageView titleIv;//职位
        ImageView richLevelIv;
        ImageView levelIv;
        LinearLayout medalsLayout;//勋章
        TextView titleTv;
        TextView noDataTv;
        LinearLayout infoLayout;
        ClanNameplateView nameplateView;

        public ClanMemberViewHolder(View v) {
            super(v);
            portraitIv = v.findViewById(R.id.clan_people_portrait_iv);
            nickLayout = v.findViewById(R.id.nick_layout);
            titleIv = v.findViewById(R.id.clan_people_title_iv);
            richLevelIv = v.findViewById(R.id.clan_people_rich_level_iv);
            levelIv = v.findViewById(R.id.clan_people_level_iv);
            medalsLayout = v.findViewById(R.id.clan_people_medals_layout);
            titleTv = v.findViewById(R.id.clan_people_title);
            noDataTv = v.findViewById(R.id.clan_people_no_data);
            infoLayout = v.findViewById(R.id.clan_people_info_ll);
            nameplateView = v.findViewById(R.id.clan_nameplate);

            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Clicks are forwarded only while the row is visible, so notice rows, whose
                    // info layout is hidden, never reach the listener.
                    if(v.getVisibility() == View.VISIBLE)
                        clickListener7.onClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }
}
