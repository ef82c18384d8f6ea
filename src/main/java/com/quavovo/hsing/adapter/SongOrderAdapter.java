/*
 * Lists ordered songs, marking the row at selectedPosition as the current song and giving every
 * other row a cancel control. The current row's animation runs only while playing is true.
 * Cancelling a row updates the song through SongDao and posts event 6113 with the row position,
 * and tapping any row posts event 6114 with its position. Both setters rebind every row, which is
 * what starts or stops the animation.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Song;

import java.util.ArrayList;

public class SongOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<Song> songs = null;

    /**
     * -1 matches no row, so no song is marked current until a position is set.
     */
    private int selectedPosition = -1;

    /**
     * Only affects the current row: true starts its animation, false stops it and shows a still
     * image.
     */
    private boolean playing = false;//是否在播放

    public SongOrderAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_order_song_list, parent, false);
        return new SongViewHolder(view);
    }

    /**
     * Rebinding every row is needed because both the old and the new current row change how they
     * look.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SongViewHolder viewHolder = (SongViewHolder) holder;
        final Song song = songs.get(position);
        viewHolder.songName.setText(song.getSongName());
        if (selectedPosition == position) {
            //正播放
            viewHolder.cancelLayout.setOnClickListener(null);
            viewHolder.cancelOrderView.setVisibility(View.GONE);
            viewHolder.singAnimView.setVisibility(View.VISIBLE);
            if (playing) {
                //启动动画
                viewHolder.singAnimView.setBackgroundResource(R.drawable.kroom_sing_animation);
                AnimationDrawable drawable = (AnimationDrawable) viewHolder.singAnimView.getBackground();
                if (!drawable.isRunning()) {
                    drawable.start();
                }
            } else {
                //停止动画
                Drawable background = viewHolder.singAnimView.getBackground();
                if (background instanceof AnimationDrawable) {
                    ((AnimationDrawable) background).stop();
                }
                viewHolder.singAnimView.setBackgroundResource(R.drawable.mini_load1);
            }

        } else {
            viewHolder.cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The song is unmarked and given the current time, saved through SongDao, and
                    // then EventBus listeners get event 6113 with flag true and the row position
                    // as data.
                    song.isSelectedRadio = false;
                    song.selectedRadioTimeStamp = System.currentTimeMillis();
                    SongDao.getInstance().updateSong(song);
                    EventBus.EventMessage message = new EventBus.EventMessage(6113);
                    message.flag = true;
                    message.data = position;
                    EventBus.getInstance().post(message);
                }
            });
            viewHolder.cancelOrderView.setVisibility(View.VISIBLE);
            viewHolder.singAnimView.setVisibility(View.GONE);
            // Clears any animation drawable left on this holder from when it showed the current
            // song.
            viewHolder.singAnimView.setBackground(null);
        }
        // Every row posts event 6114 with the position captured when it was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.EventMessage message = new EventBus.EventMessage(6114);
                message.flag = true;
                message.data = position;
                EventBus.getInstance().post(message);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private static class SongViewHolder extends RecyclerView.ViewHolder {

        public TextView songName;
        public RelativeLayout cancelLayout;//删除
        private ImageView singAnimView;//正唱
        private ImageView cancelOrderView;//取消

        public SongViewHolder(View view) {
            super(view);
            this.songName = view.findViewById(R.id.song_name);
            cancelLayout = view.findViewById(R.id.cancel_layout);
            this.singAnimView = view.findViewById(R.id.sing_anim_iv);
            this.cancelOrderView = view.findViewById(R.id.cancel_order);

        }

    }

}
