/*
 * Runs one song-rating round of a singing game, screen by screen. onCreate registers with
 * GoodVoiceApi, EventBus and the shared MediaService, then asks for the current game. onPastRank
 * stores that game once and calls resetState, which requests a song. The answer arrives in
 * onSongFriendsCircle, which loads it into the player. Player callbacks drive the seek bar, the
 * avatar animations and a 10-second delay before rating. A successful rating reveals score, rank
 * and singer, and the next button starts the cycle again, sliding the previous avatar out while
 * the new one slides in.
 */
package com.quavovo.hsing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.service.MediaServiceCallbacks;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.ui.songfriends.SongFriendsShareDialog;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.GoodVoiceApi;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingRatingBar;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;

/**
 * Listens to many sources at once: clicks, animations, the game API, the player, downloads, the
 * seek bar, user info lookups, touches, image loads, EventBus and the rating bar. Player and
 * download callbacks compare their song with songId and return early for any other song, so stale
 * events from an earlier song cannot change the screen.
 */
@SuppressLint("ClickableViewAccessibility")
public class GoodVoiceRateActivity extends BasicActivity implements
        View.OnClickListener,
        Animation.AnimationListener,
        GoodVoiceApi.GoodVoiceListener,
        MediaService.PlayerListener,
        MediaService.ProgressListener,
        SeekBar.OnSeekBarChangeListener,
        UserInfoManager.UserInfoCallback2,
        View.OnTouchListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener,
        EventBus.EventListener,
        HSingRatingBar.LisOnRatingBarChangeListener {

    private ImageView blurIv;

    private Bitmap bgBitmap;

    /**
     * Last seek bar value the user dragged to; it is sent to the player only in
     * onStopTrackingTouch.
     */
    private int seekProgress;

    private MediaService mediaService;

    private RelativeLayout musicLayout;

    /**
     * Song length read from the player; 0 means not known yet, and loadSong resets it to 0 for
     * each new song.
     */
    private int totalDuration;

    private RelativeLayout dataLayout;

    private RelativeLayout headRl;

    private RelativeLayout headPastRl;

    private RoundImageView1 head2Img;

    private HSingRatingBar ratingBar;

    private LinearLayout tipLayout;

    private RelativeLayout bottomLayout;

    private TextView currTimeTv;

    private TextView totalTimeTv;

    private SeekBar seekBar;

    private TextView scoreTv;

    private RoundImageView1 headImg;

    private TextView rankTv;
    private AlphaAnimation fadeInAnim;
    private RotateAnimation rotateAnim;
    private TranslateAnimation slideInAnim, slideOutAnim;
    private Button nextBtn;

    /**
     * URL of the current singer's avatar; image load results for any other URL are ignored, so a
     * late load from an earlier singer is dropped.
     */
    private String headImgUrl;
    private RoundImageView1 headPastImg;
    private RoundImageView1 headPast2Img;
    private TextView tipTv;

    /**
     * Mutable copy of the current singer's avatar, shown in head2Img after rating and moved to
     * headPast2Img when the next song starts.
     */
    private Bitmap headBitmap;
    /**
     * Despite the name, set once the 10-second enable timer has been scheduled for the current
     * song, so onPositionUpdate schedules it only once.
     */
    private boolean ratingEnabled;
    /**
     * True after a successful rating for the current song; only then does tapping the cover open
     * the song page.
     */
    private boolean songReady;
    private RelativeLayout userLayout;
    /**
     * Becomes null once the bubble has been hidden, so the tip is shown only for the first
     * successful rating on this screen.
     */
    private TextView bubbleTv;
    /**
     * Main-thread handler. It holds message 1, which hides the bubble, and the delayed runnable
     * that unlocks the rating bar; resetState clears both.
     */
    private Handler handler4;
    private NickLayout nickLayout;
    private NoDataView2 noDataView;
    private Button focusBtn;
    /**
     * Set when the cover tap opens the song page, so onRestart knows to put this screen's song
     * back into the player.
     */
    private boolean returnedFromSongFriends;
    /**
     * Game returned by the first successful onPastRank; later results are ignored, and its game id
     * is passed with each song request and rating.
     */
    private GoodVoicePastRankItem pastRankItem;
    /**
     * Playback position saved before opening the song page, restored in onRestart.
     */
    private int savedPosition;

    /**
     * Binds views and listeners and builds the four animations that this class's onAnimationStart
     * and onAnimationEnd tell apart by identity.
     */
    private void initViews() {
        dataLayout = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_data_layout);

        headImg = (RoundImageView1) findViewById(R.id.activity_good_voice_rate_head);
        head2Img = (RoundImageView1) findViewById(R.id.activity_good_voice_rate_head2);

        headPastImg = (RoundImageView1) findViewById(R.id.activity_good_voice_rate_head_past);
        headPast2Img = (RoundImageView1) findViewById(R.id.activity_good_voice_rate_head_past2);

        songTv = (TextView) findViewById(R.id.activity_good_voice_rate_song_tv);

        userLayout = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_user_layout);
        nickLayout = (NickLayout) userLayout.findViewById(R.id.activity_good_voice_rate_name_tv);

        tipTv = (TextView) findViewById(R.id.activity_good_voice_rate_tip_tv);
        tipTv.setText(ResourceHelper.getInstance().getString(R.string.please_rate));

        ratingBar = (HSingRatingBar) findViewById(R.id.activity_good_voice_rate_ratingbar);

        bottomLayout = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_bottom_layout);
        scoreTv = (TextView) bottomLayout.findViewById(R.id.activity_good_voice_rate_score_tv);
        rankTv = (TextView) bottomLayout.findViewById(R.id.activity_good_voice_rate_rank_tv);
        nextBtn = (Button) bottomLayout.findViewById(R.id.activity_good_voice_rate_next_btn);
        nextBtn.setText(ResourceHelper.getInstance().getString(R.string.next_song));

        musicLayout = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_music_layout);
        currTimeTv = (TextView) musicLayout.findViewById(R.id.activity_good_voice_rate_music_layout_currtime_tv);
        totalTimeTv = (TextView) musicLayout.findViewById(R.id.activity_good_voice_rate_music_layout_totaltime_tv);
        seekBar = (SeekBar) musicLayout.findViewById(R.id.activity_good_voice_rate_music_layout_seekbar);
        controlBtn = (ImageView) musicLayout.findViewById(R.id.activity_good_voice_rate_music_layout_control_btn);

        tipLayout = (LinearLayout) findViewById(R.id.activity_good_voice_rate_tip_layout);

        headRl = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_head_rl);
        headPastRl = (RelativeLayout) findViewById(R.id.activity_good_voice_rate_headpast_rl);

        focusBtn = (Button) findViewById(R.id.activity_good_voice_rate_focus_btn);
        focusBtn.setText(ResourceHelper.getInstance().getString(R.string.focus));

        bubbleTv = (TextView) findViewById(R.id.activity_good_voice_bubble);
        bubbleTv.setText(ResourceHelper.getInstance().getString(R.string.click_in_space));

        blurIv = (ImageView) findViewById(R.id.activity_good_voice_rate_blur_iv);
        // Background bitmap decoded here is recycled in onDestroy.
        bgBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.bg_record, null);
        blurIv.setBackgroundDrawable(new BitmapDrawable(getResources(), bgBitmap));

        noDataView = (NoDataView2) findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        noDataView.setActionVisible(false);
        noDataView.setBackgroundColor(Color.TRANSPARENT);

        loadingTv = (LoadingTextView) findViewById(R.id.activity_good_voice_loading);
        loadingTv.setImageSrc(R.drawable.loading2);

        headImg.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
        ratingBar.setOnTouchListener(this);
        nextBtn.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        focusBtn.setOnClickListener(this);
        findViewById(R.id.activity_good_voice_rate_share_btn).setOnClickListener(this);
        TextView tv =(TextView) findViewById(R.id.activity_good_voice_rate_share_btn);
        tv.setText(ResourceHelper.getInstance().getString(R.string.share));

        // The song area stays hidden until onSongFriendsCircle delivers a song, and the score and
        // singer areas stay invisible until a rating succeeds.
        dataLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.INVISIBLE);
        userLayout.setVisibility(View.INVISIBLE);

        // Fade-in of 800 used for the rating bar and the result views; its start and end callbacks
        // lock and unlock the next button.
        fadeInAnim = (AlphaAnimation) AnimationUtils.loadAnimation(
                getApplicationContext(), com.facebook.R.anim.abc_fade_in
        );
        fadeInAnim.setInterpolator(new LinearInterpolator());
        fadeInAnim.setDuration(800);
        fadeInAnim.setAnimationListener(this);


        // Slow spin of the cover, one turn per 25000, repeating until cleared.
        rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rotate
        );
        rotateAnim.setDuration(25000);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);

        // Slides the new cover in from one full parent width to the right and keeps its end
        // position.
        slideInAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        slideInAnim.setDuration(1000);
        slideInAnim.setFillAfter(true);
        slideInAnim.setInterpolator(new AccelerateInterpolator());
        slideInAnim.setAnimationListener(this);

        // Slides the previous singer's avatar one parent width to the left and does not keep the
        // end position; its end callback clears that image.
        slideOutAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        slideOutAnim.setDuration(1000);
        slideOutAnim.setFillAfter(false);
        slideOutAnim.setInterpolator(new AccelerateInterpolator());
        slideOutAnim.setAnimationListener(this);
    }

    /**
     * Clears per-song state and asks the server for another song. Must run after pastRankItem is
     * set, since its game id is read here.
     */
    private void resetState() {
        headImgUrl = null;
        headBitmap = null;
        songReady = false;
        ratingEnabled = false;
        // Drops a pending bubble-hide message and a pending rating-unlock runnable from the
        // previous song, so neither fires during the new one.
        handler4.removeCallbacksAndMessages(null);
        if (!loadingTv.isShowing()) {
            loadingTv.show();
        }

        headImg.setImageResource(R.drawable.default_album_cover);
        head2Img.setImageBitmap(null);
        // The bar stays read-only until onPositionUpdate's 10-second timer unlocks it.
        ratingBar.setIsIndicator(true);
        // The reply comes back through onSongFriendsCircle.
        GoodVoiceApi.getInstance().listenSong(pastRankItem.mGameId);
    }

    /**
     * Copies the song's ids and title into fields that the callbacks compare against. User info
     * comes either at once from the call's return value or later through onGetUserInfoCallback,
     * with uid passed along as the token.
     */
    private void loadSong(SongFriendsCircleItem item) {
        songFriendsItem = item;
        songId = item.mSong.getSongId();
        songName = item.mSong.getSongName();
        uid = item.mUid;
        totalDuration = 0;

        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoAsync(item.mUid, this, uid);
        if (userInfo != null) {
            showUserInfo(userInfo);
        }

        songTv.setText(songName);

    }

    private SongFriendsCircleItem songFriendsItem;
    private void startService() {
        GoodVoiceApi.getInstance().getCurrentGameInfo();
    }


    private TextView songTv;
    /**
     * Shows the singer's nick, level and noble icon, stores the avatar URL and starts loading it
     * into headBitmap; the avatar is only displayed after rating.
     */
    private void showUserInfo(UserInfo info) {
        songFriendsItem.mUserInfo = info;
        nickLayout.setNick(info.nick);
        nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
        nickLayout.getNickTextView().setTextColor(getResources().getColor(R.color.pure_white));
        nickLayout.setSingerLevel(info.singerLv);
        nickLayout.setNobleIcon(info.isNoble(), info.nb_type);

        headImgUrl = info.headImg;
        ImageLoader.getInstance().loadUrl(headImgUrl, new ImageStrategy.UrlCallback() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onLoadError(String url) {

            }

            @Override
            public void onSuccess(Bitmap bm, String url) {
                if (url.equals(headImgUrl)) {
                    try {
                        // A mutable ARGB_8888 copy is kept rather than the loader's bitmap; a
                        // failed copy leaves headBitmap as it was.
                        headBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Used for the next song: fades the rating bar in, slides the new cover in and the old avatar
     * out, and hides score and singer again.
     */
    private void showRatingAnim() {
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.startAnimation(fadeInAnim);
        headImg.startAnimation(slideInAnim);
        headPastRl.startAnimation(slideOutAnim);
        bottomLayout.setVisibility(View.INVISIBLE);
        userLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the rating bar for the score, rank and singer views. Resetting the rating to 0 leaves
     * the bar empty for the next song.
     */
    private void showResultAnim() {
        ratingBar.setVisibility(View.INVISIBLE);
        ratingBar.setRating(0);

        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.startAnimation(fadeInAnim);

        userLayout.setVisibility(View.VISIBLE);
        userLayout.startAnimation(fadeInAnim);

        headImg.startAnimation(fadeInAnim);
    }

    private SongFriendsShareDialog shareDialog;
    /**
     * Any dialog still open is dismissed before a new one is built for the item now in the player.
     */
    private void showShareDialog() {
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        shareDialog = new SongFriendsShareDialog(this, mediaService.getCurrentItem());
        shareDialog.setShareToVisible(false);
        shareDialog.showAtLocation(focusBtn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The rating is truncated to an int before sending, so a rating of 3.5 is sent as 3.
     */
    @Override
    public void onRatingChanged(float rating) {
        GoodVoiceApi.getInstance().rateSong(
                pastRankItem.mGameId,
                songId,
                (int) rating
        );
    }

    /**
     * Ignored if the screen is closing or the player has moved to another song. On success the
     * bubble is scheduled to hide after 5000, the cover becomes tappable, and rank and score are
     * shown.
     */
    @Override
    public void onRateSong(boolean success, int code, String msg, int score, int rank) {
        if (isFinishing()) return;
        if (mediaService.getCurrentItem() != null && songId != mediaService.getCurrentItem().mSong.getSongId()) {
            return;
        }
        if (success) {
            if (bubbleTv != null) {
                bubbleTv.setVisibility(View.VISIBLE);
                handler4.sendEmptyMessageDelayed(1, 5000);
            }
            tipLayout.setVisibility(View.INVISIBLE);
            songReady = true;
            showResultAnim();
            // Shown as rank over player count: rank 3 in a game of 120 players reads "3/120".
            rankTv.setText(String.valueOf(rank)+"/"+pastRankItem.mNumPlayers);
            scoreTv.setText(String.valueOf(score));

            // If the avatar has not finished loading, head2Img stays empty; resetState already
            // cleared it.
            if (headBitmap != null) {
                head2Img.setImageBitmap(headBitmap);
            }
        } else {
            CustomToast.showPlainText(getApplicationContext(), ResourceHelper.getInstance().getString((R.string.net_is_invalid_tip)));
        }
    }

    @Override
    public void onItemPreparing(SongFriendsCircleItem item) {}

    @Override
    public void onItemPlaying(SongFriendsCircleItem item) {}

    @Override
    public void onItemStopped(SongFriendsCircleItem item) {}

    /**
     * Shows the play icon and stops the cover spin, but only if the spin is what the header is
     * running.
     */
    @Override
    public void onPlaybackCompleted() {
        if (mediaService.getCurrentItem() != null && songId != mediaService.getCurrentItem().mSong.getSongId()) {
            return;
        }
        controlBtn.setBackgroundResource(R.drawable.selector_music_play);
        if (headRl.getAnimation() == rotateAnim) {
            headRl.clearAnimation();
        }
    }

    /**
     * Also puts the seek bar and current time back to zero.
     */
    @Override
    public void onPlaybackReset() {
        if (mediaService.getCurrentItem() != null && songId != mediaService.getCurrentItem().mSong.getSongId()) {
            return;
        }
        seekBar.setProgress(0);
        currTimeTv.setText(TextUtil.formatDuration(0L));
        controlBtn.setBackgroundResource(R.drawable.selector_music_play);
        if (headRl.getAnimation() == rotateAnim) {
            headRl.clearAnimation();
        }
    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason importantReason) {}

    @Override
    public void onLoadingStarted(String s, View view) {}

    @Override
    public void onLoadingCancelled(String s, View view) {}

    /**
     * Same URL check and copy as the loader callback in showUserInfo, for loads reported through
     * the other image loader listener.
     */
    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (bitmap != null) {
            if (s.equals(headImgUrl)) {
                try {
                    headBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any non-null message on the registered channel is taken as a successful follow.
     */
    @Override
    public void onEvent(EventBus.EventMessage message) {
        if (message != null) {
            CustomToast.showPlainText(GoodVoiceRateActivity.this, ResourceHelper.getInstance().getString(R.string.focus_success));
        }
    }

    /**
     * Only the first reply is used. Success titles the bar with mType joined to mSubType and
     * requests the first song; failure shows the coming-soon page.
     */
    @Override
    public void onPastRank(boolean success, int code, String msg, GoodVoicePastRankItem item) {
        if (pastRankItem != null) return;
        if (success) {
            ToolbarHelper.setBackTitle(getToolbar(), this, item.mType + item.mSubType, clickListener);
            pastRankItem = item;

            // The first cover slides in like later ones; its end callback starts the spin if music
            // is already playing.
            headImg.startAnimation(slideInAnim);
            resetState();
        } else {
            dataLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setNoDataText(R.string.rate_coming_soon);
        }
    }

    private int songId;
    private int uid;
    private String songName;
    private LoadingTextView loadingTv;
    private ImageView controlBtn;

    /**
     * While the cover is still sliding in, the spin is not started here; onAnimationEnd for
     * slideInAnim starts it once the slide ends.
     */
    @Override
    public void onPlayStateChanged(boolean isPausedByUser) {
        if (mediaService.getCurrentItem() != null && songId != mediaService.getCurrentItem().mSong.getSongId()) {
            return;
        }
        if (isPausedByUser) {
            controlBtn.setBackgroundResource(R.drawable.selector_music_play);
            if (headRl.getAnimation() == rotateAnim) {
                headRl.clearAnimation();
            }
        } else {
            controlBtn.setBackgroundResource(R.drawable.selector_music_pause);
            if (headImg.getAnimation() != slideInAnim && headRl.getAnimation() != rotateAnim) {
                headRl.startAnimation(rotateAnim);
            }
        }
    }

    /**
     * Download progress for the current song. It sets the seek bar's secondary progress from the
     * player's buffer percent.
     */
    @Override
    public void onProgress(long id, long downloadedBytes, long totalBytes, String path) {
        if (songId != id) return;
        int total = 0;
        int percent = 0;
        MediaService service = HSingApplication.getInstance().getMediaService();
        if (service != null) {
            total = service.getDuration(false, false);
            percent = service.getBufferPercent();
        }
        if (seekBar != null) {
            // With no duration known, the bar runs 0 to 100 and the percent is used as is.
            if (total == 0) {
                seekBar.setMax(100);
                seekBar.setSecondaryProgress(percent);
            } else {
                seekBar.setMax(total);
                // Otherwise the percent is scaled to the duration: total 200000 at 40 percent
                // gives 80000.
                seekBar.setSecondaryProgress((int) (total * ((float)percent/100)));
            }
        }
        totalTimeTv.setText(TextUtil.formatDuration(total));
    }


    /**
     * A null item on success asks again through resetState. Error codes choose the empty-page
     * text, and any other code keeps the text already set.
     */
    @Override
    public void onSongFriendsCircle(boolean success, int code, String msg, SongFriendsCircleItem item) {
        if (isFinishing()) return;
        if (success) {
            if (item == null) {
                resetState();
            } else {
                dataLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                // The player is emptied and set to this single item with no notification, so
                // playback started next uses this song.
                NotificationHelper.cancelNotification(NotificationHelper.musicNotifyId);
                if (mediaService != null) {
                    mediaService.setPausedFlag(false);
                    mediaService.setPlaylist(null);
                    mediaService.stopPlayback();
                    mediaService.setShowNotification(false);
                    mediaService.setCurrentItem(item);
                }
                loadSong(item);
            }
        } else {
            switch (code) {
                case 10202:
                    noDataView.setNoDataText(R.string.game_over_come_next_time);
                    break;
                case 10206:
                    noDataView.setNoDataText(R.string.rate_coming_soon);
                    break;
                case 10209:
                    noDataView.setNoDataText(R.string.no_song_left);
                    break;
            }
            musicLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes results on to the share dialog, which may have started another activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The next button stays unclickable while any fade-in runs, so a new song cannot be requested
     * while results are still appearing.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == fadeInAnim) {
            nextBtn.setClickable(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeInAnim) {
            nextBtn.setClickable(true);
            // Starts the cover spin after a fade-in unless it is already running.
            if (headRl.getAnimation() != rotateAnim) {
                headRl.startAnimation(rotateAnim);
            }
        } else if (animation == slideOutAnim) {
            headPast2Img.setImageBitmap(null);
        } else if (animation == slideInAnim) {
            // Clearing the slide is needed before spinning the header, and the spin starts only if
            // music is already playing.
            headImg.clearAnimation();
            if (mediaService.isPlaying()) {
                headRl.startAnimation(rotateAnim);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    /**
     * Each click is also reported to the analytics helper after the switch.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_good_voice_rate_next_btn:
                // Next song: the bubble is hidden for good, the rating prompt and default cover
                // return, and the current avatar moves to the outgoing position. showRatingAnim
                // runs before resetState, so the old avatar is in place before the new song is
                // requested.
                handler4.removeMessages(1);
                if (bubbleTv != null) {
                    bubbleTv.setVisibility(View.GONE);
                    bubbleTv = null;
                }
                tipLayout.setVisibility(View.VISIBLE);
                tipTv.setText(ResourceHelper.getInstance().getString(R.string.please_rate));
                headImg.setImageResource(R.drawable.default_album_cover);
                head2Img.setImageBitmap(null);
                if (headBitmap != null) {
                    headPast2Img.setImageBitmap(headBitmap);
                }
                headPastRl.setVisibility(View.VISIBLE);
                showRatingAnim();
                resetState();
                break;
            case R.id.activity_good_voice_rate_music_layout_control_btn:
                // Play and pause act only while the player still holds this screen's song; the
                // progress thread is started so position updates keep coming.
                if (mediaService.getCurrentItem() != null && mediaService.getCurrentItem().mSong.getSongId() == songId) {
                    mediaService.togglePlayPause();
                    mediaService.startProgressThread();
                }
                break;
            case R.id.activity_good_voice_rate_focus_btn:
                // 3103 is the same value this screen registers with EventBus in onCreate, so the
                // focus result comes back to onEvent.
                RelationManager.getInstance().focusUser(uid, 3103);
                break;
            case R.id.activity_good_voice_rate_share_btn:
                showShareDialog();
                break;
            // Before rating, tapping the cover does nothing. After rating it opens the song page
            // and records the position for onRestart.
            case R.id.activity_good_voice_rate_head:
                if (songReady) {
                    handler4.removeMessages(1);
                    if (bubbleTv != null) {
                        bubbleTv.setVisibility(View.GONE);
                        bubbleTv = null;
                    }
                    returnedFromSongFriends = true;
                    savedPosition = mediaService.getCurrentPosition();
                    Intent intent = new Intent(this, FriendsSongActivity.class);
                    intent.putExtra("extra_song_id", songFriendsItem.mSong.getSongId());
                    startActivity(intent);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Order matters: listeners and handler4 must exist before initViews and startService, because
     * the game request's replies use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_voice_rate);

        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.good_voice_rate, clickListener);
        ToolbarHelper.setActionBarColor(this, getResources().getColor(R.color.transparent));
        setToolbarLineColor(getResources().getColor(R.color.pure_white_20));

        GoodVoiceApi.getInstance().addListener(this);
        EventBus.getInstance().register(this, 3103);

        (mediaService = HSingApplication.getInstance().getMediaService()).addProgressListener(this);
        mediaService.addPlayerListener(this);

        // Created on the main thread, so its messages and runnables run on the UI thread.
        handler4 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Hides the bubble tip shown after a successful rating
                if (msg.what == 1) {
                    bubbleTv.setVisibility(View.GONE);
                    bubbleTv = null;
                }
            }
        };

        initViews();
        startService();
    }

    /**
     * Playback is stopped only if this screen ever loaded a song; listeners are removed so the
     * shared player keeps no reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        if (mediaService != null) {
            if (songFriendsItem != null) {
                mediaService.stopPlayback();
            }
            mediaService.stopProgressThread();
            mediaService.removePlayerListener(this);
            mediaService.removeProgressListener(this);
        }
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * The token is the uid passed in loadSong, so a reply for a singer from an earlier song is
     * dropped.
     */
    @Override
    public void onGetUserInfoCallback(boolean success, UserInfo userInfo, Object obj) {
        if (uid != (Integer) obj) return;
        if (success && userInfo != null) {
            showUserInfo(userInfo);
        }
    }

    /**
     * Only user drags are recorded; the player is not touched until the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seekProgress = progress;
            this.seekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks once, when the finger lifts, to the last dragged value.
     */
    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        mediaService.seekTo(seekProgress);
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    /**
     * Listener re-added because onStop removes it. Back from the song page, if the player now
     * holds a playlist, this screen's song and saved position are restored.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        GoodVoiceApi.getInstance().addListener(this);
        NotificationHelper.cancelNotification(NotificationHelper.musicNotifyId);
        if (returnedFromSongFriends) {
            returnedFromSongFriends = false;
            if (mediaService.getPlaylistRef() != null) {
                mediaService.stopPlayback();
                mediaService.setShowNotification(false);
                mediaService.setPlaylist(null);
                mediaService.setCurrentItem(songFriendsItem);
                mediaService.setResumePosition(savedPosition);
            }
        }
    }

    /**
     * While the bar is still read-only, a touch shows the wait-10-seconds tip. Returning false
     * leaves the event to the bar.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == ratingBar) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (ratingBar.isIndicator()) {
                    CustomToast.showStringById(getApplicationContext(), R.string.rate_after_10_second);
                }
            }
        }
        return false;
    }

    /**
     * Position ticks for the current song: they start the rating timer, read the duration once,
     * move the seek bar and hide the loading view.
     */
    @Override
    public void onPositionUpdate(int position) {
        if (mediaService.getCurrentItem() != null && songId != mediaService.getCurrentItem().mSong.getSongId()) {
            return;
        }
        // Rating becomes possible 10 seconds after playback starts
        if (!ratingEnabled) {
            ratingEnabled = true;
            // Cancelled by resetState if the user moves on before it fires.
            handler4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ratingBar.setIsIndicator(false);
                }
            }, 10000);
        }

        // The duration is read once per song, on the first non-zero position, and then kept in
        // totalDuration.
        if (position != 0 && totalDuration == 0) {
            MediaService service = HSingApplication.getInstance().getMediaService();
            if (service != null) {
                totalDuration = service.getDuration(true, false);
            }
            if (totalDuration != 0) {
                // Once the duration is known, the secondary progress is drawn full.
                seekBar.setMax(totalDuration);
                seekBar.setSecondaryProgress(totalDuration);
                totalTimeTv.setText(TextUtil.formatDuration(totalDuration));
            }
        }
        currTimeTv.setText(TextUtil.formatDuration(position));
        seekBar.setProgress(position);
        if (loadingTv != null) {
            loadingTv.hide();
        }
    }

    /**
     * Callbacks from the game API and player that this screen does not use are left empty.
     */
    @Override
    public void onSongList(boolean success, int code, String msg, ArrayList<GoodVoiceSongItem> list, int count) {}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onIntResult(boolean success, int code, String msg, int score) {}

    /**
     * Video size changes are passed to the shared media callback helper.
     */
    @Override
    public void onVideoSizeChanged2(int width, int height, int widthRatio, int heightRatio) {
        MediaServiceCallbacks.onVideoSizeChanged(this, width, height, widthRatio, heightRatio);
    }

    /**
     * Game API replies are not handled while the screen is stopped; onRestart registers again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GoodVoiceApi.getInstance().removeListener(this);
    }

    @Override
    public void onGameRankResult(boolean success, int code, String msg, int myRank, int nextRank) {}
    @Override
    public void onSongCheck(boolean success, int code, String msg) {}
    @Override
    public void onDownloadStateChanged(long id, boolean state) {}
    @Override
    public void onRankList(boolean success, int code, String msg, GoodVoicePastRankItem item, ArrayList<GoodVoiceRankItem> rankList, int rank) {}
    @Override
    public void onRecomModules(boolean success, int code, String msg, ArrayList<RecomModule> recomModuleList, GoodVoicePastRankItem item) {}
}
