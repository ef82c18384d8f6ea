/*
 * Lists users who have applied for a radio seat in a room as a LoadMoreAdapter, each row showing a
 * 1-based index, avatar, nick, two singer-level icons and an action button. In the default mode
 * the button accepts the application; after setSeatMode(true) the index is hidden and the button
 * either invites the user or shows that they are already seated or already invited. Invitations
 * made in seat mode are remembered in invitedUids until clearInvited runs. Each button tap goes to
 * the listener from setClickListener with the row's KRoomUserInfo in the button's tag, and the
 * button is hidden on the current user's own row or when radio seats are off.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RadioSeatApplyAdapter extends LoadMoreAdapter<KRoomUserInfo> {

    /**
     * Same list handed to setItems; binding reads rows from it directly by position.
     */
    private ArrayList<KRoomUserInfo> users;
    private Context context;

    private View.OnClickListener clickListener;

    class SeatApplyHolder extends RecyclerView.ViewHolder {

        TextView indexView;
        HeadPortraitView avatarView;
        NickLayout nickLayout;
        ImageView sexView;
        ImageView rankView;
        ImageView titleRankView;
        TextView acceptButton;

        public SeatApplyHolder(View view) {
            super(view);

            indexView = view.findViewById(R.id.seat_index);
            avatarView = view.findViewById(R.id.seat_avatar);
            nickLayout = view.findViewById(R.id.seat_nick);
            sexView = view.findViewById(R.id.seat_sex);
            rankView = view.findViewById(R.id.seat_hsing_rank);
            titleRankView = view.findViewById(R.id.seat_hsing_title_rank);
            acceptButton = view.findViewById(R.id.accept_btn);
        }
    }

    private boolean seatMode = false;
    /**
     * Uids invited while in seat mode, kept across binds so an invited row stays disabled until
     * clearInvited.
     */
    private Set<Integer> invitedUids = new HashSet<>();

    public RadioSeatApplyAdapter(Context context, ArrayList<KRoomUserInfo> users) {
        super();
        this.context = context;
        this.users = users;
        setItems(users);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_kroom_multi_radio_seat_apply, parent, false);
        return new SeatApplyHolder(view);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int pos) {

        SeatApplyHolder seatApplyHolder = (SeatApplyHolder)holder;
        KRoomUserInfo index = users.get(pos);
        // Re-enabled first since a recycled holder may have been disabled for another user.
        seatApplyHolder.acceptButton.setEnabled(true);

        // A null entry gets no other update.
        if (index != null)
        {
            seatApplyHolder.indexView.setVisibility(View.VISIBLE);
            seatApplyHolder.indexView.setText(String.valueOf(pos + 1));
            seatApplyHolder.avatarView.setUserInfoFromKRoom(index);
            seatApplyHolder.nickLayout.setNick(index.getName());
            seatApplyHolder.nickLayout.getNickTextView().setTextColor(Color.parseColor("#0C0C0C"));
            seatApplyHolder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);

            // 歌手等级
            String resTitle = "song_friends_" + index.getSingerTitleLv();
            int resTitleId = HSingApplication.getContext().getResources().getIdentifier(resTitle, "drawable",
                    HSingApplication.getContext().getPackageName());
            seatApplyHolder.titleRankView.setImageResource(resTitleId);

            // The second icon name uses the singer level after PageCountUtil.getPageCount,
            // prefixed with "song_friends_o".
            String res = "song_friends_o" + PageCountUtil.getPageCount(index.getSingerLv());
            int resId = HSingApplication.getContext().getResources().getIdentifier(res, "drawable",
                    HSingApplication.getContext().getPackageName());
            seatApplyHolder.rankView.setImageResource(resId);
            if(RoomModuleHub.getGiftModule().isRadioSeatEnabled()){
                seatApplyHolder.acceptButton.setVisibility(View.VISIBLE);
                // In seat mode the uid is recorded before the listener runs, so the row shows the
                // invited label the next time it is bound.
                seatApplyHolder.acceptButton.setOnClickListener(view -> {
                    if (seatMode) {
                        invitedUids.add(index.getUid());
                    }
                    clickListener.onClick(view);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                // The tag carries this row's user to the shared click listener.
                seatApplyHolder.acceptButton.setTag(index);
                if (seatMode) {
                    seatApplyHolder.indexView.setVisibility(View.GONE);
                    // Being seated is checked before being invited, so a seated user shows the
                    // seated label even if invited earlier.
                    if (RoomModuleHub.getRadioSeatModule().isInSeat(index.getUid())) {
                        seatApplyHolder.acceptButton.setEnabled(false);
                        seatApplyHolder.acceptButton.setText(ResourceHelper.getInstance().getString(R.string.already_in_seat));
                    } else if (invitedUids.contains(index.getUid())){
                        seatApplyHolder.acceptButton.setEnabled(false);
                        seatApplyHolder.acceptButton.setText(HSingApplication.getResString(R.string.kroom_radio_up_seat_invited));
                    } else {
                        seatApplyHolder.acceptButton.setEnabled(true);
                        seatApplyHolder.acceptButton.setText(ResourceHelper.getInstance().getString(R.string.hung_in_seat));
                    }
                }
                else {
                    seatApplyHolder.acceptButton.setText(ResourceHelper.getInstance().getString(R.string.accept2));
                }

                // 自己这一项不显示按钮
                if(index.getUid() == JNI.pack.RoomRouter.getMyUid()) {
                    seatApplyHolder.acceptButton.setText("");
                    seatApplyHolder.acceptButton.setTag(null);
                    seatApplyHolder.acceptButton.setVisibility(View.GONE);
                }
            }
            else {
                // With radio seats off the tag is cleared too, so no user from an earlier bind is
                // left on the hidden button.
                seatApplyHolder.acceptButton.setText("");
                seatApplyHolder.acceptButton.setTag(null);
                seatApplyHolder.acceptButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Takes effect on rows as they are next bound; it does not refresh the list itself.
     */
    public void clearInvited() {
        invitedUids.clear();
    }

    @Override
    protected int getItemType(int i) {
        return 0;
    }

    /**
     * Refreshes all rows so indices and button labels switch to the new mode at once.
     */
    public void setSeatMode(boolean seatMode) {
        this.seatMode = seatMode;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
