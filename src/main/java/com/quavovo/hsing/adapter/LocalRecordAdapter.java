/*
 * Lists locally saved recordings in a RecyclerView and lets the user play, seek, delete, upload or
 * save each one. One MediaPlayer is shared by every row: tapping a row expands it and starts or
 * stops playback, and ProgressRunnable then polls the player every 100 ms. Each poll writes the
 * position into the MySong and into the views captured by the most recent bind of an expanded row.
 * Per-row state (isClick, isPlaying, progress, playTime) lives in the MySong objects, so
 * notifyItemChanged redraws a row from them. A long press stores the row index and opens a
 * confirmation that deletes the record and its files, then asks the activity to reload. release()
 * stops and frees the player when the host goes away.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.activity.MvPreviewActivity;
import com.quavovo.hsing.activity.UploadWorksActivity;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.dialog.SaveWorksDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.HSingTextXView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class LocalRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HttpUtils.ResultCallback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private LocalRecordActivity activity;
    private LayoutInflater inflater;
    private ArrayList<MySong> songs;

    /**
     * Index of the row last tapped through ItemClickListener, or -1 before any tap. It marks the
     * selected row, not proof that audio is playing; ProgressRunnable and stopPlayback read it.
     */
    private int playingIndex = -1;
    private int pendingDeleteIndex = -1;    //the position of the song to be deleted
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * ProgressRunnable runs on that thread and may touch views.
     */
    private Handler handler = new Handler();
    private ProgressRunnable progressRunnable = new ProgressRunnable();
    private int currentPosition;    //playback position of the song at playingIndex
    private MediaPlayer mediaPlayer = null;
    /**
     * These three views are captured in bindView from whichever expanded row was bound last;
     * ProgressRunnable and PlayClickListener update them instead of looking the row up again.
     */
    private TextView playTimeView;
    private ImageView playIconView;
    private SeekBar playSeekBar;
    /**
     * Set by UploadClickListener before any upload page opens, and read later by openUploadPage
     * and by onResult to fill the intent.
     */
    private MySong selectedSong;

    private UploadClickListener uploadListener;
    private PlayClickListener playListener;
    private SeekListener seekListener;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private DownloadClickListener downloadListener;

    /**
     * Created on the first download click, reused for later clicks, and dismissed and cleared in
     * release().
     */
    private SaveWorksDialog songDialog;
    /**
     * Built once and then reused. The positive button reads pendingDeleteIndex only when it is
     * pressed, so the reused dialog always deletes the row that was long-pressed most recently.
     */
    private ConfirmDialog deleteDialog = null;

    public LocalRecordAdapter(LocalRecordActivity activity, ArrayList<MySong> songs) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.songs = songs;
        // The player is created once here and reused for every row. Its completion and prepare
        // callbacks come back to this adapter.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);

        uploadListener = new UploadClickListener();
        playListener = new PlayClickListener();
        seekListener = new SeekListener();
        itemClickListener = new ItemClickListener();
        itemLongClickListener = new ItemLongClickListener();
        downloadListener = new DownloadClickListener();
    }

    private ConfirmDialog createDeleteDialog(Context context) {
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setContentGravity(17);
        deleteDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
        deleteDialog.setMessage(ResourceHelper.getInstance().getString(R.string.delete_myworks_tip));
        deleteDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialogHandle, int which) {
                dialogHandle.cancel();
            }
        });
        deleteDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
            @Override
            public void onClick(DialogHandle dialogHandle, int which) {
                // Polling and playback stop before the files are removed, so the player is not
                // left reading a file that no longer exists.
                deleteDialog.cancel();
                handler.removeCallbacks(progressRunnable);
                stopPlayback(false);
                final MySong mySong = songs.get(pendingDeleteIndex);
                //delete local record
                MySongDao.getInstance(activity).deleteByTimeSpan(mySong.timeSpan);
                FileUtil.deleteFile(UrlConfig.mySongDir + mySong.timeSpan + ".hsing");
                FileUtil.deleteFile(UrlConfig.mySongDir + mySong.timeSpan + ".mv");
                FileUtil.deleteFile(UrlConfig.mySongDir + mySong.timeSpan);
                FileUtil.deleteFile(FileUtil.converPath() + "/" + mySong.timeSpan + ".jpg");

                activity.loadLocalSongs();
            }
        });
        return deleteDialog;
    }

    //toggle play state
    private void togglePlayback(MySong mySong) {
        // Flips the shared player between paused and started, whichever row's button was pressed.
        // isPlaying is then read again, after the change, to decide whether progress polling runs.
        // Example: if the player was playing, it pauses, the second check is false, and the
        // runnable is removed.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        if (null != handler) {
            if (mediaPlayer.isPlaying()) {
                handler.post(progressRunnable);
            } else {
                handler.removeCallbacks(progressRunnable);
            }
        }
    }

    private void startPlayback(MySong song) {
        // Broadcasts a pause to MediaService first, so that its audio does not play over the
        // recording.
        Intent action = new Intent(MediaService.MusicReceiver.actionPause);
        HSingApplication.getInstance().sendBroadcast(action);
        String path = UrlConfig.mySongDir + song.timeSpan + ".hsing";
        try {
            // reset() returns the player to idle, which is needed before setDataSource can be
            // called again after an earlier track. Playback actually starts in onPrepared once the
            // asynchronous prepare finishes.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            CustomToast.show(HSingApplication.getInstance(), HSingApplication.getResString(R.string.error) );
            return;
        }
        // Polling is posted at once rather than in onPrepared, so it is already running while the
        // player prepares. ProgressRunnable catches any failure and tries again 100 ms later.
        if (null != handler) {
            handler.post(progressRunnable);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row layout, so viewType is ignored.
        View view = inflater.inflate(R.layout.list_item_local_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MySong song = songs.get(position);
        ((ViewHolder) holder).bindView(song, position);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the isPlaying flag and the polling loop are cleared here. isClick stays set, so the
        // row remains expanded with its last progress shown.
        resetPlayingState();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    /**
     * HttpUtils callback that always opens the upload page in draft mode with selectedSong, as
     * long as the activity is still alive. The is_sync_family extra is added only when requestCode
     * 2 returns status 200 with a successful response. A fid of "0" gives 0 and any other number,
     * such as "37", gives 1. A parse failure or a non-numeric fid throws, is caught, and the page
     * still opens without that extra.
     */
    @Override
    public void onResult(int statusCode, String result, int requestCode, Object extra) {
        if (activity != null && !activity.isFinishing()) {
            final Intent intent = new Intent(activity, UploadWorksActivity.class);
            intent.putExtra("song", selectedSong);
            intent.putExtra("extra_from", UrlConfig.EditMode.DRAFT.ordinal());
            if (statusCode == 200 && requestCode == 2) {
                try {
                    JSONObject rsp = new JSONObject(result);
                    //request success
                    if (ResponseParser.isSuccess(rsp)) {
                        JSONObject user_info = rsp.getJSONObject("response_data");
                        int fid = Integer.valueOf(user_info.getString("fid"));

                        //is_sync_family: 0 = do not sync, 1 = sync
                        if (fid == 0) {
                            intent.putExtra("is_sync_family", 0);
                        } else {
                            intent.putExtra("is_sync_family", 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ActivityLauncher.launch(activity, intent);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of throwing.
        return songs != null ? songs.size() : 0;
    }

    public void release() {
        // Clearing activity makes a late onResult skip its launch. The player is released and
        // never recreated here, so the adapter cannot play anything afterwards.
        this.activity = null;
        mediaPlayer.stop();
        mediaPlayer.release();
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        //dismiss SaveWorksDialog
        if (songDialog != null) {
            songDialog.dismiss();
            songDialog = null;
        }
    }

    //reset the playing item and stop progress updates
    public void resetPlayingState() {
        // The bounds check covers a list that has shrunk since the row was selected, for example
        // after a reload. Only isPlaying is cleared; progress and playTime keep their values.
        if (-1 != playingIndex) {
            int size = songs.size();
            if (size > playingIndex) {
                songs.get(playingIndex).isPlaying = false;
                notifyItemChanged(playingIndex);
            }
        }
        if (null != handler) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = createDeleteDialog(activity);
        }
        deleteDialog.show();
    }

    /**
     * With isSwitch true, the player always stops. With false, it stops only when a row is
     * selected and that row is flagged as playing. If playingIndex is past the end of the list,
     * the flag check is skipped and the player stops anyway. The row's MySong flags are never
     * changed here.
     */
    public void stopPlayback(boolean isSwitch) {
        if (!isSwitch) {
            if (playingIndex == -1)
                return;
            if (songs != null && songs.size() > playingIndex) {
                if (!songs.get(playingIndex).isPlaying) {
                    return;
                }
            }
        }
        mediaPlayer.stop();
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout topLayout;
        LinearLayout songNameLayout;
        TextView songNameView;
        TextView chorusView;
        TextView periodView;
        TextView saveMomentView;
        TextView shareView;
        TextView percentView;

        ImageView downloadView;
        RelativeLayout bottomLayout;
        TextView playTimeText;
        TextView durationText;
        SeekBar seekBar;
        ImageView playButton;
        View divider;
        HSingTextXView levelView;

        /**
         * Every child view is looked up once per holder. The share label is also set once here,
         * since it is the same for every row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            topLayout = itemView.findViewById(R.id.list_item_local_record_top_layout);
            songNameLayout = itemView.findViewById(R.id.list_item_local_record_song_name_layout);
            songNameView = itemView.findViewById(R.id.list_item_local_record_song_name_tv);
            chorusView = itemView.findViewById(R.id.list_item_local_record_chorus_tv);
            periodView = itemView.findViewById(R.id.list_item_local_record_period_tv);
            saveMomentView = itemView.findViewById(R.id.list_item_local_record_save_moment_tv);
            shareView = itemView.findViewById(R.id.list_item_local_record_share_tv);
            shareView.setText(ResourceHelper.getInstance().getString(R.string.present));
            downloadView = itemView.findViewById(R.id.list_item_local_record_download_iv);
            bottomLayout = itemView.findViewById(R.id.list_item_local_record_bottom_layout);
            playTimeText = itemView.findViewById(R.id.list_item_local_record_play_time_tv);
            seekBar = itemView.findViewById(R.id.list_item_local_record_seekbar);
            playButton = itemView.findViewById(R.id.list_item_local_record_play_iv);
            divider = itemView.findViewById(R.id.list_item_local_record_divider);
            percentView = itemView.findViewById(R.id.list_item_local_record_percent_tv);

            durationText = itemView.findViewById(R.id.list_item_local_record_play_time_tv2);
            levelView = itemView.findViewById(R.id.list_item_local_record_level);
        }

        /**
         * Redraws a row entirely from its MySong. Every view whose look depends on state is set in
         * both branches, so a recycled holder never keeps the look of the row it showed before.
         */
        void bindView(final MySong song, int position) {
            songNameView.setText(song.SongName);
            periodView.setText(TextUtil.formatDuration(song.songTime));
            saveMomentView.setText(TimeFormatUtil.formatDateMinute(song.timeSpan));

            durationText.setText(TextUtil.formatDuration(song.songTime));
            playTimeText.setText(song.playTime);
            seekBar.setProgress(song.progress);
            // The SeekBar's range is the song's length in the same units as MediaPlayer positions.
            // This lets progress be passed straight to seekTo and compared with
            // getCurrentPosition.
            seekBar.setMax((int) song.songTime);
            // Only an expanded row shows the player controls. Binding it hands its views to the
            // adapter fields that ProgressRunnable writes to.
            if (song.isClick) {
                playIconView = playButton;
                playTimeView = playTimeText;
                playSeekBar = seekBar;
                bottomLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            if (song.isPlaying) {
                playButton.setBackgroundResource(R.drawable.music_ic_off2);
            } else {
                playButton.setBackgroundResource(R.drawable.music_ic_on2);
            }
            // Badge rules: mode 1 or 2 shows a chorus badge, purple with the MV chorus text when
            // type is 1, otherwise pink. Any other mode with type 1 shows an orange MV badge.
            // Everything else hides the badge.
            if (song.mode == 2 || song.mode == 1) {
                chorusView.setVisibility(View.VISIBLE);
                if (song.type == 1) {
                    chorusView.setText(ResourceHelper.getInstance().getString(R.string.mv_chorus));
                    chorusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_bg_purple));
                } else {
                    chorusView.setText(ResourceHelper.getInstance().getString(R.string.chorus));
                    chorusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_bg_pink));
                }
            } else if (song.type == 1) {
                chorusView.setVisibility(View.VISIBLE);
                chorusView.setText(ResourceHelper.getInstance().getString(R.string.mv));
                chorusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_bg_oriange7));
            } else {
                chorusView.setVisibility(View.GONE);
            }
            //isUpLoad 2 - uploading
            if (song.isUpLoad == 2) {
                percentView.setVisibility(View.VISIBLE);
                percentView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.percent_uploading), song.uploadProgress));
            } else if (song.isUpLoad == 0 && song.uploadProgress != 0) {
                percentView.setVisibility(View.VISIBLE);
                percentView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.has_upload), song.uploadProgress));
            } else {
                percentView.setVisibility(View.GONE);
            }

            // An uploading row is drawn in the light colour with a disabled time icon, matching
            // the removal of its click handlers further down.
            if (song.isUpLoad == 2) {
                int color = HSingApplication.getResColor(R.color.light_color);
                songNameView.setTextColor(color);
                periodView.setTextColor(color);
                Drawable leftIcon = HSingApplication.getInstance().getResources().getDrawable(R.drawable.ic_works_time_disable);
                // setCompoundDrawablesRelative draws a drawable at the bounds it already has, so
                // both icons are given a 12 dp square before being attached.
                leftIcon.setBounds(0, 0, ScreenUtil.dpToPx(12.0F), ScreenUtil.dpToPx(12.0F));
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    periodView.setCompoundDrawablesRelative(leftIcon, null, null, null);
                } else {
                    periodView.setCompoundDrawablesRelative(leftIcon, null, null, null);
                }
                saveMomentView.setTextColor(color);
                shareView.setTextColor(color);
                shareView.setBackgroundResource(R.drawable.shape_light_color_btn_stroke_normal);
            } else {
                //song name
                songNameView.setTextColor(HSingApplication.getResColor(R.color.black));
                //local file duration tv
                periodView.setTextColor(HSingApplication.getResColor(R.color.color_aaaaaa));
                Drawable leftIcon = HSingApplication.getInstance().getResources().getDrawable(R.drawable.ic_works_time);
                leftIcon.setBounds(0, 0, ScreenUtil.dpToPx(12.0F), ScreenUtil.dpToPx(12.0F));
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    periodView.setCompoundDrawablesRelative(leftIcon, null, null, null);
                } else {
                    periodView.setCompoundDrawablesRelative(leftIcon, null, null, null);
                }
                //local file date
                saveMomentView.setTextColor(HSingApplication.getResColor(R.color.color_aaaaaa));
                //share tv
                shareView.setTextColor(HSingApplication.getResColor(R.color.color_ff6a3e));
                shareView.setBackgroundResource(R.drawable.selector_orange_btn_stroke3);
            }

            // Uploading rows accept no click or long press. Other rows store their adapter
            // position as the tag that each listener reads back to find the MySong.
            if (song.isUpLoad == 2) {
                topLayout.setOnLongClickListener(null);
                topLayout.setOnClickListener(null);
            } else {
                topLayout.setTag(position);
                topLayout.setOnLongClickListener(itemLongClickListener);
                // Audio recordings (type 0) use the shared play/expand listener. MV recordings
                // (type 1) open the preview screen instead.
                if (song.type == 0) {
                    topLayout.setOnClickListener(itemClickListener);
                } else if (song.type == 1) {
                    topLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // The shared player is stopped and the selected row cleared before the
                            // preview screen opens, so no recording keeps playing behind it.
                            mediaPlayer.stop();
                            resetPlayingState();
                            EventBus.getInstance().post(new EventBus.EventMessage(6111));
                            Intent intent = new Intent(activity, MvPreviewActivity.class);
                            intent.putExtra("extra_song", song);
                            activity.startActivity(intent);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            }
            shareView.setTag(position);
            shareView.setOnClickListener(uploadListener);
            playButton.setTag(position);
            playButton.setOnClickListener(playListener);
            seekBar.setOnSeekBarChangeListener(seekListener);
            downloadView.setTag(position);
            downloadView.setOnClickListener(downloadListener);

            // The grade badge starts hidden and is shown only for solo recordings (mode 0) whose
            // score parses as a non-negative integer. Example: "7450" gives "S" in orange, "4999"
            // gives "C" in gray, and "abc" throws, is caught, and leaves the badge hidden.
            levelView.setVisibility(View.GONE);
            try {
                if (!TextUtils.isEmpty(song.mScore) && 0 == song.mode) {
                    if (Integer.valueOf(song.mScore) >= 0) {
                        int mScoreType = Integer.valueOf(song.mScore);
                        String oTypeTest;
                        if (mScoreType >= 9000) {
                            oTypeTest = "SSS";
                            levelView.setTextColor(Color.parseColor("#FF853F"));
                        } else if (mScoreType >= 8000) {
                            oTypeTest = "SS";
                            levelView.setTextColor(Color.parseColor("#FF853F"));
                        } else if (mScoreType >= 7000) {
                            oTypeTest = "S";
                            levelView.setTextColor(Color.parseColor("#FF853F"));
                        } else if (mScoreType >= 6000) {
                            oTypeTest = "A";
                            levelView.setTextColor(Color.parseColor("#FF853F"));
                        } else if (mScoreType >= 5000) {
                            oTypeTest = "B";
                            levelView.setTextColor(HSingApplication.getResColor(R.color.gray));
                        } else if (mScoreType >= 2500) {
                            oTypeTest = "C";
                            levelView.setTextColor(HSingApplication.getResColor(R.color.gray));
                        } else if (mScoreType >= 1000) {
                            oTypeTest = "D";
                            levelView.setTextColor(HSingApplication.getResColor(R.color.gray));
                        } else {
                            oTypeTest = "E";
                            levelView.setTextColor(HSingApplication.getResColor(R.color.gray));
                        }
                        levelView.setText(oTypeTest);
                        levelView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                //ignore a malformed score
            }


            // Removing and re-adding leaves the layout holding exactly the name followed by the
            // badge, whatever order an earlier bind left them in.
            songNameLayout.removeAllViews();
            songNameLayout.addView(songNameView);
            songNameLayout.addView(chorusView);
        }
    }

    class ItemLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // The tag is the position stored in bindView. It is only recorded here, and the
            // dialog's positive button reads it later.
            int index = (int) v.getTag();
            pendingDeleteIndex = index;

            //show delete dialog
            showDeleteDialog();
            // Returning true consumes the long press, so the view does not also perform its
            // click when the touch ends.
            return true;
        }
    }

    class ItemClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // if another item was selected before, reset it
            int index = (int) v.getTag();
            // If a different, still valid row was selected before, it is collapsed and reset to
            // zero progress and "00:00". Its polling stops, but the player itself is not stopped
            // here, because startPlayback below resets the player or stopPlayback stops it.
            if (0 <= playingIndex && playingIndex < songs.size() && playingIndex != index) {
                MySong song = songs.get(playingIndex);
                song.isClick = false;
                song.progress = 0;
                song.isPlaying = false;
                song.playTime = "00:00";
                handler.removeCallbacks(progressRunnable);
                notifyItemChanged(playingIndex);
            }
            playingIndex = (int) v.getTag();
            MySong mySong = songs.get(index);
            // Toggling isClick decides the branch below. Tapping a collapsed row expands it and
            // plays from the start. Tapping the expanded row collapses it and forces a stop
            // through stopPlayback(true), whether or not audio was playing.
            mySong.isClick = !mySong.isClick;

            if (!mySong.isPlaying && mySong.isClick) {
                mySong.isPlaying = true;
                mySong.progress = 0;
                currentPosition = 0;
                startPlayback(mySong);
            } else { // otherwise stop playback
                stopPlayback(true);
                mySong.isPlaying = false;
                mySong.progress = 0;
                mySong.playTime = "00:00";
            }
            notifyItemChanged(playingIndex);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user are recorded. Changes made by ProgressRunnable through
            // setProgress arrive with fromUser false and are ignored.
            if (fromUser) {
                currentPosition = progress;
                seekBar.setProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Polling stops while the thumb is held, so the runnable does not drag it back to the
            // player's position mid-gesture.
            if (handler != null) {
                handler.removeCallbacks(progressRunnable);
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The SeekBar's progress is already in player position units, so it is passed to
            // seekTo directly. Polling resumes only if the player is playing, which leaves a
            // paused row's thumb where the user dropped it.
            mediaPlayer.seekTo(seekBar.getProgress());
            if (mediaPlayer.isPlaying()) {
                if (handler != null) {
                    handler.post(progressRunnable);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    }

    class PlayClickListener implements View.OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The tag only chooses which MySong gets the new isPlaying value. The toggle acts on
            // the shared player, and the icon change goes to playIconView, the button of the last
            // expanded row that was bound.
            int index = (int) v.getTag();
            MySong song = songs.get(index);
            togglePlayback(song);
            song.isPlaying = mediaPlayer.isPlaying();
            if (song.isPlaying) {
                playIconView.setBackgroundResource(R.drawable.music_ic_off2);
            } else {
                playIconView.setBackgroundResource(R.drawable.music_ic_on2);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    class UploadClickListener implements View.OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Without a network, the click only shows a toast. It is still reported to the
            // tracking helper before returning, as every exit of this method is.
            if (!NetworkUtils.isNetworkConnected()) {
                CustomToast.show(activity, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int index = (int) v.getTag();
            selectedSong = songs.get(index);
            // A row that is already uploading ignores further publish clicks.
            if (selectedSong.isUpLoad == 2) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Minimum lengths are compared with songTime in the same units as player positions:
            // 10000 for MV recordings and 60000 for audio. Example: an audio recording of 45000
            // gets the too-short toast, while an MV recording of the same length opens the upload
            // page.
            if (selectedSong.type == 1) {
                if (selectedSong.songTime < 10000) {
                    CustomToast.show(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.share_works_of_10_second_tip));
                } else {
                    openUploadPage();
                }
            } else {
                if (selectedSong.songTime < 60000) {
                    CustomToast.show(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.share_works_tip));
                } else {
                    openUploadPage();
                }
            }
            ReportUtil.setViewClickContent(v, "本地录音-点击发布");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private void openUploadPage() {
            // Playback and polling stop before the upload screen opens. The intent carries the
            // same extras onResult builds, with is_sync_family fixed at 0 and no server lookup.
            stopPlayback(false);
            handler.removeCallbacks(progressRunnable);
            Intent intent = new Intent(activity, UploadWorksActivity.class);
            intent.putExtra("song", selectedSong);
            intent.putExtra("is_sync_family", 0);
            intent.putExtra("extra_from", UrlConfig.EditMode.DRAFT.ordinal());
            ActivityLauncher.launch(activity, intent);
        }
    }

    class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Copies the player's position into the selected MySong and into the captured
                // views. It marks the song as playing on every tick, then schedules itself again
                // after 100 ms.
                MySong song = songs.get(playingIndex);
                currentPosition = mediaPlayer.getCurrentPosition();
                song.progress = currentPosition;
                song.isPlaying = true;
                song.playTime = TextUtil.formatDuration(song.progress);

                playIconView.setBackgroundResource(R.drawable.music_ic_off2);
                playTimeView.setText(song.playTime);
                playSeekBar.setProgress(song.progress);
                playSeekBar.setMax((int) song.songTime);
                handler.postDelayed(progressRunnable, 100);
            } catch (Exception e) {
                e.printStackTrace();
                handler.postDelayed(progressRunnable, 100);
            }
        }
    }

    class DownloadClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            //check vip
            if (UserInfoManager.getInstance().getCurrentUser().isVip()) {
                int index = (int) v.getTag();
                MySong song = songs.get(index);
                // The file extension follows the recording type, .mv for type 1 and .hsing
                // otherwise, using the same naming rule that deletion and playback use.
                File file = new File(UrlConfig.mySongDir + song.timeSpan +
                        ((song.type == 1) ? ".mv" : ".hsing"));
                // A record whose file is gone shows a "deleted" toast instead of opening the save
                // dialog.
                if (file.exists()) {
                    if (songDialog == null) {
                        songDialog = new SaveWorksDialog(activity);
                    }
                    if(song.type == 1) {
                        songDialog.showForVideo(null, file.getPath(), UserInfoManager.getInstance().getCurrentUser(), song);
                    } else {
                        songDialog.showForMusic(null, file.getPath(), UserInfoManager.getInstance().getCurrentUser(), song);
                    }
                } else {
                    CustomToast.show(activity, HSingApplication.getResString(R.string.local_song_has_deleted));
                }
            } else {
                CustomToast.show(activity, HSingApplication.getResString(R.string.download_need_vip));
            }
            ReportUtil.setViewClickContent(v, "本地录音-点击下载");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
