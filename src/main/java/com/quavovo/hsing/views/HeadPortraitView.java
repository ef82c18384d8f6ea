/*
 * Shows a round avatar with layered extras: a static frame image, an SVGA animated frame, a VIP
 * badge, an identity tag and a speaking animation, all inflated from one layout into this
 * FrameLayout. bindUser is the central path: it stores the user, loads the head image, then picks
 * one frame source in priority order (a rank-style frame set earlier, an animated frame URL, a
 * level-based static frame, or none) and decides which badges show. The show*Frame methods set
 * hasRankFrame and frameType, and later bindUser calls read them, so a frame chosen that way
 * survives rebinding. Sizes for the frame, the SVGA view and the VIP badge are recomputed on
 * measure, size change, first layout and each bind. While attached, scroll events pause and resume
 * the SVGA when step-to-first mode is on.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGACallback;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.SpeakAnimView;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.math.BigDecimal;

public class HeadPortraitView extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener {

    private RoundImageView1 headImage;
    private SpeakAnimView speakAnimView;
    private ImageView identityView;
    private ImageView vipTagView;
    private ImageView frameView;
    private WrapSVGAImageView svgaView;

    private int svgaWidth;
    private int svgaHeight;
    private int frameWidth;
    private int frameHeight;
    /**
     * Has no placeholder or fallback; used for resource and bitmap loads. URL loads use
     * defaultHeadOptions instead, which shows the default head drawable while loading, on error
     * and on a null URL.
     */
    private final ImageRequest imageOptions = new ImageRequest.Builder().build();
    private final ImageRequest defaultHeadOptions;
    /**
     * 是否截取一开始的svga 动画
     */
    private boolean stepToFirst = false;

    /**
     * These flags are read only inside bindUser, so changing one affects the display only at the
     * next bind.
     */
    private boolean supportSvga = true;
    private boolean supportNormalFrame = true;
    private boolean supportVip = true;
    private boolean supportIdentity = true;
    private boolean supportSeatSvga = true;

    public HeadPortraitView(Context context) {
        this(context, null);
    }

    public HeadPortraitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defaultHeadOptions is final and must be built before initViews runs, since initViews may
     * trigger work that uses the view's fields.
     */
    public HeadPortraitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.login_ic_hp_nor);
        builder.errorRes(R.drawable.login_ic_hp_nor);
        builder.placeholder(R.drawable.login_ic_hp_nor);
        defaultHeadOptions = builder.build();
        initViews(context);
    }

    /**
     * The scale multiplies the head image width in scaleForSize. For example, a 200 px head with a
     * two-digit level gives a LARGE badge 90 px wide and a MIDDLE badge 136 px wide.
     */
    public enum VipTagSize {
        SMALL(0.600f),
        MIDDLE(0.68f),
        LARGE(0.45f);

        private float scale;

        VipTagSize(float scale) {
            this.scale = scale;
        }
    }

    /**
     * Replaced on every non-null bind with avatar_frame, or with seatResUrl when that is empty and
     * seat SVGA is supported.
     */
    private String frameUrl = null;

    private void playSvga(String url) {
        svgaView.loadSvgaDefault(url);
    }

    private void stopSvga() {
        svgaView.resetAnimation();
    }

    /**
     * Child clipping is turned off because resizeViews makes the frame and SVGA views 1.7 times
     * this view's size, and they must draw past its bounds.
     */
    private void initViews(Context context) {
        setClipChildren(false);
        setClipToPadding(false);
        LayoutInflater.from(context).inflate(R.layout.layout_head_portrait_view, this, true);
        headImage = findViewById(R.id.round_image_view);
        speakAnimView = findViewById(R.id.speak_anim_view);
        frameView = findViewById(R.id.normal_frame_view);
        svgaView = findViewById(R.id.svga_image_view);
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int i, double percentage) {
                // In step-to-first mode, once a run passes 96% the animation jumps back to frame 0
                // without playing on. scrollState becomes FINISH, which makes onScrollChanged stop
                // pausing and resuming it.
                if (stepToFirst && percentage > 0.96) {
                    svgaView.stepToFrame(0, false);
                    scrollState = StepState.FINISH;
                }
            }
        });
        vipTagView = findViewById(R.id.vip_tag);
        BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.with(vipTagView);
        // Gives the VIP badge a two-colour right-to-left gradient background, with a 90 dp radius
        // on every corner.
        builder.setBackground(new int[]{Color.parseColor("#FFEF9F"), Color.parseColor("#E6A84C")}, GradientDrawable.Orientation.RIGHT_LEFT,
                0, 0.0f, 0, 0);
        builder.setCornerRadii2(ScreenUtil.dpToPx(90), ScreenUtil.dpToPx(90), ScreenUtil.dpToPx(90), ScreenUtil.dpToPx(90));
        identityView = findViewById(R.id.identity);
        // Waits for the first layout that gives this view a positive measured width, then sizes
        // the badge and identity tag from it. For example, a 50 dp view falls in the MIDDLE range
        // and gets a 14.4 dp identity tag. The listener removes itself only after a positive
        // width, so zero-width passes keep it registered.
        headImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measuredWidth = getMeasuredWidth();
                if (measuredWidth > 0) {
                    if (measuredWidth <= ScreenUtil.dpToPx(31f)) {
                        setVipTagTvSize(VipTagSize.SMALL);
                        setIdentitySize(9.6f);
                    } else if (measuredWidth <= ScreenUtil.dpToPx(63f)) {
                        setVipTagTvSize(VipTagSize.MIDDLE);
                        setIdentitySize(14.4f);
                    } else {
                        setVipTagTvSize(VipTagSize.LARGE);
                        setIdentitySize(19.2f);
                    }
                    headImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Makes the identity tag a square of the given dp size.
     */
    private void setIdentitySize(float dp) {
        ViewGroup.LayoutParams layoutParams = identityView.getLayoutParams();
        layoutParams.width = layoutParams.height = ScreenUtil.dpToPx(dp);
        identityView.setLayoutParams(layoutParams);
    }

    private int getVipDigits() {
        // Levels below 10, including zero and negatives, count as one digit and all others as two.
        // Needs a non-null userInfo, which setVipTagTvSize checks first.
        return userInfo.mVipLevel < 10 ? 1 : 2;
    }

    private void loadIdentityImage(String url) {
        ImageLoader.getInstance().showUrl(identityView, url);
    }

    /**
     * Levels 100 to 600, in steps of 100, map to a frame drawable. Any other value, including the
     * 0 callers pass, clears the frame image, which is how the other paths hide it.
     */
    private void setFrameByLevel(int level) {
        int id;
        switch (level) {
            case 300:
                id = R.drawable.frame_bojue2;
                break;
            case 200:
                id = R.drawable.frame_zijue2;
                break;
            case 100:
                id = R.drawable.frame_nanjue2;
                break;
            case 400:
                id = R.drawable.frame_houjue2;
                break;
            case 500:
                id = R.drawable.frame_gongjue2;
                break;
            case 600:
                id = R.drawable.frame_huangdi2;
                break;
            default:
                frameView.setImageDrawable(null);
                return;
        }
        frameView.setImageResource(id);
    }

    private UserInfo userInfo;

    public void setUserInfo(UserInfo userInfo) {
        // Urltype 0 falls into pickHeadUrl's default case, so the small head image is used.
        setUserInfoWithUrlType(userInfo, 0);
    }

    /**
     * @param urlType 1 中图，2 原图，3 优先 fb 头像，其它为小图
     */
    public void setUserInfoWithUrlType(UserInfo userInfo, int urlType) {
        bindUser(userInfo, urlType, null);
    }

    /**
     * @param headImg 不为空时直接用作头像地址，可以为null
     */
    public void bindUser(UserInfo userInfo, int urlType, String headImg) {
        this.userInfo = userInfo;
        // A null user resets the display: animation stopped, frame cleared, default head shown,
        // badges hidden and speak animation stopped. hasRankFrame and frameType are left
        // unchanged.
        if (userInfo == null) {
            stopSvga();
            setFrameByLevel(0);
            // A custom default head is used only when it is positive; zero, the unset value, falls
            // back to the standard drawable.
            loadDefaultHead(defaultHeadResource <= 0 ? R.drawable.login_ic_hp_nor : defaultHeadResource);
            vipTagView.setVisibility(GONE);
            identityView.setVisibility(GONE);
            loadIdentityImage(null);
            stopSpeakAnim();
            return;
        }
        // A non-empty headImg argument overrides the URL chosen by urlType.
        loadHeadUrl(TextUtils.isEmpty(headImg) ? pickHeadUrl(userInfo, urlType) : headImg);
        frameUrl = userInfo.avatar_frame;
        if (supportSeatSvga && TextUtils.isEmpty(frameUrl)) {
            frameUrl = userInfo.seatResUrl;
        }

        boolean showIdentity = supportIdentity && !TextUtils.isEmpty(userInfo.mTagImg);
        boolean showVip = supportVip && userInfo.isVip();
        // Needs noble status and nb_type strictly above 100, so nb_type 100 does not take the
        // static-frame branch even though setFrameByLevel maps it.
        boolean hasFrame = supportNormalFrame && userInfo.isNoble() && userInfo.nb_type > 100;
        // A non-empty URL counts when SVGA is supported, or when it does not end in ".svga"
        // whatever the flag. With supportSvga false, "a.svga" is rejected while a URL with another
        // ending is still passed to playSvga.
        boolean isSvgaAnim = !TextUtils.isEmpty(frameUrl) && (supportSvga || !frameUrl.endsWith(".svga"));
        // Priority is rank-style frame, then animated URL, then level frame. Each branch clears or
        // stops the other sources so only one frame layer shows. The rank branch redraws through
        // showGiftFrame using the stored frameType.
        if (hasRankFrame) {
            stopSvga();
            setFrameByLevel(0);
            showGiftFrame(frameType);
            startAvatarAnim();
        } else if (isSvgaAnim) {
            setFrameByLevel(0);
            playSvga(frameUrl);
            startAvatarAnim();
        } else if (hasFrame) {
            setFrameByLevel(userInfo.nb_type);
            stopSvga();
            startAvatarAnim();
        } else {
            setFrameByLevel(0);
            stopSvga();
        }
        if (showIdentity) {
            identityView.setVisibility(VISIBLE);
            loadIdentityImage(userInfo.mTagImg);
        } else {
            identityView.setVisibility(GONE);
            loadIdentityImage(null);
        }
        // The VIP badge shows only when no frame of any kind and no identity tag is shown. Its
        // drawable is found by name, so level 7 looks up "vip7".
        if (showVip && !hasRankFrame && !hasFrame && !isSvgaAnim && !showIdentity) {
            vipTagView.setVisibility(VISIBLE);
            int resId = ResourceLookup.getDrawableId("vip" + userInfo.mVipLevel);
            vipTagView.setImageResource(resId);
        } else {
            vipTagView.setVisibility(GONE);
        }
        // Sex 0 selects the true gender variant of the speak animation.
        speakAnimView.setSpeakerGender(userInfo.sex == 0);
        // Resizes the badge here because the global layout listener fires only once. Before the
        // first layout the head width is 0, and this step is skipped.
        int width = headImage.getWidth();
        if (width > 0) {
            if (width <= ScreenUtil.dpToPx(31f)) {
                setVipTagTvSize(VipTagSize.SMALL);
            } else if (width <= ScreenUtil.dpToPx(63f)) {
                setVipTagTvSize(VipTagSize.MIDDLE);
            } else {
                setVipTagTvSize(VipTagSize.LARGE);
            }
        }
    }

    public void startAvatarAnim() {
        // Only removes the head image border; no animation is started here.
        headImage.clearBorder();
    }


    public void startSpeakAnim() {
        speakAnimView.startAnimation();
    }

    public void stopSpeakAnim() {
        speakAnimView.stopAnimation();
    }

    /**
     * Urltype 1 gives the middle image and 2 the original headImg. Type 3 gives fbAvatar when it
     * is non-empty, else headImg, and any other value gives the small image. The default label's
     * position before case 3 does not change which case matches.
     */
    private String pickHeadUrl(UserInfo userInfo, int urlType) {
        String headUrl;
        switch (urlType) {
            case 1:
                headUrl = userInfo.getMiddleHeadImg();
                break;
            case 2:
                headUrl = userInfo.headImg;
                break;
            default:
                headUrl = userInfo.getSmallHeadImg();
                break;
            case 3:
                headUrl = TextUtils.isEmpty(userInfo.fbAvatar) ? userInfo.headImg : userInfo.fbAvatar;
                break;
        }
        return headUrl;
    }

    public void setHeadBorder(float boarderWidth, int color) {
        headImage.setBorder(boarderWidth, color);
    }

    /**
     * Read only when a null user is bound.
     */
    private int defaultHeadResource;

    public void setDefaultHeadResource(int defaultHeadResource) {
        this.defaultHeadResource = defaultHeadResource;
    }

    public void loadDefaultHead(@DrawableRes int resId) {
        ImageLoader.getInstance().showResourceWith(headImage, resId, imageOptions);
    }

    public void loadBitmap(Bitmap bm) {

        ImageLoader.getInstance().showBitmapWith(headImage, bm, imageOptions);
    }

    public void loadHeadUrl(String headUrl) {

        ImageLoader.getInstance().showUrlWith(headImage, headUrl, defaultHeadOptions);
    }

    /**
     * Set by every show*Frame method and read by bindUser, which passes it to showGiftFrame. The
     * value therefore picks a gift frame drawable, whichever method stored it.
     */
    private int frameType;
    /**
     * While true, bindUser gives the rank-style frame top priority over SVGA and level frames.
     * setHasRankFrame(false) is the way back to normal frame selection.
     */
    private boolean hasRankFrame;

    public void setHasRankFrame(boolean hasRankFrame) {
        this.hasRankFrame = hasRankFrame;
    }

    /**
     * Types 1 to 3 pick a drawable and stop the SVGA so only the static image shows. Any other
     * type clears hasRankFrame and returns without touching frameView, so the previous image
     * stays.
     */
    public void showRankFrame(int type) {
        hasRankFrame = true;
        frameType = type;
        int resId;
        switch (type) {
            case 1:
                resId = R.drawable.ic_rank_top1;
                break;
            case 2:
                resId = R.drawable.ic_rank_top2;
                break;
            case 3:
                resId = R.drawable.ic_rank_top3;
                break;
            default:
                hasRankFrame = false;
                return;
        }
        stopSvga();
        frameView.setImageResource(resId);
    }

    public void showPastFrame(int type) {
        hasRankFrame = true;
        frameType = type;
        int resId;
        switch (type) {
            case 1:
            case 2:
            case 3:
                // Resolved by name at runtime, so "past_2" must exist as a drawable. getIdentifier
                // returns 0 when no resource has that name.
                resId = HSingApplication.getAppContext().getResources().getIdentifier("past_" + type, "drawable", HSingApplication.getAppContext().getPackageName());
                break;
            default:
                hasRankFrame = false;
                return;
        }
        stopSvga();
        frameView.setImageResource(resId);
    }

    public void showAdmireFrame(int type) {
        hasRankFrame = true;
        frameType = type;
        int resId;
        switch (type) {
            case 1:
                resId = R.drawable.ic_admire_1;
                break;
            case 2:
                resId = R.drawable.ic_admire_2;
                break;
            case 3:
                resId = R.drawable.ic_admire_3;
                break;
            default:
                hasRankFrame = false;
                return;
        }
        stopSvga();
        frameView.setImageResource(resId);
    }

    public void showGuardStarByLevel(int level) {
        hasRankFrame = true;
        frameType = level;
        int resId;
        switch (level) {
            case 1:
            case 2:
            case 3:
                // Same runtime name lookup as the past frames, using names such as "guard_star_3".
                resId = HSingApplication.getAppContext().getResources().getIdentifier("guard_star_" + level, "drawable", HSingApplication.getAppContext().getPackageName());
                break;
            default:
                hasRankFrame = false;
                return;
        }
        stopSvga();
        frameView.setImageResource(resId);
    }

    public void showFirstLiveGiftFrame(int level) {
        hasRankFrame = true;
        frameType = level;

        int resId;
        // Only level 1 has a drawable; every other level clears hasRankFrame and leaves frameView
        // as it was.
        switch (level) {
            case 1:
                resId = R.drawable.ic_send_gift_first_live_room;
                break;
            default:
                hasRankFrame = false;
                return;
        }
        stopSvga();
        frameView.setImageResource(resId);
    }

    /**
     * Also used by bindUser to redraw a rank-style frame from the stored frameType. A stored type
     * outside 1 to 3 therefore turns rank mode off during that bind.
     */
    public void showGiftFrame(int type) {
        hasRankFrame = true;
        frameType = type;
        int resId;
        switch (type) {
            case 1:
                resId = R.drawable.ic_send_gift_first2;
                break;
            case 2:
                resId = R.drawable.ic_send_gift_second2;
                break;
            case 3:
                resId = R.drawable.ic_send_gift_third2;
                break;
            default:
                hasRankFrame = false;
                return;
        }
        stopSvga();
        frameView.setImageResource(resId);
    }

    /**
     * Each of the four guard-star methods stores frameType 1, so a later bindUser redraws the
     * first gift frame in place of the guard-star image.
     */
    public void showGuardStar1() {
        hasRankFrame = true;
        frameType = 1;
        stopSvga();
        frameView.setImageResource(R.drawable.ic_guard_star_1);
    }

    public void showGuardStar2() {
        hasRankFrame = true;
        frameType = 1;
        stopSvga();
        frameView.setImageResource(R.drawable.ic_guard_star_2);
    }

    public void showGuardStarFrame() {
        hasRankFrame = true;
        frameType = 1;
        stopSvga();
        frameView.setImageResource(R.drawable.ic_guard_star_frame);
    }

    public void showGuardStarSuccess() {
        hasRankFrame = true;
        frameType = 1;
        stopSvga();
        frameView.setImageResource(R.drawable.ic_guard_star_success);
    }

    /**
     * The values scrollState takes: NONE before movement, PAUSED during a scroll, RESUMED once the
     * view stops moving, and FINISH once step-to-first has reset the animation.
     */
    protected static class StepState {
        static final int NONE = 0;
        static final int PAUSED = 1;
        static final int RESUMED = 2;
        static final int FINISH = -1;
    }

    /**
     * 一些小优化控制svga 播放
     */
    private int scrollState = 0;
    /**
     * Window Y of this view at the last counted scroll event; 0 means no baseline yet.
     */
    private int lastScrollY = 0;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting to NONE on attach clears a FINISH left from an earlier attachment, so scroll
        // handling works again. The listener added here is removed on detach.
        scrollState = StepState.NONE;
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Resizing in onMeasure, onSizeChanged and the layout listener keeps the frame layers
        // matched to the view, whichever event comes first.
        resizeViews();
    }

    @Override
    public void onScrollChanged() {
        // Does nothing unless a user is bound, step-to-first is on and the animation has not
        // finished.
        if (userInfo == null || scrollState == StepState.FINISH || !stepToFirst) {
            return;
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        int positionY = location[1];
        // The first event, or a Y of exactly 0, only records a baseline and resets the state to
        // NONE.
        if (lastScrollY == 0 || positionY == 0) {
            if (scrollState != StepState.NONE) {
                LogUtil.logDebug("onScrollChanged", userInfo.uid + "滑动未开始……" + positionY + " -- " + lastScrollY);
                scrollState = StepState.NONE;
            }
            lastScrollY = positionY;
            return;
        }
        if (positionY != lastScrollY) {
            // Moves under 2 px return without updating the baseline, so slow drift adds up. From a
            // baseline of 300, Y 299 is ignored, then Y 298 pauses the animation and becomes the
            // new baseline.
            if (Math.abs(lastScrollY - positionY) < 2) {
                return;
            }
            if (scrollState != StepState.PAUSED) {
                scrollState = StepState.PAUSED;
                LogUtil.logDebug("onScrollChanged", userInfo.uid + "滑动状态……" + positionY + " -- " + lastScrollY);
                svgaView.pauseAnimation();
            }
            lastScrollY = positionY;
        } else {
            // An unchanged Y after a pause means scrolling stopped, so the animation restarts once
            // and the state becomes RESUMED.
            if (scrollState == StepState.PAUSED) {
                scrollState = StepState.RESUMED;
                LogUtil.logDebug("onScrollChanged", userInfo.uid + "滑动结束状态……" + positionY + " -- " + lastScrollY);
                svgaView.startAnimation();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeViews();
    }

    private void resizeViews() {
        // Both layers get 1.7 times this view's measured size, truncated, so a 60 by 60 px view
        // gives 102 by 102. Layout params change only when the size differs, because
        // setLayoutParams requests another layout pass and would otherwise do so on every measure.
        final int maxWidth = (int) (getMeasuredWidth() * 1.7f);
        final int maxHeight = (int) (getMeasuredHeight() * 1.7f);
        boolean needUpdate = maxWidth != svgaWidth || svgaHeight != maxHeight;
        if (needUpdate) {
            svgaWidth = maxWidth;
            svgaHeight = maxHeight;
            ViewGroup.LayoutParams lps = svgaView.getLayoutParams();
            lps.width = maxWidth;
            lps.height = maxHeight;
            svgaView.setLayoutParams(lps);
        }
        boolean needFrameUpdate = maxWidth != frameWidth || frameHeight != maxHeight;
        if (needFrameUpdate) {
            frameWidth = maxWidth;
            frameHeight = maxHeight;
            ViewGroup.LayoutParams lps = frameView.getLayoutParams();
            lps.width = maxWidth;
            lps.height = maxHeight;
            frameView.setLayoutParams(lps);
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    private BigDecimal oneDigitWidthScale = new BigDecimal(0.83f);
    @SuppressWarnings("FieldCanBeLocal")
    private BigDecimal twoDigitWidthScale = new BigDecimal(0.39f);
    @SuppressWarnings("FieldCanBeLocal")
    private BigDecimal vipHeightScale = new BigDecimal(0.47f);

    /**
     * 按头像宽度和vip等级位数调整vip标签大小
     */
    public void setVipTagTvSize(VipTagSize size) {
        if (userInfo == null)
            return;
        BigDecimal w;
        BigDecimal h;
        int digits = getVipDigits();
        // Two digits: width is the full scaled width and height is 0.39 of it. One digit: width is
        // scaled by 0.83 more and height is 0.47 of that. A 100 px head at MIDDLE gives 68 by 26
        // for level 12, and 56 by 26 for level 5.
        if (digits == 2) {
            w = scaleForSize(size);
            h = w.multiply(twoDigitWidthScale);
        } else {
            w = scaleForSize(size).multiply(oneDigitWidthScale);
            h = w.multiply(vipHeightScale);
        }
        ViewGroup.LayoutParams lps = vipTagView.getLayoutParams();
        lps.height = h.intValue();
        lps.width = w.intValue();
        vipTagView.setLayoutParams(lps);
    }

    /**
     * Returns the head image width times the size's scale. The switch covers all three constants.
     */
    @NonNull
    private BigDecimal scaleForSize(VipTagSize size) {
        BigDecimal w;
        w = new BigDecimal(headImage.getWidth());
        BigDecimal factor;
        switch (size) {
            case SMALL:
                factor = new BigDecimal(VipTagSize.SMALL.scale);
                break;
            case MIDDLE:
                factor = new BigDecimal(VipTagSize.MIDDLE.scale);
                break;
            case LARGE:
                factor = new BigDecimal(VipTagSize.LARGE.scale);
                break;
            default:
                factor = null;
        }
        w = w.multiply(factor);
        return w;
    }

    public void setHeadImgType(int headImgType) {
        headImage.setType(headImgType);
    }

    public void setStepToFirst(boolean stepToFirst) {
        this.stepToFirst = stepToFirst;
        // Also passed to the SVGA view so it can apply the same mode.
        svgaView.setStepToFirst(stepToFirst);
    }

    public void setSupportSvga(boolean supportSvga) {
        this.supportSvga = supportSvga;

    }

    public void setSupportNormalFrame(boolean supportNormalFrame) {
        this.supportNormalFrame = supportNormalFrame;
    }

    public void setSupportVip(boolean supportVip) {
        this.supportVip = supportVip;
    }

    public void setSupportIdentity(boolean supportIdentity) {
        this.supportIdentity = supportIdentity;
    }

    public void setSupportSeatSvga(boolean supportSeatSvga) {
        this.supportSeatSvga = supportSeatSvga;
    }

    public void setUserInfoFromKRoom(KRoomUserInfo user) {
        setUserInfoFromKRoomWithType(user, 0);
    }

    /**
     * Copies the shown fields from the KRoom user's propers into a new UserInfo and binds it with
     * type as the urlType. A null user binds null, which resets the view.
     */
    public void setUserInfoFromKRoomWithType(KRoomUserInfo user, int type) {
        if (user == null) {
            setUserInfoWithUrlType(null, type);
            return;
        }
        UserInfo originUserInfo = new UserInfo();
        originUserInfo.headImg = user.getPropers().getAvatar();
        originUserInfo.isNoble = user.getPropers().getIsNoble();
        originUserInfo.nb_type = user.getPropers().getNbType();
        originUserInfo.mIsVip = user.getPropers().getIsVip();
        originUserInfo.mVipLevel = user.getPropers().getVipLevel();
        originUserInfo.mIdentity = user.getPropers().getIdentity();
        originUserInfo.avatar_frame = user.getPropers().getAvatar_frame();
        originUserInfo.seatResUrl = user.getPropers().getSeatResUrl();
        originUserInfo.mTagImg = user.getPropers().getTag_img();
        originUserInfo.sex = user.getPropers().getSex();
        setUserInfoWithUrlType(originUserInfo, type);
    }

    public void setUserInfoFromLRoom(LRoomUserInfo user) {
        setUserInfoFromLRoomWithType(user, 0);
    }

    public void setUserInfoFromLRoomWithType(LRoomUserInfo user, int type) {
        if (user == null) {
            setUserInfoWithUrlType(null, type);
            return;
        }
        // Unlike the KRoom path, the head image comes from the user's own avatar, not from
        // propers.
        UserInfo userInfo = new UserInfo();
        userInfo.headImg = user.getAvatar();
        userInfo.isNoble = user.getPropers().getIsNoble();
        userInfo.nb_type = user.getPropers().getNbType();
        userInfo.mIsVip = user.getPropers().getIsVip();
        userInfo.mVipLevel = user.getPropers().getVipLevel();
        userInfo.mIdentity = user.getPropers().getIdentity();
        userInfo.avatar_frame = user.getPropers().getAvatar_frame();
        userInfo.seatResUrl = user.getPropers().getSeatResUrl();
        userInfo.mTagImg = user.getPropers().getTag_img();
        userInfo.sex = user.getPropers().getSex();
        setUserInfoWithUrlType(userInfo, type);
    }

    /**
     * These three methods only forward to the KRoom and LRoom adapters.
     */
    public void setKRoomUserInfo(KRoomUserInfo user) {
        setUserInfoFromKRoom(user);
    }

    public void setLRoomUserInfo(LRoomUserInfo user) {
        setUserInfoFromLRoom(user);
    }

    public void setUser(LRoomUserInfo user) {
        setUserInfoFromLRoom(user);
    }
}
