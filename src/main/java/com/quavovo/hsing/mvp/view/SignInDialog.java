/*
 * Shows a full-screen daily sign-in dialog that gets its data from a presenter and redraws every
 * section from the returned bean. onCreate inflates the layout, wires the views and adapters in
 * initViews, then calls presenter.loadData. The presenter answers through onDataLoaded,
 * onDataRefreshed or onSignInSuccess, each of which runs bindBean to switch sections between the
 * unsigned and signed layouts. Taps reach the presenter through onClick and the adapter listeners
 * (signIn, openAward, openAwardAt), and the award callbacks play a box-opening or card-flip
 * animation before the affected sections are refreshed. A static flag shared by all instances
 * keeps a second dialog from showing while one is open, and dismissal cancels the animations and
 * notifies the caller's listener.
 */
package com.quavovo.hsing.mvp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.mvp.model.SignInAward;
import com.quavovo.hsing.mvp.model.SignInBean;
import com.quavovo.hsing.room.kroom.GridSpacingDecoration;
import com.quavovo.hsing.mvp.contract.SignInPresenter;
import com.quavovo.hsing.mvp.contract.SignInView;
import com.quavovo.hsing.signin.presenter.SignInPresenterImpl;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SignInManager;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.ClickableSpanMovementMethod;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.ToastUtil;

import java.util.HashMap;
import java.util.Locale;

public class SignInDialog extends BaseDialog
        implements View.OnClickListener, DialogInterface.OnDismissListener, SignInView,
        SignInDayAdapter.SignInDayListener, SignInGoldCardAdapter.GoldCardClickListener, TurnCardAnimView.Callback {

    /**
     * Created during field initialization with this dialog as its view, so it exists before the
     * constructor body assigns context; the first request it receives is loadData from onCreate.
     */
    private SignInPresenter presenter = SignInPresenterImpl.create(this);
    private Context context;
    private SignInBean signInBean;
    /**
     * Static, so it is shared by every instance: show sets it and refuses to show while it is
     * true, and both onDismiss and onDetachedFromWindow clear it.
     */
    private static boolean sDialogShown;
    /**
     * When true, onDataRefreshed signs the user in if the refreshed bean is still unsigned;
     * onDataLoaded does not do this.
     */
    private final boolean autoSignIn;
    private SignInDayAdapter signDaysAdapter;
    private SmallSignInDayAdapter smallSignDaysAdapter;
    private SignInGoldCardAdapter goldCardAdapter;
    /**
     * Read into a local in onDismiss and told that the dialog closed; it may be null.
     */
    private SignInManager.SignInDialogListener dismissCallback;

    private View signInBgView;
    private HSingTextXView mainTitle;
    private TextView subTitle;
    private TextView tipText;
    private TextView vipText;
    private TextView signInButton;
    private RecyclerView signDaysRecyclerView;
    private TextView ruleText;
    private TextView badgeText;
    private TextView openTreasureBoxText;
    private RecyclerView smallSignDaysRecyclerView;
    private TextView continueTipText;
    private TextView bubbleText;
    private PopupWindow inviteBubble;
    private LottieAnimationView openBoxAnim;
    private ConstraintLayout openBoxAnimLayout;
    private ImageView openBoxGiftImage;
    private TextView openBoxGiftNum;
    private ImageView bigTreasureBoxGift;
    private TextView bigTreasureBoxGiftTip;
    private ImageView bigTreasureBoxImage;
    private AnimatorSet giftAnimSet;
    private ConstraintLayout signedCardLayout;
    private RecyclerView goldCardRecyclerView;
    private TextView cardRemainTimes;
    private TurnCardAnimView turnCardAnimView;

    /**
     * Both layouts are shown only on a signed-in treasure-box day and differ only on the
     * box-received flag, so at most one of them is visible at a time.
     */
    private ConstraintLayout boxOpenedLayout, boxNotOpenLayout;
    private LoadingDialogView loadingView;

    private void updateBadge(SignInBean signInBean) {
        if (signInBean.isSignedIn()) {
            badgeText.setVisibility(View.VISIBLE);
            badgeText.setText(HSingApplication.getResString(R.string.sign_in_badge));
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the unopened-box prompt only when the user has signed in, today is a treasure-box day
     * and the box has not been received; tapping the box image or this text calls
     * presenter.openAward through onClick.
     */
    private void updateOpenBoxState(SignInBean signInBean) {
        if (signInBean.isSignedIn() && signInBean.isToDayTreasureBox() && !signInBean.isToDayTreasureBoxReceived()) {
            boxNotOpenLayout.setVisibility(View.VISIBLE);
            bigTreasureBoxImage.setImageResource(R.drawable.sign_in_big_treasure_box_icon);
            openTreasureBoxText.setVisibility(View.VISIBLE);
            openTreasureBoxText.setText(HSingApplication.getResString(R.string.sign_in_open_box));
        } else {
            boxNotOpenLayout.setVisibility(View.GONE);
            openTreasureBoxText.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateBigTreasureBox(SignInBean signInBean) {
        // This branch does not change the gift image's visibility; after an opening, the end
        // listener in playGiftAnimation is what makes the image visible.
        if (signInBean.isSignedIn() && signInBean.isToDayTreasureBox() && signInBean.isToDayTreasureBoxReceived()) {
            boxOpenedLayout.setVisibility(View.VISIBLE);
            bigTreasureBoxGiftTip.setVisibility(View.VISIBLE);
            if (signInBean.extraAward != null && signInBean.extraAward.list != null) {
                // Only the first entry of the extra-award list is displayed.
                SignInAward award = signInBean.extraAward.list.get(0);
                ImageLoader.getInstance().showUrlWith(bigTreasureBoxGift, award.url, ImageDefaults.giftPlaceholderOptions);
                // For example, a name of Coins and a num of 5 give Coins×5, which buildGiftText
                // places into the tip and highlights.
                String gift = award.name + "×" + award.num;
                bigTreasureBoxGiftTip.setText(buildGiftText(gift));
            } else {
                bigTreasureBoxGift.setImageResource(R.drawable.ic_default_gift);
                // Without award data, the tip is formatted with an empty gift name and gets none
                // of buildGiftText's highlighting.
                bigTreasureBoxGiftTip.setText(StringFormatter.format2(HSingApplication.getResString(R.string.sign_in_open_box_gift_tip), ""));
            }
        } else {
            boxOpenedLayout.setVisibility(View.GONE);
            bigTreasureBoxGift.setVisibility(View.GONE);
            bigTreasureBoxGiftTip.setVisibility(View.GONE);
        }
    }

    private void updateGoldCard(SignInBean signInBean) {
        // The gold-card grid appears on any signed-in day that is not a treasure-box day, and the
        // adapter receives the whole bean.
        if (signInBean.isSignedIn() && !signInBean.isToDayTreasureBox()) {
            signedCardLayout.setVisibility(View.VISIBLE);
            goldCardRecyclerView.setVisibility(View.VISIBLE);
            goldCardAdapter.setData(signInBean);
        } else {
            signedCardLayout.setVisibility(View.GONE);
            goldCardRecyclerView.setVisibility(View.GONE);
        }
    }

    private void updateContinueTip(SignInBean signInBean) {
        if (signInBean.isSignedIn()) {
            continueTipText.setVisibility(View.VISIBLE);
            // The result is read as a pair: [0] picks the next reward kind (1 is a gold medal, 2
            // is a treasure box, anything else uses the generic text) and [1] is the day count.
            // For example, {2, 3} formats the shared template with 3 and the treasure-box label.
            int[] award = signInBean.checkNextAwardNode();
            if (award[0] == 1) {
                int days = award[1];
                String medal = HSingApplication.getResString(R.string.turn_gold_medal);
                continueTipText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.sign_in_continue_tip2), days, medal));
            } else if (award[0] == 2) {
                int days = award[1];
                String treasureBox = HSingApplication.getResString(R.string.open_treasure_box);
                continueTipText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.sign_in_continue_tip2), days, treasureBox));
            } else {
                continueTipText.setText(HSingApplication.getResString(R.string.sign_in_continue_tip));
            }
        } else {
            continueTipText.setVisibility(View.GONE);
        }
    }

    private void updateCardRemainTimes(SignInBean signInBean) {
        // Shown only when all three flags hold. Otherwise the view becomes INVISIBLE rather than
        // GONE, so the layout around it does not shift.
        if (signInBean.isSignedIn() && signInBean.isToDayCardReceived() && signInBean.isShowInviteFriends()) {
            cardRemainTimes.setVisibility(View.VISIBLE);
            int[] processInvite = signInBean.getShowInviteProcess();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int blueColor = 0xFF509FFD;
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(blueColor);
            // The two ints from getShowInviteProcess fill the first part of the text, and both
            // spans below cover only this part.
            builder.append(StringFormatter.format2(HSingApplication.getResString(R.string.sign_in_card_remain_times1), processInvite[0], processInvite[1]));
            builder.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(@NonNull View widget) {
                    goToInvite();
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            }, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(foregroundColorSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appended after the spans are set. Because the spans are EXCLUSIVE_EXCLUSIVE, this
            // second part is neither blue nor clickable.
            builder.append(HSingApplication.getResString(R.string.sign_in_card_remain_times2));
            // Without this movement method, the ClickableSpan would not receive taps and the
            // invite page could not be opened from the text.
            cardRemainTimes.setMovementMethod(ClickableSpanMovementMethod.getInstance());
            cardRemainTimes.setText(builder);
        } else {
            // 隐藏但保留占位空间
            cardRemainTimes.setVisibility(View.INVISIBLE);
        }
    }

    private void updateMainTitle(SignInBean signInBean) {
        if (signInBean.isSignedIn()) {
            mainTitle.setText(HSingApplication.getResString(R.string.sign_in_per_day_signed));
        } else {
            mainTitle.setText(HSingApplication.getResString(R.string.sign_in_per_day));
        }
    }

    private void updateRule(SignInBean signInBean) {
        if (signInBean.isSignedIn()) {
            ruleText.setVisibility(View.VISIBLE);
            ruleText.setText(HSingApplication.getResString(R.string.sign_in_rule));
        } else {
            ruleText.setVisibility(View.GONE);
        }
    }

    private void updateSignDays(SignInBean signInBean) {
        // Before sign-in the large day grid and the sign-in button are shown. After sign-in both
        // are hidden and updateSmallSignDays shows the compact 7-column row instead.
        if (signInBean.isSignedIn()) {
            signDaysRecyclerView.setVisibility(View.GONE);
        } else {
            signDaysRecyclerView.setVisibility(View.VISIBLE);
            signDaysAdapter.setDays(signInBean.signInDays);
        }
    }

    private void updateSignButton(SignInBean signInBean) {
        if (signInBean.isSignedIn()) {
            signInButton.setVisibility(View.GONE);
        } else {
            signInButton.setVisibility(View.VISIBLE);
            BackgroundBuilder.ShapeBuilder.setView(signInButton).setBackground(new int[]{
                            HSingApplication.getResColor(R.color.zhuti_jianbian_adjust_start),
                            HSingApplication.getResColor(R.color.zhuti_jianbian_adjust_end)},
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    0, ScreenUtil.dpToPxFloat(20.f), 0, 0);
            // This line is reached only in the unsigned branch, so it enables the button;
            // initViews leaves the button disabled until the first bind.
            signInButton.setEnabled(!signInBean.isSignedIn());
            signInButton.setText(HSingApplication.getResString(R.string.sign_in));
            // The click goes to onClick, which reports it and calls presenter.signIn.
            signInButton.setOnClickListener(this);
        }
    }

    private void updateSmallSignDays(SignInBean signInBean) {
        if (signInBean.isSignedIn()) {
            smallSignDaysRecyclerView.setVisibility(View.VISIBLE);
            smallSignDaysAdapter.setDays(signInBean.signInDays);
        } else {
            smallSignDaysRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Enlarges the day count to 16dip inside the formatted subtitle.
     */
    private void updateSubTitle(SignInBean signInBean) {
        String signDays = String.valueOf(signInBean.days);
        String signDaysText = HSingApplication.getResString(R.string.sign_in_sub_title);
        String formattedText = StringFormatter.format2(signDaysText, signInBean.days);
        SpannableString spannableString = new SpannableString(formattedText);
        // 天数在模板中占位符的位置
        int start = signDaysText.indexOf("%d");
        int end = start + signDays.length();
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        spannableString.setSpan(sizeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        subTitle.setText(spannableString);
    }

    private void updateTip(SignInBean signInBean) {
        int days = signInBean.getToDayBeans();
        // The label is chosen by priority: treasure box first, then gold card, and otherwise the
        // flop label.
        String type = signInBean.isToDayTreasureBox() ? HSingApplication.getResString(R.string.open_treasure_box) :
                signInBean.isToDayGoldCard() ? HSingApplication.getResString(R.string.turn_gold_medal) :
                        HSingApplication.getResString(R.string.flop);
        // The template switches with the sign-in state, but both templates receive the same day
        // count and label.
        int resId = signInBean.isSignedIn() ? R.string.sign_in_tip2 : R.string.sign_in_tip;
        String tip = HSingApplication.getResString(resId);
        tip = StringFormatter.format2(tip, days, type);
        tipText.setText(tip);
    }

    /**
     * Stores the bean first because later handlers read it: onDayClick chooses its anchor from it,
     * onGoldCardClick checks invites against it and onFlipFinished refreshes from it. Each updater
     * then sets its own visibility in both branches, so rebinding after sign-in fully switches the
     * layout.
     */
    private void bindBean(SignInBean data) {
        this.signInBean = data;
        updateMainTitle(data);
        updateSubTitle(data);
        updateTip(data);
        updateSignDays(data);
        updateSignButton(data);
        updateVip(data);
        updateRule(data);
        updateBadge(data);
        updateGoldCard(data);
        updateCardRemainTimes(data);
        updateOpenBoxState(data);
        updateBigTreasureBox(data);
        updateSmallSignDays(data);
        updateContinueTip(data);
    }

    private void updateVip(SignInBean data) {
        SpannableString text;
        boolean isUserVip = data.isUserVip();
        if (isUserVip) {
            // The ratio becomes a truncated whole percent, so 0.15 shows as 15% and 0.159 also
            // shows as 15%.
            String vipFull = String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.sign_in_vip2), data.vipLevel, (int) (data.ratio * 100) + "%");
            text = new SpannableString(vipFull);
        } else {
            text = new SpannableString(ResourceProvider.getInstance().getString(R.string.sign_in_vip));
        }
        // The tag text is colored white in both the VIP and non-VIP strings, found by its first
        // occurrence.
        String tag = HSingApplication.getResString(R.string.sign_in_vip_tag);
        int index = text.toString().indexOf(tag);
        text.setSpan(new ForegroundColorSpan(HSingApplication.getResColor(R.color.pure_white)), index, index + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipText.setText(text);
        // The VIP line is only visible before sign-in.
        vipText.setVisibility(data.isSignedIn() ? View.GONE : View.VISIBLE);
    }

    private void autoSignIfNeeded(SignInBean data) {
        // Runs only from the refresh path and only when the dialog was built with autoSignIn, so a
        // plain load never triggers a sign-in.
        if (!autoSignIn) {
            return;
        }
        if (!data.isSignedIn()) {
            presenter.signIn();
        }
    }

    /**
     * Highlights the end of the formatted tip at 16dip in orange, so the gift must be the last
     * thing in the template.
     */
    private Spannable buildGiftText(String gift) {
        String tip = String.format(Locale.US, HSingApplication.getResString(R.string.sign_in_open_box_gift_tip), gift);
        Spannable spannable = new SpannableString(tip);
        // The span starts one character before the gift. For example, "You got: Coins×5" (16
        // chars) with a 7-char gift gives start 8, which covers " Coins×5".
        int start = tip.length() - gift.length() - 1;
        int end = tip.length();
        spannable.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6C2A")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void initGoldCardList() {
        // Three columns, with vertical item spacing only.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        goldCardRecyclerView.setLayoutManager(layoutManager);
        goldCardAdapter = new SignInGoldCardAdapter(context);
        goldCardAdapter.setListener(this);
        goldCardRecyclerView.setAdapter(goldCardAdapter);
        goldCardRecyclerView.addItemDecoration(new GridSpacingDecoration(0, 0, 0, ScreenUtil.dpToPx(0.96f), 3));
        goldCardRecyclerView.setHasFixedSize(true);
    }

    private void initSignDaysList() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 columns, positions 0–3 fill the first row, and 4 and 5 plus the
                // double-width position 6 fill the second row, so seven days lay out as 4 and 3.
                return position == 6 ? 2 : 1;
            }
        });
        signDaysRecyclerView.setLayoutManager(layoutManager);
        signDaysAdapter = new SignInDayAdapter(context);
        signDaysAdapter.setListener(this);
        signDaysRecyclerView.setAdapter(signDaysAdapter);
        signDaysRecyclerView.addItemDecoration(new GridSpacingDecoration(0, 0, ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(9.6f), 4));
    }

    private void initSmallSignDaysList() {
        // Seven columns put seven day items in one compact row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        smallSignDaysRecyclerView.setLayoutManager(layoutManager);
        smallSignDaysAdapter = new SmallSignInDayAdapter(context);
        smallSignDaysAdapter.setListener(this);
        smallSignDaysRecyclerView.setAdapter(smallSignDaysAdapter);
        smallSignDaysRecyclerView.addItemDecoration(new GridSpacingDecoration(0, 0, 0, ScreenUtil.dpToPx(9.6f), 7));
        smallSignDaysRecyclerView.setHasFixedSize(true);
    }

    /**
     * Must run after setContentView because every lookup uses findViewById. It also creates the
     * three adapters that bindBean later relies on, so it has to run before the presenter delivers
     * any data.
     */
    private void initViews() {
        setOnDismissListener(this);
        // Tapping the view with this id dismisses the dialog, as the cancel view does.
        findViewById(R.id.dialog_sign_layout).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        signInBgView = findViewById(R.id.sign_in_bg);
        BackgroundBuilder.ShapeBuilder.setView(signInBgView).setSolidColor(HSingApplication.
                getResColor(R.color.white), ScreenUtil.dpToPx(13));
        mainTitle = findViewById(R.id.main_title);
        loadingView = findViewById(R.id.loading);
        subTitle = findViewById(R.id.sub_title);
        tipText = findViewById(R.id.tip);
        vipText = findViewById(R.id.vip);
        vipText.setOnClickListener(this);
        signInButton = findViewById(R.id.sign_in);
        signInButton.setEnabled(false);
        signDaysRecyclerView = findViewById(R.id.sign_in_days_layout);
        initSignDaysList();
        ruleText = findViewById(R.id.rule);
        ruleText.setOnClickListener(this);
        badgeText = findViewById(R.id.badge);
        badgeText.setOnClickListener(this);
        bigTreasureBoxImage = findViewById(R.id.big_treasure_box);
        bigTreasureBoxImage.setOnClickListener(this);
        openTreasureBoxText = findViewById(R.id.open_treasure_box);
        openTreasureBoxText.setOnClickListener(this);
        continueTipText = findViewById(R.id.continue_tip);
        smallSignDaysRecyclerView = findViewById(R.id.sign_in_days_layout_small);
        initSmallSignDaysList();
        boxOpenedLayout = findViewById(R.id.cl_signed_box_opened);
        boxNotOpenLayout = findViewById(R.id.cl_signed_box_not_open);
        openBoxAnimLayout = findViewById(R.id.cl_open_box_anim);
        // The box-opening overlay stays hidden until onAwardOpened shows it.
        openBoxAnimLayout.setVisibility(View.GONE);
        openBoxGiftImage = findViewById(R.id.open_box_gift);
        openBoxGiftNum = findViewById(R.id.open_box_gift_num);
        openBoxAnim = findViewById(R.id.open_box_anim);
        bigTreasureBoxGift = findViewById(R.id.big_treasure_box_gift);
        bigTreasureBoxGiftTip = findViewById(R.id.big_treasure_box_gift_tip);
        signedCardLayout = findViewById(R.id.cl_signed_card);
        goldCardRecyclerView = findViewById(R.id.gold_card_recy_view);
        initGoldCardList();
        cardRemainTimes = findViewById(R.id.card_remain_times);
        turnCardAnimView = findViewById(R.id.turn_card_anim_view);
        // The flip view reports completion through onFlipFinished.
        turnCardAnimView.setCallback(this);
    }

    private void goToInvite() {
        openInviteWeb();
    }

    private void showInviteDialog() {
        ConfirmDialog inviteDialog = new ConfirmDialog(context);
        inviteDialog.setGravity(Gravity.CENTER);
        inviteDialog.setMessage(ResourceProvider.getInstance().getString(R.string.sign_in_share_tips));
        // Cancel only closes the confirm dialog. Confirm also opens the invite page, which then
        // dismisses this sign-in dialog.
        inviteDialog.setNegativeButton(HSingApplication.getResString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        inviteDialog.setPositiveButton(HSingApplication.getResString(R.string.go_to_invite), (dialog, which) -> {
            dialog.dismiss();
            goToInvite();
        });
        inviteDialog.show();
    }

    /**
     * The badge, rule and VIP pages open on top and leave this dialog showing; only the invite
     * page dismisses it.
     */
    private void openBadgeWeb() {
        Intent intent = new Intent(getContext(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", ApiConfig.signInUrl);
        context.startActivity(intent);
    }

    private void openRuleWeb() {
        Intent intent = new Intent(getContext(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", ApiConfig.signIn2Url);
        context.startActivity(intent);
    }

    private void openInviteWeb() {
        Intent intent = new Intent(getContext(), ActivityWebActivity.class);
        intent.putExtra("base_webview_url", ApiConfig.signIn3Url);
        // The invite page is opened with the full-web-toolbar extra set.
        intent.putExtra("extra_full_web_toolbar", true);
        context.startActivity(intent);
        dismiss();
    }

    private void openVipWeb() {
        Intent intent = new Intent(getContext(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", ApiConfig.memberUrl);
        context.startActivity(intent);
    }

    /**
     * Returns if the previous set is still running, so repeated opens cannot overlap. At 1200 ms
     * the gift image and count fade in over 100 ms while sliding up from 26dp to 0. At 3100 ms
     * they fade out over 200 ms, so the set ends at about 3300 ms.
     */
    private void playGiftAnimation() {
        if (giftAnimSet != null && giftAnimSet.isStarted()) {
            return;
        }
        giftAnimSet = new AnimatorSet();
        ObjectAnimator animA1 = ObjectAnimator.ofFloat(openBoxGiftImage, "alpha", 0.f, 1.f);
        animA1.setDuration(100);
        animA1.setStartDelay(1200);
        ObjectAnimator animA2 = ObjectAnimator.ofFloat(openBoxGiftImage, "alpha", 1.f, 0.f);
        animA2.setDuration(200);
        animA2.setStartDelay(3100);

        ObjectAnimator animB1 = ObjectAnimator.ofFloat(openBoxGiftNum, "alpha", 0.f, 1.f);
        animB1.setDuration(100);
        animB1.setStartDelay(1200);
        ObjectAnimator animB2 = ObjectAnimator.ofFloat(openBoxGiftNum, "alpha", 1.f, 0.f);
        animB2.setDuration(200);
        animB2.setStartDelay(3100);

        int startY = ScreenUtil.dpToPx(26);
        ObjectAnimator animC1 = ObjectAnimator.ofFloat(openBoxGiftImage, "translationY", startY, 0);
        animC1.setDuration(100);
        animC1.setStartDelay(1200);

        ObjectAnimator animD1 = ObjectAnimator.ofFloat(openBoxGiftNum, "translationY", startY, 0);
        animD1.setDuration(100);
        animD1.setStartDelay(1200);

        // After the fade-out, the overlay and the unopened-box prompt are hidden and the
        // opened-gift image and tip are revealed. onAwardOpened prepared their content beforehand.
        giftAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                openBoxAnimLayout.setVisibility(View.GONE);
                bigTreasureBoxImage.setVisibility(View.GONE);
                openTreasureBoxText.setVisibility(View.GONE);
                bigTreasureBoxGift.setVisibility(View.VISIBLE);
                bigTreasureBoxGiftTip.setVisibility(View.VISIBLE);
            }
        });

        // The two play groups start together; only their start delays order the fade-in before the
        // fade-out.
        giftAnimSet.play(animA1).with(animB1).with(animC1).with(animD1);
        giftAnimSet.play(animA2).with(animB2);
        giftAnimSet.start();
    }

    @Override
    public void onSignInSuccess(SignInBean data) {
        // Only this callback ignores a null bean; onDataLoaded and onDataRefreshed bind whatever
        // they receive.
        if (data == null) {
            return;
        }
        bindBean(data);
    }

    @Override
    public void onDataLoaded(SignInBean data) {
        bindBean(data);
    }

    @Override
    public void onDataRefreshed(SignInBean data) {
        bindBean(data);
        // Binds first so the stored bean and the views match before any automatic sign-in request
        // goes out.
        autoSignIfNeeded(data);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onDayClick(SignInBean.DayBean dayBean, int x, int y) {
        // Today's signed day shows no bubble. A tap while the bubble is open only closes it, so
        // taps toggle the bubble.
        if (dayBean.mIsToday && dayBean.mIsSigned) {
            return;
        }

        if (inviteBubble != null && inviteBubble.isShowing()) {
            inviteBubble.dismiss();
            return;
        }

        // The popup is built once and reused. A non-null background together with outside touch is
        // what lets taps outside close it.
        if (inviteBubble == null) {
            bubbleText = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_sign_in_bubble, null);
            inviteBubble = new PopupWindow(bubbleText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inviteBubble.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
            inviteBubble.setFocusable(true);
            inviteBubble.setTouchable(true);
            inviteBubble.setOutsideTouchable(true);
        }

        String tip = "";
        // Type 0 shows nothing, 1 shows the gold-card text and 2 shows the treasure-box text;
        // other types keep the empty tip.
        switch (dayBean.mType) {
            case 0:
                return;
            case 1:
                tip = HSingApplication.getResString(R.string.sign_in_bubble_gold_card);
                break;
            case 2:
                tip = HSingApplication.getResString(R.string.sign_in_bubble_treasure_box);
                break;
            default:
                break;
        }
        bubbleText.setText(tip);

        // The bubble text is already set at this point, but without a bean there is no anchor to
        // choose, so nothing is shown.
        if (signInBean == null) {
            return;
        }
        // The width comes from the widest line and the height is the font height times the line
        // count, each with padding added. The bubble's horizontal centre is placed at x.
        String[] tips = tip.split("\n");
        int maxWidth = 0;
        for (String s : tips) {
            int w = (int) bubbleText.getPaint().measureText(s);
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        View anchor = signInBean.isSignedIn() ? smallSignDaysRecyclerView : signDaysRecyclerView;
        int offsetX = maxWidth + bubbleText.getPaddingStart() + bubbleText.getPaddingEnd();
        Paint.FontMetricsInt fm = bubbleText.getPaint().getFontMetricsInt();
        int bubbleHeight = (fm.bottom - fm.top) * tips.length + bubbleText.getPaddingTop() + bubbleText.getPaddingBottom();
        int offsetX2 = x - offsetX / 2;
        // The negative offset lifts the drop-down above the anchor's bottom. For example, with an
        // anchor height of 300, y of 120 and a bubble height of 80, offsetY is 260: the popup's
        // top sits 40 px below the anchor's top and its bottom at 120.
        int offsetY = (anchor.getHeight() - y + bubbleHeight);
        if (ApiConfig.isRtlLanguage()) {
            offsetX2 -= anchor.getWidth();
        }
        inviteBubble.showAsDropDown(anchor, offsetX2, -offsetY);
    }

    @Override
    public void onAwardOpenedAt(SignInAward award, int openTimes, int remainTimes) {
        turnCardAnimView.setVisibility(View.VISIBLE);
        // Zero open times is passed to the flip view as the open-all case.
        boolean openAll = (openTimes == 0);
        turnCardAnimView.setAward(award, openAll);
        turnCardAnimView.playFlipAnimation();
    }

    @Override
    public void onFlipFinished() {
        // When the flip ends, the card-count text and the card grid are rebuilt from the stored
        // bean.
        turnCardAnimView.setVisibility(View.GONE);
        if (signInBean != null) {
            updateCardRemainTimes(signInBean);
            updateGoldCard(signInBean);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onAwardOpened(SignInAward award) {
        // The Lottie box animation plays while the gift image and count start fully transparent,
        // so playGiftAnimation can fade them in.
        openBoxAnimLayout.setVisibility(View.VISIBLE);
        openBoxAnim.playAnimation();
        ImageLoader.getInstance().showUrlWith(openBoxGiftImage, award.url, ImageDefaults.giftPlaceholderOptions);
        openBoxGiftImage.setAlpha(0.f);
        openBoxGiftNum.setText("×" + award.num);
        openBoxGiftNum.setAlpha(0.f);

        // The opened-box image and tip are filled in now, so the end listener only has to make
        // them visible.
        ImageLoader.getInstance().showUrlWith(bigTreasureBoxGift, award.url, ImageDefaults.giftPlaceholderOptions);
        bigTreasureBoxGiftTip.setText(buildGiftText(award.name + "×" + award.num));

        playGiftAnimation();
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    public void onGoldCardClick(int x, int y, int locked) {
        boolean open = false, invite = false;
        // Lock value 0 opens the card. Value 1 opens it only when the bean reports enough invites,
        // and otherwise offers the invite dialog. Value 2 only shows a toast, and any other value
        // does nothing.
        switch (locked) {
            case 0:
                open = true;
                break;
            case 1:
                if (signInBean != null && signInBean.isInviteEnough()) {
                    open = true;
                } else {
                    invite = true;
                }
                break;
            case 2:
                ToastUtil.makeText(context, R.string.sign_in_turn_card_times_over, Toast.LENGTH_SHORT).show();
                break;
        }
        if (open) {
            // The tapped coordinates go to the presenter, which answers through onAwardOpenedAt.
            presenter.openAwardAt(x, y);
        } else if (invite) {
            showInviteDialog();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The box image and the open-box text both call openAward. Every click, matched or not,
        // reaches the tracking call at the end.
        switch (v.getId()) {
            case R.id.dialog_sign_layout:
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sign_in:
                ReportUtil.setViewClickContent(v, "首页发现-签到弹窗点签到");
                presenter.signIn();
                break;
            case R.id.vip:
                ReportUtil.setViewClickContent(v, "首页发现-签到弹窗点击VIP加成");
                openVipWeb();
                break;
            case R.id.rule:
                openRuleWeb();
                break;
            case R.id.badge:
                openBadgeWeb();
                break;
            case R.id.open_treasure_box:
            case R.id.big_treasure_box:
                presenter.openAward();
                break;
            default:
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Uses the check_in_dialog style and keeps the context, which is used for adapters, the popup
     * and starting activities.
     */
    public SignInDialog(@NonNull Context context, boolean autoSignIn, SignInManager.SignInDialogListener callback) {
        super(context, R.style.check_in_dialog);
        this.context = context;
        this.autoSignIn = autoSignIn;
        this.dismissCallback = callback;
    }

    public SignInDialog(@NonNull Context context, SignInManager.SignInDialogListener callback) {
        // Without a flag, the dialog never signs in automatically.
        this(context, false, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Without a window, nothing is inflated or loaded.
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_sign_in);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window covers the whole screen with no dimming behind it.
        layoutParams.dimAmount = 0.f;
        window.setAttributes(layoutParams);
        initViews();
        // Loads only after initViews, so the presenter's callbacks find the views and adapters
        // ready.
        presenter.loadData();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is also cleared here, in case the window detaches without onDismiss running.
        sDialogShown = false;
    }

    @Override
    public void show() {
        // Returns if this dialog, or any other instance according to the static flag, is already
        // showing; otherwise it records a screen-view event.
        if (isShowing() || sDialogShown) {
            return;
        }
        super.show();
        sDialogShown = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("$screen_name", "首页发现-签到弹窗显示");
        ReportUtil.trackScreenView(map);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        sDialogShown = false;
        // Both animations are cancelled so they do not keep running after the dialog closes.
        turnCardAnimView.cancelAnimation();
        openBoxAnim.cancelAnimation();
        SignInManager.SignInDialogListener l = dismissCallback;
        if (l != null) {
            l.onClose();
        }
    }
}
