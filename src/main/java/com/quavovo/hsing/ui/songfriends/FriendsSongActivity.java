/*
 * Keeps the page in step with the shared MediaService. onCreate hands the service the playlist and
 * index and binds a cached item right away. After that, each item change arrives through
 * onSongInfo or onItemPlaying and goes to bind, which refreshes the views, reloads the comments
 * and checks the like state. Server answers come back as EventBus messages that onEvent applies to
 * the current item. Controls from FriendsSongMusicLayout are forwarded to the service, which is
 * looked up again on each use; each forwarding call is skipped when the service is absent.
 */
package com.quavovo.hsing.ui.songfriends;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.async.PhotoSampler;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsSongCommentItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.ui.gift.GiftInputWindow;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.FriendsSongRepository;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.WorkMoreMenu;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a work: plays it (and the playlist it was opened from) through MediaService and
 * shows its title and singer, likes, comments, gifts and its more menu (WorkMoreMenu). Started
 * with "extra_ids" (the song ids of the list) and "extra_position", or with one "extra_song_id";
 * "extra_type" 1 opens the gift panel and 2 the comment box once the work is loaded.
 */
public class FriendsSongActivity extends BasicActivity implements View.OnClickListener, EventBus.EventListener,
        SongInfoManager.SongInfoCallback, MediaService.PlayerListener, FriendsSongMusicLayout.MusicControlCallback,
        CollectSongManager.CollectSongListener {

    /**
     * After onCreate this is never null or empty: without extra_ids it holds the single
     * extra_song_id, or 0 when that is missing too.
     */
    private ArrayList<Integer> ids;
    private int position;
    private int openAction;
    /**
     * Null until the first bind; clicks, events and collect do nothing before then.
     */
    private SongFriendsCircleItem item;
    /**
     * Set only by the like events 6207, 6205 and 6206; it decides whether a tap likes or unlikes.
     */
    private boolean liked;

    private FriendsSongMusicLayout player;
    private GiftInputWindow giftWindow;
    private TextView titleText;
    private TextView singerText;
    private TextView likeText;
    private EditText commentEdit;
    private CommentListAdapter commentAdapter;
    private final ArrayList<FriendsSongCommentItem> comments = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_song);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.works, clickListener);
        ids = (ArrayList<Integer>) getIntent().getSerializableExtra("extra_ids");
        position = getIntent().getIntExtra("extra_position", 0);
        if (ids == null || ids.isEmpty()) {
            ids = new ArrayList<>();
            ids.add(getIntent().getIntExtra("extra_song_id", 0));
            position = 0;
        }
        // Clamps the index into the list: with 3 ids, position 5 becomes 2 and -1 becomes 0.
        position = Math.max(0, Math.min(position, ids.size() - 1));
        openAction = getIntent().getIntExtra("extra_type", 0);

        player = findViewById(R.id.activity_friends_song_player);
        player.setCallback(this);
        titleText = findViewById(R.id.activity_friends_song_title);
        singerText = findViewById(R.id.activity_friends_song_singer);
        likeText = findViewById(R.id.activity_friends_song_like);
        likeText.setOnClickListener(this);
        findViewById(R.id.activity_friends_song_gift).setOnClickListener(this);
        findViewById(R.id.activity_friends_song_share).setOnClickListener(this);
        findViewById(R.id.activity_friends_song_more).setOnClickListener(this);
        commentEdit = findViewById(R.id.activity_friends_song_comment_edit);
        findViewById(R.id.activity_friends_song_comment_send).setOnClickListener(this);
        RecyclerView commentList = findViewById(R.id.activity_friends_song_comments);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentListAdapter(comments, null);
        commentAdapter.setLoadMoreEnabled(false);
        commentList.setAdapter(commentAdapter);

        // Listeners are added before the service check, and onDestroy removes them even when
        // onCreate closes early.
        EventBus.getInstance().register(this, 10002, 10005, 6205, 6206, 6207, 102, 201, 211);
        CollectSongManager.getInstance().addListener(this);
        MediaService service = HSingApplication.getInstance().getMediaService();
        // Without the playback service there is nothing to play, so the page closes.
        if (service == null) {
            finish();
            return;
        }
        service.addPlayerListener(this);
        service.setExternalListener(this);
        service.setPlaylist(ids);
        service.setPlaylistIndex(position);
        // Only an item the service already holds binds here, by calling onSongInfo directly with
        // success and the requested id.
        SongFriendsCircleItem cached = service.fetchItem(ids.get(position), 1);
        if (cached != null) {
            onSongInfo(true, 0, ids.get(position), cached, 1);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        CollectSongManager.getInstance().removeListener(this);
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            service.removePlayerListener(this);
            service.clearExternalListener(this);
        }
        // player is found before the service check, so its release also runs when onCreate closed
        // early.
        player.release();
        if (giftWindow != null) {
            giftWindow.release();
        }
        super.onDestroy();
    }

    /**
     * The work of the current playlist entry is known: it plays and the page shows it.
     */
    @Override
    public void onSongInfo(boolean success, int error, int songId, SongFriendsCircleItem info, Object userData) {
        // Posted to the UI thread because bind touches views.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (!success || info == null) {
                ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                return;
            }
            MediaService service = HSingApplication.getInstance().getMediaService();
            // The comparison is by identity: the service's current item is replaced only by a
            // different object, and then bind shows it.
            if (service != null && service.getCurrentItem() != info) {
                service.setCurrentItem(info);
            }
            bind(info);
        });
    }

    private void bind(SongFriendsCircleItem info) {
        // first is true only for the first item shown, so the open action (gift panel or comment
        // focus) fires once and not on later playlist moves.
        boolean first = item == null;
        item = info;
        titleText.setText(info.mSong.getSongName());
        // A work without user info shows an empty singer name.
        singerText.setText(info.mUserInfo != null ? info.mUserInfo.nick : "");
        likeText.setText(String.valueOf(info.mPraiseCount));
        // The collect state is read from the manager, not from the work itself.
        player.setCollectActivatedValue(CollectSongManager.getInstance().isCollected(info.mSong.getSongId()));
        player.onItemChanged(info);
        if (info.mType == 0) {
            // the audio work's pictures: its singer's album photos (event 102), or the default album
            player.hideVideo(info.mMode);
            // The photos come back as event 102, which onEvent matches by this uid.
            ThreadPoolManager.getInstance().executeLong(new PhotoSampler(info.mUid, true));
        } else {
            player.showVideo();
        }
        player.onSongChanged(info.mSong, false);
        // Old comments are cleared at once so the new work never shows the previous list. Page 0
        // is then requested, and it replaces the list when event 10002 arrives.
        comments.clear();
        commentAdapter.notifyDataSetChanged();
        FriendsSongRepository.getInstance().getComment(info.mSong.getSongId(), 0, 0);
        SongFriendsPraiseManager.getInstance().checkPraise(info.mSong.getSongId());
        if (first && openAction == 1) {
            openGift();
        } else if (first && openAction == 2) {
            commentEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // With no work bound yet, every button is inert.
        if (item == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.activity_friends_song_like) {
            // The tap toggles against the last known like state; the count and button change only
            // when the 6205 or 6206 result arrives.
            if (liked) {
                SongFriendsPraiseManager.getInstance().cancelPraise(item);
            } else {
                SongFriendsPraiseManager.getInstance().praise(item);
            }
        } else if (id == R.id.activity_friends_song_gift) {
            openGift();
        } else if (id == R.id.activity_friends_song_share) {
            new SongFriendsShareDialog(this, item).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.activity_friends_song_more) {
            // Save to DCIM, edit the description, make a private work public; its singer may delete it
            // (saved as <song id>.hsing/.mv; a delete goes by the work's mode).
            WorkMoreMenu.showMoreDialog(this, item, item.mPrivacy != 0, item.mUid == HSingApplication.getInstance().getUid(),
                    item.mSong.getSongId(), item.mMode);
        } else if (id == R.id.activity_friends_song_comment_send) {
            // Whitespace-only input is dropped, and the box is cleared as soon as the post is
            // sent, before its result arrives.
            String text = commentEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                FriendsSongRepository.getInstance().postComment(text, item.mUid, 0, "", "", 0, item, null);
                commentEdit.setText("");
            }
        }
    }

    private void openGift() {
        // One gift window is created on first use, reused for every later open and released in
        // onDestroy.
        if (giftWindow == null) {
            giftWindow = new GiftInputWindow(this, 0);
        }
        giftWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEvent(EventBus.EventMessage msg) {
        // Events that arrive before the first bind are dropped, including a comment list or like
        // state meant for it.
        if (isFinishing() || item == null) {
            return;
        }
        switch (msg.type) {     // the delete (201, 211) carries its work's song id in id
            case 10002:
                if (msg.success && msg.data != null) {
                    comments.clear();
                    // The loaded page replaces the whole list rather than being appended.
                    comments.addAll((List<FriendsSongCommentItem>) msg.data);
                    commentAdapter.notifyDataSetChanged();
                }
                break;
            case 10005:
                if (msg.success) {
                    // A successful post bumps the local comment count and reloads page 0 so the
                    // new comment appears.
                    item.mCommentCount++;
                    FriendsSongRepository.getInstance().getComment(item.mSong.getSongId(), 0, 0);
                } else {
                    ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
                break;
            case 102:
                // Photos are shown only for an audio work, and only when the event's uid matches
                // the work's uid.
                if (item.mType == 0 && item.mUid == (int) msg.extra) {
                    player.showImages(true, (ArrayList<String>) msg.data);
                }
                break;
            case 6207:
                // Sets the like button from the message flag without touching the count.
                liked = msg.flag;
                likeText.setActivated(liked);
                break;
            case 6205:
            case 6206:
                if (msg.success) {
                    // liked is derived from whether the message id is 6205. The count moves by one
                    // and never drops below zero; for example, 0 stays 0 after an unlike.
                    liked = msg.id == 6205;
                    item.mPraiseCount = Math.max(0, item.mPraiseCount + (liked ? 1 : -1));
                    likeText.setActivated(liked);
                    likeText.setText(String.valueOf(item.mPraiseCount));
                }
                break;
            case 201:
            case 211:
                // the delete from the more menu (DeleteSongTask): the page leaves the work once it is deleted
                LoadingDialog2.dismiss();
                if (msg.success && msg.id == item.mSong.getSongId()) {
                    MediaService service = HSingApplication.getInstance().getMediaService();
                    if (service != null) {
                        service.stopPlayback();
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemPlaying(SongFriendsCircleItem playing) {
        runOnUiThread(() -> {
            player.setPlaying(true);
            // When the service moves to another item, the page rebinds to it; the same object is
            // not rebound.
            if (playing != null && playing != item) {
                bind(playing);
            }
        });
    }

    @Override
    public void onItemPreparing(SongFriendsCircleItem preparing) {
    }

    @Override
    public void onItemStopped(SongFriendsCircleItem stopped) {
        runOnUiThread(() -> player.setPlaying(false));
    }

    @Override
    public void onPlayStateChanged(boolean paused) {
        // The play button shows the opposite of paused.
        runOnUiThread(() -> player.setPlaying(!paused));
    }

    @Override
    public void onPlaybackCompleted() {
        runOnUiThread(() -> player.setPlaying(false));
    }

    @Override
    public void onPlaybackReset() {
        runOnUiThread(() -> player.reset());
    }

    @Override
    public void onPositionUpdate(int positionMs) {
        runOnUiThread(() -> player.updatePosition(positionMs, 0));
    }

    @Override
    public void onVideoSizeChanged2(int width, int height, int sarNum, int sarDen) {
    }

    @Override
    public void seekTo(int positionMs) {
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            service.seekTo(positionMs);
        }
    }

    @Override
    public void playNext() {
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            service.playNext(true);
        }
    }

    @Override
    public void playPrevious() {
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            service.playPrevious();
        }
    }

    @Override
    public void onControlsToggled(boolean visible) {
    }

    @Override
    public void togglePlay() {
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            service.togglePlayPause();
        }
    }

    @Override
    public void collect() {
        if (item == null) {
            return;
        }
        // Toggles against the manager's current state; the result comes back in onAddResult or
        // onDeleteResult.
        if (CollectSongManager.getInstance().isCollected(item.mSong.getSongId())) {
            CollectSongManager.getInstance().deleteCollect(item.mSong.getSongId());
        } else {
            CollectSongManager.getInstance().addCollect(item);
        }
    }

    @Override
    public void onAddResult(boolean succ) {
        player.setCollectActivated(succ);
    }

    @Override
    public void onCollectListLoaded(ArrayList<SongFriendsCircleItem> list, int pageCount) {
        if (item != null) {
            // A reloaded collect list may change the current work's state, so it is read again.
            player.setCollectActivatedValue(CollectSongManager.getInstance().isCollected(item.mSong.getSongId()));
        }
    }

    @Override
    public void onDeleteResult(boolean succ) {
        player.onCancelCollectResult(succ);
    }

    @Override
    public void changeRepeat() {
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            service.toggleRepeat();
            // The button is set from the service after the toggle, so it always matches the
            // service's own repeat state.
            player.setRepeatActivated(service.isRepeatEnabled());
        }
    }
}
