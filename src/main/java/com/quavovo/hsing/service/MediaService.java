/*
 * Runs an IjkMediaPlayer inside an Android service to play the songs and videos of a playlist of
 * song ids, from a local file or streamed through a caching proxy, and passes its state to
 * registered listeners, a notification and broadcast controls. onStartCommand must run first,
 * because it creates the playlist, the main-thread handler, the player and the receiver. A
 * playlist step asks SongInfoManager for the item, onSongInfo hands it to setCurrentItem,
 * startPlayback resets download state and calls syncPlayState, and play prepares the player muted.
 * onPrepared then seeks to resumePosition, and only the seek-complete handler unmutes and starts.
 * While playing, ProgressThread posts a tick each second that handleMessage turns into position
 * updates, and completion or a failed lookup can move along the playlist. Play time, seeks and
 * duration are added up into a play report that is sent when playback stops or completes.
 */
package com.quavovo.hsing.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.ui.songfriends.SongFriendsPraiseManager;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.utils.http.DownloadTask;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import media.cache.proxy.CacheProgressListener;
import media.cache.proxy.ProxyCacheManager;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaService extends Service implements ImageStrategy.UrlCallback, DownloadCallbacks.DownloadListener, Handler.Callback, SongInfoManager.SongInfoCallback, CacheProgressListener, ResponseCallback, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnVideoSizeChangedListener {
    private int bufferPercent;
    /**
     * Bytes cached for the current source, written by onCacheAvailable and onDownloadProgress and
     * zeroed by startPlayback and stopPlayback.
     */
    private long cachedLength;
    /**
     * Created lazily by addPlayerListener, which ignores duplicates; onDestroy clears it and sets
     * it to null, so every notify loop checks for null first.
     */
    private ArrayList<PlayerListener> playerListeners;
    /**
     * Receivers of cache progress and download results, created lazily in the same way as
     * playerListeners.
     */
    private ArrayList<ProgressListener> progressListeners;
    /**
     * One extra receiver that onSongInfo forwards every accepted song lookup to, after the
     * service's own handling.
     */
    private SongInfoManager.SongInfoCallback externalListener = null;
    /**
     * Milliseconds actually listened since the last report: seekTo and reportPlayback add position
     * minus lastPosition, so skipped spans are left out.
     */
    private long playedMillis = 0;
    /**
     * Position in milliseconds from which the next span of listening is counted; seekTo sets it to
     * the seek target, and the start seek sets it to resumePosition.
     */
    private long lastPosition = 0;
    /**
     * Seeks made since the start seek completed, sent with the play report.
     */
    private int seekCount = 0;
    /**
     * Id of the latest download started by startPlayback, taken from the current time in
     * milliseconds; onDownloadFinished informs listeners only for callbacks carrying this tag.
     */
    private long downloadTaskId = 0;
    /**
     * Total bytes of the current source, kept in step with cachedLength by the same callbacks.
     */
    private long totalLength = 0;
    /**
     * Start id of the first onStartCommand call; zero means the one-time setup has not run yet.
     */
    private int startId = 0;
    /**
     * Position in milliseconds that onPrepared seeks to before starting; zero plays from the
     * beginning.
     */
    private long resumePosition = 0;
    /**
     * True from the delayed start seek in onPrepared until the player lands at resumePosition, so
     * the seek-complete listener ignores other seeks.
     */
    private boolean seekingToStart = false;
    /**
     * Set by play when no network is known; onResponse clears it and plays the current item again
     * once a network result arrives.
     */
    private boolean pendingNetworkPlay = false;
    /** Set while play tries a url again on a rebuilt player, which it does once. */
    private boolean retryingPlay = false;
    /**
     * Song id the player was last prepared for while not paused; syncPlayState keeps the position
     * only when it matches the current song, and stopPlayback and onCompletion reset it to 0.
     */
    private int preparedSongId = 0;
    /**
     * Item whose playback is being measured; reportPlayback names it in the play report and sends
     * nothing while it is null.
     */
    private SongFriendsCircleItem preparedItem = null;
    private boolean localFileReady = false;
    /**
     * Loop flag of ProgressThread; the thread sets it when its run begins, and stopProgressThread
     * clears it.
     */
    private boolean progressRunning = false;
    /**
     * Path that play was last called with; seekTo prepares it again when the player is not running
     * after a seek.
     */
    private String sourcePath = "";
    /**
     * Url the current source was opened from: the local path itself, or the remote url with sid
     * and suffix query parameters, which also keys the proxy cache.
     */
    private String playUrl = "";
    /**
     * Song ids in play order, created empty in onStartCommand and replaced by setPlaylist;
     * playlistIndex points into it.
     */
    private ArrayList<Integer> playlist = null;
    private int playlistIndex = 0;
    private int skipDirection = 0;
    /**
     * When set, play, pause, completion and head-image loads refresh the music notification.
     */
    private boolean showNotification = false;
    /**
     * Pause state as the service sees it; while it is set, onPrepared leaves the player idle and
     * seekTo ignores calls.
     */
    private boolean paused = false;
    /**
     * Progress record of the current source, created by play on each call that has a current item;
     * startPlayback returns early while it belongs to the requested song, so restarting the same
     * song needs it cleared first.
     */
    private DownloadTask currentTask = null;
    private boolean playbackStarted = false;
    /**
     * Set when the download started by startPlayback finishes with success, or right away when the
     * song has no url from getLyricUrl; startPlayback resets it.
     */
    private boolean downloadFinished = false;
    /**
     * Extension of the local file and value of the suffix query parameter: .mv for items whose
     * mType is not 0, and .hsing otherwise or with no item, as setCurrentItem chooses.
     */
    private String fileSuffix;
    /**
     * Video output built from surfaceTexture; play attaches it to each newly prepared source, so
     * video keeps its target across songs.
     */
    private Surface surface = null;
    private SurfaceTexture surfaceTexture = null;
    /**
     * When set, releaseSurfaceTexture leaves the surface attached and unreleased.
     */
    private boolean keepSurface = false;
    /**
     * Player duration in milliseconds, read when the start seek completes; a zero duration blocks
     * the play report.
     */
    private int duration = 0;
    private MusicReceiver receiver = null;
    /**
     * Main-thread handler built in onStartCommand with this service as callback; it carries the
     * listen report, position ticks, pause and skip messages, and delayed DownloadTask runs.
     */
    private Handler handler = null;
    private IMediaPlayer player = null;
    /**
     * When set, a completion restarts the current song instead of advancing; a user skip still
     * advances.
     */
    private boolean repeatEnabled = false;
    private LocalBinder binder = null;
    private ProgressThread progressThread = null;
    private SongFriendsCircleItem currentItem = null;
    /**
     * Head image of the current item's user for the notification, set by onSuccess and cleared by
     * stopPlayback.
     */
    private Bitmap headBitmap = null;

    /**
     * Turns notification and broadcast actions into service calls. It holds the service only
     * weakly, so the registered receiver does not keep the service from being collected, and it
     * drops any broadcast once the service is gone.
     */
    public static class MusicReceiver extends BroadcastReceiver {
        /**
         * Action names are prefixed with the app name from ApiConfig, and onStartCommand registers
         * all five.
         */
        public static final String actionPauseOrResume = ApiConfig.appName + "_action_pause_or_resume";
        public static final String actionPause = ApiConfig.appName + "_action_pause";
        public static final String actionNext = ApiConfig.appName + "_action_next";
        public static final String actionStop = ApiConfig.appName + "_action_stop";
        public static final String actionStartActivity = ApiConfig.appName + "_action_start_activity";
        private WeakReference<MediaService> service = null;

        public MusicReceiver(MediaService service) {
            this.service = new WeakReference<>(service);
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            WeakReference<MediaService> weakReference = this.service;
            if (weakReference == null) {
                return;
            }
            MediaService mediaService = weakReference.get();
            if (mediaService == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(actionPauseOrResume)) {
                mediaService.togglePlayPause();
            } else if (action.equals(actionPause)) {
                // Pauses and cancels the notification instead of refreshing it, unlike
                // togglePlayPause.
                mediaService.setPaused(true);
                mediaService.setPausedFlag(true);
                NotificationHelper.cancelNotification(NotificationHelper.musicNotifyId);
            } else if (action.equals(actionNext)) {
                mediaService.playNext(true);
            } else if (action.equals(actionStop)) {
                mediaService.stopPlayback();
            } else if (action.equals(actionStartActivity)) {
                // Nothing opens without a current item, and no second screen is stacked on top of
                // FriendsSongActivity when it is already in front for a logged-in user.
                if (!mediaService.hasCurrentItem()) {
                    return;
                }
                Activity currentActivity = ActivityUtil.getCurrentActivity();
                if (currentActivity != null && HSingApplication.getInstance().isLoggedIn() && currentActivity.getClass().getSimpleName().equals(FriendsSongActivity.class.getSimpleName())) {
                    return;
                }
                Intent intent2 = new Intent(HSingApplication.getInstance(), FriendsSongActivity.class);
                // Android requires this flag when an activity is started from a context that is
                // not an activity.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without a playlist only the current song id is passed; otherwise the whole id
                // list and the position are passed so the screen can page through them.
                if (mediaService.playlist == null || mediaService.playlist.size() == 0) {
                    intent2.putExtra("extra_song_id", mediaService.getCurrentItem().mSong.getSongId());
                } else {
                    intent2.putExtra("extra_ids", mediaService.getPlaylist());
                    intent2.putExtra("extra_position", mediaService.getPlaylistIndex());
                }
                mediaService.startActivity(intent2);
            }
        }
    }

    /**
     * Playback events sent to screens: onPlayStateChanged gets true for paused, onPositionUpdate
     * gets milliseconds from the progress tick or syncPlayState, and onPlaybackReset follows every
     * stopPlayback.
     */
    public interface PlayerListener {
        void onItemPlaying(SongFriendsCircleItem item);

        void onItemPreparing(SongFriendsCircleItem item);

        void onItemStopped(SongFriendsCircleItem item);

        void onPlayStateChanged(boolean paused);

        void onPlaybackCompleted();

        void onPlaybackReset();

        void onPositionUpdate(int position);

        void onVideoSizeChanged2(int width, int height, int sarNum, int sarDen);
    }

    /**
     * Receivers of cache progress for the current song and of the download result that
     * onDownloadFinished reports for downloadTaskId.
     */
    public interface ProgressListener {
        void onDownloadStateChanged(long tag, boolean success);

        void onProgress(long songId, long completedLength, long totalLength, String extra);
    }

    /**
     * Returned by onBind, so clients in the same process call the service directly.
     */
    public class LocalBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    /**
     * Keeps a single player: forceReset releases the old one first, otherwise an existing player
     * is reused. The listeners are attached on every call, so a rebuilt player reports to this
     * service like the old one did.
     */
    private void prepareMediaPlayer(boolean forceReset) {
        if (forceReset) {
            IMediaPlayer iMediaPlayer = this.player;
            if (iMediaPlayer != null) {
                iMediaPlayer.release();
                this.player = null;
            }
        }
        if (this.player == null) {
            this.player = new IjkMediaPlayer();
        }
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnVideoSizeChangedListener(this);
    }

    /**
     * Applies the pause flag after a new item is set. When paused, listeners get the paused state
     * and the player's position, and nothing starts. When not paused, the item's playPath is
     * played, keeping the position if the player was prepared for this same song id and starting
     * from 0 otherwise.
     */
    private void syncPlayState() {
        if (this.currentItem == null) {
            return;
        }
        if (this.paused) {
            ArrayList<PlayerListener> arrayList = this.playerListeners;
            if (arrayList != null) {
                Iterator<PlayerListener> it = arrayList.iterator();
                while (it.hasNext()) {
                    PlayerListener next = it.next();
                    next.onPlayStateChanged(true);
                    next.onPositionUpdate((int) this.player.getCurrentPosition());
                }
                return;
            }
            return;
        }
        int i = this.preparedSongId;
        SongFriendsCircleItem songFriendsCircleItem = this.currentItem;
        if (i == songFriendsCircleItem.mSong.getSongId()) {
            playCurrent(false);
        } else {
            playCurrent(true);
        }
    }

    /**
     * setCurrentItem runs before the listeners are told, so they see playback already under way
     * for the item; the three notify methods differ only in the callback they make.
     */
    private void notifyItemPlaying(SongFriendsCircleItem item) {
        setCurrentItem(item);
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            Iterator<PlayerListener> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onItemPlaying(item);
            }
        }
    }

    private void notifyItemPreparing(SongFriendsCircleItem item) {
        setCurrentItem(item);
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            Iterator<PlayerListener> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onItemPreparing(item);
            }
        }
    }

    private void notifyItemStopped(SongFriendsCircleItem item) {
        setCurrentItem(item);
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            Iterator<PlayerListener> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onItemStopped(item);
            }
        }
    }

    /**
     * Closes the current span and sends the play report. The position is clamped to the duration
     * and the span since lastPosition is added: lastPosition 10000 and position 25000 add 15000
     * ms. The report goes out only with a nonzero total, a known duration and a prepared item, and
     * then both counters restart from 0; otherwise only a log line is written and the running
     * total is kept.
     */
    private synchronized void reportPlayback() {
        IMediaPlayer iMediaPlayer = this.player;
        if (iMediaPlayer == null) {
            return;
        }
        long position = iMediaPlayer.getCurrentPosition() > this.player.getDuration() ? this.player.getDuration() : this.player.getCurrentPosition();
        long played = this.playedMillis;
        long last = this.lastPosition;
        this.playedMillis = played + (position - last);
        if (this.playedMillis != 0 && this.duration != 0 && this.preparedItem != null) {
            Log.i("TEST", "song.playReport-->" + this.preparedItem.mSong.songName + ":" + this.preparedItem.mAccompanyId);
            ReportUtil.reportSongPlay(this.preparedItem.mSong.SongId, this.preparedItem.mAccompanyId, this.seekCount, this.playedMillis, this.duration);
            FirebaseEvents.Companion.trackSongPlay(this.playedMillis);
            this.lastPosition = 0L;
            this.playedMillis = 0L;
            return;
        }
        Log.i("TEST", "song.playReport-->" + this.playedMillis + ":" + this.duration + ":" + (this.preparedItem == null));
    }

    private void updateCachedPosition(long cached) {
    }

    /**
     * Toast shown by play on a metered-looking network; gravity 17 is Gravity.CENTER, and the
     * negative offset lifts it 100 dp.
     */
    private void showNetTrafficTip() {
        Toast makeCustomToast = ToastUtil.makeCustomToast(getApplicationContext(), R.string.net_traffic_play_tips, 3000);
        makeCustomToast.setGravity(17, 0, ScreenUtil.dpToPx(-100.0f));
        makeCustomToast.show();
    }

    /**
     * Stops first so the play report and the listener reset run, then frees the native player;
     * later playback needs prepareMediaPlayer to build a new one.
     */
    private void releasePlayer() {
        stopPlayback();
        IMediaPlayer iMediaPlayer = this.player;
        if (iMediaPlayer != null) {
            iMediaPlayer.release();
            this.player = null;
        }
    }

    /**
     * True only when the item, its song and the song url are all present and the url is not empty.
     */
    private boolean hasPlayableUrl(SongFriendsCircleItem item) {
        Song song;
        return (item == null || (song = item.mSong) == null || TextUtils.isEmpty(song.getSongUrl())) ? false : true;
    }

    /**
     * Sets up a new song and then starts it through syncPlayState. It returns at once when
     * currentTask already belongs to this song id, so setting the playing song again does nothing.
     * Otherwise an older task is finished as failed, lengths and flags are reset, the previous
     * download and proxy cache are cancelled, and the url from getLyricUrl is downloaded under a
     * fresh downloadTaskId.
     */
    private void startPlayback(Song song) {
        int songId = song.getSongId();
        if (!ReportUtil.isBackup() || song.pathBackup == null) {
            song.getSongUrl();
        }
        String lyricUrl = song.getLyricUrl();
        String valueOf = String.valueOf(songId);
        // Local file path: song 123 with suffix .mv gives songFriendsDir followed by 123.mv; play
        // checks whether this file exists.
        song.playPath = ApiConfig.songFriendsDir + songId + this.fileSuffix;
        DownloadTask downloadTask = this.currentTask;
        if (downloadTask != null) {
            if (downloadTask.songId == songId) {
                return;
            }
            downloadTask.finishing = true;
            downloadTask.success = false;
            downloadTask.run();
        }
        this.totalLength = 0L;
        this.cachedLength = 0L;
        this.playbackStarted = false;
        this.downloadFinished = false;
        DownloadManager.getInstance().cancelTask(this.downloadTaskId);
        // Uses the old playUrl, which play has not replaced yet, so the previous song's proxy
        // download is the one cancelled.
        ProxyCacheManager.getInstance().cancel(this.playUrl);
        if (lyricUrl != null) {
            this.downloadTaskId = System.currentTimeMillis();
            DownloadManager.getInstance().download(lyricUrl, this.downloadTaskId, valueOf, ApiConfig.songFriendsDir, this, false, true, null, false);
        } else {
            this.downloadTaskId = System.currentTimeMillis();
            // With no lyric url the finish callback is fed directly with state 1, so listeners
            // receive success false, and downloadFinished is then set to true right after.
            onDownloadFinished(this.downloadTaskId, 1, 0L, null);
            this.downloadFinished = true;
        }
        // Playback starts here, after the download state is reset, unless the service is paused.
        syncPlayState();
    }

    public int getCurrentPosition() {
        IMediaPlayer iMediaPlayer = this.player;
        if (iMediaPlayer == null) {
            return 0;
        }
        return (int) iMediaPlayer.getCurrentPosition();
    }

    public int getBufferPercent() {
        return this.bufferPercent;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /** A work is loaded in the player (playing or paused), so its play screen can be opened. */
    public boolean hasPlayingSong() {
        return this.currentItem != null;
    }

    /**
     * Cache progress from the proxy for the registered playUrl. Listeners are first sent zero
     * lengths, which also zeroes the stored lengths, and a nonzero percent then overwrites them.
     * Byte counts on the task exclude what the .temp file held when play started: initialOffset
     * 100000, cached 300000 and total 1000000 give 200000 of 900000. At 100 percent the source
     * counts as fully available, and the task is finished as a success with its total set equal to
     * its cached bytes.
     */
    @Override // media.cache.proxy.CacheProgressListener
    public void onCacheAvailable(File cacheFile, String url, int bufferPercent, long cachedLength, long totalLength) {
        Log.i("proxycache", url + " : " + bufferPercent);
        if (this.currentItem == null) {
            return;
        }
        onDownloadProgress(this.currentItem.mSong.getSongId(), 0L, 0L, null);
        this.bufferPercent = bufferPercent;
        if (bufferPercent != 0) {
            this.cachedLength = cachedLength;
            this.totalLength = totalLength;
            if (this.currentTask != null) {
                long initialOffset = this.currentTask.initialOffset;
                this.currentTask.cachedBytes = cachedLength - initialOffset;
                this.currentTask.totalBytes = totalLength - initialOffset;
            }
        }
        if (this.bufferPercent == 100) {
            this.localFileReady = true;
            if (this.currentTask != null) {
                this.currentTask.finishing = true;
                this.currentTask.success = true;
                DownloadTask downloadTask = this.currentTask;
                downloadTask.totalBytes = downloadTask.cachedBytes;
                this.currentTask.run();
            }
        }
    }

    public boolean isDownloadFinished() {
        return this.downloadFinished;
    }

    public boolean isPlaybackStarted() {
        return this.playbackStarted;
    }

    /**
     * Needs a non-null playlist; an empty one never matches, since size - 1 is then -1.
     */
    public boolean isLastInPlaylist() {
        return this.playlistIndex == this.playlist.size() - 1;
    }

    /**
     * A player in a state where isPlaying throws counts as not playing.
     */
    public boolean isPlaying() {
        try {
            IMediaPlayer iMediaPlayer = this.player;
            if (iMediaPlayer != null && iMediaPlayer.isPlaying()) {
                return true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing before any listener has been added.
     */
    public void removePlayerListener(PlayerListener listener) {
        if (this.playerListeners == null) {
            return;
        }
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            arrayList.remove(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        if (this.progressListeners == null) {
            return;
        }
        ArrayList<ProgressListener> arrayList = this.progressListeners;
        if (arrayList != null) {
            arrayList.remove(listener);
        }
    }

    /**
     * Only a new, non-null texture gets a Surface, and a player must exist; play also reattaches
     * the surface to each new source.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture != null && surfaceTexture != this.surfaceTexture) {
            this.surface = new Surface(surfaceTexture);
            this.surfaceTexture = surfaceTexture;
            this.player.setSurface(this.surface);
        }
    }

    /**
     * Returns false for a texture the service does not hold. Otherwise the player is detached
     * before the surface and the texture are released, unless keepSurface is set, and true is
     * returned in both cases.
     */
    public boolean releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture != this.surfaceTexture) {
            return false;
        }
        if (!this.keepSurface) {
            this.player.setSurface(null);
            this.surface.release();
            this.surface = null;
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        return true;
    }

    /**
     * Pauses when the player is playing; in any other state, including a prepared but idle player,
     * it resumes.
     */
    public void togglePlayPause() {
        setPaused(isPlaying());
    }

    /**
     * Changes the pause flag before touching the player, so the flag holds even if the player
     * throws. Resuming a fully available source whose playUrl does not end with fileSuffix
     * prepares playPath again at the current position instead of starting the player. The
     * notification shows the start icon while paused and the pause icon while playing. An
     * IllegalStateException is logged and skips the listener calls.
     */
    public void setPaused(boolean value) {
        this.paused = value;
        try {
            if (value) {
                this.player.pause();
                if (this.showNotification && this.currentItem != null) {
                    NotificationHelper.showMusicNotification(this.headBitmap, this.currentItem.mUserInfo.nick, this.currentItem.mSong.getSongName(), R.drawable.frd_start_new);
                }
            } else {
                if (this.localFileReady && !this.playUrl.endsWith(this.fileSuffix)) {
                    playCurrent(false);
                } else {
                    this.player.start();
                }
                if (this.showNotification && this.currentItem != null) {
                    NotificationHelper.showMusicNotification(this.headBitmap, this.currentItem.mUserInfo.nick, this.currentItem.mSong.getSongName(), R.drawable.frd_pause_new);
                }
            }
            if (this.playerListeners != null) {
                Iterator<PlayerListener> it = this.playerListeners.iterator();
                while (it.hasNext()) {
                    PlayerListener next = it.next();
                    next.onPlayStateChanged(value);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the entry at playlistIndex with tag 1, so the playlist must hold an entry there. An
     * item returned directly goes to onSongInfo, a deleted one as failure 10010, which sends the
     * playlist forward.
     */
    public void checkCurrentItem() {
        int songId = this.playlist.get(this.playlistIndex).intValue();
        SongFriendsCircleItem fetchItem = fetchItem(songId, 1);
        if (fetchItem != null) {
            int isDeleted = fetchItem.mIsDeleted;
            onSongInfo(isDeleted != 1, isDeleted == 1 ? 10010 : 0, songId, fetchItem, 1);
        }
    }

    /** Starts the playlist entry at playlistIndex (WorkPlayerLayout sets the list first). */
    public void resumePlayback() {
        checkCurrentItem();
    }

    /**
     * Opens url, a local path, or the current item's remote url when no file exists there, and
     * prepares it asynchronously; onPrepared continues the work. restart chooses position 0 over
     * the player's current position. The remote branch reads currentItem, so it needs one. An
     * IllegalArgumentException or IllegalStateException rebuilds the player and retries once;
     * other exceptions are only logged.
     */
    public void play(String url, boolean restart) {
        // Event 6111 goes to EventBus subscribers on every call, before any network check.
        EventBus.getInstance().post(new EventBus.EventMessage(6111));
        if (BuildFlavor.isHsing()) {
            HSingService hSingService = HSingApplication.getInstance().getHSingService();
            if (hSingService != null) {
                hSingService.bindMediaService(this);
            }
            PkSlotKey currentNetwork = NetworkUtils.getCurrentNetwork();
            // The traffic tip shows for items of mType 1 when the network's primary value is 2,
            // and only while flag 0 of getPlayFlags is still unset; showing it sets that flag.
            if (currentNetwork != null && currentNetwork.primary == 2) {
                SongFriendsCircleItem songFriendsCircleItem = this.currentItem;
                if (songFriendsCircleItem != null && songFriendsCircleItem.mType == 1 && !HSingApplication.getPlayFlags()[0]) {
                    showNetTrafficTip();
                    HSingApplication.getPlayFlags()[0] = true;
                }
            }
            // Without a known network play still goes on, but onResponse plays again once a
            // network result comes.
            if (currentNetwork == null) {
                this.pendingNetworkPlay = true;
            }
        }
        String songUrl = url;
        try {
            stopProgressThread();
            this.sourcePath = url;
            // resumePosition is where onPrepared starts the player; zero also schedules the
            // listen report.
            if (restart) {
                this.resumePosition = 0L;
            } else {
                this.resumePosition = this.player.getCurrentPosition();
            }
            if (this.currentItem != null) {
                // A fresh task on each call with a current item; its song id lets startPlayback
                // skip a repeated start.
                this.currentTask = new DownloadTask(this.handler);
                this.currentTask.songId = this.currentItem.mSong.getSongId();
            }
            File file2 = new File(url);
            File file3 = new File(url + ".temp");
            if (file2.exists()) {
                this.localFileReady = true;
                this.playUrl = url;
            } else {
                // In backup mode a song that has a backup path is streamed from that path instead
                // of the song url.
                if (ReportUtil.isBackup() && this.currentItem.mSong.pathBackup != null) {
                    songUrl = this.currentItem.mSong.pathBackup;
                } else {
                    songUrl = this.currentItem.mSong.getSongUrl();
                }
                // Example: url U for song 42 with suffix .hsing gives U?sid=42&suffix=.hsing,
                // which keys the proxy cache; the player opens the proxy url built from it.
                this.playUrl = songUrl + "?sid=" + this.currentItem.mSong.getSongId();
                this.playUrl += "&suffix=" + this.fileSuffix;
                ProxyCacheManager proxyCacheManager = ProxyCacheManager.getInstance();
                proxyCacheManager.unregisterListener(this);
                proxyCacheManager.registerListener(this, this.playUrl);
                songUrl = proxyCacheManager.getProxyUrl(this.playUrl);
                this.currentTask.fileType = "mp3";
                this.currentTask.startTime = System.currentTimeMillis();
                this.currentTask.url = songUrl;
                // Bytes already in the .temp file are recorded, so onCacheAvailable counts only
                // new bytes.
                if (file3.exists()) {
                    this.currentTask.initialOffset = file3.length();
                }
                if (songUrl.indexOf("file://") >= 0) {
                    this.localFileReady = true;
                    this.bufferPercent = 100;
                } else {
                    this.localFileReady = false;
                    this.bufferPercent = 0;
                }
                // For a streamed source the task is run by the service handler after 10 s; a
                // Message that carries a Runnable runs that Runnable and does not reach
                // handleMessage.
                if (!this.localFileReady) {
                    this.currentTask.handler.removeCallbacks(this.currentTask);
                    this.handler.sendMessageDelayed(Message.obtain(this.handler, this.currentTask), 10000L);
                }
            }
            prepareMediaPlayer(false);
            // The player has to be reset before setDataSource when it held an earlier source.
            this.player.reset();
            this.player.setDataSource(songUrl);
            // Start muted; the volume is restored once the seek to resumePosition completes in onPrepared.
            this.player.setVolume(0.0f, 0.0f);
            this.player.prepareAsync();
            if (this.surface != null) {
                this.player.setSurface(this.surface);
            }
            // With a head image the notification waits for onSuccess; without one it shows at once
            // with the current headBitmap.
            if (this.showNotification && this.currentItem != null) {
                if (this.currentItem.mUserInfo.headImg != null) {
                    ImageRequest.Builder builder = new ImageRequest.Builder();
                    builder.url(this.currentItem.mUserInfo.getSmallHeadImg());
                    ImageRequest build = builder.build();
                    ImageLoader.getInstance().loadInto(build, this);
                } else {
                    NotificationHelper.showMusicNotification(this.headBitmap, this.currentItem.mUserInfo.nick, this.currentItem.mSong.getSongName(), R.drawable.frd_start_new);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            prepareMediaPlayer(true);
            // The same url is tried once on the rebuilt player; a source that it refuses too is
            // not tried again.
            if (!this.retryingPlay) {
                this.retryingPlay = true;
                play(url, restart);
                this.retryingPlay = false;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Plays the item's local playPath; play falls back to the remote url when that file does not
     * exist.
     */
    public void playCurrent(boolean restart) {
        if (this.currentItem == null) {
            return;
        }
        play(this.currentItem.mSong.playPath, restart);
    }

    /**
     * Moves forward one entry. A completion (fromUser false) with repeat on clears currentTask and
     * sets the same item again, which restarts it through startPlayback. At the end, for example
     * index 2 of 3 entries, nothing changes, and a toast says there is no next song, but only for
     * playlists longer than one while the app's media service has a current item.
     */
    public void playNext(boolean fromUser) {
        if (!fromUser && this.repeatEnabled) {
            this.currentTask = null;
            setCurrentItem(this.currentItem);
            return;
        }
        ArrayList<Integer> arrayList = this.playlist;
        if (arrayList == null) {
            return;
        }
        if (this.playlistIndex + 1 <= arrayList.size() - 1) {
            Handler handler = this.handler;
            if (handler != null) {
                // Pending messages 1 and 2 are dropped, so a listen report for the old song cannot
                // fire.
                handler.removeMessages(2);
                this.handler.removeMessages(1);
            }
            // Stopping first sends the play report for the old song and clears the current item.
            stopPlayback();
            this.paused = false;
            this.skipDirection = 1;
            this.playlistIndex++;
            int intValue = this.playlist.get(this.playlistIndex).intValue();
            // Tag 2 makes onSongInfo call notifyItemPlaying; a deleted item (mIsDeleted 1) is
            // passed as failure 10010, which steps forward again.
            SongFriendsCircleItem fetchItem = fetchItem(intValue, 2);
            if (fetchItem != null) {
                boolean success = true;
                int error = 0;
                if (fetchItem.mIsDeleted == 1) {
                    success = false;
                    error = 10010;
                }
                onSongInfo(success, error, intValue, fetchItem, 2);
                return;
            }
            return;
        }
        MediaService mediaService = HSingApplication.getInstance().getMediaService();
        if (mediaService != null && mediaService.hasCurrentItem() && this.playlist != null && this.playlist.size() > 1) {
            ToastUtil.showStringById(HSingApplication.getInstance(), R.string.no_next_song);
        }
    }

    /**
     * Mirror of playNext going back one entry with tag 3; a deleted item steps back again through
     * message 8, and at index 0 only a toast is shown.
     */
    public void playPrevious() {
        if (this.playlist == null) {
            return;
        }
        if (this.playlistIndex - 1 >= 0) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeMessages(2);
                this.handler.removeMessages(1);
            }
            stopPlayback();
            this.paused = false;
            this.skipDirection = -1;
            this.playlistIndex--;
            int intValue = this.playlist.get(this.playlistIndex).intValue();
            SongFriendsCircleItem fetchItem = fetchItem(intValue, 3);
            if (fetchItem != null) {
                boolean success = true;
                int error = 0;
                if (fetchItem.mIsDeleted == 1) {
                    success = false;
                    error = 10010;
                }
                onSongInfo(success, error, intValue, fetchItem, 3);
                return;
            }
            return;
        }
        ToastUtil.showStringById(HSingApplication.getInstance(), R.string.no_pre_song);
    }

    /**
     * Duplicates are ignored, so each listener gets every event once.
     */
    public void addPlayerListener(PlayerListener listener) {
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList == null) {
            this.playerListeners = new ArrayList<>();
        } else if (arrayList.contains(listener)) {
            return;
        }
        this.playerListeners.add(listener);
    }

    public void addProgressListener(ProgressListener listener) {
        if (this.progressListeners == null) {
            this.progressListeners = new ArrayList<>();
        } else if (this.progressListeners.contains(listener)) {
            return;
        }
        this.progressListeners.add(listener);
    }

    public void setExternalListener(SongInfoManager.SongInfoCallback callback) {
        this.externalListener = callback;
    }

    /**
     * Clears only when the same callback is still registered, so a newer registration survives an
     * older screen's cleanup.
     */
    public void clearExternalListener(SongInfoManager.SongInfoCallback callback) {
        if (this.externalListener == callback) {
            this.externalListener = null;
        }
    }

    /**
     * Ignored while paused. The span listened up to the seek is added before lastPosition moves:
     * lastPosition 5000 and current 20000 add 15000 ms, and counting then restarts at the target.
     */
    public void seekTo(int position) {
        if (this.paused) {
            return;
        }
        this.playedMillis += this.player.getCurrentPosition() - this.lastPosition;
        this.lastPosition = position;
        try {
            this.player.seekTo(position);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        // If the player is not running after the seek, the source is prepared again and starts
        // at the seek's position. seekCount goes up only when the seek call itself did not throw.
        if (!isPlaying()) {
            play(this.sourcePath, false);
            this.resumePosition = position;
        }
        this.seekCount++;
    }

    /**
     * Setting an item is what starts it: any item with a playable url goes through startPlayback.
     * A null item only resets fileSuffix to .hsing.
     */
    public void setCurrentItem(SongFriendsCircleItem item) {
        String suffix;
        this.currentItem = item;
        if (item == null) {
            this.fileSuffix = ".hsing";
            return;
        }
        if (item.mType != 0) {
            suffix = ".mv";
        } else {
            suffix = ".hsing";
        }
        this.fileSuffix = suffix;
        if (hasPlayableUrl(this.currentItem)) {
            startPlayback(this.currentItem.mSong);
        }
    }

    /**
     * Only state 0 counts as success. Only the download tagged downloadTaskId for the current item
     * reaches listeners; a tag equal to the song id passes the first test but is then ignored.
     */
    @Override // com.quavovo.hsing.utils.http.DownloadCallbacks.DownloadListener
    public void onDownloadFinished(long tag, int state, long duration, String fileName) {
        boolean success;
        if (state == 0) {
            success = true;
        } else {
            success = false;
        }
        LogUtil.logWarn("TEST", "onDownloadFinished " + tag + " : " + success + " : " + this.currentItem);
        SongFriendsCircleItem songFriendsCircleItem = this.currentItem;
        if (songFriendsCircleItem != null && (tag == songFriendsCircleItem.mSong.getSongId() || tag == this.downloadTaskId)) {
            if (tag != this.currentItem.mSong.getSongId()) {
                if (success) {
                    this.downloadFinished = true;
                }
                ArrayList<ProgressListener> arrayList = this.progressListeners;
                if (arrayList != null) {
                    for (ProgressListener progressListener : arrayList) {
                        progressListener.onDownloadStateChanged(tag, success);
                    }
                }
            }
        }
    }

    /**
     * A null list empties the held list in place, so anyone holding it through getPlaylist sees it
     * empty; a non-null list is kept by reference.
     */
    public void setPlaylist(ArrayList<Integer> playlist) {
        if (playlist != null) {
            this.playlist = playlist;
        } else {
            this.playlist.clear();
        }
    }

    public void setPlaylistIndex(int index) {
        this.playlistIndex = index;
    }

    /**
     * Accepts only bitmaps whose url starts with the current user's headImg, so a late bitmap for
     * an earlier item is dropped; the icon is the pause icon while playing and the start icon
     * otherwise.
     */
    @Override // com.quavovo.hsing.utils.image.loader.ImageStrategy.UrlCallback
    public void onSuccess(Bitmap bitmap, String url) {
        if (!this.showNotification) {
            return;
        }
        SongFriendsCircleItem songFriendsCircleItem = this.currentItem;
        if (songFriendsCircleItem != null) {
            UserInfo userInfo = songFriendsCircleItem.mUserInfo;
            if (userInfo != null && url.startsWith(userInfo.headImg)) {
                this.headBitmap = bitmap;
                int icon = isPlaying() ? R.drawable.frd_pause_new : R.drawable.frd_start_new;
                SongFriendsCircleItem item = this.currentItem;
                NotificationHelper.showMusicNotification(this.headBitmap, item.mUserInfo.nick, item.mSong.getSongName(), icon);
            }
        }
    }

    /**
     * Asks SongInfoManager with this service as callback and userData as tag; callers pass a
     * returned item to onSongInfo themselves.
     */
    public SongFriendsCircleItem fetchItem(int songId, Object userData) {
        return SongInfoManager.getInstance().getSongInfo(songId, this, userData);
    }

    public SongFriendsCircleItem getCurrentItem() {
        return this.currentItem;
    }

    public int getPlaylistIndex() {
        return this.playlistIndex;
    }

    public ArrayList<Integer> getPlaylist() {
        return this.playlist;
    }

    @Override // com.quavovo.hsing.utils.image.loader.ImageStrategy.UrlCallback
    public void onLoadError(String reason) {
    }

    /**
     * Answer to a network check. With a pending play it plays the current item again, from 0 when
     * the player is not playing and from its position when it is; a null result shows the
     * no-network toast.
     */
    @Override // com.quavovo.hsing.event.ResponseCallback
    public void onResponse(PkSlotKey result) {
        if (result != null && this.pendingNetworkPlay) {
            this.pendingNetworkPlay = false;
            playCurrent(!isPlaying());
        } else if (result == null) {
            ToastUtil.makeText(this, R.string.no_network, 0).show();
        }
    }

    @Override // com.quavovo.hsing.utils.image.loader.ImageStrategy.UrlCallback
    public void onStart(String destPath) {
    }

    /**
     * Drops answers for any song other than the one at playlistIndex, so a stale lookup after a
     * skip does nothing. On success, tag 1 prepares, 2 plays and 3 stops the item, and each of
     * these sets it current and starts it. On failure tag 3 sends message 8 (previous) and any
     * other tag message 7 (next). externalListener hears every answer that passes the first check.
     */
    @Override // com.quavovo.hsing.utils.SongInfoManager.SongInfoCallback
    public void onSongInfo(boolean success, int error, int songId, SongFriendsCircleItem item, Object userData) {
        ArrayList<Integer> arrayList = this.playlist;
        if (arrayList == null || arrayList.isEmpty() || songId != this.playlist.get(this.playlistIndex).intValue()) {
            return;
        }
        int intValue = ((Integer) userData).intValue();
        if (success) {
            if (intValue == 3) {
                notifyItemStopped(item);
            } else if (intValue == 2) {
                notifyItemPlaying(item);
            } else if (intValue == 1) {
                notifyItemPreparing(item);
            }
        } else {
            if (intValue == 3) {
                this.handler.sendEmptyMessage(8);
            } else {
                this.handler.sendEmptyMessage(7);
            }
        }
        SongInfoManager.SongInfoCallback songInfoCallback = this.externalListener;
        if (songInfoCallback != null) {
            songInfoCallback.onSongInfo(success, error, songId, item, userData);
        }
    }

    public void setResumePosition(int position) {
        this.resumePosition = position;
    }

    public boolean hasCurrentItem() {
        return this.currentItem != null;
    }

    public boolean isRepeatEnabled() {
        return this.repeatEnabled;
    }

    /**
     * Both flags are ignored; the result is 0 without a player.
     */
    public int getDuration(boolean clear1, boolean clear2) {
        IMediaPlayer iMediaPlayer = this.player;
        if (iMediaPlayer == null) {
            return 0;
        }
        return (int) iMediaPlayer.getDuration();
    }

    public ArrayList<Integer> getPlaylistRef() {
        return this.playlist;
    }

    /**
     * Progress for other songs is ignored. For the current song the listeners get it first, then
     * the stored lengths take its values.
     */
    @Override // com.quavovo.hsing.utils.http.DownloadCallbacks.DownloadListener
    public void onDownloadProgress(long songId, long completedLength, long totalLength, String extra) {
        SongFriendsCircleItem songFriendsCircleItem = this.currentItem;
        if (songFriendsCircleItem != null && songId == songFriendsCircleItem.mSong.getSongId()) {
            updateCachedPosition(completedLength);
            if (this.progressListeners != null) {
                for (ProgressListener progressListener : this.progressListeners) {
                    progressListener.onProgress(songId, completedLength, totalLength, extra);
                }
            }
            this.totalLength = totalLength;
            this.cachedLength = completedLength;
        }
    }

    /**
     * A thread that is still alive with its flag set is kept; otherwise a new one starts, and its
     * flag is set only once its run begins.
     */
    public void startProgressThread() {
        if (this.progressRunning && this.progressThread.isAlive()) {
            return;
        }
        this.progressThread = new ProgressThread();
        this.progressThread.start();
    }

    /**
     * The report is sent while the player still has its position, before stop. Clearing the item,
     * finishing the task as failed and zeroing resumePosition and preparedSongId make the next
     * play start clean; listeners then get onPlaybackReset.
     */
    public void stopPlayback() {
        reportPlayback();
        stopProgressThread();
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        setCurrentItem(null);
        DownloadTask downloadTask = this.currentTask;
        if (downloadTask != null) {
            downloadTask.finishing = true;
            downloadTask.success = false;
            downloadTask.run();
        }
        this.currentTask = null;
        this.headBitmap = null;
        this.preparedSongId = 0;
        this.resumePosition = 0L;
        this.cachedLength = 0L;
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            Iterator<PlayerListener> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onPlaybackReset();
            }
        }
    }

    /**
     * Clearing the flag ends the loop after the current sleep; the interrupt cuts that sleep
     * short.
     */
    public void stopProgressThread() {
        this.progressRunning = false;
        ProgressThread progressThread = this.progressThread;
        if (progressThread == null) {
            return;
        }
        if (progressThread.isAlive()) {
            this.progressThread.interrupt();
        }
    }

    /**
     * The first bind creates the binder and makes sure a player exists; later binds get the same
     * binder.
     */
    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        if (this.binder == null) {
            this.binder = new LocalBinder();
            prepareMediaPlayer(false);
        }
        return this.binder;
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Listeners and the notification are told first, and preparedSongId goes to 0, so a later
     * syncPlayState restarts from 0. The playlist advances only when not paused, the source is
     * fully available and playUrl ends with fileSuffix; otherwise only the play report is sent.
     */
    @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Log.i("TEST", "IMediaPlayer onCompletion");
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            Iterator<PlayerListener> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onPlaybackCompleted();
            }
        }
        if (this.showNotification && this.currentItem != null) {
            NotificationHelper.showMusicNotification(this.headBitmap, this.currentItem.mUserInfo.nick, this.currentItem.mSong.getSongName(), R.drawable.frd_start_new);
        }
        this.preparedSongId = 0;
        if (!this.paused && this.localFileReady && this.playUrl.endsWith(this.fileSuffix)) {
            playNext(false);
        } else {
            reportPlayback();
        }
    }

    /**
     * The handler is emptied and dropped before the player is released, so no delayed seek, tick
     * or task run reaches a released player, and ProgressThread stops posting once it sees the
     * null handler.
     */
    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeCallbacks(this);
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        releasePlayer();
        stopProgressThread();
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            arrayList.clear();
            this.playerListeners = null;
        }
        if (BuildFlavor.isHsing()) {
            HSingService hSingService = HSingApplication.getInstance().getHSingService();
            if (hSingService != null) {
                hSingService.unbindMediaService(this);
            }
        }
    }

    /**
     * An error at position 0 rebuilds the player and runs setCurrentItem again with repeat turned
     * off; currentTask is cleared first, or startPlayback would see the same song id and return
     * early. Later errors step back 3 s, clamped at 0: 2000 gives 0, 45000 gives 42000. Any
     * exception here moves on to the next song. Returning true marks the error as handled.
     */
    @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.i("TEST", "IMediaPlayer onError");
        try {
            int currentPosition = getCurrentPosition();
            if (currentPosition == 0) {
                prepareMediaPlayer(true);
                this.localFileReady = false;
                this.repeatEnabled = false;
                this.currentTask = null;
                setCurrentItem(this.currentItem);
            } else {
                int i = currentPosition - 3000;
                if (i < 0) {
                    i = 0;
                }
                seekTo(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            playNext(false);
        }
        return true;
    }

    @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        this.preparedItem = this.currentItem;
        // preparedItem is recorded before the paused check, so a later play report names this item
        // even if playback never starts. When paused, the player stays prepared and idle, but is
        // unmuted and ticked as resuming only starts it.
        if (this.paused) {
            this.player.setVolume(1.0f, 1.0f);
            startProgressThread();
            return;
        }
        // preparedSongId is updated only on this path, so a prepare while paused leaves the
        // earlier value for syncPlayState.
        SongFriendsCircleItem songFriendsCircleItem = this.currentItem;
        if (songFriendsCircleItem != null) {
            this.preparedSongId = songFriendsCircleItem.mSong.getSongId();
        } else {
            this.preparedSongId = 0;
        }
        Log.i("TEST", "IMediaPlayer onPrepared");
        // The player is prepared but still muted and not started. After 300 ms it is sent to
        // resumePosition, and playback starts only from the seek-complete handler below.
        this.handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                MediaService.this.seekingToStart = true;
                MediaService.this.player.seekTo(MediaService.this.resumePosition);
                Log.i("TEST", "IMediaPlayer onPrepared seekTo");
            }
        }, 300L);
        // The seek-complete listener only acts while seekingToStart is set, so ordinary user seeks
        // pass through it untouched. On a start seek it resets the play-time counters and reads
        // the duration. If the player has landed past resumePosition, it seeks again and waits for
        // the next completion.
        this.player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener
            public void onSeekComplete(IMediaPlayer iMediaPlayer2) {
                if (MediaService.this.seekingToStart) {
                    Log.i("TEST", "IMediaPlayer onPrepared onSeekComplete " + MediaService.this.player.getCurrentPosition());
                    MediaService.this.seekCount = 0;
                    MediaService mediaService = MediaService.this;
                    mediaService.duration = mediaService.getDuration(false, false);
                    MediaService.this.lastPosition = MediaService.this.resumePosition;
                    MediaService.this.playedMillis = 0L;
                    // Unmute and start only once the player really sits at resumePosition.
                    if (MediaService.this.player.getCurrentPosition() <= MediaService.this.resumePosition + 10) {
                        MediaService.this.seekingToStart = false;
                        MediaService.this.player.setVolume(1.0f, 1.0f);
                        MediaService.this.player.start();
                        MediaService.this.startProgressThread();
                        return;
                    }
                    // Example: resumePosition 30000 and a landing at 30008 start playback; a
                    // landing at 31000 seeks again.
                    MediaService.this.player.seekTo(MediaService.this.resumePosition);
                }
            }
        });
        // The listen report is sent only for items of other users, 2 s after preparing, carrying
        // the song id and uid; handleMessage drops it if the song has changed by then.
        if (this.resumePosition == 0) {
            SongFriendsCircleItem songFriendsCircleItem2 = this.currentItem;
            if (songFriendsCircleItem2 != null && songFriendsCircleItem2.mUid != HSingApplication.getInstance().getMyUid()) {
                Handler handler = this.handler;
                handler.sendMessageDelayed(Message.obtain(handler, 1, this.currentItem.mSong.getSongId(), this.currentItem.mUid), 2000L);
            }
        }
        // Listeners hear that playback is running now, although the player starts only after the
        // start seek.
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            Iterator<PlayerListener> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onPlayStateChanged(false);
            }
        }
        if (this.showNotification && this.currentItem != null) {
            NotificationHelper.showMusicNotification(this.headBitmap, this.currentItem.mUserInfo.nick, this.currentItem.mSong.getSongName(), R.drawable.frd_pause_new);
        }
    }

    /**
     * Setup runs on the first start only, since startId is 0 until then; later starts just return.
     * The value 2 is START_NOT_STICKY, so the system does not recreate the service after killing
     * it.
     */
    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.startId == 0) {
            this.startId = startId;
            this.playlist = new ArrayList<>();
            this.handler = new Handler(this);
            prepareMediaPlayer(false);
            this.receiver = new MusicReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MusicReceiver.actionPauseOrResume);
            intentFilter.addAction(MusicReceiver.actionPause);
            intentFilter.addAction(MusicReceiver.actionNext);
            intentFilter.addAction(MusicReceiver.actionStop);
            intentFilter.addAction(MusicReceiver.actionStartActivity);
            registerReceiver(this.receiver, intentFilter);
        }
        return 2;
    }

    @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        ArrayList<PlayerListener> arrayList = this.playerListeners;
        if (arrayList != null) {
            Iterator<PlayerListener> it = arrayList.iterator();
            while (it.hasNext()) {
                PlayerListener next = it.next();
                next.onVideoSizeChanged2(width, height, sar_num, sar_den);
            }
        }
    }

    public void toggleRepeat() {
        this.repeatEnabled = !this.repeatEnabled;
    }

    /**
     * Codes: 8 previous, 7 next, 4 pause, 3 progress tick, 1 listen report. A tick or report
     * carrying a song id other than the current one is dropped, and a tick at position 0 is not
     * passed on. Returning true marks every message as handled.
     */
    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        if (what != 8) {
            if (what != 7) {
                if (what == 4) {
                    setPaused(true);
                } else if (what != 3) {
                    if (what == 1) {
                        int songId = msg.arg1;
                        SongFriendsCircleItem songFriendsCircleItem = this.currentItem;
                        if (songFriendsCircleItem != null && songId == songFriendsCircleItem.mSong.getSongId()) {
                            SongFriendsPraiseManager.getInstance().reportListen(songId, msg.arg2);
                        }
                    }
                } else {
                    SongFriendsCircleItem songFriendsCircleItem2 = this.currentItem;
                    if (songFriendsCircleItem2 == null || msg.arg1 == songFriendsCircleItem2.mSong.getSongId()) {
                        int currentPosition = (int) this.player.getCurrentPosition();
                        if (currentPosition > 0) {
                            ArrayList<PlayerListener> arrayList = this.playerListeners;
                            if (arrayList != null) {
                                Iterator<PlayerListener> it = arrayList.iterator();
                                while (it.hasNext()) {
                                    it.next().onPositionUpdate(currentPosition);
                                }
                            }
                        }
                    }
                }
            } else {
                playNext(false);
            }
        } else {
            playPrevious();
        }
        return true;
    }

    /**
     * Changes only the flag and leaves the player as it is.
     */
    public void setPausedFlag(boolean value) {
        this.paused = value;
    }

    public void setShowNotification(boolean value) {
        this.showNotification = value;
    }

    /**
     * Posts a tick once a second while the player plays, carrying the song id read when the thread
     * began, so handleMessage drops ticks that outlive a song change. It reads the player from its
     * own thread. Any exception, including the interrupt from stopProgressThread, clears
     * progressRunning and ends the loop.
     */
    private class ProgressThread extends Thread {
        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            MediaService.this.progressRunning = true;
            int songId = MediaService.this.currentItem == null ? 0 : MediaService.this.currentItem.mSong.getSongId();
            while (MediaService.this.progressRunning && !Thread.currentThread().isInterrupted()) {
                try {
                    if (MediaService.this.player.isPlaying() && MediaService.this.handler != null) {
                        Message.obtain(MediaService.this.handler, 3, songId, 0).sendToTarget();
                    }
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    MediaService.this.progressRunning = false;
                } catch (IllegalStateException e) {
                    MediaService.this.progressRunning = false;
                } catch (Exception e) {
                    MediaService.this.progressRunning = false;
                    e.printStackTrace();
                }
            }
        }
    }
}
