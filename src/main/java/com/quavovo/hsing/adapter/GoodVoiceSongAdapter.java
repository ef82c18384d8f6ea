/*
 * Shows contest song entries, each with a top row, an action button and an optional inline player
 * section. Taps on the top row, play button and action button go to actionListener as the clicked
 * view id and the row index, and seek bar changes go to the shared seekListener. The caller keeps
 * playback state in the GoodVoiceSongItem objects and rebinds to show it. Binding the row three
 * from the end asks presenter for more through onIndexChanged(0) until setNoMore(true) is called,
 * and setMode switches the action button on or off for every row.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IndexChangeCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;

public class GoodVoiceSongAdapter extends RecyclerView.Adapter<GoodVoiceSongAdapter.GoodVoiceViewHolder> {
    /**
     * Receives the view id and row index for each tap in a row.
     */
    private IntPairCallback actionListener;
    /**
     * While true, binding near the end no longer asks presenter for more rows.
     */
    private boolean noMoreData;
    private IndexChangeCallback presenter;
    /**
     * The caller's list, kept by reference, so the caller's edits show after a notify call.
     */
    private ArrayList<GoodVoiceSongItem> songs;
    private SeekBar.OnSeekBarChangeListener seekListener;

    private class ItemClickListener implements View.OnClickListener {
        /**
         * Index captured at bind time; each bind installs a fresh listener carrying the new index.
         */
        private int position;

        public ItemClickListener(int index) {
            this.position = index;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // One listener class serves three controls, so the view id tells the callback which
            // one was pressed.
            GoodVoiceSongAdapter.this.actionListener.onValuesChanged(view.getId(), this.position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    class GoodVoiceViewHolder extends RecyclerView.ViewHolder {
        Button actionButton;
        RelativeLayout bottomLayout;
        ImageView playButton;
        SeekBar seekBar;
        ImageView headImage;
        TextView songNameView;
        TextView timeView;
        TextView currentTimeView;
        TextView totalTimeView;
        RelativeLayout topLayout;
        TextView chorusView;

        public GoodVoiceViewHolder(View view) {
            super(view);
            // Children are looked up inside the top and bottom layouts, so those ids must be
            // descendants of those containers in the inflated layout.
            this.topLayout = (RelativeLayout) view.findViewById(R.id.list_item_good_voice_competition_top_layout);
            this.headImage = (ImageView) this.topLayout.findViewById(R.id.list_item_good_voice_competition_head_iv);
            this.songNameView = (TextView) this.topLayout.findViewById(R.id.list_item_good_voice_competition_song_tv);
            this.timeView = (TextView) this.topLayout.findViewById(R.id.list_item_good_voice_competition_time_tv);
            this.actionButton = (Button) this.topLayout.findViewById(R.id.list_item_good_voice_competition_btn);
            // The label is set once per holder rather than on each bind.
            this.actionButton.setText(ResourceHelper.getInstance().getString(R.string.take_part_in_competition));
            this.bottomLayout = (RelativeLayout) view.findViewById(R.id.list_item_good_voice_competition_bottom_layout);
            this.playButton = (ImageView) this.bottomLayout.findViewById(R.id.list_item_good_voice_competition_music_layout_control_btn);
            this.seekBar = (SeekBar) this.bottomLayout.findViewById(R.id.list_item_good_voice_competition_music_layout_seekbar);
            this.currentTimeView = (TextView) this.bottomLayout.findViewById(R.id.list_item_good_voice_competition_music_layout_currtime_tv);
            this.totalTimeView = (TextView) this.bottomLayout.findViewById(R.id.list_item_good_voice_competition_music_layout_totaltime_tv);
            this.chorusView = (TextView) view.findViewById(R.id.list_item_good_voice_competition_chorus_tv);
            this.chorusView.setText(ResourceHelper.getInstance().getString(R.string.chorus));
        }

        public void bind(int index) {
            // Reads the item at index from the live songs list, and replaces every click listener
            // so each one carries this index.
            GoodVoiceSongItem item = (GoodVoiceSongItem) GoodVoiceSongAdapter.this.songs.get(index);
            this.topLayout.setOnClickListener(new ItemClickListener(index));
            this.playButton.setOnClickListener(new ItemClickListener(index));
            this.seekBar.setOnSeekBarChangeListener(GoodVoiceSongAdapter.this.seekListener);
            // Only mode 2, the default, enables the action button and attaches a listener; any
            // other mode leaves it disabled.
            if (GoodVoiceSongAdapter.this.mode != 2) {
                this.actionButton.setEnabled(false);
            } else {
                this.actionButton.setEnabled(true);
                this.actionButton.setOnClickListener(new ItemClickListener(index));
            }
            ImageLoader.getInstance().showUrl(this.headImage, item.mSongItem.mUserInfo.headImg);
            this.songNameView.setText(item.mSongItem.mSong.getSongName());
            this.timeView.setText(TimeFormatUtil.formatRecentDate(HSingApplication.getInstance(), item.mSongItem.mCreateAt));
            if (item.mIsPlaying) {
                this.playButton.setBackgroundResource(R.drawable.music_pause_orange);
            } else {
                this.playButton.setBackgroundResource(R.drawable.music_play_orange);
            }
            // Max is the total time and progress the current time, so both must use the same unit;
            // mProgress goes to the secondary bar.
            this.seekBar.setMax(item.mTotalTime);
            this.seekBar.setProgress(item.mCurrTime);
            this.seekBar.setSecondaryProgress(item.mProgress);
            this.currentTimeView.setText(TextUtil.formatDuration(item.mCurrTime));
            // Total time is shown with a leading slash so it reads after the current time.
            this.totalTimeView.setText("/" + TextUtil.formatDuration(item.mTotalTime));
            // The player section shows only for items with mShowingPlayer set.
            if (item.mShowingPlayer) {
                this.bottomLayout.setVisibility(View.VISIBLE);
            } else {
                this.bottomLayout.setVisibility(View.GONE);
            }
            // With 20 songs, the request fires when index 17 is bound, and again whenever that row
            // is rebound while noMoreData is false.
            if (!GoodVoiceSongAdapter.this.noMoreData && index == GoodVoiceSongAdapter.this.songs.size() - 3) {
                GoodVoiceSongAdapter.this.presenter.onIndexChanged(0);
            }
            // mMode 1 shows the chorus label; any other value hides it.
            if (item.mSongItem.mMode == 1) {
                this.chorusView.setVisibility(View.VISIBLE);
            } else {
                this.chorusView.setVisibility(View.GONE);
            }
        }
    }

    public GoodVoiceSongAdapter(ArrayList<GoodVoiceSongItem> songs, IntPairCallback actionListener, SeekBar.OnSeekBarChangeListener onSeekListener, IndexChangeCallback presenter) {
        this.songs = songs;
        this.actionListener = actionListener;
        this.seekListener = onSeekListener;
        this.presenter = presenter;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(GoodVoiceViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Type 1 is the only type getItemViewType returns, so every row is bound.
        if (viewType == 1) {
            holder.bind(position);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public GoodVoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return null;
        }
        // Inflated with parent for layout params but not attached, because RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.list_item_good_voice_competition, parent, false);
        return new GoodVoiceViewHolder(view);
    }

    public void setNoMore(boolean noMore) {
        this.noMoreData = noMore;
    }

    /**
     * Starts at 2, which enables the action button.
     */
    private int mode = 2;

    public void setMode(int mode) {
        // Rebinds every row only when the mode actually changes.
        if (this.mode != mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // A null list counts as empty.
        ArrayList<GoodVoiceSongItem> arrayList = this.songs;
        int length = 0;
        if (arrayList != null) {
            length = arrayList.size();
        }
        return length;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // The item id is the position itself.
        return position;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        return 1;
    }
}
