/*
 * Bottom-sheet dialog for turning a gift challenge on or off and for editing its duration and
 * target score; changes are sent through KRoomJNI.setGiftChallenge. Saved state comes from the
 * Bundle held by KRoomHandler, under the keys "op", "timelong" and "score", and both the
 * constructor and showWithListener sync the switch and the confirm button to it. chooseIndex is
 * shared by the duration dropdown, the confirm-enable checks and every send, and it indexes the
 * parallel timeLabels and timeLongs lists. When PK, lottery, duet or vote is running, enabling
 * goes through a ConfirmDialog that sets pendingSubmit instead of sending, so the send waits for a
 * later submit() call.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KRoomJNI;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.DialogWebActivity;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ToastUtil;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

/**
 * 挑战模式
 */
public final class GiftChallengeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Inflated once in the constructor and installed as the window content in onCreate; clicks on
     * the bare root reach onClick, where they only collapse an open dropdown.
     */
    private final View rootView;
    private final TextView timeChooseText;
    /**
     * Dropdown labels; index i pairs with timeLongs index i (nine entries each), and timeViews is
     * sized from this array's length.
     */
    private final String[] timeLabels = new String[]{
            HSingApplication.getResString(R.string.sec30), HSingApplication.getResString(R.string.sec45), HSingApplication.getResString(R.string.sec60),
            HSingApplication.getResString(R.string.sec90), HSingApplication.getResString(R.string.sec120), HSingApplication.getResString(R.string.sec150),
            HSingApplication.getResString(R.string.sec180), HSingApplication.getResString(R.string.sec210), HSingApplication.getResString(R.string.sec240)
    };
    /**
     * Duration values sent to setGiftChallenge and compared against the saved "timelong"; the
     * comparisons unbox the Integer, so they compare values.
     */
    private final ArrayList<Integer> timeLongs = CollectionsKt.arrayListOf(30,45,60,90,120,150,180,210,240);
    /**
     * Scroll wrapper around the duration rows, toggled between GONE and VISIBLE to open and close
     * the dropdown.
     */
    private final NestedScrollView timeListScroll;
    private final LinearLayout timeContainer;
    /**
     * Starts at 0, the first duration, unless the constructor finds the saved "timelong" among
     * timeLongs.
     */
    private int chooseIndex;
    private HSingTextXView confirmButton;
    private EditText scoreEdit;
    /**
     * Row views are kept so that opening the dropdown can recolour the selected row and reset the
     * others.
     */
    private HSingTextXView[] timeViews = new HSingTextXView[timeLabels.length];
    private SwitchButton openSwitch;
    private OnItemSelectListener challengeListener;
    /**
     * Built on the first conflict with a running mode, then reused for later conflicts.
     */
    private ConfirmDialog challengeDialog;
    /**
     * Set true only by the conflict dialog's confirm handler; cleared by submit() and at each
     * showWithListener.
     */
    private boolean pendingSubmit;

    public GiftChallengeDialog(Context context) {
        super(context, R.style.dialog2);
        // Inflated with no parent, so sizing and placement come from the window attributes set in
        // onCreate.
        rootView = View.inflate(context, R.layout.dialog_gift_challenge, null);
        rootView.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.gift_challenger_title)).setText(HSingApplication.getResString(R.string.gift_challenge));
        ((TextView) rootView.findViewById(R.id.gift_challenger_ill)).setText(HSingApplication.getResString(R.string.rule_details));
        ((TextView) rootView.findViewById(R.id.gift_challenger_ill2)).setText(HSingApplication.getResString(R.string.gift_challenge_tx));
        ((TextView) rootView.findViewById(R.id.gift_challenger_time)).setText(HSingApplication.getResString(R.string.gift_challenge_time));
        ((TextView) rootView.findViewById(R.id.gift_challenger_score)).setText(HSingApplication.getResString(R.string.gift_challenge_score));
        ((TextView) rootView.findViewById(R.id.gift_challenger_score2)).setHint(HSingApplication.getResString(R.string.gift_challenge_score_input));
        ((TextView) rootView.findViewById(R.id.gift_challenger_open)).setText(HSingApplication.getResString(R.string.gift_challenge_open));

        // These four views, plus the confirm button and the score field, all route to this
        // dialog's onClick.
        rootView.findViewById(R.id.gift_challenger_ill).setOnClickListener(this);
        rootView.findViewById(R.id.gift_challenger_time_rl).setOnClickListener(this);
        rootView.findViewById(R.id.gift_challenge_ll).setOnClickListener(this);
        rootView.findViewById(R.id.gift_challenger_open_click).setOnClickListener(this);

        timeChooseText = rootView.findViewById(R.id.gift_challenger_time_choose);
        // chooseIndex is still 0 here, so the first label shows until the loop below matches a
        // saved duration.
        timeChooseText.setText(timeLabels[chooseIndex]);
        timeListScroll =  rootView.findViewById(R.id.gift_challenger_times_sv);
        confirmButton = rootView.findViewById(R.id.gift_challenger_change);
        confirmButton.setText(HSingApplication.getResString(R.string.confirm));
        confirmButton.setOnClickListener(this);
        scoreEdit = rootView.findViewById(R.id.gift_challenger_score2);
        scoreEdit.setOnClickListener(this);
        scoreEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Clamps the typed score to 100000.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    int giftV;
                    try {
                        // Text that is not a number or does not fit in an int becomes
                        // Integer.MAX_VALUE, so it is treated as too large and clamped.
                        giftV = Integer.valueOf(String.valueOf(s));
                    } catch (NumberFormatException e) {
                        giftV = Integer.MAX_VALUE;
                    }
                    // Example: typing "123456" gives 123456 > 100000, so the text becomes
                    // "100000"; that setText calls this watcher again, and 100000 is not > 100000,
                    // so the recursion stops.
                    if (giftV > 100000){
                        scoreEdit.setText("100000");
                        // setText leaves the cursor at the start, so it is moved back to the end
                        // of the clamped text.
                        scoreEdit.setSelection(scoreEdit.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables confirm only when the entry differs from the saved challenge; with no
                // bundle, the enabled state is left as it is.
                KRoomHandler kRoomHandler = KRoomHandler.getInstance();
                Bundle bundle = kRoomHandler.getBundle();
                if (bundle != null) {
                    if (!TextUtils.isEmpty(scoreEdit.getText().toString())) {
                        // Example: saved timelong 60 and score 500, chooseIndex 2 (60) and text
                        // "500" give equal values, so confirm is disabled; changing either value
                        // enables it.
                        confirmButton.setEnabled(! (bundle.getInt("timelong") == timeLongs.get(chooseIndex) && bundle.getInt("score") == Integer.valueOf(scoreEdit.getText().toString())));
                    }else {
                        // An empty score keeps confirm clickable, so pressing it shows the
                        // empty-score toast.
                        confirmButton.setEnabled(true);
                    }
                }
            }
        });
        scoreEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus closes an open duration list so it does not stay over the keyboard
                // area.
                if (b && timeListScroll.getVisibility() == View.VISIBLE) {
                    // 关闭下拉列表
                    collapseTimeList();
                }
            }
        });
        scoreEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 软键盘的完成键被按下
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key goes through the confirm button's normal click path, including
                    // validation and tracking.
                    confirmButton.performClick();
                }
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs.
                return false;
            }
        });
        openSwitch = (SwitchButton) rootView.findViewById(R.id.gift_challenger_open2);
        timeContainer = (LinearLayout) rootView.findViewById(R.id.gift_challenger_times);
        KRoomHandler kRoomHandler = KRoomHandler.getInstance();
        Bundle bundle = kRoomHandler.getBundle();
        // Builds one clickable row per duration, with a divider after each row except the last, so
        // nine rows get eight dividers.
        for (int i = 0, count = timeLabels.length; i < count; i++) {
            final int index = i;
            HSingTextXView textView = new HSingTextXView(context);
            textView.setTextSize(14);
            textView.setTextColor(HSingApplication.getResColor(R.color.black11));
            textView.setGravity(Gravity.CENTER);
            textView.setText(timeLabels[i]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Selecting a row updates the shared index and the header text, re-runs the
                    // same confirm-enable rule as the score watcher, and then closes the list.
                    chooseIndex = index;
                    timeChooseText.setText(timeLabels[index]);
                    KRoomHandler kRoomHandler = KRoomHandler.getInstance();
                    Bundle bundle = kRoomHandler.getBundle();
                    if (bundle != null) {
                        if (!TextUtils.isEmpty(scoreEdit.getText().toString())) {
                            confirmButton.setEnabled(! (bundle.getInt("timelong") == timeLongs.get(chooseIndex) && bundle.getInt("score") == Integer.valueOf(scoreEdit.getText().toString())));
                        }else {
                            confirmButton.setEnabled(true);
                        }
                    }
                    collapseTimeList();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Rows are 38.33dp tall and dividers 0.33dp, both full width.
            timeContainer.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(38.33f));
            if (i != timeLabels.length - 1) {
                ImageView view = new ImageView(context);
                view.setBackgroundColor(HSingApplication.getResColor(R.color.divider_color));
                timeContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(0.33f));
            }
            timeViews[i] = textView;
            // Preselects the row whose value equals the saved "timelong"; the values are distinct,
            // so at most one row matches, and with no match chooseIndex stays 0.
            if (bundle != null) {
                if (bundle.getInt("timelong") == timeLongs.get(i)){
                    chooseIndex = i;
                    timeChooseText.setText(timeLabels[i]);
                }
            }
        }
        // A non-zero "op" means a challenge is already on: the switch is shown on and the saved
        // score is restored.
        if (bundle != null && bundle.getInt("op") != 0) {
            openSwitch.setChecked(true);
            confirmButton.setVisibility(View.VISIBLE);
            int score = bundle.getInt("score");
            // This setText fires the score watcher, and the next line then forces confirm off
            // because the restored values equal the saved ones.
            scoreEdit.setText(String.valueOf(score));
            confirmButton.setEnabled(false);
        } else {
            openSwitch.setChecked(false);
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the header arrow to the down icon and hides the list; it is called from the row
     * clicks, the score focus change and onClick.
     */
    public final void collapseTimeList() {
        Drawable down = getContext().getResources().getDrawable(R.drawable.time_down);
        // setCompoundDrawablesRelative draws using the drawable's own bounds, so they are set to
        // its minimum size first.
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timeChooseText.setCompoundDrawablesRelative(null, null, down, null);
        } else {
            timeChooseText.setCompoundDrawablesRelative(null, null, down, null);
        }
        timeListScroll.setVisibility(View.GONE);
    }

    /**
     * Completes a start that the conflict dialog deferred, or otherwise resets the form to an
     * empty score and the first duration.
     */
    public final void submit() {
        if (pendingSubmit) {
            pendingSubmit = false;
            // Sends using the selection and score text as they are at the time of this call.
            KRoomJNI.setGiftChallenge(1, timeLongs.get(chooseIndex), Integer.valueOf(scoreEdit.getText().toString()));
        }else {
            scoreEdit.setText("");
            chooseIndex = 0;
            timeChooseText.setText(timeLabels[chooseIndex]);
        }
    }

    /**
     * Shows the dialog and re-syncs the switch, confirm visibility and confirm enablement with the
     * current bundle, because the saved state can change between showings.
     */
    public final void showWithListener( OnItemSelectListener listener){
        super.show();
        // Drops any deferred submit left over from an earlier showing.
        pendingSubmit = false;
        if (openSwitch != null){
            KRoomHandler kRoomHandler = KRoomHandler.getInstance();
            Bundle bundle = kRoomHandler.getBundle();
            if (bundle != null && bundle.getInt("op") != 0) {
                openSwitch.setChecked(true);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                openSwitch.setChecked(false);
                confirmButton.setVisibility(View.GONE);
            }
            // Same rule as the score watcher, except that a missing bundle enables confirm here
            // instead of leaving it unchanged.
            if (bundle != null && !TextUtils.isEmpty(scoreEdit.getText().toString())) {
                confirmButton.setEnabled(! (bundle.getInt("timelong") == timeLongs.get(chooseIndex) && bundle.getInt("score") == Integer.valueOf(scoreEdit.getText().toString())));
            }else {
                confirmButton.setEnabled(true);
            }
            scoreEdit.clearFocus();
        }
        // Stored for the conflict dialog's confirm handler, which calls it before deferring the
        // submit.
        challengeListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // While the dropdown is open, any click except on the time header only closes the list and
        // is consumed; the header click is left for its own toggle case.
        if (view.getId() != R.id.gift_challenger_time_rl && timeListScroll.getVisibility() == View.VISIBLE) {
            // 关闭下拉列表
            collapseTimeList();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.gift_challenger_ill:
                KeyboardUtils.hideKeyboard(scoreEdit);
                // Opens the rules page in DialogWebActivity, passing the URL, a full-web flag and
                // a 0.83f ratio as extras, and hides the keyboard first.
                Intent intent = new Intent(HSingApplication.getAppContext(), DialogWebActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.giftChallengeRuleUrl);
                intent.putExtra("extra_full_web", true);
                intent.putExtra("extra_hw_ratio", 0.83f);
                ActivityLauncher.start(getContext(), intent);
                break;
            case R.id.gift_challenger_open_click:
                // 开启关闭
                if (openSwitch.isChecked()) {
                    openSwitch.setChecked(false);
                    KRoomJNI.setGiftChallenge(0, 0, 0);
                    confirmButton.setVisibility(View.GONE);
                    dismiss();
                } else {
                    // Turning on requires a score in 1..100000; for example "0" shows the limit
                    // toast and leaves the switch off.
                    if (TextUtils.isEmpty(scoreEdit.getText().toString())) {
                        // 分数不能为空
                        ToastUtil.showToast(getContext(), HSingApplication.getResString(R.string.input_score_hint));
                    }else if (Integer.valueOf(scoreEdit.getText().toString()) > 100000 || Integer.valueOf(scoreEdit.getText().toString()) <= 0){
                        ToastUtil.showToast(getContext(), HSingApplication.getResString(R.string.input_score_limit_hint));
                    } else {
                        // If any of PK, lottery, duet or vote is running, the user must confirm a
                        // mode change before the challenge can start.
                        if (RoomModuleHub.getGiftModule().isPkRunning()
                                || RoomModuleHub.getGiftModule().isLotteryRunning()
                                || RoomModuleHub.getGiftModule().isDuetRunning()
                                || RoomModuleHub.getGiftModule().isVoteRunning()){
                            // 弹窗提示
                            if (challengeDialog == null) {
                                challengeDialog = new ConfirmDialog(getContext());
                                challengeDialog.setContentGravity(Gravity.CENTER);
                                challengeDialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
                                challengeDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), CancelListener.CANCEL_LISTENER);
                            }
                            challengeDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new OnItemSelectListener() {
                                @Override
                                public void onItemSelect(DialogHandle dialog, int which) {
                                    // If a song is playing or PK is active, only a toast is shown
                                    // and this dialog stays open; otherwise PK is switched off,
                                    // the listener is notified, pendingSubmit is set and this
                                    // dialog closes, leaving the setGiftChallenge call to
                                    // submit().
                                    dialog.cancel();
                                    KRoomHandler kRoomHandler = KRoomHandler.getInstance();
                                    if (kRoomHandler.getKRoomFragment().isSongPlaying() || kRoomHandler.isPkActive()) {
                                        ToastUtil.showToast(getContext(), ResourceHelper.getInstance().getString(R.string.switch_pk_tips));
                                    }else {
                                        KRoomJNI.switchPK(0);
                                        challengeListener.onDialogClick(dialog, which);
                                        pendingSubmit = true;
                                        dismiss();
                                    }
                                }
                            });
                            challengeDialog.setContent(HSingApplication.getResString(R.string.change_mode_challenge_hint));
                            challengeDialog.show();
                        }else {
                            // No conflict: the challenge starts at once, and confirm is disabled
                            // because the sent values now match the current entry.
                            openSwitch.setChecked(true);
                            KRoomJNI.setGiftChallenge(1, timeLongs.get(chooseIndex), Integer.valueOf(scoreEdit.getText().toString()));
                            confirmButton.setEnabled(false);
                            confirmButton.setVisibility(View.VISIBLE);
                            dismiss();
                        }
                    }
                }
                break;
            case R.id.gift_challenger_time_rl:
                // 展开下拉列表
                if (timeListScroll.getVisibility() == View.GONE) {
                    Drawable up = getContext().getResources().getDrawable(R.drawable.time_up);
                    up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        timeChooseText.setCompoundDrawablesRelative(null, null, up, null);
                    } else {
                        timeChooseText.setCompoundDrawablesRelative(null, null, up, null);
                    }
                    timeListScroll.setVisibility(View.VISIBLE);
                    for (int i = 0, count = timeLabels.length; i < count; i++) {
                        if (i == chooseIndex) {
                            timeViews[i].setTextColor(HSingApplication.getResColor(R.color.orange));
                            timeViews[i].setBackgroundColor(HSingApplication.getResColor(R.color.orange_10));
                        } else {
                            timeViews[i].setTextColor(HSingApplication.getResColor(R.color.black11));
                            timeViews[i].setBackgroundColor(HSingApplication.getResColor(R.color.transparent));
                        }
                    }
                } else {
                    //隐藏
                    collapseTimeList();
                }
                break;
            case R.id.gift_challenger_change:
                // The confirm button applies the same 1..100000 validation as turning the switch
                // on.
                if (TextUtils.isEmpty(scoreEdit.getText().toString())) {
                    // 分数不能为空
                    ToastUtil.showToast(getContext(), HSingApplication.getResString(R.string.input_score_hint));
                } else if (Integer.valueOf(scoreEdit.getText().toString()) > 100000 || Integer.valueOf(scoreEdit.getText().toString()) <= 0){
                    ToastUtil.showToast(getContext(), HSingApplication.getResString(R.string.input_score_limit_hint));
                } else {
                    // The update is sent only while the switch is on; otherwise the click does
                    // nothing after validation.
                    if (openSwitch.isChecked()) {
                        KRoomJNI.setGiftChallenge(1, timeLongs.get(chooseIndex), Integer.valueOf(scoreEdit.getText().toString()));
                        dismiss();
                    }
                }
                break;
            case R.id.gift_challenge:
                dismiss();
                break;
        }
        // Tracks every click that did not return early above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(rootView);
        WindowManager.LayoutParams params = window.getAttributes();
        // The sheet spans the full width, wraps its content, sits at the bottom with a 0.4 dim and
        // slides in using the showFromBottom animation.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.4f;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.showFromBottom);
        // Clears the alternate input-method focus flag so the score field can work with the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
