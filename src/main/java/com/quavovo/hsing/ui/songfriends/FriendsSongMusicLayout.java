/*
 * A playback panel for the current friends-circle item that shows play, seek, repeat and collect
 * controls, a video or picture surface, scrolling lyrics and gift effects. onFinishInflate takes
 * FriendSongMusicViewModel from the context and then binds the child views. Button taps go through
 * onClick and handleClick to a MusicControlCallback, while the host pushes state back in with
 * updatePosition, updateProgress, setPlaying and onSongChanged. Several methods read
 * MediaService's current item, and when it is type 1, mode 0, not a user MV and has an MV ratio of
 * 1, the controller mask and lyric layout are treated specially. release calls reset and then
 * drops the callback, the video view and the decoded background.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.lyric.animation.BaseLyricTemplate;
import com.quavovo.hsing.lyric.animation.ScrollLyricTemplate;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.LyricUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.EffectPlayerHolder;
import com.quavovo.hsing.video.render.callback.Playable;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.SongShowGift;
import com.quavovo.hsing.views.VELyricView;
import com.quavovo.hsing.views.VideoView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Playable so the view model can report rendering; start hides the cover mask once
 * frames arrive.
 */
public class FriendsSongMusicLayout extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        Playable
{
    private MusicControlCallback callback;
    private ImageView maskView;
    private TextView recordedTimeText;
    private TextView totalTimeText;
    private ImageView collectButton;
    private ImageView repeatButton;
    private ImageView pauseButton;
    private SeekBar progressBar;
    private VideoView videoView;
    private SurfaceView videoSurface;
    /**
     * A duration of 0 means it is not known yet; updatePosition fetches it again when playback
     * reports a nonzero position.
     */
    private int duration;
    private View controllerView;
    private Bitmap headBackground;
    private VELyricView lyricView;
    private BaseLyricTemplate lyricRenderer;
    /**
     * Time of the last accepted button click; 0 means no click yet, so the first click always
     * passes the one-second filter.
     */
    private long lastClickTime;
    private TextView searchingText;
    private FriendSongMusicViewModel songViewModel;
    /**
     * Last seek bar value the user chose; onStopTrackingTouch sends it to the callback.
     */
    private int progress;
    private EffectPlayerHolder mvController;
    private View controllerMask;
    /**
     * True while the controller bar is hidden; toggleControls flips it and reports the inverse to
     * the callback.
     */
    private boolean controlsHidden = false;
    /**
     * True while the user drags the seek bar, so that updatePosition does not move the thumb under
     * the finger.
     */
    private boolean tracking = false;
    
    public FriendsSongMusicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Must run after inflation because it only looks up children; duration is still 0 here, so the
     * total label and the seek bar max start at zero until updateProgress or updateDuration runs.
     */
    private void initViews() {
        // This bitmap is owned by the layout and recycled in release.
        headBackground = BitmapUtil.decodeResourceWithOptions(getResources(), R.drawable.song_friends_head_bg2, null, null, null);
        // The root is registered too, so taps outside the buttons also reach onClick.
        setOnClickListener(this);
        controllerMask = findViewById(R.id.controller_mask);
        maskView = findViewById(R.id.mask);
        maskView.setImageBitmap(headBackground);
        recordedTimeText = findViewById(R.id.frd_recorded_intime);
        recordedTimeText.setText(ResourceHelper.getInstance().getString(R.string.re_start_time));
        totalTimeText = findViewById(R.id.frd_recorded_alltime);
        totalTimeText.setText(ResourceHelper.getInstance().getString(R.string.re_start_time));
        controllerView = findViewById(R.id.img_controler);
        videoSurface = findViewById(R.id.surfaceView);
        videoView = findViewById(R.id.video_view);
        searchingText = findViewById(R.id.frd_searching_tv);
        searchingText.setText(ResourceHelper.getInstance().getString(R.string.searching_lyric));
        
        collectButton = findViewById(R.id.frd_img_collect);
        collectButton.setOnClickListener(this);
        repeatButton = findViewById(R.id.frd_img_re);
        repeatButton.setOnClickListener(this);
        ImageView upButton = findViewById(R.id.frd_img_up);
        upButton.setOnClickListener(this);
        ImageView nextButton = findViewById(R.id.frd_img_next);
        nextButton.setOnClickListener(this);
        
        pauseButton = findViewById(R.id.frd_img_pause);
        pauseButton.setOnClickListener(this);
        progressBar = findViewById(R.id.frd_progtessBar);
        progressBar.setPadding(0, 0, 0, 0);
        progressBar.setOnSeekBarChangeListener(this);
        lyricView = findViewById(R.id.lyricView);
        
        totalTimeText.setText(TextUtil.formatDuration(duration));
        progressBar.setMax(duration);
        SongShowGift showGift = findViewById(R.id.showGift);
        SVGAImageView svgaImageView = findViewById(R.id.svga_iv);
        // getInstance supplies the effect holder; attaching the gift and SVGA views lets later
        // stopShow and onPlaybackProgress calls draw into this layout.
        mvController = EffectPlayerHolder.PlayerHolder.getInstance();
        mvController.attachViews(showGift, svgaImageView);
    }
    
    @Override public void start() {
        Log.e("musicViewModel", "onDrawFirstFrame");
        maskView.setVisibility(GONE);
    }
    
    @Override public void stop() {
    }
    
    /**
     * stopShow runs even when videoView is already null after release.
     */
    public void hideVideo(int musicMode) {
        if (videoView != null) {
            videoView.setVisibility(GONE);
            lyricView.setVisibility(GONE);
        }
        mvController.stopShow();
    }
    
    public void requestCollect() {
        if (callback != null) {
            callback.collect();
        }
    }
    
    public void showVideo() {
        if (videoView != null) {
            videoView.showCover();
            videoView.setVisibility(VISIBLE);
            lyricView.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Lyrics are shown only for a non-null song on a static MV, meaning a type 1 item that is not
     * a user MV, whose ratio is exactly 1. Any other case hides the lyric view. The ratio stays 0
     * when there is no current item, so that case always hides the lyrics.
     */
    public void loadLyric(Song mSong) {
        
        MediaService mediaService = HSingApplication.getInstance().getMediaService();
        float ratio = 0;
        if(mediaService.getCurrentItem()!=null)
            ratio = mediaService.getCurrentItem().getMvRatio();
        boolean isStaticMV = false;
        SongFriendsCircleItem item = mediaService.getCurrentItem();
        if (item != null && mediaService.getCurrentItem().mType == 1
                && !mediaService.getCurrentItem().isUserMv()) {
            isStaticMV = true;
        }
        if ((mSong != null) && ratio == 1 && isStaticMV) {
            // Lines wrap at three quarters of the screen width; for example, a 1080px screen gives
            // 810.
            int maxWidth = (int) (0.75F * ScreenUtil.getScreenWidth());
            LinkedList<LyricObject> lyricObjects = LyricUtil.loadLyricsByIndex(ScreenUtil.dpToPx(19.0F), mSong.getSongId(), true, false, null, maxWidth);
            LyricUtil.setAllLineFlags(lyricObjects, mSong.area);
            JSONObject jsonObject = new JSONObject();
            try {
                // A fully transparent background keeps the video visible behind the lyric lines.
                jsonObject.put("bgColor", "#00000000");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            lyricRenderer = new ScrollLyricTemplate(lyricObjects, jsonObject.toString());
            // 0.924 is the lyric position used while the controller is visible, matching
            // toggleControls.
            if (controllerView.getVisibility()==VISIBLE)
                lyricRenderer.setY(0.924f);
            lyricView.setLyric(lyricRenderer, new LyricTimeProvider(mediaService), mediaService.getCurrentItem().mMVOffset);
            lyricView.setVisibility(VISIBLE);
        } else {
            lyricView.setVisibility(GONE);
        }
        // The transform update runs for every static MV, including non-square ones whose lyrics
        // were hidden above.
        if (isStaticMV)
            videoView.updateTransform();
    }
    
    /**
     * The toast is shown only when collecting succeeds; deactivating is silent.
     */
    public void setCollectActivated(boolean activated) {
        if (activated) {
            collectButton.setActivated(true);
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.success_collected);
        } else {
            collectButton.setActivated(false);
        }
    }
    
    /**
     * With fromClick true the controls are always hidden; with false they toggle. Hiding moves the
     * lyrics from 0.924 to 0.91 and hides the mask, except for a square static MV in mode 0, where
     * the mask stays visible. If there is no current item, the mask is left unchanged.
     */
    public void toggleControls(boolean fromClick) {
        if (controlsHidden && !fromClick) {
            if (lyricRenderer != null) lyricRenderer.setY(0.924f);
            controllerView.setVisibility(VISIBLE);
            controllerMask.setVisibility(VISIBLE);
            controlsHidden = false;
        } else {
            MediaService mediaService = HSingApplication.getInstance().getMediaService();
            if (mediaService != null && mediaService.getCurrentItem() != null) {
                SongFriendsCircleItem item = mediaService.getCurrentItem();
                if (item.mType != 1
                        || item.mMode != 0
                        || item.isUserMv()
                        || item.getMvRatio() != 1)
                    controllerMask.setVisibility(GONE);
            }
            if (lyricRenderer != null) {
                lyricRenderer.setY(0.91f);
            }
            controllerView.setVisibility(GONE);
            controlsHidden = true;
        }
        if (callback != null) {
            callback.onControlsToggled(!controlsHidden);
        }
    }
    
    /**
     * Button ids pass through a one-second filter, while taps on the layout itself do not. For
     * example, a click at 5000ms blocks one at 5600ms; because a blocked click does not update
     * lastClickTime, a click at 6000ms passes, since 1000 is not less than 1000.
     */
    public void handleClick(int id) {
        if (id != R.id.friends_song_music_layout_include) {
            // Ignore repeated clicks within one second
            if (lastClickTime != 0) {
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
        }
        if (id == R.id.friends_song_music_layout_include) {
            toggleControls(false);
        } else {
            switch (id) {
                case R.id.frd_img_collect:
                    callback.collect();
                    break;
                case R.id.frd_img_re: {
                    // The new activated state decides the toast and the drawable, and the callback
                    // is told afterwards.
                    repeatButton.setActivated(!repeatButton.isActivated());
                    if (repeatButton.isActivated()) {
                        CustomToast.showStringById(getContext(), R.string.repeat_play_on);
                        repeatButton.setBackgroundResource(R.drawable.frd_re_play_click_new);
                    } else {
                        CustomToast.showStringById(getContext(), R.string.repeat_play_off);
                        repeatButton.setBackgroundResource(R.drawable.frd_re_play_new);
                    }
                    callback.changeRepeat();
                    break;
                }
                case R.id.frd_img_up:
                    callback.playPrevious();
                    break;
                case R.id.frd_img_next:
                    callback.playNext();
                    break;
                case R.id.frd_img_pause:
                    callback.togglePlay();
                    break;
            }
        }
    }
    
    /**
     * true means the cancel worked and the button is deactivated; false puts the collected state
     * back.
     */
    public void onCancelCollectResult(boolean canCel) {
        if (canCel) {
            collectButton.setActivated(false);
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.cancel_collected);
        } else {
            collectButton.setActivated(true);
        }
    }
    
    /**
     * reset must run first, because it still uses the view model, the progress bar and the time
     * label before the references here are cleared.
     */
    public void release() {
        reset();
        callback = null;
        if (videoView != null) {
            videoView.stopBlur();
            videoView = (null);
        }
        this.setBackground(null);
        if (headBackground != null) {
            headBackground.recycle();
            headBackground = null;
        }
    }
    
    /**
     * Only collect, previous and next attach a click-report label before delegating.
     * trackViewOnClick runs for every click, including ids that match no case.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frd_img_collect:
                ReportUtil.setViewClickContent(v, "作品页-点击收藏");
                handleClick(v.getId());
                break;
            case R.id.frd_img_up:
                ReportUtil.setViewClickContent(v, "作品页-点击上一首");
                handleClick(v.getId());
                break;
            case R.id.frd_img_next:
                ReportUtil.setViewClickContent(v, "作品页-点击下一首");
                handleClick(v.getId());
                break;
            case R.id.frd_img_re:
            case R.id.frd_img_pause:
            case R.id.friends_song_music_layout_include:
                handleClick(v.getId());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The hosting context must be a ViewModelStoreOwner, or this cast throws; the view model
        // is fetched before initViews so the seek bar listener has it from the start.
        songViewModel = new ViewModelProvider((ViewModelStoreOwner) getContext()).get(FriendSongMusicViewModel.class);
        initViews();
    }
    
    /**
     * Only user-driven changes are forwarded, so the setProgress calls in updatePosition do not
     * trigger a seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b) {
            progress = i;
            progressBar.setProgress(progress);
            songViewModel.seekTo(progress);
        }
    }
    
    /**
     * When the duration is unknown, the bar switches to a 0–100 scale so the buffer percent can be
     * shown directly. Otherwise the percent is scaled to the duration; for example, 40 percent of
     * 200000 gives a secondary progress of 80000.
     */
    public void updateProgress(long current, long total) {
        MediaService mediaService = HSingApplication.getInstance().getMediaService();
        int bufferPercent = 0;
        if (mediaService != null) {
            duration = mediaService.getDuration(false, false);
            bufferPercent = mediaService.getBufferPercent();
        }
        if (progressBar != null) {
            if (duration == 0) {
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(bufferPercent);
            } else {
                progressBar.setMax(duration);
                songViewModel.updateDurationFlag(duration);
                progressBar.setSecondaryProgress((int) ((bufferPercent / 100f) * duration));
            }
        }
        
        if (totalTimeText != null) {
            totalTimeText.setText(TextUtil.formatDuration(duration));
        }
    }
    
    /**
     * Uses the getDuration(true, false) variant and marks the secondary progress as full.
     */
    public void updateDuration() {
        MediaService mediaService = HSingApplication.getInstance().getMediaService();
        if (mediaService != null) {
            duration = mediaService.getDuration(true, false);
        }
        if (progressBar != null) {
            progressBar.setMax(duration);
            songViewModel.updateDurationFlag(duration);
            progressBar.setSecondaryProgress(progressBar.getMax());
        }
        if (totalTimeText != null) {
            totalTimeText.setText(TextUtil.formatDuration(duration));
        }
    }
    
    public void stopLyric() {
        if (mvController != null)
            mvController.destroy();
    }
    public void showPlayButton() {
        pauseButton.setBackgroundResource(R.drawable.selector_frd_music_play);
    }
    
    /**
     * true shows the play drawable and pauses the view model. false puts back the mask for a
     * square static MV, shows the pause drawable, refreshes the total time and starts the view
     * model.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            pauseButton.setBackgroundResource(R.drawable.selector_frd_music_play);
            songViewModel.pause();
        } else {
            MediaService mediaService = HSingApplication.getInstance().getMediaService();
            if (mediaService != null && mediaService.getCurrentItem() != null) {
                SongFriendsCircleItem item = mediaService.getCurrentItem();
                if (item.mType == 1
                        && item.mMode == 0
                        && !item.isUserMv()
                        && item.getMvRatio() == 1)
                    controllerMask.setVisibility(VISIBLE);
            }
            pauseButton.setBackgroundResource(R.drawable.selector_frd_music_pause);
            totalTimeText.setText(TextUtil.formatDuration(duration));
            songViewModel.play();
        }
    }
    
    public void setCallback(MusicControlCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Only type 0 items start the view model's renderer on videoSurface, with this layout as the
     * Playable; lyrics are reloaded for every item type.
     */
    public void onSongChanged(Song song, boolean isSingAgain) {
        searchingText.setVisibility(View.GONE);
        MediaService mediaService = HSingApplication.getInstance().getMediaService();
        if (mediaService != null && mediaService.getCurrentItem() != null) {
            if (mediaService.getCurrentItem().mType == 0) {
                songViewModel.initVE(mediaService.getCurrentItem(),videoSurface,this);
                songViewModel.setCurrentSong(song);
            }
        }
        loadLyric(song);
    }
    
    public void onItemChanged(SongFriendsCircleItem item){
    
    }
    
    /**
     * Pictures are shown on the surface while the video and lyric views are hidden.
     */
    public void showImages(boolean isAudio, ArrayList<String> pics) {
        if (videoSurface != null) {
            videoSurface.setVisibility(VISIBLE);
            songViewModel.setPicturePaths(pics);
        }
        if (videoView != null) {
            videoView.setVisibility(GONE);
            lyricView.setVisibility(GONE);
        }
        
    }
    
    public FriendsSongMusicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        tracking = true;
    
    }
    
    /**
     * The seek goes through the callback using the last value from onProgressChanged; effect
     * playback is stopped, and clearing tracking lets updatePosition resume.
     */
    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(final SeekBar seekBar) {
        if (callback != null) {
            callback.seekTo(progress);
        }
        mvController.stopShow();
        tracking = false;
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }
    
    /**
     * Ignored while the user drags. The first nonzero position reported while duration is 0
     * triggers updateDuration, which also fills the buffer bar.
     */
    public void updatePosition(int position, long gatePosition) {
        if(tracking) {
            return;
        }
        if (videoView != null && videoView.getVisibility() == VISIBLE) {
            videoView.seekTo(position, gatePosition);
        }
        recordedTimeText.setText(TextUtil.formatDuration(position));
        if (position != 0) videoView.pause();
        if (position != 0 && duration == 0) {
            updateDuration();
        }
        progressBar.setProgress(position);
        mvController.onPlaybackProgress(position);
    }
    
    /**
     * Clearing duration to 0 makes the next nonzero updatePosition fetch it again for the new
     * item.
     */
    public void reset() {
        if (searchingText != null)
            searchingText.setVisibility(GONE);
        if (songViewModel != null) {
            songViewModel.release();
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        duration = 0;
        recordedTimeText.setText(TextUtil.formatDuration(0));
    }
    
    public void resumeVideo() {
        if (videoView.getVisibility() == VISIBLE) videoView.attachSurface();
    }

    public void setRepeatActivated(boolean activated) {
        repeatButton.setActivated(activated);
    }
    public void setCollectActivatedValue(boolean activated) {
        collectButton.setActivated(activated);
    }

    /**
     * Receives the user's control actions. seekTo gets the seek bar value, and onControlsToggled
     * gets true when the controls become visible.
     */
    public interface MusicControlCallback {
        void seekTo(int position);

        void playNext();

        void playPrevious();

        void onControlsToggled(boolean visible);

        void togglePlay();

        void collect();

        void changeRepeat();
    }
}
