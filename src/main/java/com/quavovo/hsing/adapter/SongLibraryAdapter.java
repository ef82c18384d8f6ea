/*
 * Shows a list of songs as RecyclerView rows, each with a state button that starts a download,
 * starts singing, queues the song in a room or toggles it for radio, depending on the list's
 * source code fromType. Rows are made by onCreateItemViewHolder from one of four layouts picked by
 * viewType and filled by SongLibraryHolder.bindSong; row and button taps both go to one shared
 * ClickListener, which reads the row position from the view's tag. The constructor registers the
 * adapter with SongDownloadManager and ListenHisManager, so download progress, VIP permission
 * answers and purchase results arrive in onSongChanged, onMicStateChanged, onPermissionChecked and
 * onBuyResult and re-enter the same click handlers. clear() has to be called to undo those
 * registrations, dismiss the dialogs the adapter keeps and drop its pending handler message.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.KMicJNI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.callback.SongCallback;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.dialog.TipDialog;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.event.SongUpdateListener;
import com.quavovo.hsing.fragment.HotMusicRecomFragment;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.RecomChorusSong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ListenHisManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.StorageUtils;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingRatingsBar;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.PurchaseDialogs;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.SongStateBtView;
import com.quavovo.hsing.views.VipDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SongLibraryAdapter extends LoadMoreAdapter<Song> implements SongUpdateListener, ListenHisManager.ListenHisListener {

    /**
     * Used for toasts, dialogs and intents; handleRoomSongClick casts it to Activity for the
     * low-storage tip, so room lists need an Activity here.
     */
    private Context context;
    /**
     * Taken from the application instance in the constructor rather than from context.
     */
    private LayoutInflater inflater;
    /**
     * One listener instance shared by every row and every state button; bindSong stores the row
     * position as each view's tag for it to read.
     */
    private SongLibraryAdapter.ClickListener clickListener2;
    /**
     * Invoked on long press of rows only when fromType is 4, 8 or 11, with a null parent view and
     * id 0.
     */
    private AdapterView.OnItemLongClickListener longClickListener2;
    /**
     * Read in the holder constructor, so it must be set before rows are created: 0 makes the row
     * match its parent's width, 1 with viewType 0 fixes it at 320dp.
     */
    private int layoutType = 0;
    /**
     * Source of the list; it selects click handling, report labels and badges, and must match the
     * fromType echoed by permission and purchase callbacks for them to be acted on.
     */
    private int fromType;

    /**
     * Debounce flag for startSing: cleared when a start is accepted and set back by handler one
     * second later.
     */
    private boolean canClick = true;

    private Handler handler;

    /**
     * Same list reference given to setItems, so positions from getItem, from callbacks and from
     * this list agree.
     */
    private List<Song> songs;

    //选择了的歌曲
    private ArrayList<Song> selectedSongs;
    /**
     * Set only by setDraftMode; switches the state button style and some report labels.
     */
    private boolean isDraftMode;

    /**
     * The dialogs below are created on first need, reused afterwards, and dismissed and dropped in
     * clear().
     */
    private TipDialog memoryDialog;
    /**
     * Built once from the first song whose permission is refused, with that song's VIP and
     * original flags, and shown again for later songs.
     */
    private VipDialog songMenuPopup;
    private ConfirmDialog buyAccompanyDialog;
    private ConfirmDialog buyTicketDialog;
    private ConfirmDialog noAccompanyCoinDialog;
    private ConfirmDialog noTicketDialog;
    /**
     * When fromType is 18, startSing hands the chosen song here instead of opening the singing
     * screen.
     */
    private SongCallback itemSelectListener;
    /**
     * Row layout selector, 2 by default; also read by getItemCount and by every new holder.
     */
    private int viewType = 2;

    public SongLibraryAdapter(Context context, List<Song> songs, int fromType) {
        this.context = context;
        inflater = LayoutInflater.from(HSingApplication.getInstance());
        clickListener2 = new SongLibraryAdapter.ClickListener();

        selectedSongs = new ArrayList<>();

        this.fromType = fromType;
        this.songs = songs;
        // The list is assigned before the listener registrations below, so callbacks that walk
        // songs already find it.
        updateSongs(songs);

        // Download callbacks arrive in onSongChanged and onMicStateChanged until clear() removes
        // this registration.
        SongDownloadManager.getInstance().addListener(this);

        // Permission and purchase answers arrive in onPermissionChecked and onBuyResult until
        // clear() removes this registration.
        ListenHisManager.getInstance().addListener(this);

        // Handler bound to the looper of the constructing thread; its only job is to turn taps
        // back on after startSing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                canClick = true;
            }
        };
    }

    /**
     * Must be set before rows are created, because onCreateItemViewHolder and the holder read it
     * then.
     */
    public void setViewType(int type) {
        this.viewType = type;
    }

    public void setItemSelectListener(SongCallback listener) {
        this.itemSelectListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.longClickListener2 = listener;
    }

    /**
     * Only affects holders created after this call.
     */
    public void setLayoutType(int type) {
        this.layoutType = type;
    }

    /**
     * Replaces both this adapter's list and the base adapter's items with the same reference.
     */
    public void updateSongs(List<Song> songs) {
        this.songs = songs;
        setItems(songs);
    }

    /**
     * Stores the progress on the first song with a matching id and redraws only that row; an
     * unknown id changes nothing.
     */
    @Override
    public void onMicStateChanged(int songId, int progress) {
        int songSize = songs.size();
        for (int i = 0; i < songSize; i++) {
            Song item = songs.get(i);
            if (songId == item.getSongId()) {
                item.setDownloadProgress(progress);
                // Re-applies the song's current state; only the progress value actually changes.
                item.setDownloadState(item.getDownloadState());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Binds only rows of type -101, the type getItemType gives every song row; rows of any other
     * type are left untouched.
     */
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == -101) {
            SongLibraryHolder vh = (SongLibraryHolder) holder;
            Song song = getItem(position);

            // Three tags get a grey 3dp outline; the K-room tag below gets a red one.
            int stroke = Color.parseColor("#BFBFBF");

            BackgroundBuilder.ShapeBuilder.of(vh.tvOriginalMusic).setStroke(stroke, ScreenUtil.dp2px(3.0F));

            BackgroundBuilder.ShapeBuilder.of(vh.tvHasScore).setStroke(stroke, ScreenUtil.dp2px(3.0F));
            BackgroundBuilder.ShapeBuilder.of(vh.tvMv).setStroke(stroke, ScreenUtil.dp2px(3.0F));
            BackgroundBuilder.ShapeBuilder.of(vh.tvKRoom).setStroke(Color.parseColor("#FA4052"), ScreenUtil.dp2px(3.0F));

            vh.bindSong(position, song);
        }
    }

    @Override
    protected int getItemType(int position) {
        return -101;
    }

    /**
     * viewType 1 uses item_songbook, 2 item_songbook_fill, 3 item_songbook2, and any other value
     * item_song_library; the viewType argument is not used.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (this.viewType == 1) {
            View view = inflater.inflate(R.layout.item_songbook, parent, false);
            holder = new SongLibraryHolder(view);
        } else if (this.viewType == 2) {
            View view = inflater.inflate(R.layout.item_songbook_fill, parent, false);
            holder = new SongLibraryHolder(view);
        } else if (this.viewType == 3) {
            View view = inflater.inflate(R.layout.item_songbook2, parent, false);
            holder = new SongLibraryHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_song_library, parent, false);
            holder = new SongLibraryHolder(view);
        }
        return holder;
    }

    /**
     * Takes the download manager's ready list as selectedSongs and caps it: with five or more
     * songs already there a tip is shown and nothing is queued, e.g. size 5 returns at once while
     * size 4 accepts the song and reaches 5. The song is added once only, and its download starts
     * only when the network is connected; offline it stays in the list with no download started.
     */
    private void addToSelectedSongs(Song song) {
        selectedSongs = SongDownloadManager.getInstance().getReadySongs();
        if (selectedSongs != null) {
            if (selectedSongs.size() > 4) {
                CustomToast.showText(context, ResourceProvider.getInstance().getString(R.string.load_more_tip));
                return;
            }
        }
        if (!selectedSongs.contains(song)) {
            selectedSongs.add(song);
        }
        if (NetworkUtils.isNetworkConnected()) {
            SongDownloadManager.getInstance().startDownload(song);
        } else {
            CustomToast.showText(context, ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
        }
    }

    /**
     * Ignores taps while canClick is false; each accepted tap schedules one message 1000 ms later
     * that resets it, so a second tap within that second does nothing.
     */
    private void startSing(Song song) {
        if (canClick) {
            canClick = false;
            // fromType 18 only reports the choice; without a listener set the tap is still
            // consumed and the one-second block still applies.
            if (fromType == 18) {
                if (itemSelectListener != null) {
                    itemSelectListener.onSongSelected(song);
                }
            } else {
                Intent intent = new Intent(context, KMusicActivity.class);
                // Maps the source to a song-list type ordinal for the singing screen; other
                // fromType values add no extra_from.
                if (fromType == 1) {
                    intent.putExtra("extra_from", UrlConfig.SongListType.HOT_SONG.ordinal());
                } else if (fromType == 13) {
                    intent.putExtra("extra_from", UrlConfig.SongListType.ACTUAL_SONG.ordinal());
                } else if (fromType == 2) {
                    intent.putExtra("extra_from", UrlConfig.SongListType.CHORUS_SONG.ordinal());
                } else if (fromType == 3) {
                    intent.putExtra("extra_from", UrlConfig.SongListType.NEW_SONG.ordinal());
                } else if (fromType == 8) {
                    intent.putExtra("extra_from", UrlConfig.SongListType.ORDER_SONG.ordinal());
                } else if (fromType == 6) {
                    intent.putExtra("extra_from", UrlConfig.SongListType.SEARCH_SONG.ordinal());
                }

                // A non-zero mChorusId sends the song through startSingWithChorus with mChorusUid,
                // mode 1 and the song type; other songs go through startSing with only the song.
                if (song.mChorusId != 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("song", song);
                    intent.putExtra("extra_mode", 1);
                    intent.putExtra("extra_type", song.getSongType());
                    ActivityLauncher.startSingWithChorus(intent, song.mChorusUid);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("song", song);
                    ActivityLauncher.startSing(intent);
                }
            }
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Handles the row container (cl_song_library) and the state button (song_state_bt); both carry
     * their adapter position as an Integer tag set in bindSong, and every path ends by tracking
     * the click.
     */
    private final class ClickListener implements View.OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.cl_song_library:
                    // Accompaniment-source lists do not open song details from a row tap; the
                    // click is still tracked before returning.
                    if (HotMusicRecomFragment.isAccompanySource(fromType)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    Song song = getItem(position);
                    reportClick("歌曲本身", song);
                    Intent intent;
                    // Chorus songs open FriendsSongActivity with the ids of every song in the list
                    // plus the tapped position; other songs open SongActivity with the song
                    // itself.
                    if (song.mChorusId != 0) {
                        ArrayList<Integer> songIds = new ArrayList<>();
                        if (songs != null) {
                            for (int i = 0; i < songs.size(); i++) {
                                int songId = songs.get(i).SongId;
                                songIds.add(songId);
                            }
                        }
                        intent = new Intent(context, FriendsSongActivity.class);
                        intent.putExtra("extra_ids", songIds);
                        intent.putExtra("extra_position", position);
                    } else {
                        intent = new Intent(context, SongActivity.class);
                        intent.putExtra("song", song);
                    }
                    ActivityLauncher.start(context, intent);
                    // Report events depend on the source; sources without a branch here report
                    // nothing beyond the SingClick event above.
                    if (fromType == 1) {
                        ReportUtil.onEvent("singsong_hot_acc_detail", "");
                        ReportUtil.reportEvent(100064);
                        if (!isDraftMode) {
                            ReportUtil.trackViewClick(v, "点歌台-热门歌曲-点击进伴奏详情");
                        } else {
                            ReportUtil.trackViewClick(v, "存草稿成功-点推荐歌曲进详情");
                        }
                    } else if (fromType == 2) {
                        ReportUtil.onEvent("singsong_chorus_detail", "");
                        ReportUtil.reportEvent(100068);
                    } else if (fromType == 13) {
                        ReportUtil.trackViewClick(v, "点歌台-实时点唱-点击进伴奏详情");
                    } else if (fromType == 4) {
                        ReportUtil.trackViewClick(v, "已点歌曲-点击进伴奏详情");
                    } else if (fromType == 6) {
                        ReportUtil.trackViewClick(v, "搜索歌曲-搜索结果点进伴奏详情");
                    } else if (fromType == 3) {
                        ReportUtil.onEvent("singsong_new_acc_detail", "");
                        ReportUtil.reportEvent(100072);
                    }

                    break;
                case R.id.song_state_bt:
                    Song songInfo = getItem(position);
                    // Chorus-source lists reject MV songs (song type 1) with a toast; others go to
                    // handleRoomSongClick with isThroughButton false, so VIP songs are
                    // permission-checked first.
                    if (HotMusicRecomFragment.isChorusSource(fromType)) {
                        if (songInfo.getSongType() == 1) {
                            CustomToast.show(context, R.string.room_toast_mv_error);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        handleRoomSongClick(position, songInfo, false);
                        if (fromType == 7) {
                            ReportUtil.trackViewClick(v, "K房页面-排麦页-曲库点击排麦");
                        } else if (fromType == 8) {
                            ReportUtil.trackViewClick(v, "K房页面-排麦页-已点歌曲点击排麦");
                        } else if (fromType == 9) {
                            ReportUtil.trackViewClick(v, "K房页面-排麦页-搜索结果点击排麦");
                        }
                    } else if (HotMusicRecomFragment.isAccompanySource(fromType)) {
                        if (songInfo.getSongType() == 1) {
                            CustomToast.show(context, R.string.room_toast_mv_error);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        handleBasicSongClick(position, songInfo, true);
                    } else {
                        // The report type depends on whether the song file already exists on the
                        // device.
                        if (FileUtil.isSongFileExists(songInfo)) {
                            reportClick("演唱", songInfo);
                        } else {
                            reportClick("点唱", songInfo);
                        }
                        
                        ArrayList<Song> selectedSongList = SongDownloadManager.getInstance().getReadySongs();
                        if (songInfo != null) {
                            // fromType 4 has no VIP check; a song in state 0 is refused once the
                            // ready list holds five or more songs, otherwise singing starts.
                            if (fromType == 4) {
                                if (songInfo.getDownloadState() == 0 && selectedSongList != null
                                        && selectedSongList.size() > 4) {
                                    CustomToast.show(context, R.string.load_more_tip);
                                } else {
                                    startSing(songInfo);
                                }
                            } else {
                                // VIP songs wait for onPermissionChecked, which receives this
                                // position and fromType back and continues from there.
                                if (songInfo.isVipSong()) {
                                    LoadingDialog2.show(context, R.string.loading);
                                    ListenHisManager.getInstance().checkPermission(songInfo.getMusicId(), position, fromType);
                                } else {
                                    if (songInfo.getDownloadState() == 0 && selectedSongList != null
                                            && selectedSongList.size() > 4) {
                                        CustomToast.show(context, R.string.load_more_tip);
                                    } else {
                                        startSing(songInfo);
                                    }
                                }
                                if (fromType == 1) {
                                    ReportUtil.onEvent("singsong_hot_singclick", "");
                                    ReportUtil.reportEvent(100063);
                                } else if (fromType == 2) {
                                    ReportUtil.onEvent("singsong_chorus_singclick", "");
                                    ReportUtil.reportEvent(100067);
                                } else if (fromType == 3) {
                                    ReportUtil.onEvent("singsong_new_singclick", "");
                                    ReportUtil.reportEvent(100071);
                                } else if (fromType == 6) {
                                    ReportUtil.reportEvent(100059);
                                }
                            }
                            if (fromType == 1) {
                                if (!isDraftMode) {
                                    ReportUtil.trackViewClick(v, "点歌台-热门歌曲-点击点唱");
                                } else {
                                    ReportUtil.trackViewClick(v, "存草稿成功-点击点唱推荐歌曲");
                                }
                            } else if (fromType == 13) {
                                ReportUtil.trackViewClick(v, "点歌台-实时点唱-点击点唱");
                            } else if (fromType == 4) {
                                ReportUtil.trackViewClick(v, "已点歌曲-点击演唱");
                            } else if (fromType == 6) {
                                ReportUtil.trackViewClick(v, "搜索歌曲-搜索结果点点唱");
                            }
                        }
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Builds the SingClick event: a source label from fromType (left out for other sources), the
     * click type passed in, the music id, and one of four song_type labels from two tests, song
     * type 1 or not and mChorusId zero or not; e.g. song type 1 with a non-zero mChorusId takes
     * the first label in the else branch.
     */
    private void reportClick(String clickType, Song song) {
        HashMap<String, Object> params = new HashMap<>();
        if (fromType == 1) {
            params.put("click_from", "热门歌曲");
        } else if (fromType == 13) {
            params.put("click_from", "实时点唱");
        } else if (fromType == 2) {
            params.put("click_from", "合唱推荐");
        } else if (fromType == 3) {
            params.put("click_from", "新歌速递");
        } else if (fromType == 4) {
            params.put("click_from", "已点歌曲");
        } else if (fromType == 6) {
            params.put("click_from", "搜索歌曲");
        }
        params.put("gosing_type", clickType);
        params.put("musicid", song.getMusicId());
        if (song.getSongType() != 1) {
            //音频
            if (song.mChorusId != 0) {
                //底版作品
                params.put("song_type", "底版作品-普通歌曲");
            } else {
                params.put("song_type", "独唱作品-普通歌曲");
            }
        } else {
            if (song.mChorusId != 0) {
                //底版作品
                params.put("song_type", "底版MV");
            } else {
                params.put("song_type", "独唱MV");
            }
        }
        ReportUtil.track("SingClick", params);
    }

    /**
     * Acts on the download state: 0 starts a download, 1 posts event 6153 with the song when its
     * local file is still present; any other state, such as 2 which bindSong sets for songs in the
     * ready list, does nothing. With isThroughButton false, VIP songs first go to checkPermission
     * and come back through onPermissionChecked.
     */
    private void handleBasicSongClick(int position, Song songInfo, boolean isThroughButton) {
        int downloadState = songInfo.getDownloadState();
        switch (downloadState) {
            case 0:
                if (songInfo.isVipSong() && !isThroughButton) {
                    LoadingDialog2.show(context, R.string.loading);
                    ListenHisManager.getInstance().checkPermission(songInfo.getMusicId(), position, fromType);
                } else {
                    addToSelectedSongs(songInfo);
                }
                break;
            case 1: {
                if (songInfo.isVipSong() && !isThroughButton) {
                    LoadingDialog2.show(context, R.string.loading);
                    ListenHisManager.getInstance().checkPermission(songInfo.getMusicId(), position, fromType);
                } else if (new File(getLocalPath(songInfo)).exists()) {
                    EventCenter.EventMessage msg = new EventCenter.EventMessage(6153);
                    msg.data = songInfo;
                    EventCenter.getInstance().post(msg);
                    // Records the use time on the stored song record.
                    songInfo.access = System.currentTimeMillis();
                    SongDao.getInstance().updateSong(songInfo);
                } else {
                    CustomToast.show(HSingApplication.getInstance(), R.string.local_song_has_deleted);
                    songInfo.setDownloadState(0);
                    //更新状态
                    SongDao.getInstance().resetDownload(songInfo.getSongId(), songInfo.getBelongUid());
                    notifyItemChanged(position);
                }
                break;
            }
        }
    }

    /**
     * Same state switch as handleBasicSongClick, but for room lists; without a current room it
     * returns silently.
     */
    private void handleRoomSongClick(int position, Song songInfo, boolean isThroughButton) {
        final KRoom room = KRoomHandler.getInstance().getCurrentRoom();
        if (room == null) {
            return;
        }

        int downloadState = songInfo.getDownloadState();
        switch (downloadState) {
            case 0:
                if (songInfo.isVipSong() && !isThroughButton) {
                    LoadingDialog2.show(context, R.string.loading);
                    ListenHisManager.getInstance().checkPermission(songInfo.getMusicId(), position, fromType);
                } else {
                    if (!room.isRadio()) {
                        ReportUtil.reportEvent(100145);
                    }
                    addToSelectedSongs(songInfo);
                }
                break;
            case 1: {
                if (songInfo.isVipSong() && !isThroughButton) {
                    LoadingDialog2.show(context, R.string.loading);
                    ListenHisManager.getInstance().checkPermission(songInfo.getMusicId(), position, fromType);
                } else if (new File(getLocalPath(songInfo)).exists()) {
                    // Copies the mic list, treating a null list as empty, so its size can be
                    // checked; with more than 10000 entries the song is refused.
                    List micList = new ArrayList<>();
                    if (KMicJNI.getMicItemList() != null) {
                        micList.addAll(KMicJNI.getMicItemList());
                    }

                    if (micList.size() > 10000) {
                        CustomToast.show(context, R.string.mic_order_full);
                        return;
                    }
                    // In a radio room only fromType 11 acts: each tap flips isSelectedRadio,
                    // stamps the time, saves and redraws, then posts 6113 when the song is now
                    // deselected or 6112 when selected. Other sources do nothing here but still
                    // update the access time below.
                    if (room.isRadio()) {
                        if (fromType == 11) {
                            songInfo.isSelectedRadio = !songInfo.isSelectedRadio;
                            songInfo.selectedRadioTimeStamp = System.currentTimeMillis();
                            SongDao.getInstance().updateSong(songInfo);
                            notifyItemChanged(position);
                            EventCenter.EventMessage msg;
                            if (!songInfo.isSelectedRadio) {
                                msg = new EventCenter.EventMessage(6113);
                            } else {
                                msg = new EventCenter.EventMessage(6112);
                            }

                            msg.radioSong = songInfo;
                            EventCenter.getInstance().post(msg);
                        }
                    } else {
                        // Required free space in bytes; when there is too little, any earlier tip
                        // dialog is dismissed, a new one is shown and the song is not queued.
                        long availCapacity = 317520000L;
                        if (!StorageUtils.hasEnoughSpace(availCapacity)) {
                            if (memoryDialog != null) {
                                memoryDialog.dismiss();
                                memoryDialog = null;
                            }
                            memoryDialog = TipDialog.showTip((Activity) context, ResourceProvider.getInstance().getString(R.string.no_memory_5));
                            if (memoryDialog != null) {
                                memoryDialog.show();
                            }
                            return;
                        }
                        // With the gift module enabled, 6149 is posted either way. Only a user on
                        // a radio seat or on the mic gets success = true and the song attached.
                        if (RoomModuleHub.getGiftModule().isEnabled()) {
                            EventCenter.EventMessage msg = new EventCenter.EventMessage(6149);
                            if (RoomModuleHub.getRadioSeatModule().isSelfOnSeat() ||
                                    RoomModuleHub.getGiftModule().isOnMic()) {
                                msg.success = true;
                                msg.data = songInfo;
                            } else {
                                msg.success = false;
                            }
                            EventCenter.getInstance().post(msg);
                        } else {
                            ReportUtil.reportEvent(100146);
                            EventCenter.EventMessage msg = new EventCenter.EventMessage(6133);
                            msg.arg1 = songInfo;
                            EventCenter.getInstance().post(msg);
                        }
                    }
                    // Reached after both room branches, but not after the early returns for a full
                    // mic list or low storage.
                    songInfo.access = System.currentTimeMillis();
                    SongDao.getInstance().updateSong(songInfo);
                } else {
                    CustomToast.show(HSingApplication.getInstance(), R.string.local_song_has_deleted);
                    songInfo.setDownloadState(0);
                    //更新状态
                    SongDao.getInstance().resetDownload(songInfo.getSongId(), songInfo.getBelongUid());
                    notifyItemChanged(position);
                }
                break;
            }
        }
    }

    /**
     * e.g. song id 42 with an original track gives accompanyDir + orig_42.hsing, and without one
     * accompanyDir + 42.hsing.
     */
    public String getLocalPath(Song song) {
        if (song.hasOrig()) {
            return UrlConfig.accompanyDir + "orig_" + song.getSongId() + ".hsing";
        } else {
            return UrlConfig.accompanyDir + song.getSongId() + ".hsing";
        }
    }

    /**
     * Copies state and progress from the updated song onto the first list entry with the same id
     * and redraws it; for accompaniment sources, a new state of 1 also posts event 6154 with the
     * updated song.
     */
    @Override
    public void onSongChanged(Song song, boolean isDownloaded) {
        int songSize = songs.size();
        for (int i = 0; i < songSize; i++) {
            Song item = songs.get(i);
            if (song.getSongId() == item.getSongId()) {
                item.setDownloadState(song.getDownloadState());
                item.setDownloadProgress(song.getDownloadProgress());
                notifyItemChanged(i);
                if ((song.getDownloadState() == 1) && (HotMusicRecomFragment.isAccompanySource(fromType))) {
                    EventCenter.EventMessage msg = new EventCenter.EventMessage(6154);
                    msg.data = song;
                    EventCenter.getInstance().post(msg);
                }
                break;
            }
        }

    }

    /**
     * The four listen-history callbacks are left empty; of ListenHisListener only
     * onPermissionChecked and onBuyResult are acted on.
     */
    @Override
    public void onMyListenHis(int songType, int position, boolean isHis, long recentlyNum, ArrayList<ListenerItem> aUserList) {
    }

    @Override
    public void onLocalListenHis(boolean isHis, int position, int try_listen_time, ArrayList<ListenerItem> aUserList) {
    }

    @Override
    public void onNewListenNum(boolean isHis, int newNum, int songId) {
    }

    @Override
    public void onSongListenHis(int songType, int position, int userId, boolean isHis, long recentlyNum,
            ArrayList<ListenerItem> aUserList) {
    }

    /**
     * reqState is the row position handed to checkPermission, and fromType filters out answers
     * meant for other adapters. The loading dialog is dismissed for every answer, including ones
     * meant elsewhere, and a reqState at or past the end of songs is dropped.
     */
    @Override
    public void onPermissionChecked(boolean isSuccess, boolean th, int reqState, int fromType) {
        LoadingDialog2.dismiss();
        if (context != null && fromType == this.fromType) {
            if (reqState < songs.size()) {
                if (isSuccess) {
                    Song song = songs.get(reqState);
                    // When th is true the song goes back through its source's handler with
                    // isThroughButton true, so the VIP check is not repeated; otherwise the VIP
                    // dialog offers coins, VIP membership or a ticket.
                    if (th) {
                        if (HotMusicRecomFragment.isChorusSource(this.fromType)) {
                            handleRoomSongClick(reqState, song, true);
                        } else if (HotMusicRecomFragment.isAccompanySource(this.fromType)) {
                            handleBasicSongClick(reqState, song, true);
                        } else {
                            startSing(song);
                        }
                    } else {
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                        if (songMenuPopup == null) {
                            songMenuPopup = new VipDialog(context, song.isVipSong(), song.hasOrig());
                            songMenuPopup.setOnActionListener(new VipDialog.OnActionListener() {
                                @Override
                                public void onAction(VipDialog permissionSelectDialog, int id) {
                                    switch (id) {
                                        case R.id.buy_accompany_tv:
                                            // Coin purchase needs a balance above 10; a balance of
                                            // exactly 10 gets the no-coin dialog.
                                            if (userInfo.balance > 10) {
                                                if (buyAccompanyDialog == null) {
                                                    // The confirm dialog takes this song and reqState
                                                    // when first created and is reused as is afterwards.
                                                    buyAccompanyDialog = PurchaseDialogs.createConfirm(context,
                                                            R.string.buy_accompany_coin_sure,
                                                            1, song.getMusicId(),
                                                            reqState, SongLibraryAdapter.this.fromType);
                                                }
                                                buyAccompanyDialog.show();
                                            } else {
                                                if (noAccompanyCoinDialog == null) {
                                                    noAccompanyCoinDialog = PurchaseDialogs.createNoCoin(context);
                                                }
                                                noAccompanyCoinDialog.show();
                                            }
                                            permissionSelectDialog.dismiss();
                                            break;
                                        case R.id.open_vip_tv:
                                            Intent intent = new Intent(context, BaseWebViewActivity.class);
                                            intent.putExtra("base_webview_url", UrlConfig.joinVipUrl);
                                            context.startActivity(intent);
                                            permissionSelectDialog.dismiss();
                                            break;
                                        case R.id.buy_with_ticket_tv:
                                            // Ticket purchase needs at least one ticket.
                                            if (userInfo.mMusicTicketNum >= 1) {
                                                if (buyTicketDialog == null) {
                                                    buyTicketDialog = PurchaseDialogs.createConfirm(context, R.string.buy_ticket_sure,
                                                            2, song.getMusicId(),
                                                            reqState, SongLibraryAdapter.this.fromType);
                                                }
                                                buyTicketDialog.show();
                                            } else {
                                                if (noTicketDialog == null) {
                                                    noTicketDialog = PurchaseDialogs.createNoTicket(context);
                                                }
                                                noTicketDialog.show();
                                            }
                                            permissionSelectDialog.dismiss();
                                            break;
                                    }
                                }
                            });
                        }
                        songMenuPopup.showDialog();
                    }
                }
            }
        }
    }

    /**
     * Purchase answers carry the reqState and fromType of the permission request; only a success
     * with th true continues, showing a toast and then the source-specific handler.
     */
    @Override
    public void onBuyResult(boolean isSuccess, boolean th, int reqState, int fromType) {
        if (context != null && fromType == this.fromType) {
            LoadingDialog2.dismiss();
            if (isSuccess) {
                if (th) {
                    CustomToast.show(context, R.string.buy_in_success);
                    if (HotMusicRecomFragment.isChorusSource(this.fromType)) {
                        handleRoomSongClick(reqState, songs.get(reqState), true);
                    } else if (HotMusicRecomFragment.isAccompanySource(this.fromType)) {
                        handleBasicSongClick(reqState, songs.get(reqState), true);
                    } else {
                        //点唱
                        startSing(songs.get(reqState));
                    }
                }
            }
        }
    }

    /**
     * viewType 1 counts only the songs (0 for a null list); other view types use the base
     * adapter's count.
     */
    @Override
    public int getItemCount() {
        if (this.viewType == 1) {
            return songs == null ? 0 : songs.size();
        } else {
            return super.getItemCount();
        }
    }

    /**
     * Undoes both listener registrations from the constructor, dismisses and drops every kept
     * dialog, and removes the pending debounce message; handler is null afterwards.
     */
    @Override
    public void clear() {
        SongDownloadManager.getInstance().removeListener(this);

        ListenHisManager.getInstance().removeListener(this);

        if (songMenuPopup != null) {
            songMenuPopup.dismiss();
            songMenuPopup = null;
        }

        if (buyAccompanyDialog != null) {
            buyAccompanyDialog.dismiss();
            buyAccompanyDialog = null;
        }

        if (noAccompanyCoinDialog != null) {
            noAccompanyCoinDialog.dismiss();
            noAccompanyCoinDialog = null;
        }

        if (buyTicketDialog != null) {
            buyTicketDialog.dismiss();
            buyTicketDialog = null;
        }

        if (noTicketDialog != null) {
            noTicketDialog.dismiss();
            noTicketDialog = null;
        }

        if (memoryDialog != null) {
            memoryDialog.dismiss();
            memoryDialog = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    public void setDraftMode() {
        isDraftMode = true;
    }

    /**
     * Inner holder: it reads the adapter's viewType, layoutType and fromType while being
     * constructed.
     */
    class SongLibraryHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.version_iv)
        ImageView versionIv;
        @BindView(R.id.tv_song_name)
        HSingTextXView tvSongName;
        @BindView(R.id.tv_original_music)
        HSingTextXView tvOriginalMusic;
        @BindView(R.id.tv_has_score)
        HSingTextXView tvHasScore;
        @BindView(R.id.tv_mv)
        HSingTextXView tvMv;
        @BindView(R.id.song_vip_tag)
        HSingTextXView songVipTag;
        @BindView(R.id.song_chorus_tag)
        HSingTextXView songChorusTag;

        @BindView(R.id.file_size_tv)
        HSingTextXView fileSizeTv;
        @BindView(R.id.singerName)
        HSingTextXView singerName;
        @BindView(R.id.tv_k_room)
        HSingTextXView tvKRoom;
        @BindView(R.id.tv_sing_number)
        HSingTextXView tvSingNumber;

        @BindView(R.id.downloadProBar)
        ProgressBar downloadProBar;
        @BindView(R.id.song_state_tv)
        HSingTextXView songStateTv;
        @BindView(R.id.state_iv)
        ImageView stateIv;
        @BindView(R.id.state_pb)
        ProgressBar statePb;
        @BindView(R.id.chorus_tv_ll)
        LinearLayout chorusTvLl;

        @BindView(R.id.tv_sing_hot)
        HSingRatingsBar tvSingHot;
        /**
         * These three are looked up by id rather than bound by annotation.
         */
        RoundImageView1 coverIv;
        ConstraintLayout itemLayout;
        SongStateBtView songStateBt;

        public SongLibraryHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Layouts for viewType 0 get no cover lookup, so coverIv stays null there; bindSong
            // checks viewType before using it.
            if (viewType != 0) {
                coverIv = view.findViewById(R.id.iv_song_cover);
            }
            songStateBt = view.findViewById(R.id.song_state_bt);
            itemLayout = view.findViewById(R.id.cl_song_library);

            adjustStateTextWidth();

            // viewType 1 rows span the screen width minus 20dp; this needs GridLayoutManager
            // layout params already on the row view, or the cast fails.
            if (viewType == 1) {
                setItemFullWidth(itemLayout);
            }
            // Runs after the full-width step, and for layoutType 0 replaces whatever params were
            // set above.
            if (layoutType == 0) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemLayout.setLayoutParams(layoutParams);
            } else if (layoutType == 1
                    && viewType == 0) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ScreenUtil.dp2px(320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                itemLayout.setLayoutParams(layoutParams);
            }
        }

        private void setItemFullWidth(ConstraintLayout itemLayout) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemLayout.getLayoutParams();
            params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(20.0F);//减去间隔
            itemLayout.setLayoutParams(params);
        }

        /**
         * For chorus and accompaniment sources, gives the state button one text width that fits
         * the longer of two labels, chosen by character count, at 13dp text plus 4dp per side;
         * e.g. a label measuring 60 px with 4dp equal to 8 px gives 76.
         */
        private void adjustStateTextWidth() {
            if (HotMusicRecomFragment.isChorusSource(fromType) || HotMusicRecomFragment.isAccompanySource(fromType)) {
                String label = ResourceProvider.getInstance().getString(R.string.order_song);
                String microphoneLabel = ResourceProvider.getInstance().getString(R.string.order_microphone);
                if (microphoneLabel.length() > label.length()) {
                    label = microphoneLabel;
                }
                Paint paint = new Paint();
                paint.setTextSize(ScreenUtil.dp2px(13.0F));
                float width = paint.measureText(label) + ScreenUtil.dp2px(4.0F) * 2;
                songStateBt.setStateTextWidth((int) width);
            }
        }

        /**
         * Applies the song to the row: cover, tags, listeners, size, singer line, state button,
         * popularity line and badges. It also changes the song itself: a song found in the
         * download manager's ready list is set to state 2 with that list entry's progress before
         * the button state is chosen.
         */
        public void bindSong(int position, Song song) {
            ArrayList<Song> list = SongDownloadManager.getInstance().getReadySongs();
            if (SongLibraryAdapter.this.viewType != 0) {
                ImageLoader.getInstance().displayImage(coverIv, song.getMusic_cover(), ImageDefaults.songDisksOptions);
            }

            if (SongLibraryAdapter.this.isDraftMode) {
                songStateBt.setDraftStyle();
            } else {
                if (fromType == 8) {

                } else {

                }
            }

            // Tag texts are set again on each bind; their visibility is decided further down.
            songVipTag.setText(ResourceProvider.getInstance().getString(R.string.vip_tag));
            songChorusTag.setText(ResourceProvider.getInstance().getString(R.string.chorus));
            songStateBt.setFromType(fromType);
            // Chorus-source rows get no row click listener; only the state button reacts there.
            if (!HotMusicRecomFragment.isChorusSource(fromType)) {
                itemLayout.setTag(position);
                itemLayout.setOnClickListener(clickListener2);
            }

            // The long press reports the position captured at this bind.
            if (fromType == 4
                    || fromType == 8
                    || fromType == 11) {
                itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (null != longClickListener2) {
                            longClickListener2.onItemLongClick(null, v, position, 0);
                        }
                        return true;
                    }
                });
            }

            // Bytes to megabytes, formatted with US symbols so the decimal separator is always a
            // dot; e.g. 3,670,016 bytes gives 3.50M.
            float songSize = song.getSongSize() / 1024.0F / 1024.0F;
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat decimalFormat = new DecimalFormat("##0.00M", decimalFormatSymbols);
            String s = decimalFormat.format(songSize);
            fileSizeTv.setText(s);
            tvSongName.setText(song.getSongName());

            if (song.getSongType() == 1) {
                tvMv.setVisibility(View.VISIBLE);
            } else {
                tvMv.setVisibility(View.GONE);
            }
            if (song.isVipSong()) {
                songVipTag.setVisibility(View.VISIBLE);
            } else {
                songVipTag.setVisibility(View.GONE);
            }
            // The original-track badge needs a non-chorus source, a song with an original track
            // and a build flavor that supports it.
            if (!HotMusicRecomFragment.isChorusSource(fromType) && song.hasOrig() &&
                    BuildFlavor.supportsOriginal()) {
                tvOriginalMusic.setVisibility(View.VISIBLE);
            } else {
                tvOriginalMusic.setVisibility(View.GONE);
            }

            String singer = song.getSinger();
            boolean flag = song.mChorusId != 0;

            // Chorus songs show the singer inside the start_chorus_by format and show the chorus
            // tag.
            if (flag) {
                singerName.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.start_chorus_by), singer));
                songChorusTag.setVisibility(View.VISIBLE);
            } else {
                singerName.setText(singer);
                songChorusTag.setVisibility(View.GONE);
            }
            // fromType 2 hides the chorus tag even for chorus songs.
            if (fromType == 2) {
                songChorusTag.setVisibility(View.GONE);
            }

            songStateBt.setTag(position);
            songStateBt.setOnClickListener(clickListener2);

            for (Song item : list) {
                if (song.getSongId() == item.getSongId()) {
                    song.setDownloadState(2);
                    song.setDownloadProgress(item.getDownloadProgress());
                    break;
                }
            }

            int downloadState = song.getDownloadState();

            // State 0 shows button state 3 when the file exists, else 1; state 2 shows 2; state 1
            // shows 3, or in fromType 11 shows 5 or 4 by isSelectedRadio. Any other state leaves
            // the button as it was.
            switch (downloadState) {
                case 0:
                    songStateBt.setState(1, song);
                    if (FileUtil.isSongFileExists(song)) {
                        songStateBt.setState(3, song);
                    } else {
                        songStateBt.setState(1, song);
                    }
                    break;
                case 2:
                    songStateBt.setState(2, song);
                    break;
                case 1:
                    if (fromType == 11) {
                        if (song.isSelectedRadio) {
                            songStateBt.setState(5, song);
                        } else {
                            songStateBt.setState(4, song);
                        }
                    } else {
                        songStateBt.setState(3, song);
                    }
                    break;
            }
            // Reset on every bind because rows are recycled; the branches below hide or show these
            // again.
            tvSingNumber.setVisibility(View.VISIBLE);
            tvSingHot.setVisibility(View.GONE);

            if (song instanceof RecomChorusSong) {
                //合唱推荐
                chorusTvLl.setVisibility(View.VISIBLE);
                tvSingHot.setVisibility(View.GONE);
                RecomChorusSong recomChorusSong = (RecomChorusSong) song;
                tvSingNumber.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.chorus_count),
                        recomChorusSong.getChorusTimes()));
            } else if (fromType == 7
                    || fromType == 1 || fromType == 6
                    || fromType == 3) {
                chorusTvLl.setVisibility(View.VISIBLE);
                tvSingHot.setVisibility(View.VISIBLE);
                tvSingNumber.setVisibility(View.GONE);
                // Popularity from the sing count: below 12500 gives 1, below 25000 gives 2, below
                // 50000 gives 3, below 100000 gives 4, otherwise 5; e.g. 30000 gives 3.
                if (song.getCount() < 12500) {
                    tvSingHot.setHot(1);
                } else if (song.getCount() < 25000) {
                    tvSingHot.setHot(2);
                } else if (song.getCount() < 50000) {
                    tvSingHot.setHot(3);
                } else if (song.getCount() < 100000) {
                    tvSingHot.setHot(4);
                } else {
                    tvSingHot.setHot(5);
                }

            } else {
                // fromType 13 tags the song by reqType: 0 gets the pop style and text, any other
                // value the K-room style, each with reqNum in the count text.
                if (fromType == 13) {
                    chorusTvLl.setVisibility(View.VISIBLE);
                    tvKRoom.setVisibility(View.VISIBLE);
                    if (song.reqType == 0) {
                        tvKRoom.setBackgroundResource(R.drawable.shape_actual_pop);
                        tvKRoom.setText(ResourceProvider.getInstance().getString(R.string.tag_pop));
                        tvSingNumber.setText(String.format(Locale.US,
                                ResourceProvider.getInstance().getString(R.string.tag_pop_d), song.getReqNum()));
                    } else {
                        tvKRoom.setBackgroundResource(R.drawable.shape_actual_kroom);
                        tvKRoom.setText(ResourceProvider.getInstance().getString(R.string.tag_kroom));
                        tvSingNumber.setText(String.format(Locale.US,
                                ResourceProvider.getInstance().getString(R.string.tag_kroom_d), song.getReqNum()));
                    }
                }
            }

            if (song.showTag == 1) {
                versionIv.setVisibility(View.VISIBLE);
                int icVersionResId = song.copyright != 0 ? R.drawable.v_copyright : R.drawable.v_internet;
                versionIv.setImageResource(icVersionResId);
            } else {
                versionIv.setVisibility(View.GONE);
            }

            // The score badge shows only when score_file is non-empty; TextUtils.isEmpty also
            // treats null as empty.
            if (!TextUtils.isEmpty(song.score_file)) {
                tvHasScore.setVisibility(View.VISIBLE);
            } else {
                tvHasScore.setVisibility(View.GONE);
            }

        }

    }
}
