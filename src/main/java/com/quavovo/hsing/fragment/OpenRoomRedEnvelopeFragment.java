/*
 * Shows one room red envelope in a dialog and runs its open flow against the web API. initViews
 * reads the arguments, works out whether the current user sent the envelope, and picks a starting
 * state. Look-only or already opened envelopes go straight to the inner view and a detail request.
 * Someone else's envelope is checked with CheckFinish first, and the sender's own envelope shows
 * the open button at once. Opening checks coins, switches to the inner view and posts Open; the
 * reply fills the gift row, the remain text and the receiver list, and markEnvelopeOpened
 * broadcasts the change. State shared across these steps lives in envelope, isSelfSend, openCost
 * and adapter.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.adapter.RedEnvelopeReceiveAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.RedEnvelopeDetailsModel;
import com.quavovo.hsing.model.RedEnvelopeOpenModel;
import com.quavovo.hsing.model.RedEnvelopeReceiverModel;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a dialog fragment, through setStyle, getDialog and dismiss. Create it with newInstance
 * or newInstanceWithOptions so the argument keys that readArguments and onStart read are present.
 */
public class OpenRoomRedEnvelopeFragment extends BasicFragment {
    private static final String TAG = OpenRoomRedEnvelopeFragment.class.getSimpleName();
    /**
     * The view fields below are filled by ButterKnife in onCreateView and stay null until that
     * bind has run.
     */
    @BindView(R.id.container)
    ConstraintLayout mContainer;
    @BindView(R.id.cancel)
    ImageView mCancel;
    @BindView(R.id.head_img)
    RoundImageView1 mHeadImg;
    @BindView(R.id.title_from)
    TextView mTitleFromTv;
    @BindView(R.id.receive_paid_bg)
    View mReceivePaidBg;
    @BindView(R.id.receive_hongbao)
    TextView mReceiveHongbaoTv;
    @BindView(R.id.paid)
    TextView mPaidTv;
    @BindView(R.id.later)
    TextView mLaterTv;
    @BindView(R.id.view_details)
    TextView mViewDetailsTv;
    @BindView(R.id.open)
    TextView mOpenTv;
    @BindView(R.id.gold_beans_tasks)
    TextView mGoldBeansTasksTv;
    @BindView(R.id.group_inner)
    Group mGroupInner;
    @BindView(R.id.inner_title_from)
    TextView mInnerTitleFromTv;
    @BindView(R.id.inner_info)
    TextView mInnerInfoTv;
    @BindView(R.id.inner_tips)
    TextView mInnerTipsTv;
    @BindView(R.id.inner_expire_recommend)
    TextView mInnerExpireRecommendTv;
    @BindView(R.id.inner_gold_num)
    TextView mInnerGoldNumTv;
    @BindView(R.id.inner_status)
    TextView mInnerStatusTv;
    @BindView(R.id.inner_gold_icon)
    ImageView mInnerGoldIcon;
    @BindView(R.id.inner_detail_recycler_view)
    RecyclerView mDetailRecyclerView;

    /**
     * Read from the "key_message" argument. Titles and every request read it, so it must be set
     * before initViews runs.
     */
    private RoomRedEnvelope envelope;
    private UserInfo currentUser;//当前用户
    /**
     * Set by refreshOwnership by comparing the app uid with envelope.getUid().
     */
    private boolean isSelfSend;//判断是否当前用户发送的红包
    private boolean lookOnly;//仅查看
    /**
     * Stays 0 until showReceiveState finds a positive "openCost" in the gift manager config. With
     * 0, checkCoinsEnough lets the open go ahead without a coin check.
     */
    private int openCost;//开启费用
    private Unbinder unbinder;
    private View rootView;
    /**
     * Created by initRecyclerView. updateReceiverList writes into it, so prepareInnerView must run
     * before any open or detail reply arrives.
     */
    private RedEnvelopeReceiveAdapter adapter;//领取列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is built, so the style and the missing title bar
        // apply to it.
        setStyle(STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused if the view is created again, but ButterKnife
        // binds it again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_fragment_room_open_red_envelope, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs both the bound views and the arguments, and both are ready by this
        // point.
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart because the dialog's window exists by then.
        Window window = getDialog().getWindow();
        if (window == null) {
            LogUtil.error(TAG, "window can not be null.");
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        //Dialog后面的activity的背景的变化  0.0-1.0
        lp.dimAmount = 0;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //获取窗口信息
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity topActivity = getActivity();
        if (topActivity == null) {
            LogUtil.error(TAG, "activity can not be null.");
            return;
        }
        topActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A fixed 269 x 373 dp size, turned into pixels, is used whatever the screen size.
        lp.width = ScreenUtil.dpToPx(269.0F);
        lp.height = ScreenUtil.dpToPx(373.0F);
        window.setAttributes(lp);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "key_shadow" holds the showShadow flag that newInstanceWithOptions stores.
            boolean hasShadow = bundle.getBoolean("key_shadow");
            if (hasShadow) {
                window.setDimAmount(0.5f);
            }
        }
    }

    /**
     * Reads the cached self user info and compares uids. A null envelope gives isSelfSend false.
     */
    private void refreshOwnership() {
        currentUser = UserInfoManager.getInstance().getSelfUserInfo();
        int selfId = HSingApplication.getInstance().getUid();
        isSelfSend = (envelope != null && selfId == envelope.getUid());
    }

    /**
     * Returns false and shows a toast only when a positive cost exceeds the balance. For example,
     * cost 5 with 3 coins fails, and cost 5 with 5 coins passes because the test is strictly less
     * than.
     */
    private boolean checkCoinsEnough() {
        if (openCost <= 0) {
            return true;
        }
        UserInfo selfUserInfo = UserInfoManager.getInstance().getSelfUserInfo();
        if (selfUserInfo.coin < openCost) {
            Toast.makeText(getContext(), ResourceHelper.getInstance().getString(R.string.red_envelope_gold_beans_is_not_enough), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initViews() {
        // 强制刷新本地用户信息
        UserInfoManager.getInstance().fetchMyselfInfo(null);
        // Arguments must be read first, because refreshOwnership and the title code below read
        // envelope.
        readArguments();
        refreshOwnership();
        Bitmap bitmap = BitmapUtil.decodeResource(getResources(), R.drawable.hongbao_bg, null);
        mContainer.setBackground(new BitmapDrawable(getResources(), bitmap));

        // The title uses the nick when user info is present and the uid name otherwise. Type 0
        // fills the second format slot with an empty string; any other type fills it with the
        // depend_luck text.
        KRoomUserInfo kRoomUserInfo = envelope.getUserInfo();
        if (kRoomUserInfo == null) {
            mTitleFromTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_from), envelope.getUidName(), envelope.getType() == 0 ? "" : ResourceHelper.getInstance().getString(R.string.depend_luck)));
            mHeadImg.setImageResource(R.drawable.login_ic_hp_nor);
        } else {
            mTitleFromTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_from), envelope.getUserInfo().getNick(), envelope.getType() == 0 ? "" : ResourceHelper.getInstance().getString(R.string.depend_luck)));
            ImageLoader.getInstance().showUrlWith(mHeadImg, envelope.getUserInfo().getSmallHeadImg(), ImageDefaults.loginOptions);
        }
        // For example, lookOnly true always shows details. Someone else's unopened envelope waits
        // for the server check. The sender's own unopened envelope goes straight to the receive
        // state.
        if (lookOnly || envelope.getOpened()) {
            showOpenedState();
        } else if (!isSelfSend) {
            requestCheckFinish();
        } else {
            showReceiveState();
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // If there is no bundle, envelope stays null and lookOnly stays false.
        envelope = (RoomRedEnvelope) bundle.getSerializable("key_message");
        lookOnly = bundle.getBoolean("key_look");
    }

    private void initRecyclerView() {
        // The list starts with null data in a vertical layout. Replies fill it later through
        // replaceData.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mDetailRecyclerView.setLayoutManager(layoutManager);

        adapter = new RedEnvelopeReceiveAdapter(getContext(), null, false);
        mDetailRecyclerView.setAdapter(adapter);
        mDetailRecyclerView.setHasFixedSize(true);
    }


    /**
     * Builds the inner layout and creates the adapter. It must come before requestOpen or
     * requestOpenDetail, because their handlers call updateReceiverList.
     */
    private void prepareInnerView() {
        showInnerViews();
        initRecyclerView();
    }

    /**
     * Hides the outer header and buttons, shows the inner group and swaps the background image.
     * The inner title uses the same name and luck rule as the outer one.
     */
    private void showInnerViews() {
        mTitleFromTv.setVisibility(View.GONE);
        mHeadImg.setVisibility(View.GONE);
        mReceivePaidBg.setVisibility(View.GONE);
        mReceiveHongbaoTv.setVisibility(View.GONE);
        mPaidTv.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mTitleFromTv.setVisibility(View.GONE);
        mOpenTv.setVisibility(View.GONE);
        mLaterTv.setVisibility(View.GONE);
        mViewDetailsTv.setVisibility(View.GONE);
        mGroupInner.setVisibility(View.VISIBLE);
        Bitmap bitmap = BitmapUtil.decodeResource(getResources(), R.drawable.hongbao_inner_bg, null);
        mContainer.setBackground(new BitmapDrawable(getResources(), bitmap));

        String name = envelope.getUserInfo() == null ? envelope.getUidName() : envelope.getUserInfo().getNick();
        mInnerTitleFromTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_from), name, envelope.getType() == 0 ? "" : ResourceHelper.getInstance().getString(R.string.depend_luck)));
    }

    /**
     * Reached in three ways: look-only mode, an envelope already marked opened, and the
     * view-details click.
     */
    private void showOpenedState() {
        prepareInnerView();
        requestOpenDetail();
    }

    /**
     * Opens in normal mode: neither look-only nor shadowed.
     */
    public static OpenRoomRedEnvelopeFragment newInstance(RoomRedEnvelope envelope) {
        return newInstanceWithOptions(envelope, false, false);
    }

    /**
     * These keys must match the ones read in readArguments and onStart.
     */
    public static OpenRoomRedEnvelopeFragment newInstanceWithOptions(RoomRedEnvelope envelope, boolean lookOnly, boolean showShadow) {
        OpenRoomRedEnvelopeFragment fragment = new OpenRoomRedEnvelopeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_message", envelope);
        bundle.putBoolean("key_look", lookOnly);
        bundle.putBoolean("key_shadow", showShadow);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Asks the server about this envelope, using the user's uid and token, the envelope's
     * authtoken and id, and the current room's rid.
     */
    private void requestCheckFinish() {
        HashMap params = new HashMap<>();
        params.put("action", "GiftPacket.CheckFinish");
        params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("authtoken", envelope.getAuthtoken());
        params.put("id", envelope.getId());
        params.put("rid", KRoomHandler.getInstance().getRoomInfo().getRid());

        HttpUtils.request(ApiConfig.webIndexUrl, "GiftPacket.CheckFinish", HttpUtils.HttpMethod.POST, params, (statusCode, response, errCode, extra) -> {
            // Each callback returns before touching any view when isShowing() is false.
            if (!isShowing()) return;
            // A non-200 reply runs no state method, so the initial layout stays as it is.
            if (statusCode != 200) {
                return;
            }
            try {
                if (TextUtils.isEmpty(response)) {
                    LogUtil.error(TAG, "RedPacket.CheckFinish response content is null.");
                    return;
                }
                JSONObject jsonObject = new JSONObject(response);
                JSONObject status = jsonObject.optJSONObject("response_status");
                if (status != null) {
                    String error = status.optString("error");
                    // An empty error means response_data holds the result. Any error text is shown
                    // as the hint in the later state instead.
                    if (TextUtils.isEmpty(error)) {
                        // optBoolean gives false when the field is missing, which leads to the
                        // receive state.
                        boolean finished = jsonObject.optBoolean("response_data");
                        handleCheckResult(finished);
                    } else {
                        showLaterState(error);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, 0, null);
    }

    /**
     * true shows the open_hongbao_later hint and marks the envelope opened; false shows the normal
     * receive controls.
     */
    private void handleCheckResult(boolean finished) {
        if (finished) {
            showLaterState(ResourceHelper.getInstance().getString(R.string.open_hongbao_later));
        } else {
            showReceiveState();
        }
    }

    /**
     * Updates the gift row, the counts and the list, in that order. The sender notify and report
     * event fire only when the reply says not opened and the gift id is positive.
     */
    private void handleOpenSuccess(RedEnvelopeOpenModel.RedEnvelopeDatas datas) {
        boolean isOpened = datas.isOpened();
        int status = datas.getGpinfo().getStatus();
        int giftId = datas.getGiftid();
        updateOpenedState(isOpened, status, giftId);
        updateRemainInfo(datas.getRemain(), datas.getGpinfo().getNum(), datas.getGpinfo().getTimecost());
        updateReceiverList(datas.getGpinfo().getType(), datas.getList());
        if (!isOpened && giftId > 0) {
            sendOpenReport();
            ReportUtil.reportEvent(100228);
        }
    }

    /**
     * Status 0 always shows the gift. Status 1 shows the gift when the reply says opened or
     * carries a gift id, and shows the empty hint otherwise. Status 2 shows expired. Any other
     * status leaves the inner row unchanged. markEnvelopeOpened runs after every case, the default
     * included.
     */
    private void updateOpenedState(boolean isOpened, int status, int giftId) {
        switch (status) {
            case 0:
                showGiftReceived(giftId);
                break;
            case 1:
                if (isOpened || giftId > 0) {
                    showGiftReceived(giftId);
                } else {
                    showEmptyState(ResourceHelper.getInstance().getString(R.string.red_envelope_already_empty));
                    ReportUtil.reportEvent(100230);
                }
                break;
            case 2:
                showExpiredState();
                ReportUtil.reportEvent(100231);
                break;
            default:
                break;
        }
        markEnvelopeOpened();
    }

    /**
     * For example, num 10 and remain 3 formats as (10, 7), the second value being the count
     * already taken. remain 0 formats num together with the time the envelope took to empty, via
     * formatDuration.
     */
    private void updateRemainInfo(int remain, int num, int timeCost) {
        if (remain > 0) {
            mInnerInfoTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.n_red_envelope_m_reveived), num, num - remain));
        } else {
            mInnerInfoTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.n_red_envelope_m_reveived_empty), num, formatDuration(timeCost)));
        }
    }

    /**
     * Picks the largest unit below the value and truncates with integer division. For example, 59
     * gives 59 seconds, 125 gives 2 minutes, 7200 gives 2 hours and 90000 gives 1 day. Negative
     * input falls into the seconds branch.
     */
    private String formatDuration(int duration) {
        if (duration < 60) {
            return duration + ResourceHelper.getInstance().getString(R.string.seconds);
        }
        if (duration < 3600) {
            return duration / 60 + ResourceHelper.getInstance().getString(R.string.minute);
        }
        if (duration < 86400) {
            return duration / 60 / 60 + ResourceHelper.getInstance().getString(R.string.hour);
        }
        return (duration / 24 / 60 / 60) + ResourceHelper.getInstance().getString(R.string.day);
    }

    /**
     * Replaces the whole adapter list with the reply's receivers; type is not read.
     */
    private void updateReceiverList(int type, List<RedEnvelopeReceiverModel> list) {
        adapter.replaceData(list);
    }

    /**
     * Codes 40010 and 40011 reload the detail so the inner view gets content. Every other code is
     * only logged. The 40010 case falls into default, which only breaks.
     */
    private void handleOpenError(int code) {
        LogUtil.info(TAG, "handleOpenRedEnvelopeCode " + code);
        switch (code) {
            case 40011:
            case 40010:
                requestOpenDetail();
            default:
                break;
        }
    }

    private void sendOpenReport() {
        // Sends a notify through RoomRouter, with the envelope sender's uid and the value 4.
        JNI.pack.RoomRouter.sendNotify(envelope.getUid(), 4);
    }

    /**
     * Sets the opened flag on the envelope before posting event 6137, so receivers of the event
     * see it as opened.
     */
    private void markEnvelopeOpened() {
        EventBus.EventMessage msg = new EventBus.EventMessage(6137);
        envelope.setOpened(true);
        msg.data = envelope;
        EventBus.getInstance().post(msg);
    }

    /**
     * The coin check runs first. The inner layout appears before the Open reply arrives, and the
     * reply then fills it.
     */
    private void onOpenClicked() {
        boolean coinsEnough = checkCoinsEnough();
        if (!coinsEnough) {
            return;
        }
        prepareInnerView();
        requestOpen();
    }

    /**
     * Sends the same parameters as CheckFinish, with the action set to Open.
     */
    private void requestOpen() {
        HashMap params = new HashMap<>();
        params.put("action", "GiftPacket.Open");
        params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("authtoken", envelope.getAuthtoken());
        params.put("id", envelope.getId());
        params.put("rid", KRoomHandler.getInstance().getRoomInfo().getRid());

        HttpUtils.request(ApiConfig.webIndexUrl, "GiftPacket.Open", HttpUtils.HttpMethod.POST, params, (statusCode, response, errCode, extra) -> {
            if (!isShowing()) return;
            try {

                // A non-200 reply only reports an event, which leaves the inner view without gift
                // or tip content.
                if (statusCode != 200) {
                    ReportUtil.reportEvent(100229);
                    return;
                }
                if (TextUtils.isEmpty(response)) {
                    LogUtil.error(TAG, "RedPacket.Open response content is null.");
                    return;
                }
                RedEnvelopeOpenModel redEnvelopeOpenModel = new Gson().fromJson(response, RedEnvelopeOpenModel.class);
                // An empty error string counts as success. Otherwise only the numeric code is
                // used.
                if (TextUtils.isEmpty(redEnvelopeOpenModel.getResponse_status().getError())) {
                    handleOpenSuccess(redEnvelopeOpenModel.getResponse_data());
                } else {
                    handleOpenError(redEnvelopeOpenModel.getResponse_status().getCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0, null);
    }

    /**
     * Needs no authtoken or rid. It asks for the first page, starting at 0, of at most 100
     * receivers.
     */
    private void requestOpenDetail() {
        HashMap params = new HashMap<>();
        params.put("action", "GiftPacket.GetOpenDetail");
        params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("id", envelope.getId());
        params.put("start", "0");
        params.put("num", "100");

        HttpUtils.request(ApiConfig.webIndexUrl, "GiftPacket.GetOpenDetail", HttpUtils.HttpMethod.POST, params, (statusCode, response, errCode, extra) -> {
            if (!isShowing()) return;
            if (statusCode != 200) {
                return;
            }
            try {
                if (TextUtils.isEmpty(response)) {
                    LogUtil.error(TAG, "RedPacket.GetOpenDetail response content is null.");
                    return;
                }
                RedEnvelopeDetailsModel redEnvelopeDetailsModel = new Gson().fromJson(response, RedEnvelopeDetailsModel.class);
                handleOpenDetail(redEnvelopeDetailsModel.getResponse_data());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0, null);
    }

    /**
     * An opened envelope shows the gift from opened_giftid. Otherwise, status 2 shows expired, 0
     * shows the not-received hint and 1 shows the empty hint. Only the expired branch marks the
     * envelope opened here. Counts and list are updated in every case.
     */
    private void handleOpenDetail(RedEnvelopeDetailsModel.RedEnvelopeDatas datas) {
        if (datas.isOpened()) {
            int giftId = datas.getOpened_giftid();
            showGiftReceived(giftId);
        } else {
            int status = datas.getGpinfo().getStatus();
            switch (status) {
                case 2:
                    showExpiredState();
                    markEnvelopeOpened();
                    break;
                case 0:
                    showEmptyState(ResourceHelper.getInstance().getString(R.string.red_envelope_have_not_reveive));
                    break;
                case 1:
                    showEmptyState(ResourceHelper.getInstance().getString(R.string.red_envelope_already_empty));
                    break;
                default:
                    break;
            }
        }
        updateRemainInfo(datas.getRemain(), datas.getGpinfo().getNum(), datas.getGpinfo().getTimecost());
        updateReceiverList(datas.getGpinfo().getType(), datas.getList());
    }

    /**
     * Hides the gift row and shows the expired tip. Unlike the other inner states, it leaves
     * mInnerExpireRecommendTv as it is.
     */
    private void showExpiredState() {
        mInnerGoldIcon.setVisibility(View.GONE);
        mInnerGoldNumTv.setVisibility(View.GONE);
        mInnerStatusTv.setVisibility(View.GONE);
        mInnerTipsTv.setVisibility(View.VISIBLE);
        mInnerTipsTv.setText(ResourceHelper.getInstance().getString(R.string.red_envelope_has_expired));
    }

    /**
     * Replaces the receive and open controls with the hint and an underlined view-details link,
     * then broadcasts the envelope as opened.
     */
    private void showLaterState(String hint) {
        mReceivePaidBg.setVisibility(View.GONE);
        mReceiveHongbaoTv.setVisibility(View.GONE);
        mPaidTv.setVisibility(View.GONE);
        mOpenTv.setVisibility(View.GONE);
        mLaterTv.setVisibility(View.VISIBLE);
        mViewDetailsTv.setVisibility(View.VISIBLE);
        mLaterTv.setText(hint);
        mViewDetailsTv.setText(Html.fromHtml("<u>" + ResourceHelper.getInstance().getString(R.string.view_collection_details) + "</u>"));
        markEnvelopeOpened();
    }

    /**
     * The sender gets an open button plus the details link. Anyone else gets the receive button
     * and, when there is a cost, the price.
     */
    private void showReceiveState() {
        if (isSelfSend) {
            mReceivePaidBg.setVisibility(View.GONE);
            mReceiveHongbaoTv.setVisibility(View.GONE);
            mPaidTv.setVisibility(View.GONE);
            mOpenTv.setVisibility(View.VISIBLE);
            mViewDetailsTv.setVisibility(View.VISIBLE);
            mOpenTv.setText(ResourceHelper.getInstance().getString(R.string.receive_hongbao));
            mViewDetailsTv.setText(Html.fromHtml("<u>" + ResourceHelper.getInstance().getString(R.string.view_collection_details) + "</u>"));
        } else {
            mReceivePaidBg.setVisibility(View.VISIBLE);
            mReceiveHongbaoTv.setVisibility(View.VISIBLE);
            mOpenTv.setVisibility(View.GONE);
            mViewDetailsTv.setVisibility(View.GONE);
            mReceiveHongbaoTv.setText(ResourceHelper.getInstance().getString(R.string.receive_hongbao));

            // If the config or its "openCost" entry is missing or not positive, openCost keeps its
            // current value, which starts at 0.
            Map<String, Integer> openConfig = GiftManager.getInstance().getOpenConfig();
            if (openConfig != null) {
                Integer openCoin = openConfig.get("openCost");
                if (openCoin != null && openCoin > 0) {
                    openCost = openCoin;
                }
            }

            if (openCost > 0) {
                mPaidTv.setVisibility(View.VISIBLE);
                mPaidTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.red_envelope_paid_five), openCost));

                // Bounds are set to the drawable's minimum size because
                // setCompoundDrawablesRelative draws with the drawable's own bounds.
                Drawable drawable = getResources().getDrawable(R.drawable.red_envelope_gold_beans);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mPaidTv.setCompoundDrawablesRelative(null, null, drawable, null);
            } else {
                mPaidTv.setVisibility(View.GONE);
            }
            // A balance below the cost greys the button and shows the task link. For example, a
            // cost of 0 with 0 coins does not trigger this. The greyed button still calls
            // onOpenClicked, where checkCoinsEnough shows the toast.
            if (currentUser.coin < openCost) {
                mReceivePaidBg.setBackgroundResource(R.drawable.hongbao_receive_unable_bg);
                mReceiveHongbaoTv.setTextColor(getResources().getColor(R.color.gray));
                mGoldBeansTasksTv.setVisibility(View.VISIBLE);
                mGoldBeansTasksTv.setText(Html.fromHtml("<u>" + ResourceHelper.getInstance().getString(R.string.red_envelope_gold_beans_tasks) + "</u>"));

            }

        }

    }

    /**
     * The icon is loaded only when GiftManager knows the gift id. The count text is always "×1".
     */
    private void showGiftReceived(int giftId) {
        FriendsSongMenuGiftItem giftItem = GiftManager.getInstance().findGiftItem(giftId, false);
        if (giftItem != null) {
            ImageLoader.getInstance().showUrlWith(mInnerGoldIcon, giftItem.mImage, ImageDefaults.giftPlaceholderOptions);
        }
        mInnerGoldIcon.setVisibility(View.VISIBLE);
        mInnerGoldNumTv.setVisibility(View.VISIBLE);
        mInnerStatusTv.setVisibility(View.VISIBLE);
        mInnerTipsTv.setVisibility(View.GONE);
        mInnerExpireRecommendTv.setVisibility(View.GONE);
        mInnerGoldNumTv.setText("×1");
        mInnerStatusTv.setText(ResourceHelper.getInstance().getString(R.string.deposited_in_wallet));
    }

    /**
     * Hides the gift row and the expire recommendation and shows the given hint in the tips view.
     */
    private void showEmptyState(String hint) {
        mInnerGoldIcon.setVisibility(View.GONE);
        mInnerGoldNumTv.setVisibility(View.GONE);
        mInnerStatusTv.setVisibility(View.GONE);
        mInnerTipsTv.setVisibility(View.VISIBLE);
        mInnerExpireRecommendTv.setVisibility(View.GONE);
        mInnerTipsTv.setText(hint);
    }

    /**
     * The open button and the receive area start the same flow but report different events. Both
     * cancel buttons dismiss the dialog. view_details switches to the inner view. gold_beans_tasks
     * opens the task page in a web view activity and then dismisses the dialog.
     */
    @OnClick({R.id.cancel, R.id.open, R.id.receive_paid_bg, R.id.paid, R.id.receive_hongbao, R.id.view_details, R.id.inner_cancel, R.id.gold_beans_tasks})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.open:
                onOpenClicked();
                ReportUtil.reportEvent(100227);
                break;
            case R.id.receive_paid_bg:
            case R.id.receive_hongbao:
            case R.id.paid:
                onOpenClicked();
                ReportUtil.reportEvent(100226);
                break;
            case R.id.cancel:
            case R.id.inner_cancel:
                dismiss();
                ReportUtil.reportEvent(100225);
                break;
            case R.id.view_details:
                showOpenedState();
                ReportUtil.reportEvent(100232);
                break;
            case R.id.gold_beans_tasks:
                Intent taskIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                taskIntent.putExtra("base_webview_url", ApiConfig.taskUrl);
                startActivity(taskIntent);
                dismiss();
                break;
            default:
                break;
        }
    }
}
