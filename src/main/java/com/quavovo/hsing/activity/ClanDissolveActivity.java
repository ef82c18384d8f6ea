/*
 * Shows the screen where the clan can be dissolved or handed over to a new leader. Each server
 * action shows a loading dialog, sends a FamilyRequests call, and gets its answer back as an
 * EventBus message. onEvent hides that dialog and updates the screen. At first, button state comes
 * from the member count passed in the intent; the flags in the clan detail then replace it, and
 * that detail is loaded at start and again after a transfer is cancelled. A transfer runs from the
 * button to the member picker, back through onActivityResult to the transfer request, and ends in
 * a progress line whose links cancel the transfer or open the chosen user's page.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanPeople;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ClickableSpanMovementMethod;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialog2;

/**
 * Holds four pieces of state: the clan passed in, the member's clan info, the leader picked in
 * this session and the loaded detail. The last two stay null until the picker returns a user or
 * the first detail event succeeds.
 */
public class ClanDissolveActivity extends BasicActivity implements EventBus.EventListener{

    /**
     * Read from the intent with no null check, yet initViews reads memberNum and every request
     * reads fid, so the launching intent must carry it.
     */
    private Clan clan;
    /**
     * Only passed on unchanged to the member picker; nothing in this screen reads its contents.
     */
    private Clan.ClanUserInfo clanUserInfo;
    /**
     * Overwritten by each picker result, with null when the result has no user, and preferred over
     * the detail's user when opening a profile.
     */
    private ClanPeople newLeader;

    @BindView(R.id.dissolve_clan_condition_tip_tv)
    HSingTextXView dissolveClanConditionTipTv;
    @BindView(R.id.dissolve_clan_condition_tv)
    HSingTextXView dissolveClanConditionTv;
    @BindView(R.id.dissolve_clan_btn)
    HSingTextXView dissolveClanBtn;
    @BindView(R.id.dissolve_ll)
    LinearLayout dissolveLl;
    @BindView(R.id.transfer_clan_condition_tip_tv)
    HSingTextXView transferClanConditionTipTv;
    @BindView(R.id.transfer_clan_condition_tv)
    HSingTextXView transferClanConditionTv;
    @BindView(R.id.transfer_clan_explain_tip_tv)
    HSingTextXView transferClanExplainTipTv;
    @BindView(R.id.transfer_clan_explain_tv)
    HSingTextXView transferClanExplainTv;
    @BindView(R.id.transfer_clan_progress_tip_tv)
    HSingTextXView transferClanProgressTipTv;
    @BindView(R.id.transfer_clan_progress_tv)
    HSingTextXView transferClanProgressTv;
    @BindView(R.id.transfer_clan_btn)
    HSingTextXView transferClanBtn;

    @BindView(R.id.transfer_ll)
    LinearLayout transferLl;

    /**
     * Both dialogs are built on first use and reused on later clicks.
     */
    private ConfirmDialog dissolveDialog;
    private ConfirmDialog cancelTransferDialog;

    /**
     * Null until the first successful 6829 event; its can_dismiss/can_transfer flags drive the
     * buttons and its transfer_log and uinfo drive the progress line.
     */
    private Clan clanDetail;

    /**
     * Every request in this screen shows the loading dialog before sending, so it is hidden first
     * for any registered type, whether the result is success or failure.
     */
    @Override
    public void onEvent(EventBus.EventMessage msg) {
        LoadingDialog2.hideLoading();
        int type = msg.type;
        switch (type) {
            case 6829:
                if (msg.success) {
                    try {
                        // Any exception from this cast or the two updates below lands in the catch
                        // and becomes a parse-error toast instead of a crash.
                        clanDetail = (Clan) msg.data;
                        updateButtons();
                        updateTransferStatus();
                    } catch (Exception e) {
                        CustomToast.showStringById(this, R.string.parse_error);
                    }
                } else {
                    CustomToast.showPlainText(this, msg.errorMessage);
                }
                break;
            case 6831:
                if (msg.success) {
                    onDissolveSuccess();
                } else {
                    CustomToast.showPlainText(this, msg.errorMessage);
                }
                break;
            case 6832:
                if (msg.success) {
                    // Once the transfer request is accepted, both actions are blocked and the
                    // progress line switches to the pending form with its cancel link.
                    setButtonEnabled(transferClanBtn, false);
                    setButtonEnabled(dissolveClanBtn, false);
                    // msg.requestTag carries the chosen user, so the progress line gets the nick
                    // without reloading the clan detail.
                    UserInfo userInfo = (UserInfo) msg.requestTag;
                    showTransferProgress(false, userInfo.nick);
                    CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.send_transfer_apply_success));
                } else {
                    CustomToast.showPlainText(this, msg.errorMessage);
                }
                break;
            case 6833:
                if (msg.success) {
                    // Both buttons stay disabled until the reloaded clan detail supplies the
                    // can_dismiss/can_transfer flags.
                    setButtonEnabled(dissolveClanBtn, false);
                    setButtonEnabled(transferClanBtn, false);
                    transferClanProgressTv.setVisibility(View.GONE);
                    transferClanProgressTipTv.setVisibility(View.GONE);
                    loadClanDetail();
                } else {
                    CustomToast.showPlainText(this, msg.errorMessage);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7 is the request code used when picking the new leader
        if (requestCode == 7 && data != null) {
            // A result without the "user" extra sets newLeader back to null and sends nothing.
            newLeader = (ClanPeople) data.getSerializableExtra("user");
            if (newLeader != null) {
                submitTransferClan();
            }
        }
    }

    /**
     * The order matters: views are bound before initViews uses them, and extras are read before
     * anything touches clan. Listeners are registered before loadClanDetail sends its request, so
     * the 6829 answer has a receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_dissolve);
        ToolbarHelper.setBackTitle(getToolbar(), this,
                ResourceHelper.getInstance()
                        .getString(R.string.clan_key_dissolve_clan), clickListener);
        ButterKnife.bind(this);
        EventBus.getInstance().register(this, 6829,
                6831, 6832,
                6833);
        readIntentExtras();
        initViews();
        loadClanDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops later events from reaching this activity's views once it is destroyed.
        EventBus.getInstance().unregister(this);
    }

    /**
     * Dissolving asks for confirmation first, while a transfer goes straight to the member picker.
     */
    @OnClick({R.id.dissolve_clan_btn, R.id.transfer_clan_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dissolve_clan_btn:
                getDissolveDialog().show();
                break;
            case R.id.transfer_clan_btn:
                openLeaderChooser();
                break;
        }
    }

    /**
     * With transferFinish true the line is plain finished text. Otherwise the formatted progress
     * text gets one clickable span over its trailing cancel text and, when nick is non-empty,
     * another span over the nick.
     */
    private void showTransferProgress(boolean transferFinish, String nick) {
        transferClanProgressTv.setVisibility(View.VISIBLE);
        transferClanProgressTipTv.setVisibility(View.VISIBLE);
        SpannableStringBuilder builder;
        if (transferFinish) {
            builder = new SpannableStringBuilder(HSingApplication.getResString(R.string.transfer_clan_finish));
        } else {
            builder = new SpannableStringBuilder(TextUtil.format2(ResourceHelper.getInstance().getString(R.string.transfer_clan_progress), nick));
            // Only the length of this string is used, to place the cancel span; for example, a
            // 20-character progress text and a 4-character cancel string give a span from 16 to
            // 20, end exclusive.
            String cancelString = ResourceHelper.getInstance().getString(R.string.cancel_transfer_clan);
            // the cancel text sits at the end of the progress text
            builder.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    // Tapping the link opens the confirm dialog rather than cancelling at once.
                    getCancelTransferDialog().show();
                    // Reports the tap to the analytics helper after handling it.
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_1349FD));
                    ds.setUnderlineText(true);
                }
            }, builder.length() - cancelString.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (nick != null && nick.length() > 0) {
                // indexOf finds the first match, so the nick span lands on the first place the
                // nick's characters appear in the formatted text.
                int index = builder.toString().indexOf(nick);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        openUserSpace();
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.color_1349FD));
                        ds.setUnderlineText(false);
                    }
                }, index, index + nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        transferClanProgressTv.setText(builder);
        // The movement method is what lets the spans react to taps; the finished text has no
        // spans, so it is left without one.
        if (!transferFinish) {
            transferClanProgressTv.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        }
    }

    /**
     * The answer arrives as event 6833, which reloads the clan detail.
     */
    private void cancelTransferClan() {
        LoadingDialog2.showLoading(ClanDissolveActivity.this);
        FamilyRequests.getInstance().cancelTransfer(clan.fid);
    }

    /**
     * The left "no" button only dismisses; the right "yes" button sends the cancel request and
     * then dismisses.
     */
    private ConfirmDialog getCancelTransferDialog() {
        if (cancelTransferDialog != null) {
            return cancelTransferDialog;
        }
        OnItemSelectListener cancel = new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle dialog, int item) {
                dialog.dismiss();
            }
        };
        OnItemSelectListener confirm = new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle dialog, int item) {
                cancelTransferClan();
                dialog.dismiss();
            }
        };
        cancelTransferDialog = createDialog(ResourceHelper.getInstance().getString(R.string
                .cancel_transfer_clan_dialog_tip), ResourceHelper.getInstance()
                .getString(R.string.no), ResourceHelper.getInstance().getString(R.string.yes), cancel, confirm);
        return cancelTransferDialog;
    }

    /**
     * Shared dialog builder: a centered message under the "tip" title, the first label and
     * listener on the left button, the second on the right.
     */
    private ConfirmDialog createDialog(String message, String one, String two, OnItemSelectListener
            clickOne, OnItemSelectListener clickTwo) {
        ConfirmDialog dialog = new ConfirmDialog(ClanDissolveActivity.this);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessage(message);
        dialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
        dialog.setLeftButton(one, clickOne);
        dialog.setRightButton(two, clickTwo);
        return dialog;
    }

    /**
     * The answer to the confirmed request arrives as event 6831; on success the screen closes
     * through onDissolveSuccess.
     */
    private ConfirmDialog getDissolveDialog() {
        if (dissolveDialog != null) {
            return dissolveDialog;
        }
        OnItemSelectListener cancel = new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle dialog, int item) {
                dialog.dismiss();
            }
        };
        OnItemSelectListener confirm = new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle dialog, int item) {
                dialog.dismiss();
                dissolveClan();
            }
        };
        dissolveDialog = createDialog(ResourceHelper.getInstance().getString(R.string.dissolve_clan_dialog_tip),
                ResourceHelper.getInstance().getString(R.string.cancel), ResourceHelper.getInstance().getString(R.string.confirm), cancel, confirm);
        return dissolveDialog;
    }

    /**
     * Called only from onActivityResult after newLeader was checked to be non-null; the answer
     * arrives as event 6832.
     */
    private void submitTransferClan() {
        LoadingDialog2.showLoading(ClanDissolveActivity.this);
        FamilyRequests.getInstance().createTransferApply(clan.fid, newLeader);
    }

    private void dissolveClan() {
        LoadingDialog2.showLoading(ClanDissolveActivity.this);
        // Here fid is sent as a string, as in loadClanDetail, while the two transfer requests take
        // clan.fid directly.
        FamilyRequests.getInstance().dismissFamily(String.valueOf(clan.fid));
    }

    private void readIntentExtras() {
        clan = (Clan) getIntent().getSerializableExtra("extra_clan");
        clanUserInfo = (Clan.ClanUserInfo) getIntent().getSerializableExtra("extra_clan_user_info");
    }

    /**
     * Marks the member list with isChooseLeader and waits for its result under request code 7.
     */
    private void openLeaderChooser() {
        Intent intent = new Intent(this, ClanPeopleActivity.class);
        intent.putExtra(ClanPeopleActivity.EXTRA_CLAN, clan);
        intent.putExtra(ClanPeopleActivity.EXTRA_CLAN_USERINFO, clanUserInfo);
        intent.putExtra("isChooseLeader", true);
        startActivityForResult(intent, 7);
    }

    /**
     * Uses the leader picked in this session if there is one; otherwise it falls back to the uid
     * in the loaded detail's uinfo, the same user whose nick the progress line shows.
     */
    private void openUserSpace() {
        Intent intent = new Intent(this, UserSpaceActivity.class);
        if (newLeader != null) {
            intent.putExtra("uid", newLeader.getUid());
        } else {
            intent.putExtra("uid", clanDetail.uinfo.uid);
        }
        ActivityLauncher.launch(ClanDissolveActivity.this, intent);
    }

    /**
     * The server flags replace the member-count rule that initViews applied to the dissolve
     * button.
     */
    private void updateButtons() {
        setButtonEnabled(dissolveClanBtn, clanDetail.can_dismiss);
        setButtonEnabled(transferClanBtn, clanDetail.can_transfer);
    }

    /**
     * Status "1" shows the finished text. Status "2" shows pending progress with the detail's
     * nick; a missing nick becomes "", so no nick span is added. Any other status, including "3",
     * leaves the progress views as they are.
     */
    private void updateTransferStatus() {
        if (clanDetail.transfer_log != null && clanDetail.transfer_log.status != null) {
            switch (clanDetail.transfer_log.status) {
                case "1":
                    showTransferProgress(true, null);
                    break;
                case "2":
                    String nick = clanDetail.uinfo.nick;
                    showTransferProgress(false, nick != null ? nick : "");
                    break;
                case "3":

                    break;
            }
        }
    }

    /**
     * Fills the fixed texts and card backgrounds and sets the first button states; the transfer
     * button stays disabled until the detail's flag arrives.
     */
    private void initViews() {
        dissolveClanConditionTipTv.setText(ResourceHelper.getInstance().getString(R.string.dissolve_clan_condition_tip));
        dissolveClanConditionTv.setText(ResourceHelper.getInstance().getString(R.string.dissolve_clan_condition));
        dissolveClanBtn.setText(ResourceHelper.getInstance().getString(R.string.dissolve_clan_btn));
        transferClanBtn.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_btn));
        transferClanConditionTipTv.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_condition_tip));
        transferClanConditionTv.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_condition));
        transferClanExplainTipTv.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_explain_tip));
        transferClanExplainTv.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_explain));
        transferClanProgressTipTv.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_progress_tip));
        transferClanProgressTv.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_progress));

        BackgroundBuilder.ShapeBuilder.of(dissolveLl).fillRounded(Color.WHITE, ScreenUtil.dpToPx(10));
        BackgroundBuilder.ShapeBuilder.of(transferLl).fillRounded(Color.WHITE, ScreenUtil.dpToPx(10));
        // dissolving is only offered to clans with fewer than 15 members
        if (clan.memberNum < 15) {
            // With memberNum 14 the button starts enabled and with 15 it starts disabled, until
            // updateButtons applies the server flag.
            setButtonEnabled(dissolveClanBtn, true);
        } else {
            setButtonEnabled(dissolveClanBtn, false);
        }
        setButtonEnabled(transferClanBtn, false);
    }

    /**
     * Sets result code 6, passing back the intent this screen was started with, then closes the
     * screen.
     */
    private void onDissolveSuccess() {
        setButtonEnabled(dissolveClanBtn, false);
        CustomToast.showPlainText(ClanDissolveActivity.this, ResourceHelper.getInstance()
                .getString(R.string.dissolve_clan_success));
        setResult(6, getIntent());
        finish();
    }

    /**
     * Besides toggling enabled state, it repaints the button's background: a two-color gradient
     * when enabled, or the d8d8d8 color resource when disabled. Both branches pass the same 20dp
     * value to applyShape, so only the fill changes.
     */
    private void setButtonEnabled(View button,  boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            int[] colors = new int[] {0xFFFC0274, 0xFFFC5228};
            BackgroundBuilder.ShapeBuilder.of(button)
                    .applyShape(colors, GradientDrawable.Orientation.RIGHT_LEFT, 0, ScreenUtil.dpToPx(20), 0, 0);
        } else {
            BackgroundBuilder.ShapeBuilder.of(button)
                    .applyShape(null, null, getResources().getColor(R.color
                            .d8d8d8), ScreenUtil.dpToPx(20), 0, 0);
        }
    }

    /**
     * The answer arrives as event 6829, which stores clanDetail and refreshes the buttons and the
     * progress line.
     */
    private void loadClanDetail() {
        LoadingDialog2.showLoading(this);
        FamilyRequests.getInstance().showDismissAndTransferStatus(String.valueOf(clan.fid));
    }
}
