/*
 * Shows the seat application list in a room. Each row has the applicant's queue number, avatar,
 * nickname, sex icon and two level badges. An accept button appears only when the current user is
 * the room admin that KRoomHandler reports, and it carries the applicant as its tag for the
 * externally set click listener. The last row shows a different divider line from the rest.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

/**
 * Description: 申请列表
 */
public class SeatApplyAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<KRoomUserInfo> users;
    private View.OnClickListener clickListener;
    /**
     * When true, the admin's button shows the hung_in_seat label instead of the accept text set in
     * the holder.
     */
    private boolean showHungButton = false;

    public SeatApplyAdapter(Context context, final ArrayList<KRoomUserInfo> users) {
        this.context = context;
        this.users = users;

    }

    /**
     * The listener is attached to the accept button only during onBindViewHolder, so it must be
     * set before rows bind.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_seat_apply, parent, false);
        return new SeatViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SeatViewHolder seatViewHolder = (SeatViewHolder) holder;
        KRoomUserInfo userInfo = users.get(position);

        if (userInfo != null) {
            // Numbering starts at 1: position 0 shows "1".
            seatViewHolder.seatIndex.setText(String.valueOf(position + 1));
            seatViewHolder.seatAvatar.setAvatarUrl(userInfo.getSmallHeadImg());
            seatViewHolder.seatNick.setNick(userInfo.getName());
            // A sex value of 0 shows the man icon; any other value shows the woman icon.
            seatViewHolder.seatSex.setBackgroundResource(userInfo.getPropers().getSex() == 0 ? R.drawable.ic_man_42 : R.drawable.ic_woman_42);
            // Badge drawables are looked up by name at run time; a title level of 3 resolves the
            // drawable named song_friends_3. getIdentifier returns 0 when no drawable has that
            // name.
            seatViewHolder.seatTitleRank.setImageResource(HSingApplication.getInstance().getResources().getIdentifier("song_friends_" + userInfo.getSingerTitleLv(), "drawable", HSingApplication.getInstance().getPackageName()));
            // The singer level first passes through PageCountUtil.getPageCount, and that result is
            // appended to the song_friends_o prefix.
            seatViewHolder.seatRank.setImageResource(HSingApplication.getInstance().getResources().getIdentifier("song_friends_o" + PageCountUtil.getPageCount(userInfo.getSingerLv()), "drawable", HSingApplication.getInstance().getPackageName()));

            KRoomUserInfo room_admin = KRoomHandler.getInstance().getRoomAdmin();
            // Compares the admin's uid with the current user's uid. With no admin, or a different
            // admin, the button is hidden.
            if (room_admin != null && room_admin.getUid() == HSingApplication.getInstance().getCurrentUid()) {
                //表示是自己
                seatViewHolder.acceptBtn.setVisibility(View.VISIBLE);
                seatViewHolder.acceptBtn.setOnClickListener(clickListener);
                seatViewHolder.acceptBtn.setTag(userInfo);

                if (showHungButton) {
                    seatViewHolder.acceptBtn.setText(ResourceHelper.getInstance().getString(R.string.hung_in_seat));
                }
            } else {
                seatViewHolder.acceptBtn.setVisibility(View.GONE);
            }

            // The last row shows line2 instead of line1. Both lines are set explicitly on every
            // bind, so a rebound holder shows the right divider after the list changes size.
            if (position == users.size() - 1) {
                seatViewHolder.line1.setVisibility(View.GONE);
                seatViewHolder.line2.setVisibility(View.VISIBLE);
            } else {
                seatViewHolder.line1.setVisibility(View.VISIBLE);
                seatViewHolder.line2.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused at the position it was
        // created for.
        return position;
    }

    class SeatViewHolder extends RecyclerView.ViewHolder {

        TextView seatIndex;
        GiftSenderView seatAvatar;
        NickLayout seatNick;
        ImageView seatSex;
        ImageView seatRank;
        ImageView seatTitleRank;
        TextView acceptBtn;
        View line1;
        View line2;

        public SeatViewHolder(View view) {
            super(view);
            seatIndex = (TextView) view.findViewById(R.id.seat_index);
            seatAvatar = (GiftSenderView) view.findViewById(R.id.seat_avatar);
            seatNick = (NickLayout) view.findViewById(R.id.seat_nick);
            seatSex = (ImageView) view.findViewById(R.id.seat_sex);
            seatRank = (ImageView) view.findViewById(R.id.seat_hsing_rank);
            seatTitleRank = (ImageView) view.findViewById(R.id.seat_hsing_title_rank);
            acceptBtn = (TextView) view.findViewById(R.id.accept_btn);
            // Default label, which onBindViewHolder may replace with hung_in_seat.
            acceptBtn.setText(ResourceHelper.getInstance().getString(R.string.accept));
            line1 = view.findViewById(butterknife.R.id.line1);
            line2 = view.findViewById(R.id.line2);
        }
    }
}
