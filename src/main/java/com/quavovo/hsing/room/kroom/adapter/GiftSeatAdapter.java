/*
 * Shows seated users as avatars with a seat number and tracks which user ids are chosen. In
 * single-select mode a click toggles that uid in the selection, and the listener gets a type code
 * plus, when exactly one uid is chosen, that user's info. In multi-select mode every seat counts
 * as chosen and clicks change nothing. setSeats replaces the seats and drops chosen uids that are
 * no longer seated; setMultiSelectMode resets the selection before reporting the new mode. Both
 * lists are handed out only as copies.
 */
package com.quavovo.hsing.room.kroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.RoundImageView1;

import JNI.pack.RoomRouter;

import java.util.ArrayList;
import java.util.List;

// 礼物座位选择适配器
public class GiftSeatAdapter extends RecyclerView.Adapter<GiftSeatAdapter.GiftSeatHolder> implements View.OnClickListener {

    private Context context;
    private SelectionListener listener;
    private ArrayList<KRoomRadioSeatInfo> seats = new ArrayList<>();
    /**
     * Chosen users are kept by uid, not by row; insertion order is kept, so the remaining entry is
     * the one reported when only one is left.
     */
    private ArrayList<Integer> selectedUids = new ArrayList<>();
    /**
     * When true, binding highlights every row and clicks are ignored apart from tracking.
     */
    private boolean multiSelectMode;

    public GiftSeatAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list.
     */
    public List<KRoomRadioSeatInfo> getSeats() {
        return new ArrayList<>(seats);
    }

    public List<Integer> getSelectedUids() {
        return new ArrayList<>(selectedUids);
    }

    public void setSeats(ArrayList<KRoomRadioSeatInfo> seats) {
        this.seats.clear();
        if (seats != null) this.seats.addAll(seats);
        notifyDataSetChanged();
        // Collects the uids now seated so that retainAll keeps only selections still present; for
        // example, selected [7, 9] with seats [9, 12] leaves [9].
        List<Integer> tmp = new ArrayList<>();
        for (KRoomRadioSeatInfo seat : this.seats) {
            tmp.add(seat.uid);
        }
        selectedUids.retainAll(tmp);
    }

    /**
     * Switching mode always clears the selection. Entering multi-select fills it with every seated
     * uid, and leaving it keeps it empty. The listener then receives code 5 for multi-select, or
     * code 3 with no user for single-select.
     */
    public void setMultiSelectMode(boolean multi) {
        multiSelectMode = multi;
        selectedUids.clear();
        if (multiSelectMode) {
            for (KRoomRadioSeatInfo seat : seats) {
                selectedUids.add(seat.uid);
            }
        }
        notifyDataSetChanged();
        if(multiSelectMode) {
            if(listener != null) listener.onSelectionChanged(5, null);
        } else {
            if(listener != null) listener.onSelectionChanged(3, null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GiftSeatHolder holder, int p) {
        KRoomRadioSeatInfo userInfo = seats.get(p);

        // A row is drawn as chosen in multi-select mode or when its uid is in the selection;
        // otherwise it gets a grey border and an unselected number.
        if (!multiSelectMode && !selectedUids.contains(userInfo.uid)) {
            holder.avatarView.setBorder(1.0f, HSingApplication.getResColor(R.color.color_aaaaaa));
            holder.numberText.setSelected(false);
        } else {
            holder.avatarView.setBorder(1.0f, HSingApplication.getResColor(R.color.color_fc3a3a));
            holder.numberText.setSelected(true);
        }

        ImageLoader.getInstance().showUrlWith(holder.avatarView, userInfo.avatar, ImageDefaults.loginOptions);

        // A negative position, as set for users built by transformKUserInfo, shows the number icon
        // instead of text; position 0 shows "1".
        if (userInfo.position < 0) {
            holder.numberText.setText("");
            holder.numberIcon.setVisibility(View.VISIBLE);
        } else {
            holder.numberText.setText(String.valueOf(userInfo.position + 1));
            holder.numberIcon.setVisibility(View.GONE);
        }

        // The whole seat object is the tag, so onClick can read its uid without a lookup.
        holder.itemView.setTag(userInfo);
        holder.itemView.setOnClickListener(this);
    }

    @NonNull
    @Override
    public GiftSeatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_layout_kroom_radio_gift_pop, parent, false);
        return new GiftSeatHolder(view);
    }

    public void setListener(SelectionListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // In multi-select mode the click is only tracked, and the selection stays as all seats.
        if(multiSelectMode) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        KRoomRadioSeatInfo userInfo = (KRoomRadioSeatInfo) v.getTag();

        // Boxing with Integer.valueOf makes remove drop the uid value instead of treating it as a
        // list index.
        if (selectedUids.contains(userInfo.uid)) selectedUids.remove(Integer.valueOf(userInfo.uid));
        else selectedUids.add(userInfo.uid);
        notifyDataSetChanged();

        if (listener != null) {
            // Size 0 reports code 3 with no user, size 1 reports code 3 with that user's info from
            // RoomRouter, and anything larger reports code 4 with no user.
            int size = selectedUids.size();
            if (size == 0) {
                listener.onSelectionChanged(3, null);
            } else if (size == 1) {
                KRoomUserInfo u = RoomRouter.getUserInfo(selectedUids.get(0));
                listener.onSelectionChanged(3, u);
            }  else {
                listener.onSelectionChanged(4, null);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface SelectionListener {
        void onSelectionChanged(int type, KRoomUserInfo userInfo);
    }

    static class GiftSeatHolder extends RecyclerView.ViewHolder {
        private final RoundImageView1 avatarView;
        private final TextView numberText;
        private final ImageView numberIcon;

        GiftSeatHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.head_img);
            numberText = itemView.findViewById(R.id.num);
            numberIcon = itemView.findViewById(R.id.num_icon);
        }
    }
}
