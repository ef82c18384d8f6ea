/*
 * Shows KRoom rooms on top of LoadMoreAdapter in one of three modes that decide which badges and
 * controls a row gets. Only mode 3 keeps load-more, can show per-row delete buttons, and reacts to
 * event 6136 by removing the room whose rid it carries. Row taps post event 6601 with the room,
 * and delete taps ask RoomManager to unfocus the room. Row positions reach onClick through view
 * tags keyed by the tapped view's id. The constructor registers with EventBus and clear()
 * unregisters, so clear() ends event handling.
 */
package com.quavovo.hsing.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class RecentVisitAdapter extends LoadMoreAdapter<KRoom> implements View.OnClickListener,
        EventBus.EventListener {

    /**
     * Supplied by the caller and attached to every row layout, so long-press handling is decided
     * outside this adapter.
     */
    private View.OnLongClickListener longClickListener;

    public static class KRoomViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatarView;
        ImageView kockView;
        TextView onlineNumView;
        TextView numberView;
        TextView descView;
        ImageView radioTagView;
        ImageView weekStarFrameView;
        TextView weekStarTagView;
        TextView createTagView;
        View createTagShadow;
        View totalLayout;
        ImageView deleteView;

        /**
         * The tag texts are set once per holder since they do not depend on the room; the
         * week-star text is only set when the flavor check passes, and its size drops to 8sp when
         * the configured app name equals one fixed value.
         */
        public KRoomViewHolder(View view) {
            super(view);
            this.createTagView = view.findViewById(R.id.item_kroom_create_tag);
            this.createTagView.setText(ResourceProvider.getInstance().getString(R.string.my_create_kroom));
            this.createTagShadow = view.findViewById(R.id.create_tag_shadow);
            this.totalLayout = view.findViewById(R.id.item_kroom_total_layout);
            this.nameView = view.findViewById(R.id.item_kroom_name_tv);
            this.avatarView = view.findViewById(R.id.item_kroom_avatar_iv);
            this.kockView = view.findViewById(R.id.item_kroom_kock_iv);
            this.onlineNumView = view.findViewById(R.id.item_online_num_tv);
            this.numberView = view.findViewById(R.id.item_kroom_number_tv);
            this.descView = view.findViewById(R.id.item_kroom_desc_tv);
            this.radioTagView = view.findViewById(R.id.item_kroom_radio_tag);
            this.weekStarFrameView = view.findViewById(R.id.week_star_kroom_frame);
            this.weekStarTagView = view.findViewById(R.id.week_star_kroom_tag);
            if(BuildFlavor.isNotIndiaOrGosing()) this.weekStarTagView.setText(HSingApplication.getResString(R.string.week_star_kroom));
            if (TextUtils.equals(UrlConfig.appName, "wekara")) {
                this.weekStarTagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
            this.deleteView = view.findViewById(R.id.item_kroom_del);
        }
    }

    /**
     * 1, 2 or 3 select the branch in bindKRoom; any other value skips the switch, leaving those
     * views as the holder last had them.
     */
    private int mode;
    /**
     * Used only by mode 3 rows; changed through setDeleteMode, which rebinds every row.
     */
    private boolean deleteMode = false;

    public RecentVisitAdapter(ArrayList<KRoom> items, View.OnLongClickListener longClickListener, int mode) {
        this.longClickListener = longClickListener;
        this.mode = mode;
        setItems(items);

        // Any mode but 3 marks the list complete and turns load-more off, so only mode 3 pages in
        // more rooms.
        if (mode != 3) {
            setNoMore(true);
            setLoadMoreEnabled(false);
        }

        // Registration for 6136 here is undone only by clear(), so clear() must run for the
        // adapter to stop receiving events.
        EventBus.getInstance().register(this, 6136);

    }

    private void bindKRoom(KRoomViewHolder holder, int position, KRoom room) {
        // The tag and listeners are set before the null check, so even a null room keeps a current
        // position tag; content views are only updated for a non-null room.
        holder.totalLayout.setTag(R.id.item_kroom_total_layout, position);
        holder.totalLayout.setOnClickListener(this);
        holder.totalLayout.setOnLongClickListener(longClickListener);
        if(room != null) {
            if(room.isRadio()) {
                holder.radioTagView.setVisibility(View.VISIBLE);
            }else {
                holder.radioTagView.setVisibility(View.GONE);
            }
            holder.nameView.setText(room.getRname());
            ImageLoader.getInstance().showUrlWith(holder.avatarView, room.getPic_url(), ImageDefaults.listBgOptions);
            holder.onlineNumView.setText(String.valueOf(room.getUsers()));
            holder.numberView.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.id), room.getRid()));
            if(room.isRadio()) {
                holder.descView.setText(room.getOwner_nick());
            }else {
                holder.descView.setText(room.getIntro());
            }

            String frame_resource_url = room.getFrame_resource_url();
            // With a frame URL the frame is shown and loaded by Glide; with an empty one it is
            // shown only if the room has a week-star tag, without loading an image here.
            if (TextUtils.isEmpty(frame_resource_url)) {
                holder.weekStarFrameView.setVisibility(room.hasWeekStarTag() ? View.VISIBLE : View.GONE);
            } else {
                holder.weekStarFrameView.setVisibility(View.VISIBLE);
                Glide.with(holder.itemView.getContext()).load(frame_resource_url).into(holder.weekStarFrameView);
            }
            holder.weekStarTagView.setVisibility(room.hasWeekStarTag() ? View.VISIBLE : View.GONE);

            switch (mode) {
                case 1:
                    holder.createTagView.setVisibility(View.GONE);
                    holder.createTagShadow.setVisibility(View.GONE);
                    // The kock view shows for any room type other than 1.
                    holder.kockView.setVisibility(room.getType() != 1 ? View.VISIBLE : View.GONE);
                    holder.deleteView.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.createTagView.setVisibility(View.GONE);
                    holder.createTagShadow.setVisibility(View.GONE);
                    holder.kockView.setVisibility(View.GONE);
                    holder.deleteView.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.createTagView.setVisibility(room.isMyCreate() ? View.VISIBLE : View.GONE);
                    holder.createTagShadow.setVisibility(room.isMyCreate() ? View.VISIBLE : View.GONE);
                    holder.kockView.setVisibility(room.getType() != 1 ? View.VISIBLE : View.GONE);
                    // The delete button shows only when delete mode is on and the room is neither
                    // created nor administered by the user; for example, deleteMode true with both
                    // flags false shows it and stores its position, while any of those flags true
                    // hides it. The listener and tag are set only when it is shown.
                    if (!deleteMode || (deleteMode && room.isMyCreate()) || (deleteMode && room.isMyAdmin())) {
                        holder.deleteView.setVisibility(View.GONE);
                    } else {
                        holder.deleteView.setVisibility(View.VISIBLE);
                        holder.deleteView.setOnClickListener(this);
                        holder.deleteView.setTag(R.id.item_kroom_del, position);
                    }
                    break;
            }
        }
    }

    @Override
    protected int getItemType(int position) {
        // Every item row reports the same type, matching the single layout built in
        // onCreateItemViewHolder.
        return -101;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        bindKRoom((KRoomViewHolder) holder, position, getItem(position));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.list_item_recent_visit,
                parent, false);
        return new KRoomViewHolder(view);
    }

    @Override
    public void clear() {
        super.clear();
        EventBus.getInstance().unregister(this);
    }

    // 移除被删除记录的音房
    @Override
    public void onEvent(EventBus.EventMessage eventMessage) {
        // Lists in any mode but 3 ignore the event, and cancelled messages are skipped. The
        // request data is cast to an Integer room id, the first room with that rid is removed, and
        // the whole list is rebound; an unknown rid changes nothing.
        if (eventMessage.what == 6136) {
            if (mode != 3) {
                return;
            }
            if (eventMessage.isCancelled()) {
                return;
            }
            KRoom kRoom = null;
            int rid = (Integer) eventMessage.requestData;
            for (KRoom item : getItems()) {
                if (rid == item.getRid()) {
                    kRoom = item;
                    break;
                }
            }
            if (kRoom == null) {
                return;
            }
            getItems().remove(kRoom);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_kroom_total_layout:
                // The position comes from the tag written in bindKRoom; the room goes out both as
                // the message data and inside a Bundle under "extra_kroom_info".
                int position = (Integer) view.getTag(R.id.item_kroom_total_layout);
                KRoom selectRoom = getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_kroom_info", selectRoom);
                EventBus.EventMessage msg = new EventBus.EventMessage(6601);
                msg.data = selectRoom;
                msg.extra = bundle;
                EventBus.getInstance().post(msg);
                break;
            case R.id.item_kroom_del:
                //删除记录
                int delPosition = (Integer) view.getTag(R.id.item_kroom_del);
                KRoom delRoom = getItem(delPosition);
                // The row is not removed here; it is dropped in onEvent when a 6136 message
                // carries this rid.
                RoomManager.getInstance().unfocusRoom(delRoom.getRid());
                break;
            default:
                break;
        }
    }

    // 设置删除模式
    public void setDeleteMode(boolean deleteMode) {
        // Rebinding every row makes the delete buttons appear or hide at once.
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

}
