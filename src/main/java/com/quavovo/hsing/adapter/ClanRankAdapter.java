/*
 * Binds clan rows in a LoadMoreAdapter ranking list. Each row shows the avatar, an optional frame,
 * name, level, and member and song counts, and for rank types 1 and 2 also a score and a rank
 * badge. The clan list given to the constructor is kept here for binding and is also passed to
 * setItems. The adapter itself listens for clicks on the whole row and on the join button. Each
 * clicked view carries its position in its tag, and onClick forwards that position with the view
 * id to the IntPairCallback.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.Locale;

public class ClanRankAdapter extends LoadMoreAdapter implements View.OnClickListener{

    private Context context;
    private ArrayList<Clan> clans;
    private IntPairCallback itemClickListener4;
    private int rankType;

    public ClanRankAdapter(Context context, ArrayList<Clan> clans, IntPairCallback listener, int rankType) {

        this.context = context;
        this.clans = clans;
        this.itemClickListener4 = listener;
        this.rankType = rankType;
        setItems(clans);
    }

    /**
     * The apply-to-join button is hidden once the signed-in user has a nonzero fid. Otherwise
     * user_status 0 shows an enabled apply label, 1 shows a disabled applying label and 2 hides
     * the button. Any other value leaves the view as the recycled row last had it.
     */
    private void bindJoinStatus(TextView tvJoinStatus, int position, Clan clan) {
        UserInfo selfUserInfo = UserInfoManager.getInstance().getSelfUserInfo();
        if (selfUserInfo != null && selfUserInfo.fid != 0 ) {
            tvJoinStatus.setVisibility(View.GONE);
            return;
        }
        switch (clan.user_status) {
            case 0:
                tvJoinStatus.setVisibility(View.VISIBLE);
                tvJoinStatus.setEnabled(true);
                tvJoinStatus.setText(ResourceHelper.getInstance().getString(R.string.clan_apply_member));
                break;
            case 1:
                tvJoinStatus.setVisibility(View.VISIBLE);
                tvJoinStatus.setEnabled(false);
                tvJoinStatus.setText(ResourceHelper.getInstance().getString(R.string.clan_applying_member));
                break;
            case 2:
                tvJoinStatus.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The listener and tag are set in every case that gets past the fid check, so onClick can
        // read the position back from the tag.
        tvJoinStatus.setOnClickListener(this);
        tvJoinStatus.setTag(position);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        // Reads from the list kept by the constructor, so the position must be within that list's
        // bounds.
        Clan clan = clans.get(position);
        ClanRankHolder clanRankHolder = (ClanRankHolder) holder;
        //重置clickListener
        clanRankHolder.totalView.setOnClickListener(null);
        // A null clan leaves the row's other views as the recycled holder last showed them; only
        // the row click has been cleared.
        if (clan != null) {
            ImageLoader.getInstance().showUrlWith(clanRankHolder.avatarView, clan.avatar, ImageDefaults.clanAvatarOptions);

            // With no family frame URL, the frame view shows the week-star drawable only when the
            // clan has the week-star tag. With a URL, the frame is always shown and loaded from
            // that URL.
            String frameUrl = clan.getFamilyFrame();
            if (TextUtils.isEmpty(frameUrl)) {
                clanRankHolder.frameIcon.setVisibility(clan.hasWeekStarTag() ? View.VISIBLE : View.GONE);
                Glide.with(clanRankHolder.itemView.getContext()).load(R.drawable.week_star_kroom_frame_icon2).into(clanRankHolder.frameIcon);
            } else {
                clanRankHolder.frameIcon.setVisibility(View.VISIBLE);
                Glide.with(clanRankHolder.itemView.getContext()).load(frameUrl).into(clanRankHolder.frameIcon);
            }

            bindJoinStatus(clanRankHolder.joinStatusView, position, clan);
            clanRankHolder.totalView.setOnClickListener(this);
            clanRankHolder.totalView.setTag(position);
            clanRankHolder.nameView.setText(clan.familyName);
            // Locale.US keeps the level digits ASCII whatever the device locale; levelInfo must be
            // non-null here.
            clanRankHolder.levelView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.clan_lv_d), clan.levelInfo.level));
            clanRankHolder.memberNumView.setText(String.valueOf(clan.memberNum));
            clanRankHolder.songNumView.setText(String.valueOf(clan.songNum));
            // Rank types 1 and 2 show the score and the rank. Any other type hides both the score
            // and the whole rank container.
            if (rankType == 1 || rankType == 2) {
                clanRankHolder.popularityView.setVisibility(View.VISIBLE);
                clanRankHolder.popularityView.setText(String.valueOf(clan.rank_score));
                clanRankHolder.rankNumContainer.setVisibility(View.VISIBLE);
                // Positions are zero-based. Positions 0 to 2 get a medal icon and a colored avatar
                // border. Position 3 and later show the plain number (position 3 shows "4") and
                // clear the border, since the holder may have been recycled from a top-three row.
                if (position > 2) {
                    clanRankHolder.avatarView.clearBorder();
                    clanRankHolder.rankNumView.setVisibility(View.VISIBLE);
                    clanRankHolder.rankIcon.setVisibility(View.GONE);
                    clanRankHolder.rankNumView.setText(String.valueOf(position + 1));
                } else {
                    clanRankHolder.rankIcon.setVisibility(View.VISIBLE);
                    clanRankHolder.rankNumView.setVisibility(View.GONE);
                    // The 1-based ranking picks the border color and the no1, no2 or no3
                    // background.
                    int ranking = position + 1;
                    switch (ranking) {
                        case 1:
                            clanRankHolder.avatarView.setBorder(1.0F, Color.parseColor("#FFC77E"));
                            clanRankHolder.rankIcon.setBackgroundResource(R.drawable.no1);
                            break;
                        case 2:
                            clanRankHolder.avatarView.setBorder(1.0F, Color.parseColor("#BFC9E2"));
                            clanRankHolder.avatarView.setTag(100);
                            clanRankHolder.rankIcon.setBackgroundResource(R.drawable.no2);
                            break;
                        case 3:
                            clanRankHolder.avatarView.setBorder(1.0F, Color.parseColor("#FFCDB2"));
                            clanRankHolder.rankIcon.setBackgroundResource(R.drawable.no3);
                            break;
                    }
                }
            } else {
                clanRankHolder.popularityView.setVisibility(View.GONE);
                clanRankHolder.rankNumContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context instead of the parent's context. attachToRoot is
        // false so RecyclerView attaches the view itself.
        View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.recycler_item_clan_rank, parent, false);
        return new ClanRankHolder(view);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both cases cast the tag to Integer, relying on onBindItem and bindJoinStatus having
        // stored the position there first. A join click also records a report label on the view.
        switch (v.getId()) {
            case R.id.total_rl:
                itemClickListener4.onValuesChanged(R.id.total_rl, (Integer) v.getTag());
                break;
            case R.id.tvJoinStatus:
                itemClickListener4.onValuesChanged(R.id.tvJoinStatus, (Integer) v.getTag());
                ReportUtil.setViewClickContent(v, "家族-点击申请加入");
                break;
            default:
                break;
        }
        // The analytics tracking call runs for every click, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected int getItemType(int position) {
        // Returns the same fixed type for every position.
        return -101;
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat
     * findViewById lookups.
     */
    public class ClanRankHolder extends RecyclerView.ViewHolder {

        View totalView;
        RoundImageView1 avatarView;
        View rankNumContainer;
        ImageView rankIcon;
        TextView rankNumView;
        TextView nameView;
        TextView levelView;
        TextView memberNumView;
        TextView songNumView;
        TextView popularityView;
        ImageView frameIcon;
        TextView joinStatusView;

        public ClanRankHolder(View itemView) {
            super(itemView);
            totalView = itemView.findViewById(R.id.total_rl);
            avatarView = (RoundImageView1) itemView.findViewById(R.id.clan_item_avatar);
            rankNumContainer = itemView.findViewById(R.id.rank_num_rl);
            rankIcon = (ImageView) itemView.findViewById(R.id.rank_num_iv);
            rankNumView = (TextView) itemView.findViewById(R.id.rank_num);
            nameView = (TextView) itemView.findViewById(R.id.clan_item_name);
            levelView = (TextView) itemView.findViewById(R.id.clan_item_level);
            memberNumView = (TextView) itemView.findViewById(R.id.member_number);
            songNumView = (TextView) itemView.findViewById(R.id.work_number);
            popularityView = (TextView) itemView.findViewById(R.id.popularity);
            frameIcon = (ImageView) itemView.findViewById(R.id.week_star_kroom_frame);
            joinStatusView = (TextView) itemView.findViewById(R.id.tvJoinStatus);
        }
    }
}
