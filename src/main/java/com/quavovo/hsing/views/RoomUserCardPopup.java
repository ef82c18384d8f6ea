/*
 * User card popup for a room member, built on UserCardDialog. createView inflates
 * radio_card_popup, bindView finds its views and wires clicks, and bindContent fills them from a
 * KRoomUserInfo. showActions hides or shows the bottom action row and the manager button according
 * to the viewer's role. The follow button mirrors RelationManager: updateFocusButton sets its icon
 * and text from isFocused and isFriend, and onEvent repeats this for results 6103 and 6104 while
 * the popup is showing, with a toast on failure. The constructor registers on the EventBus for
 * those ids, and onCardReady unregisters.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import java.util.Locale;

public class RoomUserCardPopup extends UserCardDialog implements EventBus.EventListener {
    private View bottomLayout;
    private HeadPortraitView avatarView;
    private RelativeLayout totalLayout;
    private NickLayout nickLayout;
    private ImageView nobleIcon;
    private TextView managerText;
    private TextView commentButton;
    private TextView focusButton;
    private ImageView sexIcon;
    private ImageView singerLevelIcon;
    private ImageView singerTitleIcon;
    private TextView fansText;
    private TextView areaText;
    private TextView descText;

    public RoomUserCardPopup(Activity context) {
        super(context, 1);
        EventBus.getInstance().register(this, 6103, 6104);
    }

    /**
     * Three states. Followed and friend gives the each-focused icon with each_focus text. Followed
     * only gives the has-focused icon with already_focus text. Not followed gives the focus icon
     * with focus text.
     */
    private void updateFocusButton(KRoomUserInfo userInfo) {
        int uid = userInfo.getUid();
        boolean isFocused = RelationManager.getInstance().isFocused(uid);
        boolean isEachFocus = RelationManager.getInstance().isFriend(uid);
        if (isFocused) {//已经关注
            if (isEachFocus) {
                Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.kroom_card_each_focused);
                // setCompoundDrawablesRelative draws with the drawable's current bounds, so the
                // intrinsic size must be set explicitly or the icon would draw with zero size.
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
                else focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
                focusButton.setText(ResourceHelper.getInstance().getString(R.string.each_focus));

            } else {
                Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.kroom_has_foucsed);
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
                else focusButton.setCompoundDrawablesRelative(drawable, null, null, null);

                focusButton.setText(ResourceHelper.getInstance().getString(R.string.already_focus));
            }
        } else {
            Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.kroom_card_focus_icon);
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
            else focusButton.setCompoundDrawablesRelative(drawable, null, null, null);

            focusButton.setText(ResourceHelper.getInstance().getString(R.string.focus));
        }
    }

    @Override
    public void showActions(KRoomUserInfo userInfo, int role) {
        // Reset to visible first, so a GONE set for an earlier role does not carry over when the
        // card is reused.
        bottomLayout.setVisibility(View.VISIBLE);
        // Role 1 hides the whole bottom row. Roles 2 and 3 hide the manager button. Role 4 depends
        // on the target user's role. Role 5 shows it. Any other value leaves managerText as it
        // was.
        switch (role) {
            case 1:
                bottomLayout.setVisibility(View.GONE);
                break;
            case 2:
                managerText.setVisibility(View.GONE);
                break;
            case 3:
                managerText.setVisibility(View.GONE);
                break;
            case 4:
                // For example, a target whose getRole is 400 hides the manager button for role 4,
                // while a target with 100 shows it.
                if (userInfo.getRole() == 500
                        || userInfo.getRole() == 400
                        || userInfo.getRole() == 300) {
                    managerText.setVisibility(View.GONE);
                } else {
                    managerText.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                managerText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public View createView(Context ctx) {
        // Inflated with a null root, so the layout root's layout_* attributes are not turned into
        // LayoutParams here.
        View layout = LayoutInflater.from(ctx).inflate(R.layout.radio_card_popup, null);
        return layout;
    }

    @Override
    public void bindView(View view) {
        avatarView = (HeadPortraitView) view.findViewById(R.id.kroom_card_avatar_riv);
        // The avatar, manager, comment and follow clicks all reach this.onClick, whose default
        // branch passes them to the superclass handler.
        avatarView.setOnClickListener(this);
        nobleIcon = (ImageView) view.findViewById(R.id.iv_card_popup_noble);
        totalLayout = (RelativeLayout) view.findViewById(R.id.total_rl);
        nickLayout = (NickLayout) view.findViewById(R.id.nick_layout);
        sexIcon = (ImageView) view.findViewById(R.id.radio_sex);
        singerTitleIcon = (ImageView) view.findViewById(R.id.radio_singer_title);
        singerLevelIcon = (ImageView) view.findViewById(R.id.radio_singer_level);
        areaText = (TextView) view.findViewById(R.id.kroom_card_area_tv);
        descText = (TextView) view.findViewById(R.id.kroom_card_desc_tv);
        fansText = (TextView) view.findViewById(R.id.kroom_card_fans_tv);
        managerText = (TextView) view.findViewById(R.id.kroom_card_manager_tv);
        managerText.setText(ResourceHelper.getInstance().getString(R.string.manager));
        managerText.setOnClickListener(this);
        commentButton = (TextView) view.findViewById(R.id.kroom_card_comment_tv);
        commentButton.setText(ResourceHelper.getInstance().getString(R.string.friends_song_comment_layout_answer));
        commentButton.setOnClickListener(this);
        focusButton = (TextView) view.findViewById(R.id.kroom_card_focus_tv);
        focusButton.setText(ResourceHelper.getInstance().getString(R.string.focus));
        focusButton.setOnClickListener(this);
        bottomLayout = view.findViewById(R.id.kroom_card_bottom_Llayout);
        // Only the close view is handled directly in onClick.
        view.findViewById(R.id.kroom_card_close).setOnClickListener(this);
    }

    @Override
    public void onCardReady() {
        super.onCardReady();
        // After this call the popup is off the bus, so onEvent gets no further 6103 or 6104
        // results unless it registers again.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void bindContent(KRoomUserInfo userInfo) {
        // nb_type is parsed with Integer.parseInt, here and in the setNickNobleStyle call below,
        // which throws NumberFormatException when it is not a decimal integer.
        if (userInfo.getPropers().getIs_noble()) {
            nobleIcon.setVisibility(View.VISIBLE);
            // Values 100 through 600, in steps of 100, each select their own drawable; any other
            // value keeps the image set earlier.
            switch (Integer.parseInt(userInfo.getPropers().getNb_type())) {
                case 100:
                    nobleIcon.setImageResource(R.drawable.nanjue);
                    break;
                case 200:
                    nobleIcon.setImageResource(R.drawable.zijue);
                    break;
                case 300:
                    nobleIcon.setImageResource(R.drawable.bojue);
                    break;
                case 400:
                    nobleIcon.setImageResource(R.drawable.houjue);
                    break;
                case 500:
                    nobleIcon.setImageResource(R.drawable.gongjue);
                    break;
                case 600:
                    nobleIcon.setImageResource(R.drawable.huangdi);
                    break;
            }
        } else {
            nobleIcon.setVisibility(View.GONE);
        }
        // A 2-unit white border is set before the avatar data.
        avatarView.setHeadBorder(2f, HSingApplication.getAppColor(R.color.pure_white));
        avatarView.setUserInfoFromKRoom(userInfo);
        nickLayout.setNickText(userInfo.getNick(), userInfo.isVip());
        nickLayout.setNickNobleStyle(userInfo.getPropers().getIs_noble(), Integer.parseInt(userInfo.getPropers().getNb_type()));
        // Sex 0 selects the man icon, and any other value selects the woman icon.
        sexIcon.setBackgroundResource(userInfo.getPropers().getSex() == 0 ? R.drawable.ic_man_42 : R.drawable.ic_woman_42);
        // The drawable is looked up by name at runtime: if getPageCount returns 3, the name is
        // "song_friends_o3". A name that is not found gives id 0, and setBackgroundResource(0)
        // removes the background.
        singerLevelIcon.setBackgroundResource(HSingApplication.getInstance()
                .getResources()
                .getIdentifier("song_friends_o" + PageCountUtil.getPageCount(userInfo.getSingerLv()),
                        "drawable", HSingApplication.getInstance().getPackageName()));

        // Same lookup by name for the title, e.g. title level 5 gives "song_friends_5".
        singerTitleIcon.setBackgroundResource(HSingApplication.getInstance()
                .getResources()
                .getIdentifier("song_friends_" + userInfo.getSingerTitleLv(),
                        "drawable", HSingApplication.getInstance().getPackageName()));

        // The fan count is inserted into the fans_count_d2 format string using Locale.US.
        fansText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.fans_count_d2), userInfo.getFansNum()));
        areaText.setText(userInfo.getZone());

        // TextUtils.isEmpty also covers null, so a missing signature shows the no_sign text.
        if (TextUtils.isEmpty(userInfo.getSign())) {
            descText.setText(ResourceHelper.getInstance().getString(R.string.no_sign));
        } else {
            // Each run of newlines becomes one space, e.g. "a\n\nb" becomes "a b".
            descText.setText(userInfo.getSign().replaceAll("\n+", " "));
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) totalLayout.getLayoutParams();
        // The viewer's own card uses a shorter height, 273.33dp, than another user's card at
        // 323.67dp.
        if (userInfo.getUid() == HSingApplication.getInstance().getCurrentUid()) {
            layoutParams.height = ScreenUtil.dpToPx(273.33f);
        } else {
            layoutParams.height = ScreenUtil.dpToPx(323.67f);
        }
        totalLayout.setLayoutParams(layoutParams);
        totalLayout.requestLayout();
        // The follow button is set last, from the relation state at the moment of binding.
        updateFocusButton(userInfo);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Results that arrive while the card is hidden are dropped without touching views.
        if (!isShowing()) {
            return;
        }
        switch (event.id) {
            case 6103:
                // On success event.arg2 is read as the Integer uid. Only a failure shows a toast
                // and leaves the button as it was.
                if (event.success) {
                    if (RelationManager.getInstance().isFriend((Integer) event.arg2)) {
                        // The mutual-follow icon here is kroom_focused_each, not the
                        // kroom_card_each_focused used in updateFocusButton.
                        Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.kroom_focused_each);
                        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
                        else
                            focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
                        focusButton.setText(ResourceHelper.getInstance().getString(R.string.each_focus));
                    } else {
                        Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.kroom_has_foucsed);
                        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
                        else focusButton.setCompoundDrawablesRelative(drawable, null, null, null);

                        focusButton.setText(ResourceHelper.getInstance().getString(R.string.already_focus));
                    }
                } else {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.fail_focus));
                }
                break;
            case 6104:
                // Success restores the unfollowed icon and text; failure shows a toast and keeps
                // the button as it was.
                if (event.success) {
                    Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.kroom_card_focus_icon);
                    drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
                    else focusButton.setCompoundDrawablesRelative(drawable, null, null, null);
                    focusButton.setText(ResourceHelper.getInstance().getString(R.string.focus));

                } else {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.fail_cancel_focus));
                }
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Close dismisses directly; any other id falls through to the superclass handler.
            case R.id.kroom_card_close:
                dismiss();
                break;
            default:
                super.onClick(v);
                break;
        }
        // The click is tracked after either branch runs.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
}
