/*
 * Shows a profile card for a user in a K room, filled from a KRoomUserInfo and themed by an
 * optional animated background. bindView looks up every view once. bindContent then stores the
 * user, starts the background load and fills the nick, clan, follow and profile rows, while
 * showActions picks which action buttons the viewer sees. The fontColor field is shared state:
 * applyCardTheme sets it, and tintedDrawable colours every icon with its current value, so icon
 * tints follow the most recent theme. When the background finishes loading, onLoadSuccess
 * reapplies the theme from the stored user and crops the image to the card, and follow results
 * arriving through EventBus restyle the follow button.
 */
package com.quavovo.hsing.views.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.UidView;
import com.quavovo.hsing.views.WrapSVGAImageView;

/**
 * K房内用户资料弹窗。
 */
public class KRoomUserCardPopup extends UserCardDialog implements View.OnClickListener, EventBus.EventListener, WrapSVGAImageView.LoadCallback {

    private View contentLayout;

    /**
     * Animated background; its current load URL decides in loadCardBackground whether a new load
     * is needed.
     */
    private WrapSVGAImageView cardBgView;

    private HeadPortraitView avatarView;

    private NickLayout nickLayout;

    private UidView uidView;

    private TextView areaTv;

    private TextView descTv;

    private TextView fansTv;

    private TextView worksTv;

    private TextView fansTagTv;

    private TextView worksTagTv;
    /**
     * Frame behind the card. updateNobleFrame sets it only when the user has no background
     * resource, and applyCardTheme clears it when one exists.
     */
    private ImageView nobleBgView;
    private View clanContainer;
    private TextView clanTv;
    private ClanTagView clanTagView;
    private ClanNameplateView clanNameplateView;

    private TextView homePageTv;

    private View giftDivider;

    private TextView sendGiftTv;

    private TextView managerTv;

    private TextView commentTv;

    private TextView focusTv;

    private View bottomLayout;
    private View divider1;
    private View divider2;
    private View divider3;
    /**
     * Current text and icon colour. It starts as the default black resource and is replaced on
     * every applyCardTheme call, so it holds the last theme applied.
     */
    private int fontColor = HSingApplication.getResColor(R.color.font_black);
    /**
     * User from the last bindContent call; null before the first bind. onLoadSuccess and the click
     * handlers read it again.
     */
    private KRoomUserInfo cardUserInfo;

    /**
     * Listens for follow (6103) and unfollow (6104) results, handled in onEvent; onCardReady
     * removes this registration.
     */
    public KRoomUserCardPopup(Activity context) {
        super(context, 0);
        EventBus.getInstance().register(this, 6103, 6104);
    }

    //等比缩放裁剪
    private void fitCardBackground(Drawable d) {
        // Scales the drawable evenly in x and y to cover the padded view area, comparing cross
        // products instead of dividing. Example: a 750x1000 image in a 375x600 area gives
        // 750*600=450000 > 375*1000=375000, so scale = 600/1000 = 0.6, the scaled width 450
        // overflows by 75, and dx = -37.5 crops both sides equally. A 750x2000 image takes scale
        // 375/750 = 0.5 instead; its scaled height 1000 overflows and, with dy left at 0, only the
        // bottom is cut.
        int imageWidth = d.getIntrinsicWidth();
        int imageHeight = d.getIntrinsicHeight();
        int widthAvailable = cardBgView.getWidth() - cardBgView.getPaddingStart() - cardBgView.getPaddingEnd();
        int heightAvailable = cardBgView.getHeight() - cardBgView.getPaddingTop() - cardBgView.getPaddingBottom();

        float scale;
        float dx = 0f;
        float dy = 0f;
        if (imageWidth * heightAvailable > widthAvailable * imageHeight) {
            //缩小高度，水平居中裁剪
            scale = (float) heightAvailable / imageHeight;
            dx = (widthAvailable - imageWidth * scale) * 0.5f;
        } else {
            //缩小宽度，顶部裁剪
            scale = (float) widthAvailable / imageWidth;
        }
        // The shift is applied after scaling, so dx is in view pixels.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        cardBgView.setImageMatrix(matrix);
    }

    //切换卡片主题
    private void applyCardTheme(KRoomUserInfo userInfo) {
        // Passing null, or a user whose propers have no resource URL, gives the default look; with
        // a user, getPropers() must not be null.
        String resUrl = null;
        String colorStr = null;
        if (userInfo != null) {
            resUrl = userInfo.getPropers().getResource_url();
            colorStr = userInfo.getPropers().getFont_color();
        }

        // Without a background, the card uses its own white rounded shape and stops any running
        // animation. With one, the content background is cleared so the animation shows through,
        // and the uid, area and clan rows get a translucent pill behind them.
        if (TextUtils.isEmpty(resUrl)) {
            cardBgView.resetAnimation();
            contentLayout.setBackgroundResource(R.drawable.shape_ffffff_round_12_top);
            uidView.setNormalBackground(null);
            areaTv.setBackground(null);
            clanContainer.setBackground(null);
            bottomLayout.setBackground(null);
        } else {
            contentLayout.setBackground(null);
            uidView.setNormalBackground(tintedDrawable(R.drawable.shape_5_000000_round_9));
            areaTv.setBackgroundResource(R.drawable.shape_5_000000_round_9);
            clanContainer.setBackgroundResource(R.drawable.shape_5_000000_round_9);
            // The noble frame is cleared only here; the default branch leaves whatever
            // updateNobleFrame set.
            nobleBgView.setBackground(null);
            bottomLayout.setBackground(null);
        }
        if (TextUtils.isEmpty(colorStr)) {
            fontColor = HSingApplication.getResColor(R.color.font_black);
            uidView.setNormalAlpha(0.66f);
            areaTv.setAlpha(0.66f);
            clanTv.setAlpha(0.66f);
            fansTagTv.setAlpha(0.66f);
            worksTagTv.setAlpha(0.66f);
            divider1.setBackgroundColor(super.getContext().getResources().getColor(R.color.divider_color));
            divider2.setBackgroundColor(super.getContext().getResources().getColor(R.color.divider_color));
            divider3.setBackgroundColor(super.getContext().getResources().getColor(R.color.divider_color));
        } else {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            fontColor = Color.parseColor(colorStr);
            // A custom colour raises secondary text to 0.9 opacity and the tag labels to 0.8, and
            // tints the dividers with it; the default keeps 0.66 and the divider colour resource.
            uidView.setNormalAlpha(0.9f);
            areaTv.setAlpha(0.9f);
            clanTv.setAlpha(0.9f);
            fansTagTv.setAlpha(0.8f);
            worksTagTv.setAlpha(0.8f);
            divider1.setBackgroundColor(fontColor);
            divider2.setBackgroundColor(fontColor);
            divider3.setBackgroundColor(fontColor);
        }
        // Every text is recoloured on each call, so going from a themed user back to the default
        // look restores black text.
        nickLayout.getNickTextView().setDefaultColor(fontColor);
        uidView.setNormalTextColor(fontColor);
        areaTv.setTextColor(fontColor);
        clanTv.setTextColor(fontColor);
        descTv.setTextColor(fontColor);
        fansTv.setTextColor(fontColor);
        worksTv.setTextColor(fontColor);
        fansTagTv.setTextColor(fontColor);
        worksTagTv.setTextColor(fontColor);
        commentTv.setTextColor(fontColor);
        sendGiftTv.setTextColor(fontColor);
        managerTv.setTextColor(fontColor);
        homePageTv.setTextColor(fontColor);
        focusTv.setTextColor(fontColor);
        // These icons are rebuilt after fontColor is final for this call, so tintedDrawable gives
        // them the new colour.
        areaTv.setCompoundDrawablesRelative(tintedDrawable(R.drawable.kroom_card_area), null, null, null);
        commentTv.setCompoundDrawablesRelative(tintedDrawable(R.drawable.kroom_card_aite_icon2), null, null, null);
        managerTv.setCompoundDrawablesRelative(tintedDrawable(R.drawable.kroom_card_manager_icon2), null, null, null);
        focusTv.setCompoundDrawablesRelative(tintedDrawable(R.drawable.kroom_card_focus_icon2), null, null, null);
    }

    //根据不同房间身份显示不同的操作菜单
    @Override
    public void showActions(KRoomUserInfo userInfo, int identity) {
        // Reset first because identity 1 makes the bar INVISIBLE; without this, a later call with
        // another identity would leave it hidden.
        bottomLayout.setVisibility(View.VISIBLE);
        // Identity 1 hides the manager button and the whole bar, keeping its space. Identities 2
        // and 3 hide only the manager button. Identity 4 hides it when the target's role is 300,
        // 400 or 500 and shows it otherwise, and 5 always shows it. Any other value leaves the
        // manager button as it was.
        switch (identity) {
            case 1:
                managerTv.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
            case 3:
                managerTv.setVisibility(View.GONE);
                break;
            case 4:
                if (userInfo.getRole() == 500 || userInfo.getRole() == 400 || userInfo.getRole() == 300) {
                    managerTv.setVisibility(View.GONE);
                } else {
                    managerTv.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                managerTv.setVisibility(View.VISIBLE);
                break;
        }

        // The gift row needs both an identity other than 1 and the gift module reporting the
        // target uid as a room member.
        if (identity != 1 && RoomModuleHub.getGiftModule().isRoomMember(userInfo.getUid())) {
            giftDivider.setVisibility(View.VISIBLE);
            sendGiftTv.setVisibility(View.VISIBLE);
        } else {
            giftDivider.setVisibility(View.GONE);
            sendGiftTv.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView(Context context) {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        return LayoutInflater.from(context).inflate(R.layout.kroom_card_popup, null);
    }

    @Override
    public void bindView(View view) {
        // The outer layout closes the card on tap. content_rlayout also gets a listener, so taps
        // on the card's empty area are consumed there instead of reaching the outer layout.
        view.findViewById(R.id.total_rlayout).setOnClickListener(this);
        contentLayout = view.findViewById(R.id.content_rlayout);
        contentLayout.setOnClickListener(this);

        cardBgView = view.findViewById(R.id.card_bg);

        avatarView = view.findViewById(R.id.kroom_card_avatar_riv);
        avatarView.setOnClickListener(this);

        nickLayout = view.findViewById(R.id.nick_layout);
        // The spacing set here is overridden with 7dp by updateNickInfo on each bind.
        nickLayout.setVertical(ScreenUtil.dpToPx(2.88f));

        uidView = view.findViewById(R.id.kroom_card_uid_tv);
        areaTv = view.findViewById(R.id.kroom_card_area_tv);
        descTv = view.findViewById(R.id.kroom_card_desc_tv);
        fansTv = view.findViewById(R.id.kroom_card_fans_tv);
        worksTv = view.findViewById(R.id.kroom_card_works_tv);
        nobleBgView = view.findViewById(R.id.iv_noble_bg);

        fansTagTv = view.findViewById(R.id.kroom_card_fans_tag_tv);
        fansTagTv.setText(HSingApplication.getResString(R.string.fans));

        worksTagTv = view.findViewById(R.id.kroom_card_works_tag_tv);
        worksTagTv.setText(HSingApplication.getResString(R.string.works));
        clanContainer = view.findViewById(R.id.kroom_card_clan_cl);
        clanTv = view.findViewById(R.id.kroom_card_clan_tv);
        clanTv.setText(HSingApplication.getResString(R.string.kroom_clan));
        clanTagView = view.findViewById(R.id.kroom_card_clan);
        clanNameplateView = view.findViewById(R.id.kroom_card_clan_nameplate);
        clanNameplateView.setOnClickListener(this);
        homePageTv = view.findViewById(R.id.kroom_card_space_tv);
        homePageTv.setText(ResourceHelper.getInstance().getString(R.string.home_page));
        homePageTv.setOnClickListener(this);

        // Looked up with the same id as divider1 below, so both fields hold one view; showActions
        // hiding the gift divider therefore also hides divider1.
        giftDivider = view.findViewById(butterknife.R.id.line1);
        sendGiftTv = view.findViewById(R.id.kroom_card_send_gift_tv);
        sendGiftTv.setText(ResourceHelper.getInstance().getString(R.string.friends_song_menu_gift));
        sendGiftTv.setOnClickListener(this);
        managerTv = view.findViewById(R.id.kroom_card_manager_tv);
        managerTv.setText(ResourceHelper.getInstance().getString(R.string.manager));
        managerTv.setOnClickListener(this);
        view.findViewById(R.id.kroom_card_report_tv).setOnClickListener(this);
        commentTv = view.findViewById(R.id.kroom_card_comment_tv);
        commentTv.setText(ResourceHelper.getInstance().getString(R.string.friends_song_comment_layout_answer));
        commentTv.setOnClickListener(this);
        focusTv = view.findViewById(R.id.kroom_card_focus_tv);
        focusTv.setText(ResourceHelper.getInstance().getString(R.string.focus));
        focusTv.setOnClickListener(this);

        bottomLayout = view.findViewById(R.id.kroom_card_bottom_Llayout);
        divider1 = view.findViewById(butterknife.R.id.line1);
        divider2 = view.findViewById(R.id.line2);
        divider3 = view.findViewById(butterknife.R.id.line3);
    }

    @Override
    public void onCardReady() {
        // Unregisters from EventBus once the card is ready, so 6103/6104 stop reaching onEvent
        // after this point.
        super.onCardReady();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadSuccess(Drawable drawable) {
        // The theme comes from cardUserInfo, the user of the latest bindContent, not from the
        // drawable; colours and backgrounds are set first, then the image is cropped to the view.
        applyCardTheme(cardUserInfo);
        fitCardBackground(drawable);
    }

    /**
     * Nothing is done on failure, so the default theme applied when the load started stays.
     */
    @Override
    public void onLoadFailed() {
    }

    //设置卡片数据
    @Override
    public void bindContent(KRoomUserInfo userInfo) {
        // The background step may reset fontColor to the default before updateFocusButton tints
        // its icon with it.
        cardUserInfo = userInfo;
        loadCardBackground(userInfo);
        updateNickInfo(userInfo);
        updateClanViews(userInfo);
        updateFocusButton(userInfo);
        avatarView.setSupportVip(false);
        avatarView.setHeadBorder(2f, HSingApplication.getResColor(R.color.pure_white));
        avatarView.setUserInfoFromKRoomWithType(userInfo, 1);
        uidView.showUid(userInfo.getUid(), userInfo.getPropers().getAliasUid());
        areaTv.setText(userInfo.getZone());
        fansTv.setText(String.valueOf(userInfo.getFansNum()));
        worksTv.setText(String.valueOf(userInfo.getWorksNum()));
        if (TextUtils.isEmpty(userInfo.getSign())) {
            descTv.setText(ResourceHelper.getInstance().getString(R.string.no_sign));
        } else {
            // Runs of line breaks collapse to one space, so a sign with "a", two line breaks, then
            // "b" shows as "a b".
            descTv.setText(userInfo.getSign().replaceAll("\n+", " "));
        }
    }

    //请求该用户的动态背景
    private void loadCardBackground(KRoomUserInfo userInfo) {
        // There are three cases. With no URL, this detaches the callback, stops the animation,
        // applies the default theme and sets the noble frame. With a URL that differs from the
        // loaded one, it shows the default theme until onLoadSuccess and loads the URL with this
        // popup as callback. With the same URL, it does nothing and keeps the theme already on
        // screen.
        String resUrl = userInfo.getPropers().getResource_url();
        if (TextUtils.isEmpty(resUrl)) {
            cardBgView.setLoadCallback(null);
            cardBgView.resetAnimation();
            applyCardTheme(null);
            updateNobleFrame(userInfo);
        } else {
            if (!TextUtils.equals(resUrl, cardBgView.getLoadUrl())) {
                applyCardTheme(null);
                cardBgView.setLoadCallback(this);
                cardBgView.loadSvgaDefault(resUrl);
            }
        }
    }

    //设置昵称和等级
    private void updateNickInfo(KRoomUserInfo userInfo) {
        nickLayout.setNickText(userInfo.getNick(), userInfo.isVip());
        //王爵图标
        nickLayout.setNobleTag(userInfo.getPropers().getIs_noble(), Integer.parseInt(userInfo.getPropers().getNb_type()));
        nickLayout.setSingerLevel(userInfo.getSingerLv());
        nickLayout.setSingerTitle(userInfo.getSingerTitleLv());
        nickLayout.setNobleIcon(userInfo.getPropers().getIs_noble(), Integer.parseInt(userInfo.getPropers().getNb_type()));
        nickLayout.setRichLv(userInfo.getPropers().getRichLv());
        nickLayout.setRecentMadel(userInfo.getPropers().getMedal());
        nickLayout.setNickBold();
        nickLayout.setVipTag(userInfo.isVip(), userInfo.getVipLevel());
        nickLayout.setRecentMadel(userInfo.getPropers().getMedals());
        nickLayout.setVertical(ScreenUtil.dpToPx(7f));
        nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(17f));
    }

    //根据贵族类型设置卡片边框
    private void updateNobleFrame(KRoomUserInfo userInfo) {
        // Values 400, 500 and 600 each pick a frame drawable; any other value, or a null user,
        // clears the frame.
        if (userInfo == null) {
            nobleBgView.setBackground(null);
        } else {
            int noblelv = userInfo.getPropers().getNbType();
            switch (noblelv) {
                case 400:
                    nobleBgView.setBackgroundResource(R.drawable.frame_big_houjue);
                    break;
                case 500:
                    nobleBgView.setBackgroundResource(R.drawable.frame_big_gongjue);
                    break;
                case 600:
                    nobleBgView.setBackgroundResource(R.drawable.frame_big_huangdi);
                    break;
                default:
                    nobleBgView.setBackground(null);
                    break;
            }
        }
    }

    //根据关注情况设置按钮显示样式
    private void updateFocusButton(KRoomUserInfo userInfo) {
        int uid = userInfo.getUid();
        // Friend status counts only when followed. Followed and friend gives the mutual label,
        // followed alone gives the followed label, and not followed gives the plain follow label
        // whatever isFriend returns.
        boolean followed = RelationManager.getInstance().isFocused(uid);
        boolean each = RelationManager.getInstance().isFriend(uid);
        if (followed) {
            if (each) {
                Drawable drawable = tintedDrawable(R.drawable.kroom_focused_each2);
                focusTv.setCompoundDrawablesRelative(drawable, null, null, null);
                focusTv.setText(ResourceHelper.getInstance().getString(R.string.each_focus));
            } else {
                Drawable drawable = tintedDrawable(R.drawable.kroom_has_foucsed2);
                focusTv.setCompoundDrawablesRelative(drawable, null, null,
                        null);
                focusTv.setText(ResourceHelper.getInstance().getString(R.string.already_focus));
            }
        } else {
            Drawable drawable = tintedDrawable(R.drawable.kroom_card_focus_icon2);
            focusTv.setCompoundDrawablesRelative(drawable, null, null, null);
            focusTv.setText(ResourceHelper.getInstance().getString(R.string.focus));
        }
    }

    //根据公会情况显示不同样式
    private void updateClanViews(KRoomUserInfo userInfo) {
        // A clan id of 0 hides the whole clan row. Otherwise an empty alias shows the name tag and
        // a non-empty alias shows the nameplate, never both.
        if (userInfo.getPropers().getFid() != 0) {
            if (TextUtils.isEmpty(userInfo.getPropers().getFalias())) {
                clanNameplateView.setVisibility(View.GONE);
                clanTagView.setVisibility(View.VISIBLE);
                clanTagView.setClanInfo(userInfo.getPropers().getFamilyName(), super.getContext().getResources().getColor(R.color.blue_gray), userInfo.getPropers().getFid(), 2);
                clanTagView.setTextColor(HSingApplication.getResColor(R.color.color_FFB307));
            } else {
                clanNameplateView.setVisibility(View.VISIBLE);
                clanNameplateView.bind(userInfo.getPropers().getfGuardLv(), userInfo.getPropers().getFalias(), userInfo.getPropers().getFid());
                clanTagView.setVisibility(View.GONE);
            }
            clanTv.setVisibility(View.VISIBLE);
            clanContainer.setVisibility(View.VISIBLE);
        } else {
            clanTagView.setVisibility(View.GONE);
            clanNameplateView.setVisibility(View.GONE);
            clanTv.setVisibility(View.GONE);
            clanContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Results arriving while the card is hidden are dropped; the button is rebuilt from
        // RelationManager on the next bind.
        if (!isShowing()) {
            return;
        }
        switch (message.eventType) {
            case 6103:
                // Success is taken to mean followed, so only isFriend decides between the mutual
                // and followed labels.
                if (message.success) {
                    // message.arg2 is expected to be an Integer uid. Any other type throws
                    // ClassCastException.
                    if (RelationManager.getInstance().isFriend((Integer) message.arg2)) {
                        Drawable drawable = tintedDrawable(R.drawable.kroom_focused_each2);
                        focusTv.setCompoundDrawablesRelative(drawable, null, null, null);
                        focusTv.setText(ResourceHelper.getInstance().getString(R.string.each_focus));
                    } else {
                        Drawable drawable = tintedDrawable(R.drawable.kroom_has_foucsed2);
                        focusTv.setCompoundDrawablesRelative(drawable, null, null, null);
                        focusTv.setText(ResourceHelper.getInstance().getString(R.string.already_focus));
                    }
                } else {
                    CustomToast.showPlainText(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(R.string.fail_focus));
                }
                break;

            case 6104:
                // A successful unfollow restores the plain follow label and icon; a failure in
                // either case only shows a toast and leaves the button as it was.
                if (message.success) {
                    Drawable drawable = tintedDrawable(R.drawable.kroom_card_focus_icon2);
                    focusTv.setCompoundDrawablesRelative(drawable, null, null, null);
                    focusTv.setText(ResourceHelper.getInstance().getString(R.string.focus));
                } else {
                    CustomToast.showPlainText(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(R.string.fail_cancel_focus));
                }
                break;
        }
    }

    private Drawable tintedDrawable(int rid) {
        // SRC_IN keeps the icon's shape from its alpha and fills it with fontColor. Bounds are set
        // here because setCompoundDrawablesRelative uses the drawable's existing bounds.
        Drawable drawable = super.getContext().getResources().getDrawable(rid);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(new PorterDuffColorFilter(fontColor, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.total_rlayout:
                dismiss();
                break;

            case R.id.content_rlayout:

                break;

            case R.id.kroom_card_clan_nameplate://公会牌匾
                // The nameplate and home page do nothing before a user is bound; both dismiss the
                // card after starting their activity.
                if (cardUserInfo == null) {
                    break;
                }
                Intent kroomCardClanIntent = new Intent(getContext(), ClanSpaceActivity.class);
                kroomCardClanIntent.putExtra("extra_clan_id", cardUserInfo.getPropers().getFid());
                getContext().startActivity(kroomCardClanIntent);
                dismiss();
                break;

            case R.id.kroom_card_report_tv:
                // The report page opens without dismissing the card.
                Intent intent = new Intent(super.getContext(), BaseWebViewActivity.class);
                intent.putExtra("actionbar_title", ResourceHelper.getInstance().getString(R.string.report_complain));
                intent.putExtra("base_webview_url", UrlConfig.reportUrl);
                // Unlike the nameplate and home page branches, this reads cardUserInfo without a null
                // check.
                intent.putExtra("extra_uid", cardUserInfo.getUid());
                ActivityUtil.startActivity(super.getContext(), intent);
                break;
            case R.id.kroom_card_space_tv:
                if (cardUserInfo == null) {
                    break;
                }
                Intent kroomCardSpaceIntent = new Intent(getContext(), UserSpaceActivity.class);
                kroomCardSpaceIntent.putExtra("uid", cardUserInfo.getUid());
                getContext().startActivity(kroomCardSpaceIntent);
                dismiss();
                break;

            default:
                // Other registered views, such as the avatar, gift, manager, comment and focus
                // buttons, are handled by UserCardDialog.onClick.
                super.onClick(v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
