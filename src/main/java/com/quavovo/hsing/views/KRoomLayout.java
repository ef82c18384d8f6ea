/*
 * Builds and drives the karaoke room screen as one RelativeLayout. The main room page and the
 * screen-message page sit in a two-page ViewPager, and initAll creates and wires every child view
 * in a fixed order. After that the layout is a facade: room messages, seat and host changes, mode
 * switches, gift animations and chat sends come in through its public methods. It forwards them to
 * the child views, to native room calls in KRoomJNI and KMicJNI, to the dialog manager, or to the
 * owner through RoomActionCallback. Shared state is the current mode, pendingSeatId, the optional
 * Handler and the seat menu list. Many methods use children without null checks, so they need
 * initAll to have run and must not run after releaseViews.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DecodeFormat;
import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PagerViewAdapter;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.KRoomMainPageView;
import com.quavovo.hsing.room.kroom.KRoomMeleeView;
import com.quavovo.hsing.room.kroom.KRoomModeDialog;
import com.quavovo.hsing.room.kroom.KRoomMsgView;
import com.quavovo.hsing.room.kroom.KRoomMultiKtvView;
import com.quavovo.hsing.room.kroom.KRoomMultiRadioView;
import com.quavovo.hsing.room.kroom.KRoomScreenView;
import com.quavovo.hsing.room.kroom.KtvLyricView;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.ui.treasure.TreasureCandidateLayout;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KRoomRingController;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SwoopViewManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import app.audio.VoicePlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.DummyPagerTitleView;

/**
 * Listens to the mode picker, radio seat taps, the gift box button, chat sending and singer taps.
 * Each event becomes a room call, a dialog, or an action sent through RoomActionCallback.
 */
public class KRoomLayout extends RelativeLayout implements KRoomModeDialog.ModeSelectedListener, KRoomMultiRadioView.SeatSelectListener, KRoomChatInputLayout.GiftCallback, ChatInputLayout.ChatCallback, KRoomMultiKtvView.SingerCallback {

    /**
     * Holds two pages: page 0 is mainPageView and page 1 is screenView, both created in initPager.
     */
    private ViewPager viewPager;


    private RocketBarLayout rocketBarLayout;

    private KRoomMainPageView mainPageView;
    private KRoomScreenView screenView;

    /**
     * Supplied through setHandler2 and may still be null while initAll runs. setMode and
     * setRoomMode post the delayed gift relayout only when it is set.
     */
    private Handler handler;


    private KtvLyricView lyricView;

    private KRoomTopLayout topLayout;

    private KroomPKSupplyLayout pkSupplyLayout;

    private KroomRingLayout ringLayout;


    private TreasureCandidateLayout treasureLayout;

    /**
     * A new parser is created on every loadSvga call.
     */
    private SVGAParser svgaParser;
    /**
     * Completion handler for an SVGA background. updateBackground assigns it before calling
     * loadSvga, which passes the current value to the parser, so those two steps must stay in that
     * order.
     */
    SVGAParser.ParseCompletion parseCompletion;
    /**
     * Read by updateSongPadding in mode 3 when no song is on the mic, so setRingControler must
     * have been called before that path runs.
     */
    private KRoomRingController ringController;

    public KRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resumes btLayout at once. initAudienceLayout uses this field, so initBtLayout must come
     * before it in initAll.
     */
    private void initBtLayout() {
        btLayout = mainPageView.findViewById(R.id.kroom_bt_rlayout);
        btLayout.onResume();
    }


    /**
     * The handler may still be null here; setHandler2 passes it to msgView again later.
     */
    private void initMsgView() {
        msgView = mainPageView.findViewById(R.id.kroom_msg_view);
        msgView.setMainScreen(true);
        msgView.setHandler(handler);
        msgLayout = mainPageView.findViewById(R.id.kroom_msg_rl);
    }

    /**
     * Caps input at 300 words with action type 101 and registers the box with the intercepting
     * view as its watched view. initChatBottomBar reads chatInputBox, so this must run first.
     */
    private void initChatInput(InterceptFrameLayout listenView, ChatInputLayout.DanmuCallback danmuCallback) {
        chatInputBox = findViewById(R.id.chat_input_box);
        chatInputBox.setIsKRoom(true);
        chatInputBox.setMaxWords(300);
        chatInputBox.setActionType(101);
        chatInputBox.setChatCallback(this);
        chatInputBox.setDanmuCallback(danmuCallback);
        chatInputBox.editText.setHint(HSingApplication.getResString(R.string.chat_with_us));
        chatInputBox.editText.setBackgroundColor(getResources().getColor(R.color.bg_gray_white));
        chatInputBox.editText.setHintTextColor(getResources().getColor(R.color.gray));
        chatInputBox.editText.setTextColor(getResources().getColor(R.color.black));
        chatInputBox.emojiLayout.setup(1, null);
        chatInputBox.emojiLayout.refresh();
        listenView.setWatchView(chatInputBox);
    }

    /**
     * The indicator has two entries, matching the pager's two pages, with blank title views and a
     * fixed-size rounded line. ViewPagerHelper.bind makes it follow page swipes, so viewPager must
     * already be set by initPager.
     */
    private void initIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.kroom_viewpager_indicator);
        magicIndicator.setBackground(getResources().getDrawable(R.drawable.shape_10_ffffff_round_3));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(ScreenUtil.dpToPx(7.68f));
                linePagerIndicator.setLineHeight(ScreenUtil.dpToPx(2.88f));
                linePagerIndicator.setRoundRadius(ScreenUtil.dpToPx(3.0f));
                linePagerIndicator.setColors(Color.parseColor("#E6FFFFFF"));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                return new DummyPagerTitleView(context);
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * The radio, multi KTV and melee views all report back to this layout. The multi KTV view also
     * needs the song list fragment.
     */
    private void initMultiViews(KRoomSongListFragment songListFragment) {
        multiRadioView = mainPageView.findViewById(R.id.kroom_radio_layout);
        multiRadioView.setCallback(this);
        multiKtvView = mainPageView.findViewById(R.id.kroom_multi_ktv_layout);
        multiKtvView.setKRoomSongListFragment(songListFragment);
        multiKtvView.setCallback(this);
        meleeView = mainPageView.findViewById(R.id.kroom_melee_layout);
        meleeView.setCallback(this);
    }

    /**
     * The loading view starts hidden. Confirming a mode-switch dialog in onModeSelected shows it,
     * and handleMessage2 (codes 16 and 23) or setRoomMode hide it again.
     */
    private void initViews() {
        bgImageView = findViewById(R.id.kroom_bg);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        returnMoneyView = findViewById(R.id.return_money);
        treasureLayout = findViewById(R.id.layout_treasure_candidate);
        rocketBarLayout = findViewById(R.id.include_rocket_bar_layout);
        enterTextView = findViewById(R.id.kroom_enter_tv);
    }


    /**
     * onSeatSelected clears and rebuilds this list on every tap. showSeatMenu's click handler
     * reads the item at the tapped row, so the list must not change while the menu is open.
     */
    private List<ListDialogs.ListItem> seatMenuItems = new ArrayList<>();

    /**
     * Dismisses any seat menu still open, so only one exists at a time. The click handler picks
     * its action from the item id, not the row position. Cancel rows built with id 0 fall through
     * to default. Example: a manager taps a seat whose mute flag is true and picks id 5, so
     * changeSeatStatus(position, 0, 0) runs.
     */
    private void showSeatMenu(KRoomRadioSeatInfo radioSeatInfo, int seat, KRoomUserInfo userInfo) {
        if (seatDialog != null) {
            seatDialog.dismiss();
            seatDialog = null;
        }
        seatDialog = ListDialogs.showList(roomManager.getActivity(), seatMenuItems, (parent, view, position, id) -> {
            switch (seatMenuItems.get(position).getId()) {
                // Ids 1 and 7 call changeSeatStatus with the seat position and second argument 1:
                // id 1 passes third argument 0, id 7 passes 1.
                case 1:
                    KRoomJNI.changeSeatStatus(radioSeatInfo.position, 1, 0);
                    break;
                case 2:
                    roomManager.showOrderDialog(2, radioSeatInfo.position, null);
                    break;
                case 3:
                    roomManager.openUserProfile(userInfo);
                    break;
                case 4:
                    openUserInfo(userInfo);
                    break;
                case 5:
                    KRoomJNI.changeSeatStatus(radioSeatInfo.position, 0, radioSeatInfo.mute ? 0 : 1);
                    break;
                case 6:
                    // Removal is refused on a multi KTV seat. Otherwise the user leaves by
                    // themselves when seat equals their own uid, and any other holder is kicked.
                    // The seat value is the uid that onSeatSelected passed in.
                    if (RoomModuleHub.getMicModule().isMultiKtvSeat(seat)) {
                        CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.kroom_multi_ktv_cannot_drop_multi_seat));
                    } else {
                        if (seat == RoomRouter.getMyUid()) {
                            KRoomJNI.quitSeat();
                        } else {
                            KRoomJNI.kickSeat(seat);
                        }
                    }
                    break;
                case 7:
                    KRoomJNI.changeSeatStatus(radioSeatInfo.position, 1, 1);
                    break;
                default:
                    break;
            }
            // Reads the field, so it closes the dialog this call created once any item is chosen.
            seatDialog.dismiss();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
        seatDialog.show();
    }

    /**
     * Gets chatBottomBar as its host layout, so initChatBottomBar must run before this.
     */
    private void initRightBottom(KRoomSongListFragment fragment, VoicePlayer netAudioPlayer) {
        rightBottomLayout = mainPageView.findViewById(R.id.kroom_right_bottom_layout);
        rightBottomLayout.setHostLayout(chatBottomBar);
        rightBottomLayout.setKRoomSongListFragment(fragment);
        rightBottomLayout.setNetAudio(netAudioPlayer);
    }

    private void initTopLayout() {
        topLayout = mainPageView.findViewById(R.id.kroom_cover_rlayout);
        chorusLayout = mainPageView.findViewById(R.id.kroom_chorus_layout);
        lyricView = mainPageView.findViewById(R.id.audience_lyric_view);
        // The lyric view's top margin depends on where the singer row ends, which is known only
        // after layout. The listener waits until that bottom is positive, removes itself so it
        // runs once, then sets the margin to the bottom plus 19dp. Example: a bottom of 300 px at
        // density 3 gives 300 + 57 = 357 px. If the bottom never becomes positive, the listener
        // stays registered.
        topLayout.findViewById(R.id.singer_tv_ll).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (topLayout.findViewById(R.id.singer_tv_ll).getBottom() > 0) {
                    topLayout.findViewById(R.id.singer_tv_ll).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lyricView.getLayoutParams();
                    layoutParams.topMargin = topLayout.findViewById(R.id.singer_tv_ll).getBottom() + ScreenUtil.dpToPx(19.0f);
                    lyricView.setLayoutParams(layoutParams);
                }
            }
        });

    }

    /**
     * Creates both pages here rather than inflating them. The screen page's callback scrolls back
     * to page 0 with animation. The gift relayout is posted on mainPageView, so it runs later on
     * the main thread instead of inside this call. The PK supply and ring layouts are looked up
     * inside the new main page.
     */
    private void initPager() {
        List<View> views = new ArrayList<>();
        mainPageView = new KRoomMainPageView(getContext());
        screenView = new KRoomScreenView(getContext());
        screenView.setHandler(handler);
        screenView.setCallback(() -> viewPager.setCurrentItem(0, true));
        views.add(mainPageView);
        views.add(screenView);
        viewPager = findViewById(R.id.kroom_viewpager);
        viewPager.setAdapter(new PagerViewAdapter<View>(views));
        viewPager.setCurrentItem(0);
        viewPager.setCurrentItem(0);
        mainPageView.post(this::updateGiftLayout);
        pkSupplyLayout = mainPageView.findViewById(R.id.kroom_pk_supply_layout);
        ringLayout = mainPageView.findViewById(R.id.kroom_ring_layout);
    }

    // Keeps the voice engine's mute state in line with the room's microphone setting
    private void syncMicAudio() {
        // Returns early when the mic-muted flag equals the engine-running flag. Otherwise
        // multi-radio mode sets the engine's mute to the mic flag, and every other mode passes the
        // running flag to RoomRouter.mute. Example: mic muted true, engine running false,
        // multi-radio mode, so setMuted(true) is called.
        boolean mic = KRoomHandler.getInstance().isMicMuted();
        boolean audio = VoiceEngine.getInstance().isRunning();
        if (mic == audio) {
            return;
        }
        boolean musicMode = RoomModuleHub.getGiftModule().isMultiRadioMode();
        if (musicMode) {
            VoiceEngine.getInstance().setMuted(mic);
        } else {
            RoomRouter.mute(audio);
        }
    }

    /**
     * Sets the view tag to the url first, so the completion callbacks can tell whether this
     * request is still the current one. A non-empty local path from AvatarFrameManager is decoded
     * from the file; an empty path means decoding from the network URL. A malformed URL or missing
     * file only prints the stack trace. In that case parseCompletion is not called and the current
     * background stays.
     */
    private void loadSvga(final String url) {
        bgImageView.setTag(url);
        String svgaPath = AvatarFrameManager.getInstance()
                .getSvgaPath(url);
        svgaParser = new SVGAParser(getContext());
        if (TextUtils.isEmpty(svgaPath)) {
            try {
                svgaParser.decodeFromURL(new URL(url), parseCompletion);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                svgaParser.decodeFromInputStream(new FileInputStream(svgaPath), url, parseCompletion, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Picks the background source in priority order. Melee mode uses the bundled melee image and
     * clears the tag, so a pending SVGA result is ignored when it arrives. Otherwise the theme
     * resource url wins over the preview image. A url ending in .svga is played as an animation,
     * and any other non-empty url loads as an image with the default placeholder. Missing room
     * info, missing propers, or both urls empty fall back to the default image.
     */
    public void updateBackground() {
        if (RoomModuleHub.getGiftModule().isMeleeMode()) {
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.signature(DecodeFormat.PREFER_ARGB_8888);
            ImageRequest request = builder.build();
            bgImageView.setTag(null);
            ImageLoader.getInstance().showResourceWith(bgImageView, R.drawable.kroom_melee_bg, request);
            return;
        }
        KRoomInfo roomInfo = RoomRouter.getRoomInfo();
        if (roomInfo != null && roomInfo.getPropers() != null) {
            String previewUrl = RoomRouter.getRoomInfo().getPropers().getTheme_preview_img();
            String resourceUrl = RoomRouter.getRoomInfo().getPropers().getTheme_resource_url();
            if (TextUtils.isEmpty(resourceUrl)) {
                if (!TextUtils.isEmpty(previewUrl)) {
                    ImageRequest.Builder builder = new ImageRequest.Builder();
                    builder.signature(DecodeFormat.PREFER_ARGB_8888);
                    builder.placeholder(R.drawable.bg_kroom);
                    ImageRequest request = builder.build();
                    ImageLoader.getInstance().showUrlWith(bgImageView, previewUrl, request);
                } else {
                    ImageLoader.getInstance().showResource(bgImageView, R.drawable.bg_kroom);
                }
            } else if (resourceUrl.endsWith(".svga")) {
                // Both callbacks compare the url with the view tag, so a late result for an older
                // theme cannot replace a newer background. A failed parse shows the default image.
                parseCompletion = new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity entity) {
                        // Only show the animation if the background was not changed meanwhile
                        if (resourceUrl.equals(bgImageView.getTag())) {
                            bgImageView.setVisibility(View.VISIBLE);
                            SVGADrawable drawable = new SVGADrawable(entity);
                            bgImageView.setImageDrawable(drawable);
                            bgImageView.startAnimation();
                        }
                    }

                    @Override
                    public void onError() {
                        if (resourceUrl.equals(bgImageView.getTag())) {
                            ImageLoader.getInstance().showResource(bgImageView, R.drawable.bg_kroom);
                        }
                    }
                };
                loadSvga(resourceUrl);
            } else {
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.signature(DecodeFormat.PREFER_ARGB_8888);
                builder.placeholder(R.drawable.bg_kroom);
                ImageRequest request = builder.build();
                ImageLoader.getInstance().showUrlWith(bgImageView, resourceUrl, request);
            }
        } else {
            ImageLoader.getInstance().showResource(bgImageView, R.drawable.bg_kroom);
        }
    }



    /**
     * Acts only in multi-radio mode. It ignores a null user and otherwise sends action 2 to the
     * callback, with the user stored under "send_user".
     */
    private void openUserInfo(KRoomUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        boolean multiRadio = RoomModuleHub.getGiftModule().isMultiRadioMode();
        if (multiRadio) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("send_user", userInfo);
            if (callback != null) {
                callback.onAction(2, bundle);
            }
        }
    }

    /**
     * Every room message reaches each child in this fixed order. The null checks matter because
     * releaseViews clears several of these fields, and some are not set until late in initAll.
     */
    private void dispatchMessage(Message msg2) {
        if (chatBottomBar != null) {
            chatBottomBar.handleRoomMessage(msg2);
        }
        if (rightBottomLayout != null) {
            rightBottomLayout.handleVolumeMessage(msg2);
        }
        if (msgView != null) {
            msgView.handleRoomMessage(msg2);
        }
        if (screenView != null) {
            screenView.handleMessage(msg2);
        }
        if (btLayout != null) {
            btLayout.handleMessage(msg2);
        }
    }

    /**
     * Needs btLayout, so it must run after initBtLayout.
     */
    private void initAudienceLayout() {
        KRoomAudienceLayout audienceLayout = mainPageView.findViewById(R.id.kroom_audience_layout);//提前布局
        audienceLayout.initList(0);
        btLayout.setOutAudienceLayout(audienceLayout);
    }

    /**
     * Starts the bar in seat mode 0. setMode and setRoomMode later pass the real mode.
     */
    private void initChatBottomBar(View.OnClickListener clickListener, ChatInputLayout.DanmuCallback danmuCallback) {
        chatBottomBar = findViewById(R.id.kroom_chat_bottombar);
        chatBottomBar.setChatInput(chatInputBox);
        chatBottomBar.setOnClickProxy(clickListener);
        chatBottomBar.setCallback(this);
        chatBottomBar.setInputCallbacks(this, danmuCallback);
        chatBottomBar.setKRoomModeCallback(this);
        chatBottomBar.onSeatUpdate(0);//初始化
    }

    /**
     * Does nothing when btLayout has not been set or was released.
     */
    public void updateHostInfo(String id, String name) {
        if (btLayout != null) {
            btLayout.onNoticeChanged(id, name);
        }
    }

    public void resetBtLayout() {
        btLayout.onStart();
    }

    /**
     * Records the uid as host in the gift module, which showAnimAtUser and showGiftOnSeats use to
     * spot the host.
     */
    public void updateSeatState(int index, int uid) {
        RoomModuleHub.getGiftModule().setHostId(uid);
        if (rightBottomLayout != null) {
            rightBottomLayout.setHostIds(index, uid);
        }
    }

    /**
     * The chat bar is updated only when btLayout exists. The gift view is then repositioned
     * because the bottom area may have changed.
     */
    public void onLiveModeChanged(boolean keyboardShown) {
        if (btLayout != null) {
            btLayout.setLiveTimeVisiblity(View.VISIBLE);
            chatBottomBar.updateBottomVisibility(keyboardShown);
        }
        updateGiftLayout();
    }

    /**
     * updateGiftLayout looks this up lazily, and it runs during initAll. showGiftAnim uses it
     * without a null check.
     */
    private ShowGift giftView;

    public void showGiftAnim(GiftBean giftBean, int count, KRoomUserInfo user, KRoomUserInfo receiver, boolean fromGiftPanel, int token) {
        giftView.enqueueGift(giftBean, count, user, receiver, fromGiftPanel, false, token);
    }

    private LoadingDialogView loadingView;

    /**
     * Needs both btLayout and rightBottomLayout, so it only works between initAll and
     * releaseViews.
     */
    public void resetLayout() {
        btLayout.onStop();
        rightBottomLayout.showKtvGuide();
    }

    private ReturnMoneyView returnMoneyView;

    /**
     * Anchors the reward animation at the gift tab's left coordinate, taken from the chat bar.
     */
    public void showReturnMoney(int rewardCoin) {
        returnMoneyView.showReward(rewardCoin, getGiftTabLeft());
    }

    public void setBtStatus(int isPk, int isLevel) {
        if (null != btLayout) {
            btLayout.showRaiseAndExpand(isPk, isLevel);
        }
    }

    /**
     * Places the gift view in one of three ways: a live-show mic item, multi-radio mode, or any
     * other mode. The opposite parent alignment is always removed before adding the new one,
     * because a RelativeLayout child with both top and bottom parent rules is stretched between
     * them. Runs from initPager's post, initAll, setMode, setRoomMode, onLiveModeChanged and
     * refreshPkView.
     */
    public void updateGiftLayout() {
        if (null == giftView) {
            giftView = findViewById(R.id.kroom_showGift);
        }
        KMicItem item = KMicJNI.getOnMicItem();
        // Live show on the mic: style 1, pinned 217dp below the parent top, without order
        // priority.
        if (item != null && item.isLiveShow()) {
            giftView.setStyle(1);
            giftView.setOrderPriority(false);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) giftView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = ScreenUtil.dpToPx(217.0f);
            layoutParams.bottomMargin = 0;
            giftView.setLayoutParams(layoutParams);
        } else {
            giftView.setStyle(2);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) giftView.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;

            // Multi-radio pins the view to the top, using mainPageView's bottom-view margin, and
            // turns order priority on. Every other mode pins it to the bottom, using the top-view
            // margin, with priority off.
            if (RoomModuleHub.getGiftModule().isMultiRadioMode()) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.topMargin = mainPageView.getBottomViewMarginTop();
                giftView.setOrderPriority(true);
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                int bottom = mainPageView.getTopViewMarginBottom();
                layoutParams.bottomMargin = bottom;
                giftView.setOrderPriority(false);
            }

            giftView.setLayoutParams(layoutParams);

        }
    }

    public void showRocketMessage(String nickName) {
        rocketBarLayout.showText(nickName);
    }

    private SwoopViewManager swoopAnim;

    /**
     * Finds the receiver's on-screen point. The host is checked first, through the right-bottom
     * layout. Then the current mode picks the seat view. Nothing animates when no view gives a
     * point or swoopAnim is null. The label is the sender's name.
     */
    public void showAnimAtUser(String giftUrl, int giftCount, KRoomUserInfo sender, KRoomUserInfo receiver) {
        int userId = receiver.getUid();
        boolean isHost = RoomModuleHub.getGiftModule().isHostUid(userId);
        int[] position = null;
        if (isHost) {
            if (rightBottomLayout != null) {
                position = rightBottomLayout.getHostLocation();
            }
        } else {
            if (RoomModuleHub.getGiftModule().isRadioSeatMode()) {
                if (multiRadioView != null) {
                    position = multiRadioView.getSeatCenter(userId);
                }
            } else if (RoomModuleHub.getGiftModule().isMeleeMode()) {
                if (meleeView != null) {
                    position = meleeView.getSeatLocation(userId);
                }
            } else if (RoomModuleHub.getGiftModule().isRingMode()) {
                if (ringLayout != null) {
                    position = ringLayout.getUserLocation(userId);
                }
            } else {
                // In other modes the point comes from the singer area, falling back to the PK
                // supply icon when the singer lookup gives nothing.
                if (topLayout != null) {
                    position = topLayout.getSingerLocation(userId);
                }
                if (position == null && pkSupplyLayout != null) {
                    position = pkSupplyLayout.getIconLocationForUid(userId);
                }
            }
        }
        if (position == null) {
            return;
        }
        if (swoopAnim != null) {
            swoopAnim.showSwoopView(giftUrl, giftCount, sender.getName(), position);
        }
    }

    /**
     * A null or empty list does nothing. In the loop only radio-seat and melee modes give seat
     * points. The host is handled afterwards through the right-bottom layout whenever the list
     * contains the host uid. Example: uids [5, 9], host 9, radio-seat mode: seat 5 animates, seat
     * 9 animates if 9 has a seat, then the host icon animates as well.
     */
    public void showGiftOnSeats(KRoomUserInfo sender, GiftBean giftBean, int giftCount, List<Integer> userIds) {
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        for (Integer userId : userIds) {
            int[] position = null;
            if (RoomModuleHub.getGiftModule().isRadioSeatMode()) {
                if (multiRadioView != null) {
                    position = multiRadioView.getSeatCenter(userId);
                }
            } else if (RoomModuleHub.getGiftModule().isMeleeMode()) {
                if (meleeView != null) {
                    position = meleeView.getSeatLocation(userId);
                }
            }
            if (position != null) {
                if (swoopAnim != null) {
                    swoopAnim.showSwoopView(giftBean.getUrl(), giftCount, sender.getName(), position);
                }
            }
        }
        if (userIds.contains(RoomModuleHub.getGiftModule().getHostUid())) {
            if (rightBottomLayout != null) {
                int[] position = rightBottomLayout.getHostLocation();
                if (position != null) {
                    if (swoopAnim != null) {
                        swoopAnim.showSwoopView(giftBean.getUrl(), giftCount, sender.getName(), position);
                    }
                }
            }
        }
    }

    public void clearChatInput() {
        chatBottomBar.stopHostTalkView();
    }

    public void handleRightMessage(Message msg) {
        rightBottomLayout.handleHostModeMessage(msg);
    }

    public void setChatEnabled(boolean isEnabled) {
        if (chatBottomBar != null) {
            chatBottomBar.setVideoEnabled(isEnabled);
        }
    }

    public void setChatVisible(boolean isVisible) {
        if (chatBottomBar != null) {
            chatBottomBar.setSongEnabled(isVisible);
        }
    }

    public void updateChorus(int singerId, int type) {
        if (chorusLayout != null) {
            chorusLayout.updatePartner(singerId, type);
        }
    }

    public void setBtUsers(List<KRoomUserInfo> audience) {
        btLayout.setAudienceList(audience);
    }

    public void setBtState(int isHost) {
        if (btLayout != null) {
            btLayout.updateCountdown(isHost);
        }
    }

    /**
     * Returns whatever dismissPanels reports, and false when no input box was set.
     */
    public boolean isChatInputShown() {
        return chatInputBox != null && chatInputBox.dismissPanels();
    }

    /**
     * Releases btLayout, chatBottomBar and rightBottomLayout and sets them to null. After this,
     * methods that use them without a check, such as setMode, resetLayout or getGiftTabLeft, throw
     * NullPointerException. The other children are only cleared and stay referenced.
     */
    public void releaseViews() {
        if (btLayout != null) {
            btLayout.release();
            btLayout = null;
        }
        if (chatBottomBar != null) {
            chatBottomBar.release();
            chatBottomBar = null;
        }
        if (rightBottomLayout != null) {
            rightBottomLayout.refreshBanner();
            rightBottomLayout = null;
        }
        if (chorusLayout != null) {
            chorusLayout.unregisterEvents();
        }
        if (swoopAnim != null) {
            swoopAnim.release();
        }
        if (rocketBarLayout != null) {
            rocketBarLayout.clearAll();
        }
        if (msgView != null) {
            msgView.clearMessages();
        }
        if (screenView != null) {
            screenView.clearMessages();
        }
    }

    /**
     * Clears the host in the gift module with -1 before resetting the right-bottom host view.
     */
    public void setRightBottomMode(boolean isOpen) {
        RoomModuleHub.getGiftModule().setHostId(-1);
        rightBottomLayout.resetHost(isOpen);
    }

    private KRoomMultiKtvView multiKtvView;
    private KRoomMultiRadioView multiRadioView;
    private KRoomMeleeView meleeView;
    private KRoomMsgView msgView;
    private KRoomEnterTextView enterTextView;
    private CountdownDialog seatDialog;


    private ConstraintLayout msgLayout;

    private ChatInputLayout chatInputBox;
    private KRoomChatInputLayout chatBottomBar;

    private KRoomRightBottomLayout rightBottomLayout;

    private KroomChorusLayout chorusLayout;

    private KroomBtLayout btLayout;

    private SVGAImageView bgImageView;
    /**
     * The last mode passed to setMode or setRoomMode. updateSongPadding reads values 0 to 3 from
     * it to choose paddings.
     */
    private int mode;



    /**
     * Set in initAll. Seat menus, mode switches and order-list updates all go through it.
     */
    private KRoomDialogManager roomManager;


    private void initEmpty() {
    }


    @Override
    public void onSend(KRoomUserInfo receiver, String message) {
        // Sends a private chat from the input box with an empty extra string.
        sendPrivateMessage(receiver, message, "");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    @Override
    public void onInputShown() {
    }

    public void setBtAnimation(boolean animated) {
        btLayout.onVisibilityChanged(animated);
    }

    public boolean isChatPanelShown() {
        return chatInputBox != null && chatInputBox.isPanelShown();
    }

    public void clearRoomMessages() {
        RoomModuleHub.getMessageModule().clearMessages();
    }

    public void removeUserMessages(KRoomUserInfo userInfo, boolean removed) {
        RoomModuleHub.getMessageModule().removeUserMessages(userInfo);
    }

    public void updateRightBottomSeat(int index) {
        if (rightBottomLayout != null) {
            rightBottomLayout.removeApplyAndRefresh(index);
        }
    }

    public void resetBtState() {
        if (btLayout != null) {
            btLayout.onPause();
        }
        if (chorusLayout != null) {
            chorusLayout.reset();
        }
    }

    /**
     * Passes the text to the message list's removeRedEnvelope, then adds it to the screen page.
     */
    public void showScreenText(String message) {
        if (msgView != null) {
            msgView.removeRedEnvelope(message);
        }
        if (screenView != null) {
            screenView.addMessage(message);
        }
    }

    public void hideLiveTime() {
        if (null != btLayout) {
            btLayout.setLiveTimeVisiblity(View.GONE);
            chatBottomBar.onBottomRefresh();
        }
    }

    public void sendTextMessage(String text) {
        RoomModuleHub.getMessageModule().sendText(text);
    }

    public void resetChorus() {
        if (chorusLayout != null) {
            chorusLayout.startWaitingAnimation();
        }
    }

    public void setCallback(RoomActionCallback callback) {
        this.callback = callback;
    }

    public void setControlData(Bundle bundle) {
        btLayout.setControlData(bundle);
    }

    public void setControlNeed(int need) {
        btLayout.setControlNeed(need);
    }

    public void setHost(int host) {
        if (btLayout != null) {
            btLayout.setHost(host);
        }
    }

    /**
     * Pushes the mode to btLayout, the right-bottom layout and the chat bar, resets the chorus
     * view, resyncs mic and engine, and clears the message padding. The gift relayout runs 100 ms
     * later through the handler, and is skipped when no handler is set. Unlike setRoomMode, it
     * leaves the loading view as it is and does not notify the dialog manager.
     */
    public void setMode(int mode) {
        this.mode = mode;
        btLayout.setMode(mode);
        rightBottomLayout.onModeChanged();
        chatBottomBar.onSeatUpdate(mode);
        chorusLayout.reset();
        syncMicAudio();
        msgLayout.setPaddingRelative(0, 0, 0, 0);
        if (handler != null) {
            handler.postDelayed(this::updateGiftLayout, 100L);
        }
    }

    public void setReply(KRoomUserInfo userInfo) {
        chatInputBox.setReply(userInfo);
    }

    public void setRingControler(KRoomRingController ringController) {
        this.ringController = ringController;
    }

    public void setUserNum(int userNum) {
        btLayout.setUserNum(userNum);
    }

    public void resetChorusLayout() {
        chorusLayout.reset();
    }

    public void sendPrivateMessage(KRoomUserInfo receiver, String message, String extra) {
        RoomModuleHub.getMessageModule().sendPrivate(receiver, message, extra);
    }

    /**
     * Shows or hides the message list and enables or disables the screen page's messages together.
     */
    public void setScreenVisible(boolean show) {
        if (null != msgView) {
            msgView.setMessagesVisible(show);
        }
        if (null != screenView) {
            screenView.setMsgEnabled(show);
        }
    }

    /**
     * Handles five message codes. Codes 16 and 23 hide the loading view, and 23 also shows a
     * time-out toast. Code 34 shows a network toast only in multi-radio mode. Code 11 hands
     * msg.obj, cast to a List, to the dialog manager's order list. Code 114 scrolls the message
     * list to the bottom and pauses the screen page. Every message, handled here or not, is then
     * passed on to the children.
     */
    public void handleMessage2(Message msg2) {
        switch (msg2.what) {
            case 16:
                if (loadingView != null) {
                    loadingView.hide();
                }
                break;
            case 34:
                if (RoomModuleHub.getGiftModule().isMultiRadioMode()) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.agora_net_error3));
                }
                break;
            case 11:
                roomManager.updateOrderList((List) msg2.obj);
                break;
            case 23:
                if (loadingView != null) {
                    loadingView.hide();
                }
                CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.time_out));
                break;
            case 114:
                if (msgView != null) {
                    msgView.scrollToBottom();
                }
                if (screenView != null) {
                    screenView.pauseMessages();
                }
                break;
            default:
                break;
        }
        dispatchMessage(msg2);
    }

    public void updateChorusList(int singerId, ArrayList<KRoomUserInfo> array) {
        if (chorusLayout != null) {
            chorusLayout.updateUserList(singerId, array);
        }
    }

    public void resetBt() {
        if (btLayout != null) {
            btLayout.onResume();
        }
    }

    public void refreshRightBottomView() {
        rightBottomLayout.refreshChatInputHost();
    }

    /**
     * Must run once after inflation, before most other methods. Order matters: initPager creates
     * mainPageView, which most later steps search, and the indicator needs viewPager. The chat
     * input must precede the bottom bar, the bottom bar must precede the right-bottom layout, and
     * the bt layout must precede the audience layout. initViews sets bgImageView and loadingView,
     * which updateBackground and onModeSelected need later.
     */
    public void initAll(InterceptFrameLayout listenView, KRoomDialogManager dialogManager, KRoomSongListFragment songListFragment, VoicePlayer netAudioPlayer, View.OnClickListener clickListener, ToggleCallback callback, ChatInputLayout.DanmuCallback danmuCallback) {
        // Creates the swoop manager first, over its container, so the gift animations have a host.
        swoopAnim = new SwoopViewManager((ViewGroup) findViewById(R.id.swoop_anim_container));
        this.roomManager = dialogManager;
        initPager();
        initIndicator();
        initTopLayout();
        initChatInput(listenView, danmuCallback);
        initChatBottomBar(clickListener, danmuCallback);
        initBtLayout();
        updateGiftLayout();
        initAudienceLayout();
        initRightBottom(songListFragment, netAudioPlayer);
        initMsgView();
        initViews();
        initMultiViews(songListFragment);
        initEmpty();
    }

    /**
     * Binds the room and its info to btLayout, refreshes the user count from RoomRouter, and
     * reloads the background in case the theme changed.
     */
    public void updateRoomInfo(KRoom room, KRoomInfo roomInfo) {
        btLayout.bindRoom(room, roomInfo);
        btLayout.setUserNum(RoomRouter.getUserNum());
        updateBackground();
    }

    public void updateBtInfo(String name, int pkPoint1, int pkPoint2) {
        btLayout.setFamilyPkText(name, pkPoint1, pkPoint2);
    }

    public void updateBtTimer(int time, long point1, boolean isRed) {
        btLayout.updateRank(time, point1, isRed);
    }

    public void setGiftId(int giftId) {
    }

    public void setAdmire(int admire) {
    }



    /**
     * With which equal to 1, records position for updateSongPadding and clears the message
     * padding. Any other value stores 0. Example: setPadding(1, 42), then mic item 42 arrives in
     * mode 0 with PK op 1, so the extra PK padding is skipped once and pendingSeatId goes back to
     * -1.
     */
    public void setPadding(int which, int position) {
        if (which == 1) {
            pendingSeatId = position;
            msgLayout.setPaddingRelative(0, 0, 0, 0);
        } else {
            pendingSeatId = 0;
        }
    }

    /**
     * Starts at -1. updateSongPadding compares it with the mic item id in mode 0 and resets it to
     * -1 after each check.
     */
    private int pendingSeatId = -1;


    /**
     * Without a network connection it only shows a toast. For modes 1 to 4 and 6, the confirmation
     * dialog opens only when the room is not already in that mode. Confirming shows the loading
     * view until a reply hides it. Mode 5 always opens the arena dialog.
     */
    @Override
    public void onModeSelected(int mode) {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            return;
        }
        switch (mode) {
            case 0:
                // Mode 0 leaves any special mode. PK, family PK and ring share one close hint, and
                // multi-radio has its own. Otherwise, when the PK info bundle has op equal to 1,
                // the gift challenge is cleared with zeros and the small panel dismissed, with no
                // dialog.
                if (RoomModuleHub.getGiftModule().isPkMode() || RoomModuleHub.getGiftModule().isFamilyPkMode() || RoomModuleHub.getGiftModule().isRingMode()) {
                    roomManager.showSwitchModeDialog(0, ResourceHelper.getInstance().getString(R.string.close_pk_hint), (dialog, which) -> loadingView.show());
                } else if (RoomModuleHub.getGiftModule().isMultiRadioMode()) {
                    roomManager.showSwitchModeDialog(0, ResourceHelper.getInstance().getString(R.string.close_multi_radio_hint), (dialog, which) -> loadingView.show());
                } else {
                    Bundle bundle = KRoomHandler.getInstance().getPkInfo();
                    if (bundle != null && bundle.getInt("op", 0) == 1) {
                        KRoomJNI.setGiftChallenge(0, 0, 0);
                        roomManager.dismissSmallPanel();
                    }
                }
                break;
            case 1:
                if (!RoomModuleHub.getGiftModule().isPkMode()) {
                    roomManager.showSwitchModeDialog(1, ResourceHelper.getInstance().getString(R.string.open_pk_hint), (dialog, which) -> loadingView.show());
                }
                break;
            case 2:
                if (!RoomModuleHub.getGiftModule().isFamilyPkMode()) {
                    roomManager.showSwitchModeDialog(2, ResourceHelper.getInstance().getString(R.string.open_family_pk_hint), (dialog, which) -> loadingView.show());
                }
                break;
            case 3:
                if (!RoomModuleHub.getGiftModule().isRingMode()) {
                    roomManager.showSwitchModeDialog(3, ResourceHelper.getInstance().getString(R.string.open_ring_hint), (dialog, which) -> loadingView.show());
                }
                break;
            case 4:
                if (!RoomModuleHub.getGiftModule().isAmuseMode()) {
                    roomManager.showSwitchModeDialog(4, ResourceHelper.getInstance().getString(R.string.open_amuse_mode), (dialog, which) -> loadingView.show());
                }
                break;
            case 5:
                roomManager.showArenaDialog((dialog, which) -> loadingView.show());
                break;
            case 6:
                if (!RoomModuleHub.getGiftModule().isMultiKtvMode()) {
                    roomManager.showSwitchModeDialog(6, ResourceHelper.getInstance().getString(R.string.open_multi_ktv_mode), (dialog, which) -> loadingView.show());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sets message and lyric padding and binds the chorus view for the mic item. A null item
     * resets both paddings and the chorus view. Otherwise modes 1 and 2 add 51dp on top of the
     * messages, and mode 3 adds 49dp and moves the lyrics.
     */
    public void updateSongPadding(KMicItem item, Song song) {
        if (item == null) {
            lyricView.setPaddingRelative(0, 0, 0, 0);
            msgLayout.setPaddingRelative(0, 0, 0, 0);
            chorusLayout.reset();
            // With no song in ring mode (3), the 49dp top padding is still applied unless the ring
            // supply view is showing.
            if (mode == 3 && !ringController.isSupplyShowing()) {
                msgLayout.setPaddingRelative(0, ScreenUtil.dpToPx(49.0f), 0, 0);
            }
        } else {
            if (mode == 1 || mode == 2) {
                msgLayout.setPaddingRelative(0, ScreenUtil.dpToPx(51.0f), 0, 0);
            } else if (mode == 3) {
                msgLayout.setPaddingRelative(0, ScreenUtil.dpToPx(49.0f), 0, 0);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lyricView.getLayoutParams();
                // Sets the lyric top margin to 72% of the top layout's height, so 500 px gives 360
                // px.
                layoutParams.topMargin = (int) (topLayout.getHeight() * 0.72f);
            } else if (mode == 0) {
                Bundle bundle = KRoomHandler.getInstance().getPkInfo();
                // Mode 0 adds the PK paddings only when op is 1 and the item is not the seat
                // recorded by setPadding.
                if (bundle != null && bundle.getInt("op", 0) == 1) {
                    if (item.getId() != pendingSeatId) {
                        msgLayout.setPaddingRelative(0, ScreenUtil.dpToPx(32.0f), 0, 0);
                        lyricView.setPaddingRelative(0, 0, 0, ScreenUtil.dpToPx(10.0f));
                    }
                }
                pendingSeatId = -1;
            }
            // For an item whose start value is 0, a chorus flag of 1 binds the item and anything
            // else resets the chorus view. For a started item, a chorus with no partner pauses
            // btLayout and resets, a chorus with a partner binds the item, and a non-chorus item
            // resets.
            if (item.getPropers().getStart() == 0) {
                //合唱
                if (item.getPropers().getChorus() == 1) {
                    chorusLayout.bindMic(item);
                } else {
                    chorusLayout.reset();
                }
            } else {
                if (item.getPropers().getChorus() == 1) {
                    if (item.getPropers().getPartner() == 0) {
                        if (btLayout != null) {
                            btLayout.onPause();
                        }
                        chorusLayout.reset();
                    } else {
                        chorusLayout.bindMic(item);
                    }
                } else {
                    chorusLayout.reset();
                }
            }
        }
    }

    /**
     * Actions sent to the owner: 0 from the gift box outside multi-radio, with null args; 1 from
     * the gift box in multi-radio, with "seat_users"; 2 from openUserInfo, with "send_user".
     */
    public interface RoomActionCallback {

        void onAction(int action, Bundle args);
    }

    private RoomActionCallback callback;

    public int getGiftTabLeft() {
        return chatBottomBar.getGiftTabLeft();
    }

    public int getHostMid() {
        return rightBottomLayout.getHostMid();
    }

    public int getHostUid() {
        return rightBottomLayout.getHostUid();
    }

    public View getMainLayout() {
        return mainPageView;
    }

    /**
     * Without a callback nothing happens, not even roomManager.updateMessage. In multi-radio the
     * args carry every seat user from the radio view.
     */
    @Override
    public void onGiftBoxClick(int giftMode) {
        if (callback != null) {
            roomManager.updateMessage(giftMode);
            if (RoomModuleHub.getGiftModule().isMultiRadioMode()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("seat_users", multiRadioView.getAllSeatUsers());
                callback.onAction(1, bundle);
            } else {
                callback.onAction(0, null);
            }
        }
    }



    /**
     * Sends the invite to the chorus view. The apply count in the right-bottom layout rises only
     * when state differs from KMicJNI's current item id.
     */
    public void updateChorusUser(int state, int singerId, KRoomUserInfo userInfo) {
        if (chorusLayout != null) {
            chorusLayout.inviteUser(state, userInfo);
        }
        if (rightBottomLayout != null) {
            if (state != KMicJNI.getCurItemId()) {
                rightBottomLayout.addApplyCount(state, singerId);
            }
        }
    }

    public void sendMsgItem(MsgItem item) {
        RoomModuleHub.getMessageModule().addMessage(item);
    }

    public void setChatSoundEnabled(boolean isEnabled) {
        if (null != chatBottomBar) {
            chatBottomBar.setAudioEnabled(isEnabled);
        }
    }

    public void setTopPadding() {
        msgLayout.setPaddingRelative(0, ScreenUtil.dpToPx(50.0f), 0, 0);
    }

    /**
     * Stores the handler and passes it to the message list and screen page if they exist. This
     * covers an initAll that ran before any handler was known.
     */
    public void setHandler2(Handler handler) {
        this.handler = handler;
        if (msgView != null) {
            msgView.setHandler(handler);
        }
        if (screenView != null) {
            screenView.setHandler(handler);
        }
    }

    public void hideChatPanels() {
        if (chatBottomBar != null) {
            chatBottomBar.hidePanels();
        }
    }

    /**
     * Does what setMode does, and also hides the loading view that onModeSelected showed. For a
     * manager it tells the dialog manager the switch is done.
     */
    public void setRoomMode(int mode) {
        this.mode = mode;
        btLayout.setMode(mode);
        rightBottomLayout.onModeChanged();
        chatBottomBar.onSeatUpdate(mode);
        chorusLayout.reset();
        syncMicAudio();
        loadingView.hide();
        if (RoomModuleHub.getGiftModule().isManager()) {
            roomManager.onModeSwitched();
        }
        msgLayout.setPaddingRelative(0, 0, 0, 0);
        if (handler != null) {
            handler.postDelayed(this::updateGiftLayout, 100L);
        }
    }

    public void resetChatBar() {
        chatBottomBar.resetBar();
    }

    public void refreshRightBottomViews() {
        rightBottomLayout.refreshViews();
    }

    public void resetRightBottomViews() {
        rightBottomLayout.resetViews();
    }

    /**
     * Builds the menu for whoever taps. A non-manager gets nothing on a disabled seat. On a free
     * seat they start speaking unless already seated. On another user's seat they get
     * openUserInfo, and on their own seat a leave item plus cancel. A manager gets profile, gift,
     * mic toggle, leave and cancel on an occupied seat; close, hold-for-someone and cancel on a
     * free seat; and open plus cancel on a disabled seat. Early returns leave the list empty and
     * show no menu.
     */
    @Override
    public void onSeatSelected(KRoomRadioSeatInfo seatInfo, int userId) {
        seatMenuItems.clear();
        if (!RoomModuleHub.getGiftModule().isManager()) {
            if (!seatInfo.enable) {
                return;
            }
            if (!seatInfo.isHold()) {//空闲麦位
                //是否已在麦上
                if (RoomModuleHub.getRadioSeatModule().isOnSeat(RoomRouter.getMyUid())) {
                    return;
                }
                chatBottomBar.onSpeakClick();
                return;
            } else {
                if (seatInfo.uid != RoomRouter.getMyUid()) {
                    KRoomUserInfo userInformation = seatInfo.getUserInfo();
                    openUserInfo(userInformation);
                    return;
                } else {
                    seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.down_seat), false, 0, 6));
                    seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.cancel), false, 0, 15.33f, null));
                }
            }
        } else {
            if (seatInfo.enable) {
                if (seatInfo.isHold()) {//有人
                    seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.look_info), false, 0, 3));
                    seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.friends_song_menu_gift), false, 0, 4));
                    boolean mute = seatInfo.mute;
                    seatMenuItems.add(new ListDialogs.ListItem(mute ? HSingApplication.getResString(R.string.open_mic) : HSingApplication.getResString(R.string.close_mic), false, 0, 5));
                    // The leave item is hidden only when melee mode is on and its match has
                    // started.
                    if (!RoomModuleHub.getGiftModule().isMeleeMode() || !RoomModuleHub.getTicketModule().isMatchStarted()) {
                        seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.leave_seat), false, 0, 6));
                    }
                    seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.cancel), false, 0, 0));
                } else {
                    seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.kroom_radio_seat_close), false, 0, 1));
                    seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.kroom_radio_seat_hold_people), false, 0, 2));
                    seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.cancel), false, 0, 0));
                }
            } else {//锁麦 开麦
                seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.kroom_radio_seat_open), false, 0, 7));
                seatMenuItems.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.cancel), false, 0, 0));
            }
        }
        // Passes seatInfo.uid as the seat argument, which id 6 compares with the own uid or uses
        // to kick.
        showSeatMenu(seatInfo, seatInfo.uid, seatInfo.getUserInfo());
    }















    public void refreshHostIcon() {
        rightBottomLayout.refreshHostIcon();
    }

    @Override
    public void onSingerClicked(KRoomUserInfo userInfo) {
        KRoomDialogManager.getInstance().openUserProfile(userInfo);
    }

    /**
     * Clears the host in the gift module with -1 before the right-bottom layout handles the
     * removal.
     */
    public void handleSeatMessage(Message msg) {
        RoomModuleHub.getGiftModule().setHostId(-1);
        rightBottomLayout.handleHostRemovedMessage(msg);
    }

    /**
     * Marks userId as host. In multi-radio, when this user is a manager, their pending seat
     * request is cancelled, the order positions are reset to 0, and they leave their seat if they
     * hold one.
     */
    public void onSeatApplyChanged(int position, int userId, int times) {
        RoomModuleHub.getGiftModule().setHostId(userId);
        rightBottomLayout.onHostAdded(position, userId, times);
        if (RoomModuleHub.getGiftModule().isMultiRadioMode() && RoomModuleHub.getGiftModule().isManager()) {
            KRoomJNI.cancelApplySeat();
            roomManager.updateOrderPositions(0);
            if (RoomModuleHub.getRadioSeatModule().isOnSeat(RoomRouter.getMyUid())) {
                KRoomJNI.quitSeat();
            }
        }
    }

    public void clearChatText() {
        chatBottomBar.onButtonsChanged();
    }

    public void updateMicItem(KMicItem item) {
        // Both btLayout and rightBottomLayout must be set, as after initAll.
        btLayout.setMic(item);
        rightBottomLayout.setMicItem(item);
    }

    public void handleMessage(Message msg) {
        // Routes straight into handleMessage2, so both entry points behave the same.
        handleMessage2(msg);
    }

    public void refreshRightBottom() {
        refreshRightBottomViews();
    }

    public void resetRightBottom() {
        resetRightBottomViews();
    }

    public void hideRightBottom() {
        setRightBottomMode(false);
    }

    public void refreshChatInput() {
        refreshRightBottomView();
    }

    public boolean isChatInputVisible() {
        return chatInputBox != null && chatInputBox.getVisibility() == VISIBLE;
    }

    public void pauseLayout() {
        if (btLayout != null) {
            btLayout.onPause();
        }
    }

    /** The gift and PK area is laid out again for the current PK state. */
    public void refreshPkView() {
        updateGiftLayout();
    }

    public void refreshSeats() {
        if (multiRadioView != null) {
            multiRadioView.refreshSeats();
        }
    }

    public void stopChorusCheck() {
        if (chorusLayout != null) {
            chorusLayout.reset();
        }
    }

    /** The singer uid has no chorus partner waiting any more. */
    public void onEmptyIndex(int uid) {
        updateChorusList(uid, new ArrayList<>());
    }

    /** The singer's own controls show while this user sings. */
    public void showMySingView() {
        resetBt();
    }

    public void updateChorusHost(int index, int uid, int userType) {
        updateSeatState(index, uid);
    }

    /**
     * The special flag is not read. The user is queued in the entry banner when it exists.
     */
    public void onUserEnter(KRoomUserInfo user, boolean special) {
        if (enterTextView != null) {
            enterTextView.enqueue(user);
        }
    }
}
