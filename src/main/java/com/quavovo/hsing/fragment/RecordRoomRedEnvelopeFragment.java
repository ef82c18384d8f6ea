/*
 * Shows a dialog listing the current room's red envelopes and lets the user open one. On activity
 * creation it reads the per-envelope auth tokens from its arguments, sets up the list, subscribes
 * to event 6137 and requests the first 20 records from the server. Each loaded record is stamped
 * with the server time and the local receipt time, so a later tap can estimate whether a timed
 * envelope has started. A tap converts the record to a RoomRedEnvelope and shows
 * OpenRoomRedEnvelopeFragment. Event 6137 then marks the matching record opened in the same list
 * the adapter shows.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.RedEnvelopeRecordAdapter3;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.GiftRedEnvelopeInfoModel;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.RedEnvelopeRoomRecordModel;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SerializableMap;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordRoomRedEnvelopeFragment extends BasicFragment implements EventBus.EventListener {

    private static final String TAG = RecordRoomRedEnvelopeFragment.class.getSimpleName();

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.title_nums)
    TextView mTitleNums;
    @BindView(R.id.nums)
    TextView mNums;
    @BindView(R.id.detail_recycler_view)
    RecyclerView mDetailRecyclerView;
    @BindView(R.id.container)
    ConstraintLayout mContainer;

    private RedEnvelopeRecordAdapter3 adapter;

    private Unbinder unbinder;

    private View rootView;

    /**
     * Holds the same list passed to the adapter, so opened flags set in onEvent show after a
     * notify.
     */
    private List<GiftRedEnvelopeInfoModel> envelopes;

    /**
     * Maps an envelope id to its auth token; null when no arguments or no map were supplied.
     */
    private Map<String, String> authTokens;

    /**
     * Copies the list record's fields into the model the open dialog takes; user info is converted
     * only when present.
     */
    private RoomRedEnvelope toRoomRedEnvelope(GiftRedEnvelopeInfoModel item) {
        RoomRedEnvelope re = new RoomRedEnvelope();
        re.setId(item.getId());
        re.setUid(item.getUid());
        re.setType(item.getType());
        re.setGptype(item.getGptype());
        re.setNum(item.getNum());
        re.setBtime(item.getBtime());
        re.setEtime(item.getEtime());
        re.setOpened(item.isOpended());
        UserInfo info = item.getUinfo();
        if (info != null) {
            KRoomUserInfo ui = new KRoomUserInfo();
            KRoomUserInfo.convertKroomFromUserInfo(ui, info);
            re.setUserInfo(ui);
        }

        // Map.get returns null for an id with no token, so such envelopes carry a null auth token.
        if (authTokens != null) {
            re.setAuthtoken(authTokens.get(item.getId()));
        }

        return re;
    }

    /**
     * Replaces the displayed list with the server's page and sets the total count label.
     */
    private void showRecords(RedEnvelopeRoomRecordModel.RedEnvelopeDatas re) {
        mNums.setText(String.valueOf(re.getTotal_num()));
        List<GiftRedEnvelopeInfoModel> list = re.getGplist();

        this.envelopes = list;

        if (envelopes != null) {
            // Both timestamps are needed by openEnvelope to estimate the current server time from
            // elapsed local time.
            for (GiftRedEnvelopeInfoModel item : envelopes) {
                item.setSvrtime(re.getSvrtime());
                item.setLoctime(System.currentTimeMillis());
            }
        }

        // Called even when the list is null, so the adapter decides how to show an empty result.
        adapter.replaceData(envelopes);
    }

    /**
     * Order matters: arguments must be read before any tap can build an envelope, and the adapter
     * must exist before loadRecords can deliver data.
     */
    private void initViews() {
        readArguments();

        mTitle.setText(ResourceHelper.getInstance().getString(R.string.room_red_envelope_records));
        mTitleNums.setText(ResourceHelper.getInstance().getString(R.string.accumulative_nums));
        mNums.setText("0");

        setupRecyclerView();
        // Registration is undone in onDestroyView.
        EventBus.getInstance().register(this, 6137);

        loadRecords();
    }


    /**
     * 读取参数
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The map is wrapped in SerializableMap by newInstance so it can travel in the Bundle.
            SerializableMap map = (SerializableMap) bundle.get("key_authtokens");
            if (map != null) {
                authTokens = map.getMap();
            }
        }
    }

    /**
     * 设置recyclerView
     */

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mDetailRecyclerView.setLayoutManager(layoutManager);
        // Starts with no data; showRecords fills it after the request returns.
        adapter = new RedEnvelopeRecordAdapter3(getContext(), null);
        mDetailRecyclerView.setAdapter(adapter);
        mDetailRecyclerView.setHasFixedSize(true);
        // The child click receives the row's model, so the tapped envelope is opened directly.
        adapter.addChildClickListener(R.id.look, (holder, entity, position) -> {
            openEnvelope(entity);
        });
    }

    /**
     * Arguments rather than constructor fields are used so the tokens are read back through
     * getArguments in readArguments.
     */
    public static RecordRoomRedEnvelopeFragment newInstance(Map<String, String> authTokens) {
        RecordRoomRedEnvelopeFragment fragment = new RecordRoomRedEnvelopeFragment();
        Bundle bundle = new Bundle();

        SerializableMap map = new SerializableMap();
        map.setMap(authTokens);
        bundle.putSerializable("key_authtokens", map);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requests only the first page, records 0 to 19, of the current room's envelopes.
     */
    private void loadRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "GiftPacket.GetRoomGPInfo");
        params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        params.put("token", HSingApplication.getInstance().getToken());
        // Assumes a current room is set; getCurrentRoom() is dereferenced without a check.
        params.put("rid", KRoomHandler.getInstance().getCurrentRoom().getRid());
        params.put("start", "0");
        params.put("num", "20");

        HttpUtils.request(ApiConfig.webIndexUrl, "GiftPacket.GetRoomGPInfo",
                HttpUtils.HttpMethod.POST, params, (statusCode, responseText, errorCode, extra) -> {
                    // Drops the response when isShowing() reports false, so views are not updated
                    // for a dismissed dialog.
                    if (!isShowing()) {
                        return;
                    }
                    // Non-200 responses, empty bodies and responses whose status carries an error
                    // leave the list unchanged.
                    if (statusCode == 200) {
                        try {
                            if (TextUtils.isEmpty(responseText)) {
                                LogUtil.logDebug(TAG, "RedPacket.GetRoomRPInfo response content is null.");
                                return;
                            }
                            Gson gson = new Gson();
                            RedEnvelopeRoomRecordModel reb = gson.fromJson(responseText, RedEnvelopeRoomRecordModel.class);
                            if (TextUtils.isEmpty(reb.getResponse_status().getError())) {
                                showRecords(reb.getResponse_data());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, null);

    }

    /**
     * Example of the start check: btime 1000, svrtime 940 and 20 s since loading give 1000 − 940 −
     * 20 = 40 > 0, so the tap is ignored. Local elapsed milliseconds are divided by 1000 before
     * subtracting. The btime >= svrtime test keeps envelopes that had already started when loaded
     * openable.
     */
    private void openEnvelope(GiftRedEnvelopeInfoModel item) {
        // Timed envelopes (types 2 and 3) can't be opened before their start time
        if ((item.getType() == 2 || item.getType() == 3) && (item.getBtime() - item.getSvrtime()
                - (System.currentTimeMillis() - item.getLoctime()) / 1000L) > 0
                && item.getBtime() >= item.getSvrtime()) {
            return;
        }
        RoomRedEnvelope re = toRoomRedEnvelope(item);
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            OpenRoomRedEnvelopeFragment.newInstanceWithOptions(re, re.getOpened(), false)
                    .show(manager, "OpenRoomRedEnvelopeFragment");
        }

        // The report is sent only when opening an envelope not yet opened.
        if (!re.getOpened()) {
            ReportUtil.reportEvent(100234);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Any message with this code is cast to RoomRedEnvelope; data of another type would throw
        // here.
        if (msg.code == 6137) {
            // msg.data should be RoomRedEnvelope
            RoomRedEnvelope item = (RoomRedEnvelope) msg.data;
            if (envelopes != null) {
                for (int i = 0; i < envelopes.size(); i++) {
                    // Every record with the matching id is marked, and the whole list is redrawn.
                    if (envelopes.get(i).getId().equals(item.getId())) {
                        envelopes.get(i).setOpened(1);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog);
    }

    /**
     * The inflated root is kept and reused when the view is recreated, but views are bound to it
     * on each call.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_fragment_room_record_red_envelope, container, false);
        }

        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dialog window sizing must be done once the dialog exists, which is why it happens here
        // and not in onCreateView.
        Window window = getDialog().getWindow();
        if (window == null) {
            LogUtil.logDebug(TAG, "window can not be null.");
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_DIM_BEHIND with a zero dim amount leaves the content behind undimmed.
        params.dimAmount = 0;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        // Returning here leaves the window attributes unchanged.
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity can not be null.");
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 卡片宽度
        params.width = ScreenUtil.dpToPx(269.0F);
        // Fixed card width in dp converted to pixels; height follows the content.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    @OnClick(R.id.cancel)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();

            default:
                break;
        }
    }
}
