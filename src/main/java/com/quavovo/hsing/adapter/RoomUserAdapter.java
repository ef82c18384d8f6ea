/*
 * Binds room user rows in a RecyclerView, with a display mode from 0 to 3 fixed at construction.
 * Every bind first hides all optional views, then shows those the mode calls for. Mode 2 reads the
 * current liver from KRoomHandler, and mode 3 reads the current room. The close, stop-live and
 * setLiver views all click into the adapter's onClick. It reads the row position from the view's
 * tag and calls ItemEventCallback with the view id, that position and an extra value.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.callback.ItemEventCallback;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.SetLiverBtn;

import java.util.ArrayList;
import java.util.Locale;

public class RoomUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;

    private LayoutInflater inflater;
    private ArrayList<KRoomUserInfo> users;

    /**
     * Chooses the row layout in onBindViewHolder; values other than 0 to 3 leave every optional
     * view hidden and do not set name or avatar.
     */
    private int mode;
    /**
     * Close and stop-live tags are set only while this is non-null at bind time, and onClick does
     * nothing but track the click when it is null.
     */
    public ItemEventCallback listener;  //点击事件接口

    public RoomUserAdapter(Context context, ArrayList<KRoomUserInfo> users, ItemEventCallback c, int mode) {
        this.context = context;

        this.users = users;

        this.mode = mode;
        this.listener = c;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RoomUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_radio_kock, parent, false);
        RoomUserViewHolder holder = new RoomUserViewHolder(view);
        return holder;
    }

    public class RoomUserViewHolder extends RecyclerView.ViewHolder {

        private GiftSenderView avatarView;
        private TextView nameView;

        private LinearLayout infoLayout;
        private TextView areaView;
        private TextView fansView;


        private TextView uidView;

        private TextView livingView;

        private TextView stopLiveView;

        private RelativeLayout closeView;

        private SetLiverBtn setLiverBtnView;

        public RoomUserViewHolder(View view) {
            super(view);
            this.avatarView = (GiftSenderView) view.findViewById(R.id.item_avatar);
            this.nameView = (TextView) view.findViewById(R.id.item_radio_name);
            this.infoLayout = (LinearLayout) view.findViewById(R.id.info_ll);
            this.uidView = (TextView) view.findViewById(R.id.item_radio_uid);
            this.livingView = (TextView) view.findViewById(R.id.item_radio_living);
            // Fixed labels are set once per holder, not on every bind.
            this.livingView.setText(ResourceHelper.getInstance().getString(R.string.living_in_room));
            this.areaView=view.findViewById(R.id.item_area);
            this.fansView=view.findViewById(R.id.item_fan);
            this.stopLiveView=view.findViewById(R.id.stop_live);
            // Listeners are attached once per holder; the row each click belongs to comes from the
            // tag written in onBindViewHolder.
            this.stopLiveView.setOnClickListener(RoomUserAdapter.this);
            this.stopLiveView.setText(ResourceHelper.getInstance().getString(R.string.stop_live));

            this.closeView = (RelativeLayout) view.findViewById(R.id.close_rl);
            this.closeView.setOnClickListener(RoomUserAdapter.this);

            this.setLiverBtnView = (SetLiverBtn) view.findViewById(R.id.setLiver_btn);
            this.setLiverBtnView.setOnClickListener(RoomUserAdapter.this);
        }
    }

    @Override
    public int getItemCount() {
        return users.size() ;
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
       // The early return keeps the tag casts below from running when no listener exists, which
       // matters because close and stop-live tags are only written while one does.
       if (listener == null) {
           SensorsDataAutoTrackHelper.trackViewOnClick(view);
           return;
       }
       // The plain tag must be the Integer row position written at bind time.
       int index = (int)view.getTag();
       switch(view.getId()) {
           case R.id.close_rl:
               // The close view stores a second tag under its own id, holding the mode that bound
               // it. A close tap on row 4 in mode 1 calls onItemEvent(R.id.close_rl, 4, 1).
               int which = (int)view.getTag(view.getId());
               listener.onItemEvent(view.getId(), index, which);
               break;
           case R.id.stop_live:
               // Stop-live and setLiver taps have no extra value and pass -1.
               listener.onItemEvent(view.getId(), index, -1);
               break;
           case R.id.setLiver_btn:
               listener.onItemEvent(view.getId(), index, -1);
               break;
           default:break;
       }
       SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder c, int i) {
        RoomUserViewHolder holder =(RoomUserViewHolder) c;

        KRoomUserInfo user = users.get(i);


        // Everything optional starts hidden, so a recycled holder shows nothing from its previous
        // row or mode.
        holder.infoLayout.setVisibility(View.INVISIBLE);

        holder.uidView.setVisibility(View.INVISIBLE);
        holder.livingView.setVisibility(View.INVISIBLE);
        holder.stopLiveView.setVisibility(View.INVISIBLE);

        holder.closeView.setVisibility(View.INVISIBLE);
        holder.setLiverBtnView.setVisibility(View.INVISIBLE);

        switch (mode) {
            case 0:
            case 1:
            case 3:
                holder.nameView.setText(user.getNick());
                holder.avatarView.setAvatarUrl(user.getSmallHeadImg());
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.areaView.setText(user.getZone());
                // Locale.US keeps the number formatting the same whatever the device locale is.
                holder.fansView.setText(String.format(Locale.US,ResourceHelper.getInstance().getString(R.string.fans_count_d),user.getFansNum()));


                if (mode == 0) {
                    holder.closeView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        holder.closeView.setTag(i);
                        holder.closeView.setTag(R.id.close_rl, 0);
                    }
                } else if (mode == 1) {
                        holder.closeView.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        holder.closeView.setTag(i);
                        holder.closeView.setTag(R.id.close_rl, 1);
                    }
                } else if (mode == 3) {
                    holder.setLiverBtnView.setVisibility(View.VISIBLE);

                    // Unlike the close tag, this tag is written even when no listener is set.
                    holder.setLiverBtnView.setTag(i);

                    KRoom room = KRoomHandler.getInstance().getCurrentRoom();

                    // 如果是房主不显示
                    if (room == null || room.getOwner() != user.getUid()){
                        holder.setLiverBtnView.setVisibility(View.VISIBLE);;

                        // A room_anchor value of 1 gives the remove state; any other value gives
                        // the add state.
                        if (user.getPropers().getRoom_anchor() == 1) {
                            holder.setLiverBtnView.setRemoveState();
                        } else {
                            holder.setLiverBtnView.setAddState();
                        }
                    }else
                        holder.setLiverBtnView.setVisibility(View.GONE);

                }
                break;
            case 2:
                holder.nameView.setText(user.getNick());
                holder.avatarView.setAvatarUrl(user.getSmallHeadImg());
                // In mode 2, infoLayout stays hidden and the row depends on whether this user is
                // the current liver from KRoomHandler.
                KRoomUserInfo hostUser = KRoomHandler.getInstance().getLiverInfo();
                //正在直播的用户显示停止直播，其他用户显示UID
                if (hostUser != null && hostUser.getUid() == user.getUid()) {

                    holder.stopLiveView.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        holder.stopLiveView.setTag(i);
                    }

                    holder.livingView.setVisibility(View.VISIBLE);
                    holder.uidView.setVisibility(View.INVISIBLE);

                } else {
                    holder.closeView.setVisibility(View.VISIBLE);



                    if (listener != null) {
                        holder.closeView.setTag(i);
                        holder.closeView.setTag(R.id.close_rl, 2);
                    }

                    holder.livingView.setVisibility(View.INVISIBLE);
                    holder.uidView.setVisibility(View.VISIBLE);
                    // Formatted with Locale.US, so the uid digits do not follow the device locale.
                    holder.uidView.setText(String.format(Locale.US,ResourceHelper.getInstance().getString(R.string.uid_d_1), user.getUid()));
                }

                break;
        }
    }
}
