/*
 * Binds LiveKRoom entries to item_focus_on_live rows, sizing each cover from the screen width and
 * showing nick, online count and either a live or a radio tag with the matching cover URL. Tapping
 * a row posts EventBus message 6601 whose obj is the room's KRoom, which is also put into a Bundle
 * under extra_kroom_info. The rooms list is held by reference, not copied, so changes the caller
 * makes to it show up on the next bind or click.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.LiveKRoom;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;

public class LiveRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows instead of the parent's context.
     */
    private Context context;
    private ArrayList<LiveKRoom> rooms;

    /**
     * Keeps both references as given; getItemCount needs rooms to be non-null.
     */
    public LiveRoomAdapter(ArrayList<LiveKRoom> rooms, Context context, boolean isLoadMore) {
        this.rooms = rooms;
        this.context = context;
    }

    /**
     * A single row layout serves every position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new LiveRoomViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_focus_on_live, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * Views are reset in both branches because holders are recycled between rooms.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LiveKRoom room = rooms.get(position);
        KRoom kRoom = room.getKRoom();
        LiveRoomViewHolder viewHolder = (LiveRoomViewHolder) holder;
        // Rows whose KRoom is null are cleared and get no text, cover, tag or click listener.
        if (kRoom != null) {
            // Example: if dpToPx(33.33f) gives 100 on a 1080-pixel-wide screen, the height is
            // (1080 - 100) / 2 = 490 pixels.
            int layoutHeight = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(33.33f)) / 2;

            // The cast requires the cover's parent in item_focus_on_live to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.coverImage.getLayoutParams();
            layoutParams.height = layoutHeight;
            // The params object is changed in place, so requestLayout is needed for the new height
            // to take effect.
            viewHolder.coverImage.requestLayout();

            // Visibility is set explicitly because a recycled holder may have been hidden by the
            // blank branch.
            viewHolder.liveNameText.setVisibility(View.VISIBLE);
            viewHolder.shadowImage.setVisibility(View.VISIBLE);
            viewHolder.liveNameText.setText(room.getNick());

            viewHolder.onlineNumText.setText(String.valueOf(room.getUsers()));
            viewHolder.onlineNumText.setVisibility(View.VISIBLE);

            // Radio rooms use the radio cover URL; other rooms use the head image.
            if (room.isRadio()) {
                viewHolder.liveTagImage.setVisibility(View.GONE);
                viewHolder.radioTagImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().showUrlWith(viewHolder.coverImage,
                        room.getRadioLiveCover(), ImageDefaults.listBgOptions);
            } else {
                viewHolder.liveTagImage.setVisibility(View.VISIBLE);
                viewHolder.radioTagImage.setVisibility(View.GONE);
                ImageLoader.getInstance().showUrlWith(viewHolder.coverImage,
                        room.getHeadImg(), ImageDefaults.listBgOptions);
            }

            // The click reads the tag and looks the room up again, so it gets whatever is at that
            // index when tapped.
            viewHolder.hotLayout.setTag(position);
            viewHolder.hotLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    LiveKRoom room = rooms.get(position);
                    // The same KRoom goes both into the bundle and into obj.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_kroom_info", room.getKRoom());
                    EventBus.EventMessage eventMessage = new EventBus.EventMessage(6601);
                    eventMessage.obj = room.getKRoom();
                    eventMessage.extra = bundle;
                    EventBus.getInstance().post(eventMessage);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            viewHolder.liveNameText.setText(null);
            viewHolder.liveNameText.setVisibility(View.GONE);
            viewHolder.shadowImage.setVisibility(View.GONE);
            viewHolder.onlineNumText.setText(null);
            viewHolder.onlineNumText.setVisibility(View.GONE);
            viewHolder.liveTagImage.setVisibility(View.GONE);
            viewHolder.radioTagImage.setVisibility(View.GONE);
            // Clears the previously loaded cover so a blank row shows no old picture.
            viewHolder.coverImage.setImageDrawable(null);
            viewHolder.hotLayout.setTag(null);
            viewHolder.hotLayout.setOnClickListener(null);
        }
    }

    /**
     * hotLayout, coverImage and onlineNumText are package-private; the remaining views are
     * private.
     */
    public class LiveRoomViewHolder extends RecyclerView.ViewHolder {
        View hotLayout;
        ImageView coverImage;
        TextView onlineNumText;
        private ImageView shadowImage;
        private TextView liveNameText;
        private ImageView liveTagImage;
        private ImageView radioTagImage;


        public LiveRoomViewHolder(View itemView) {
            super(itemView);
            hotLayout = itemView.findViewById(R.id.hot_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.hot_room_cover_iv);
            onlineNumText = (TextView) itemView.findViewById(R.id.online_num);
            shadowImage = (ImageView) itemView.findViewById(R.id.shadow_iv);
            liveNameText = (TextView) itemView.findViewById(R.id.live_name);
            liveTagImage = (ImageView) itemView.findViewById(R.id.live_tag);
            radioTagImage = (ImageView) itemView.findViewById(R.id.radio_tag);
        }
    }
}
