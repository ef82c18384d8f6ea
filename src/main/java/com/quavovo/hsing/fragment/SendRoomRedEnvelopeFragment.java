/*
 * Shows a dialog for handing out a red envelope in a room. The user enters a total coin amount and
 * a number of shares, chooses luck-based or equal shares, and sends. initData reads limits from
 * GiftManager's open config over built-in defaults, fills every label, and installs a watcher that
 * swaps a progress image as the amount crosses the configured thresholds. Clicks from the bound
 * views reach onViewClicked, which switches the type, opens the records, toggles the rules or
 * calls send. send runs checkInput, checkSplit and checkWallet in that order, because checkInput
 * parses the fields into totalCoin and splitNum, which the other two read; only when all three
 * pass does it call the native send and report an event.
 */
package com.quavovo.hsing.fragment;

import JNI.pack.KRoomJNI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.RedEnvelopeRecordsActivity;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.Locale;
import java.util.Map;

public class SendRoomRedEnvelopeFragment extends BasicFragment {
    private static final String TAG = SendRoomRedEnvelopeFragment.class.getSimpleName();

    /**
     * These view fields are filled by the generated binding class when onCreateView binds
     * rootView, and none of them can be used before that.
     */
    @BindView(R.id.sub_title)
    TextView mSubTitle;
    @BindView(R.id.type_depend_luck)
    TextView mTypeDependLuck;
    @BindView(R.id.type_normal)
    TextView mTypeNormal;
    @BindView(R.id.type_recommend)
    TextView mTypeRecommend;
    @BindView(R.id.total_money_edit)
    EditText mTotalMoneyEdit;
    @BindView(R.id.total_money_tv)
    TextView mTotalMoneyTv;
    @BindView(R.id.gold_tv)
    TextView mGoldTv;
    @BindView(R.id.split_number_edit)
    EditText mSplitNumberEdit;
    @BindView(R.id.split_number_tv)
    TextView mSplitNumberTv;
    @BindView(R.id.number_tv)
    TextView mNumberTv;
    @BindView(R.id.hand_out_btn)
    TextView mSendBtn;
    @BindView(R.id.look_records)
    TextView mLookRecords;
    @BindView(R.id.group_play_rules)
    Group mGroupPlayRules;
    @BindView(R.id.play_rules_title_1)
    TextView mPlayRulesTitle1;
    @BindView(R.id.play_rules_content_1)
    TextView mPlayRulesContent1;
    @BindView(R.id.play_rules_title_2)
    TextView mPlayRulesTitle2;
    @BindView(R.id.play_rules_content_2)
    TextView mPlayRulesContent2;
    @BindView(R.id.play_rules_title_3)
    TextView mPlayRulesTitle3;
    @BindView(R.id.play_rules_content_3)
    TextView mPlayRulesContent3;
    @BindView(R.id.split_num_recommend)
    TextView mSplitNumRecommend;
    @BindView(R.id.hand_out_lazy_btn)
    TextView mHandOutLazyBtn;
    @BindView(R.id.money_progress1_tv)
    TextView mCoin1Tv;
    @BindView(R.id.money_progress1_hint)
    TextView mCoinHint1Tv;
    @BindView(R.id.money_progress2_tv)
    TextView mCoin2Tv;
    @BindView(R.id.money_progress2_hint)
    TextView mCoinHint2Tv;
    @BindView(R.id.money_progress3_tv)
    TextView mCoin3Tv;
    @BindView(R.id.money_progress3_hint)
    TextView mCoinHint3Tv;
    @BindView(R.id.money_progress)
    ImageView mProgressIv;

    private Unbinder unbinder;
    private View rootView;
    private Context context;
    /**
     * totalCoin and splitNum hold the last values parsed by checkInput and are meaningful only for
     * the checks that follow it in send.
     */
    private int totalCoin;
    private int splitNum;
    /**
     * True for luck-based shares, which skip the even-division rule in checkSplit; it is set only
     * through setRedEnvelopeType.
     */
    private boolean isDependLuck;
    private boolean isRulesShown;
    //配置信息
    private int openCost;
    /**
     * initData starts minCoin and maxSplitNum at 100, while pushCond and raiseCond stay 0 unless
     * the config sets them.
     */
    private int minCoin;
    private int maxSplitNum;
    private int pushCond;
    private int raiseCond;

    public SendRoomRedEnvelopeFragment() {
    }

    /**
     * Calls the native layer with fixed arguments, then closes the dialog.
     */
    private void sendPacket(boolean lazy) {
        KRoomJNI.sendGiftPacket(3, 0);
        dismiss();
    }

    /**
     * Runs from onActivityCreated, after the view is bound, because it reads getView() and writes
     * every bound label.
     */
    private void initData() {
        context = getContext();
        minCoin = 100;
        maxSplitNum = 100;
        Map<String, Integer> openConfig = GiftManager.getInstance().getOpenConfig();
        // Each config entry overrides its default only when it is present and positive, so a
        // missing, zero or negative value keeps the default; for example, a minCoin of 0 in the
        // config leaves it at 100.
        if (openConfig != null) {
            Integer min = openConfig.get("minCoin");
            Integer max = openConfig.get("maxNum");
            Integer openCostTmp = openConfig.get("openCost");
            Integer raiseCondTmp = openConfig.get("raisecond");
            Integer push = openConfig.get("pushcond");

            if (openCostTmp != null && openCostTmp > 0) {
                openCost = openCostTmp;
            }
            if (min != null && min > 0) {
                minCoin = min;
            }
            if (max != null && max > 0) {
                maxSplitNum = max;
            }
            if(raiseCondTmp!=null && raiseCondTmp>0){
                raiseCond = raiseCondTmp;
            }
            if(push != null && push > 0){
                pushCond = push;
            }
        }
        // For this one app name, the rules helper is hidden but keeps its place in the layout.
        if(UrlConfig.appName.equals("wekara")){
            View helper = getView().findViewById(R.id.play_rules_helper);
            helper.setVisibility(View.INVISIBLE);
        }
        mSubTitle.setText(ResourceHelper.getInstance().getString(R.string.give_red_envelopes_to_friends_in_the_room));
        mTotalMoneyTv.setText(ResourceHelper.getInstance().getString(R.string.gross_amount));
        mGoldTv.setText(ResourceHelper.getInstance().getString(R.string.wallet_balance));
        mSplitNumberTv.setText(ResourceHelper.getInstance().getString(R.string.break_up_the_number));
        mNumberTv.setText(ResourceHelper.getInstance().getString(R.string.friends_song_muen_gift_count));
        mSendBtn.setText(ResourceHelper.getInstance().getString(R.string.send_now));
        mLookRecords.setText(Html.fromHtml("<u>" + ResourceHelper.getInstance().getString(R.string.check_red_envelope_records) + "<u/>"));
        mTypeDependLuck.setText(ResourceHelper.getInstance().getString(R.string.depend_luck));
        mTypeNormal.setText(ResourceHelper.getInstance().getString(R.string.normal_red_envelope));
        mPlayRulesTitle1.setText(ResourceHelper.getInstance().getString(R.string.red_envelope_play_rules_title1));
        // openCostTip is an empty string when no opening cost is configured; otherwise it holds
        // the formatted cost sentence that goes into the first rules paragraph.
        String openCostTip = openCost > 0 ? String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_play_rules_content11), openCost) : "";
        mPlayRulesContent1.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_play_rules_content1), openCostTip));
        mPlayRulesTitle2.setText(ResourceHelper.getInstance().getString(R.string.red_envelope_play_rules_title2));
        mPlayRulesContent2.setText(ResourceHelper.getInstance().getString(R.string.red_envelope_play_rules_content2));
        mPlayRulesTitle3.setText(ResourceHelper.getInstance().getString(R.string.red_envelope_play_rules_title3));
        mPlayRulesContent3.setText(ResourceHelper.getInstance().getString(R.string.red_envelope_play_rules_content3));
        mSplitNumRecommend.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_max_split_num), maxSplitNum));
        mHandOutLazyBtn.setText(HSingApplication.getResString(R.string.send_redenvelope_lazy));
        // The three threshold labels show the same values the watcher below compares against.
        mCoin1Tv.setText(minCoin + "");
        mCoin2Tv.setText(pushCond+"");
        mCoin3Tv.setText(raiseCond+"");
        mCoinHint1Tv.setText(HSingApplication.getResString(R.string.coin_progress1));
        mCoinHint2Tv.setText(HSingApplication.getResString(R.string.coin_progress2));
        mCoinHint3Tv.setText(HSingApplication.getResString(R.string.coin_progress3));
        // The dialog starts in luck-based mode.
        setRedEnvelopeType(true);

        mTotalMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Picks the progress image by testing thresholds from the highest down, so the first
            // match wins. With minCoin 100, pushCond 500 and raiseCond 1000, an entry of 600 shows
            // the second image and 50 shows the empty one. Text that does not parse, such as an
            // empty field, also shows the empty image.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                int coin = Integer.parseInt(s.toString());
                if(coin>=raiseCond){
                    mProgressIv.setBackgroundResource(R.drawable.coin_progress3);
                }else if(coin>=pushCond){
                    mProgressIv.setBackgroundResource(R.drawable.coin_progress2);
                }else if(coin>=minCoin){
                    mProgressIv.setBackgroundResource(R.drawable.coin_progress1);
                }else{
                    mProgressIv.setBackgroundResource(R.drawable.coin_progress0);
                }
                }catch (Exception e){
                    mProgressIv.setBackgroundResource(R.drawable.coin_progress0);
                    return;
                }
            }
        });
    }

    /*校验钱包余额*/
    private boolean checkWallet() {
        // An amount equal to the balance passes; only a larger amount is rejected with a toast.
        boolean flag = totalCoin <= UserInfoManager.getInstance().getSelfUserInfo().balance;
        if (!flag) {
            Toast.makeText(context, ResourceHelper.getInstance().getString(R.string.red_envelope_wallet_is_not_enough), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /*校验输入*/
    private boolean checkInput() {
        // Checks run in this order and stop at the first failure, each with its own toast: empty
        // amount, empty count, amount below minCoin, count below 1, count above maxSplitNum.
        String coinStr = mTotalMoneyEdit.getText().toString();
        String splitNumStr = mSplitNumberEdit.getText().toString();
        if (TextUtils.isEmpty(coinStr)) {
            Toast.makeText(context, ResourceHelper.getInstance().getString(R.string.red_envelope_input_coin), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(splitNumStr)) {
            Toast.makeText(context, ResourceHelper.getInstance().getString(R.string.red_envelope_input_split_num), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Stores the parsed values in fields so checkSplit and checkWallet can use them once this
        // returns true.
        totalCoin = Integer.parseInt(coinStr);
        splitNum = Integer.parseInt(splitNumStr);
        if (totalCoin < minCoin) {
            Toast.makeText(context, String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_total_coin_can_not_less_than_min_coin), minCoin), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (splitNum < 1) {
            Toast.makeText(context, ResourceHelper.getInstance().getString(R.string.red_envelope_split_num_can_not_less_than_one), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (splitNum > maxSplitNum) {
            Toast.makeText(context, String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_split_num_can_not_more_than), maxSplitNum), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /*校验可分配对象数和总金币*/
    private boolean checkSplit() {

        // Every share must get at least one coin, so 50 coins cannot be split 100 ways.
        if (totalCoin < splitNum) {
            Toast.makeText(context, ResourceHelper.getInstance().getString(R.string.red_envelope_split_num_can_not_more_than_coin), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Luck-based shares may differ, so only equal shares need exact division: 300 coins into 4
        // gives 75 each and passes, while 300 into 7 leaves a remainder and is rejected.
        if (isDependLuck) return true;
        if (totalCoin % splitNum != 0) {
            Toast.makeText(context, ResourceHelper.getInstance().getString(R.string.red_envelope_split_coin), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Closes the dialog before starting the records activity.
     */
    private void openRecords() {
        dismiss();
        startActivity(new Intent(context, RedEnvelopeRecordsActivity.class));
    }

    /**
     * The && chain short-circuits, so checkSplit and checkWallet run only after checkInput has
     * parsed fresh values. The reported event differs between the lazy and normal buttons.
     */
    private void send(boolean isLazy) {
        if (checkInput() && checkSplit() && checkWallet()) {
            sendPacket(isLazy);
            if (isLazy) {
                ReportUtil.reportEvent(100236);
            } else {
                ReportUtil.reportEvent(100235);
            }
        }
    }

    /**
     * Flips the flag and shows or hides every view in the rules group together; each toggle is
     * reported.
     */
    private void togglePlayRules() {
        isRulesShown = !isRulesShown;
        mGroupPlayRules.setVisibility(isRulesShown ? View.VISIBLE : View.GONE);
        ReportUtil.reportEvent(100221);
    }

    /**
     * Marks one of the two type tabs as selected and swaps the hint between the different-amount
     * and same-amount texts.
     */
    private void setRedEnvelopeType(boolean isDependLuck) {
        this.isDependLuck = isDependLuck;
        mTypeDependLuck.setSelected(isDependLuck);
        mTypeNormal.setSelected(!isDependLuck);
        mTypeRecommend.setText(isDependLuck ? ResourceHelper.getInstance().getString(R.string.red_envelope_different) : ResourceHelper.getInstance().getString(R.string.red_envelope_same));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens as a dialog without a title, styled by RoomRedEnvelopeDialog.
        setStyle(STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused if the view is recreated; binding still runs
        // each time so the fields point at this root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_fragment_room_send_red_envelope, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sizes the dialog window each time it starts: 269dp wide and content height, with a dim
     * amount of 0, so the dim flag leaves the background unchanged. A missing window or activity
     * is logged, and the window is left as it is.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow == null) {
            LogUtil.logDebug(TAG, "window can not be null.");
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        DisplayMetrics d = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity can not be null.");
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        lp.width = ScreenUtil.dpToPx(269.0f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * One handler serves all six clickable views and branches on the view id; it is reached
     * through the generated binding's listeners.
     */
    @OnClick({R.id.type_depend_luck, R.id.type_normal, R.id.look_records, R.id.hand_out_btn, R.id.hand_out_lazy_btn, R.id.play_rules_helper})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.type_depend_luck:
                setRedEnvelopeType(true);
                break;
            case R.id.type_normal:
                setRedEnvelopeType(false);
                break;
            case R.id.look_records:
                openRecords();
                break;
            case R.id.hand_out_btn:
                send(false);
                break;
            case R.id.hand_out_lazy_btn:
                send(true);
                break;
            case R.id.play_rules_helper:
                togglePlayRules();
                break;
            default:
                break;
        }
    }
}
