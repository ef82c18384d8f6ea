/*
 * Shows a dialog about controlling a screen with a gift, in one of two layouts picked by bindInfo:
 * a two-party view with portraits, names and gift counts, or a single gift popup. bindInfo must
 * run before show and before any click. show compares the stored roomId with the current room to
 * hide the watch button and shift margins, and the control buttons read targetUser and giftCount.
 * The gift comes from the static ControlScreenView.giftItem, which that view also uses. A control
 * click passes user and resource checks, then closes this dialog and opens a ConfirmDialog whose
 * confirm button posts an EventBus message with the count and user; the watch button posts one
 * with the room id.
 */
package com.quavovo.hsing.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ClickableSpanMovementMethod;
import com.quavovo.hsing.utils.GiftResManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.GiftIconCache;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ControlScreenView;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.ToastUtil;

import java.util.Locale;

public class ControlScreenDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private View rootView;
    private RoundImageView1 portrait1;
    private RoundImageView1 portrait2;
    private TextView name1;
    private TextView name2;
    private ImageView giftIcon1;
    private TextView giftText1;
    private ImageView giftIcon2;
    private TextView giftText2;
    private TextView watchButton;
    private TextView controlButton;
    private RelativeLayout controlPopup;
    private RelativeLayout popupingLayout;
    private LinearLayout popupingLinear;
    private TextView controlButton2;
    private ImageView giftIcon3;
    private TextView giftText3;
    private TextView sendText1;
    private TextView sendText2;
    private TextView sendText3;
    private TextView rule1Text;
    private TextView rule2Text;
    private LinearLayout giftLayout;
    private LinearLayout infoLayout;
    /**
     * roomId, giftCount and targetUser are set only by bindInfo, so they stay 0, 0 and null until
     * it runs.
     */
    private int roomId;
    private int giftCount;
    private KRoomUserInfo targetUser;
    /**
     * Created on the first showConfirm and reused after that; the cancel button is wired once, but
     * the confirm button is replaced on every call so it captures the current user.
     */
    private ConfirmDialog confirmDialog;

    public ControlScreenDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Inflated in the constructor so findView works before onCreate, which later puts this
        // view into the window.
        rootView = View.inflate(context, R.layout.dialog_control_screen, null);
        portrait1 = (RoundImageView1) findView(R.id.control_screen_portrait1);
        portrait2 = (RoundImageView1) findView(R.id.control_screen_portrait2);
        name1 = (TextView) findView(R.id.control_screen_name1);
        name2 = (TextView) findView(R.id.control_screen_name2);
        giftIcon1 = (ImageView) findView(R.id.control_screen_gift_iv1);
        giftText1 = (TextView) findView(R.id.control_screen_gift_tv1);
        giftIcon2 = (ImageView) findView(R.id.control_screen_gift_iv2);
        giftText2 = (TextView) findView(R.id.control_screen_gift_tv2);
        watchButton = (TextView) findView(R.id.control_screen_watch);
        watchButton.setText(ResourceHelper.getInstance().getString(R.string.watch));
        controlButton = (TextView) findView(R.id.control_screen_control);
        controlButton.setText(ResourceHelper.getInstance().getString(R.string.control_screen_control));
        controlPopup = (RelativeLayout) findView(R.id.control_screen_popup);
        controlPopup.setOnClickListener(this);
        popupingLayout = (RelativeLayout) findView(R.id.rl_screen_popuping);
        popupingLayout.setOnClickListener(this);
        popupingLinear = (LinearLayout) findView(R.id.ll_screen_popuping);
        popupingLinear.setOnClickListener(this);
        controlButton2 = (TextView) findView(R.id.control_screen_control2);
        controlButton2.setText(ResourceHelper.getInstance().getString(R.string.control_screen_control));
        giftIcon3 = (ImageView) findView(R.id.control_screen_gift_iv3);
        giftText3 = (TextView) findView(R.id.control_screen_gift_tv3);
        sendText1 = (TextView) findView(R.id.control_screen_gift_send);
        sendText2 = (TextView) findView(R.id.control_screen_gift_send2);
        sendText3 = (TextView) findView(R.id.control_screen_gift_send3);
        rule1Text = (TextView) findView(R.id.control_screen_rule1);
        rule2Text = (TextView) findView(R.id.control_screen_rule2);
        giftLayout = (LinearLayout) findView(R.id.control_screen_gift_ll);
        infoLayout = (LinearLayout) findView(R.id.control_screen_info);
        watchButton.setOnClickListener(this);
        controlButton.setOnClickListener(this);
        controlButton2.setOnClickListener(this);
        // Both rule lines get the same text and differ only in span colour; the text is built once
        // here, so the radio or non-radio wording follows the room that is current at
        // construction.
        rule1Text.setText(buildRuleText(new BlueRuleSpan(this.context)));
        // A TextView does not pass taps to a ClickableSpan unless it has a movement method, so
        // without this line the rule link would not open.
        rule1Text.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        rule2Text.setText(buildRuleText(new GoldRuleSpan(this.context)));
        rule2Text.setMovementMethod(ClickableSpanMovementMethod.getInstance());
    }

    /**
     * Appends the second rule string to a first part chosen by room type, and marks only the
     * appended part with the given span; if there is no current room, the non-radio wording is
     * used.
     */
    private SpannableString buildRuleText(ClickableSpan span) {
        String rule2Text = ResourceHelper.getInstance().getString(R.string.control_screen_rule2);
        KRoom kRoom = KRoomHandler.getInstance().getCurrentRoom();
        SpannableString spannable = new SpannableString(ResourceHelper
                .getInstance()
                .getString(kRoom != null && kRoom.isRadio() ? R.string.control_screen_rule1_talk : R.string.control_screen_rule1)
                + rule2Text);
        // indexOf returns the first occurrence; for example, with a 20-character first part and a
        // 6-character second part not found earlier, startIndex is 20 and the span covers 20 to
        // 26.
        int startIndex = spannable.toString().indexOf(rule2Text);
        // 33 equals Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not added
        // to the span.
        spannable.setSpan(span, startIndex, startIndex + rule2Text.length(), 33);
        return spannable;
    }

    /**
     * Generic return lets callers assign any View subtype; every lookup searches the inflated
     * rootView, not the window.
     */
    private <T extends View> T findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Closes this dialog first so only the confirmation is on screen; the user is passed in and
     * captured by the confirm listener.
     */
    private void showConfirm(final KRoomUserInfo user) {
        dismiss();
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context);
            confirmDialog.setMessageGravity(17);
            confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle dialogHandle, int position) {
                    dialogHandle.cancel();
                }
            });
        }
        String balanceText;
        // Only the exact currency "coin" picks the coins wording; any other value, including
        // different case, uses the beans wording. With giftCount 3 and an integer price of 10, the
        // text starts with 30.
        if (ControlScreenView.giftItem.currency.equals("coin")) {
            balanceText = "" + (giftCount * ControlScreenView.giftItem.mPrice) + ResourceHelper.getInstance().getString(R.string.coins_you_have);
        } else {
            balanceText = "" + (giftCount * ControlScreenView.giftItem.mPrice) + ResourceHelper.getInstance().getString(R.string.beans_you_have);
        }
        // Format arguments go in this order: cost text, gift name, count, target user name; the
        // sure_control string must accept them in this order.
        confirmDialog.setMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.sure_control), balanceText, ControlScreenView.giftItem.mName, giftCount, user.getName()));
        confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle dialogHandle, int position) {
                dialogHandle.cancel();
                // The message carries giftCount in extra and the user in data; whoever listens for
                // this code does the actual sending.
                EventBus.EventMessage gift = new EventBus.EventMessage(-111);
                gift.extra = giftCount;
                gift.data = user;
                EventBus.getInstance().post(gift);
            }
        });
        confirmDialog.show();
    }

    /**
     * Radio rooms open radioScreenSecUrl and other rooms open radioScreenUrl in the web view;
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
     */
    private void openRuleUrl() {
        KRoom kRoom = KRoomHandler.getInstance().getCurrentRoom();
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", kRoom.isRadio() ? ApiConfig.radioScreenSecUrl : ApiConfig.radioScreenUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The cast succeeds only when the dialog was built with an Activity context.
     */
    public Activity getActivity() {
        return (Activity) context;
    }

    /**
     * paramInt1 becomes roomId and paramInt4 becomes giftCount; paramString1 and paramString2 are
     * names, paramString3 and paramString4 portrait URLs, paramString5 the gift icon URL, and
     * paramString6 goes into the send line.
     */
    public void bindInfo(int paramInt1, String paramString1, String paramString2, int paramInt2, int paramInt3, String paramString3, String paramString4, String paramString5, int paramInt4, String paramString6, KRoomUserInfo paramKRoomUserInfo) {
        roomId = paramInt1;
        giftCount = paramInt4;
        targetUser = paramKRoomUserInfo;
        String emptyString = "";
        // Both names being non-null selects the two-party layout; if either is null, the single
        // control popup is shown instead.
        if (paramString1 != null && paramString2 != null) {
            popupingLayout.setVisibility(View.VISIBLE);
            popupingLinear.setVisibility(View.VISIBLE);
            controlPopup.setVisibility(View.GONE);
            ImageLoader.getInstance().showUrlWith(portrait1, paramString3, ImageDefaults.loginOptions);
            ImageLoader.getInstance().showUrlWith(portrait2, paramString4, ImageDefaults.loginOptions);
            name1.setText(paramString1);
            name2.setText(paramString2);
            ImageLoader.getInstance().showUrl(giftIcon1, paramString5);
            // The two rows share one icon URL: the first row shows paramInt2 and the second shows
            // paramInt4, the same count used for the control request.
            giftText1.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.x_d), new Object[]{paramInt2}));
            ImageLoader.getInstance().showUrl(giftIcon2, paramString5);
            giftText2.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.x_d), new Object[]{paramInt4}));
            sendText1.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.send2_s), new Object[]{paramString6}));
            // A missing target user gives an empty name, so the formatted line still renders.
            String userName = targetUser != null ? targetUser.getName() : emptyString;
            sendText2.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.give2_s), new Object[]{userName}));
        } else {
            controlPopup.setVisibility(View.VISIBLE);
            popupingLayout.setVisibility(View.GONE);
            popupingLinear.setVisibility(View.GONE);
            // The single layout takes its icon from the shared giftItem instead of a passed URL.
            ImageLoader.getInstance().showUrlWith(giftIcon3, ControlScreenView.giftItem.mImage, ImageDefaults.giftPlaceholderOptions);
            giftText3.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.x_d), new Object[]{paramInt4}));
            String userName = targetUser != null ? targetUser.getName() : emptyString;
            sendText3.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.give2_s), new Object[]{userName}));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Each branch that returns early calls trackViewOnClick itself, because the call at the
        // end of the method is then skipped.
        switch (view.getId()) {
            case R.id.control_screen_watch: {
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("extra_kroom_id", roomId);
                EventBus.EventMessage message = new EventBus.EventMessage(6601);
                message.extra = bundle;
                EventBus.getInstance().post(message);
                break;
            }
            case R.id.control_screen_control:
            case R.id.control_screen_control2: {
                // getCurrentRoom is dereferenced here, so a current room must exist when a control
                // button is tapped; radio and other rooms differ only in which failure toast they
                // show.
                boolean radioRoom = KRoomHandler.getInstance().getCurrentRoom().isRadio();
                if (radioRoom) {
                    if (targetUser == null) {
                        ToastUtil.showStringById(HSingApplication.getInstance(), R.string.radio_control_fail);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                } else if (targetUser == null) {
                    ToastUtil.showStringById(HSingApplication.getInstance(), R.string.k_control_fail);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // A gift with a resource_url needs its resource at resource_idx loaded before it
                // can be sent; otherwise a loading toast shows and the dialog stays open.
                if (!TextUtils.isEmpty(ControlScreenView.giftItem.resource_url)) {
                    int resourceIndex = ControlScreenView.giftItem.resource_idx;
                    if (!GiftResManager.getInstance().hasGiftRes(resourceIndex)) {
                        ToastUtil.showStringById(HSingApplication.getInstance(), R.string.resources_loading);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                }
                if (!TextUtils.isEmpty(ControlScreenView.giftItem.resource_new)) {
                    int flag = ControlScreenView.giftItem.mId;
                    // A gift with resource_new needs a cached SVGA under its mId, unless
                    // giftItem.flag is 1, which skips the cache check.
                    if (!GiftIconCache.getInstance().hasCachedSvga(flag) && ControlScreenView.giftItem.flag != 1) {
                        ToastUtil.showStringById(HSingApplication.getInstance(), R.string.resources_loading);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                }
                showConfirm(targetUser);
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Sets a first size of 268.67 by 355 dp, centred; show replaces the height with the measured
     * content height.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        window.setContentView(rootView);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.dpToPx(268.67f);
        params.height = ScreenUtil.dpToPx(355.0F);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6F;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void show() {
        // When the bound room is the current one, the watch button is hidden, the gift and info
        // blocks move down, and a background variant is used; any other room shows watch with
        // smaller margins.
        if (roomId == KRoomHandler.getInstance().getCurrentRoom().getRid()) {
            watchButton.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) giftLayout.getLayoutParams()).topMargin = ScreenUtil.dpToPx(23.3F);
            ((RelativeLayout.LayoutParams) infoLayout.getLayoutParams()).topMargin = ScreenUtil.dpToPx(76.0F);
            popupingLayout.setBackgroundResource(R.drawable.zl_bottom_three);
        } else {
            watchButton.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) giftLayout.getLayoutParams()).topMargin = ScreenUtil.dpToPx(13.3F);
            ((RelativeLayout.LayoutParams) infoLayout.getLayoutParams()).topMargin = ScreenUtil.dpToPx(62.0F);
            popupingLayout.setBackgroundResource(R.drawable.zl_bottom_two);
        }
        // super.show runs first because onCreate runs on the first show, and it sets the window
        // attributes that the following lines override.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Measuring with UNSPECIFIED in both directions gives the content's natural height, which
        // replaces the 355 dp set in onCreate.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        params.height = rootView.getMeasuredHeight();
        getWindow().setAttributes(params);
        // Replaces the 0.6 dim from onCreate on every show.
        getWindow().setDimAmount(0.7f);
    }

    /**
     * Inner, not static, so onClick can call the enclosing dialog's openRuleUrl; it differs from
     * GoldRuleSpan only in its blue-gray colour.
     */
    public class BlueRuleSpan extends ClickableSpan {
        private Context context;

        public BlueRuleSpan(Context context) {
            this.context = context;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            openRuleUrl();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(context.getResources().getColor(R.color.blue_gray));
            textPaint.setUnderlineText(true);
        }
    }

    /**
     * Same behaviour as BlueRuleSpan, with a gold-yellow underline used on the second rule line.
     */
    public class GoldRuleSpan extends ClickableSpan {
        private Context context;

        public GoldRuleSpan(Context context) {
            this.context = context;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            openRuleUrl();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(context.getResources().getColor(R.color.gold_yellow));
            textPaint.setUnderlineText(true);
        }
    }
}
