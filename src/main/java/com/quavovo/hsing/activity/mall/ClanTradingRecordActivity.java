/*
 * Shows a paged list of trade records fetched with getFamilyBackgroundBills, whose replies come
 * back as event 8016. onCreate binds the views, sets up the toolbar, builds the adapter and swipe
 * refresh, and then registers for the event and requests the first page with cursor 0. onEvent
 * clears the list when the cursor is 0, appends the page, and moves the cursor to the last
 * record's id when the page was full. It then shows either the list or the no-data or error view.
 * Pull-to-refresh and a tap on the error view restart from cursor 0, while the adapter's load-more
 * callback sends the current cursor.
 */
package com.quavovo.hsing.activity.mall;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.adapter.mall.ClanTradingRecordAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FamilyBgBills;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StoreApi;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 家族背景交易记录
 *
 */
public class ClanTradingRecordActivity extends BasicActivity implements EventBus.EventListener, ActionCallback,
        SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.real_tool_bar)
    Toolbar realToolBar;
    @BindView(R.id.tool_bar_line)
    View toolBarLine;
    @BindView(R.id.tool_bar)
    LinearLayout toolBar;
    @BindView(R.id.rv_clan_record)
    RecyclerView rvClanRecord;
    @BindView(R.id.no_data_clan_record)
    NoDataView2 noDataClanRecord;
    @BindView(R.id.srl_clan_record)
    SwipeRefreshLayout srlClanRecord;
    private Unbinder unbinder;
    // 背景交易记录数据
    private List<FamilyBgBills.BuySendRecord> buySendRecords;
    // 适配器
    private ClanTradingRecordAdapter adapter;
    // 默认加载 dialog
    private LoadingDialog loadingDialog16;
    // 最后一条的id
    private int lastRecordId = 0;

    /**
     * Must run after initViews, because it shows loadingDialog16, which is created there.
     * Registration happens before the request is sent so that the 8016 reply has a listener.
     */
    private void loadRecords() {
        // A new list on each call. The adapter was constructed while this field was still unset,
        // and it only receives this list later through setRecords in onEvent.
        buySendRecords = new ArrayList<>();
        EventBus.getInstance().register(this, 8016);
        loadingDialog16.show();
        StoreApi.getInstance().getFamilyBackgroundBills(lastRecordId);
    }

    private void initToolBar() {
        ToolbarHelper.setBackTitle(getToolbar(), this, HSingApplication.getResString(R.string.clan_trading_record), clickListener);
        hideToolbarLine();
    }

    private void initViews() {
        loadingDialog16 = new LoadingDialog(this);
        noDataClanRecord.showNoDataDefault();
        adapter = new ClanTradingRecordAdapter(this, buySendRecords);
        // 加载更多回调
        adapter.setLoadMoreListener(this);
        rvClanRecord.setHasFixedSize(true);
        rvClanRecord.setLayoutManager(new LinearLayoutManager(this));
        // 设置 item 之间的间隔
        rvClanRecord.addItemDecoration(new RtlAwareItemDecoration() {
            @Override
            public void computeItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                rect.bottom = ScreenUtil.dpToPx(10.0F);
            }
        });
        rvClanRecord.setAdapter(adapter);
        srlClanRecord.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Setting the cursor back to 0 makes onEvent clear the old rows when this reply arrives.
        // No dialog is shown here because the swipe spinner is the indicator, and onEvent stops
        // it.
        lastRecordId = 0;
        StoreApi.getInstance().getFamilyBackgroundBills(lastRecordId);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        if (event.eventId == 8016) {
            // Both the dialog and the swipe spinner are stopped on every 8016 reply, success or
            // failure, whichever of them started the request.
            loadingDialog16.dismiss();
            srlClanRecord.setRefreshing(false);
            if (event.success) {
                List<FamilyBgBills.BuySendRecord> records = ((FamilyBgBills) event.data).getList();
                // Tested before the cursor is advanced below, so a first-page reply still clears
                // the list even though lastRecordId changes later in the same pass.
                if (lastRecordId == 0) buySendRecords.clear();
                // 是否有下一页
                if (records != null && records.size() >= 10) {
                    adapter.setLoadMoreEnabled(true);
                    // 下一页，lastId = size - 1 的 id
                    lastRecordId = records.get(records.size() - 1).getId();
                } else {
                    adapter.setLoadMoreEnabled(false);
                }
                if (records != null) {
                    buySendRecords.addAll(records);
                }
                // Decided on the whole accumulated list, so an empty later page keeps the earlier
                // rows visible.
                if (buySendRecords == null || buySendRecords.size() == 0) {
                    rvClanRecord.setVisibility(View.GONE);
                    noDataClanRecord.setVisibility(View.VISIBLE);
                    noDataClanRecord.showNoDataDefault();
                } else {
                    rvClanRecord.setVisibility(View.VISIBLE);
                    noDataClanRecord.setVisibility(View.GONE);
                    adapter.setRecords(buySendRecords);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // 连接失败
                if (event.finished) {
                    noDataClanRecord.showConnectFailed();
                } else {
                    // 显示错误信息
                    noDataClanRecord.setErrorMsg(event.errorMessage);
                }
                rvClanRecord.setVisibility(View.GONE);
                noDataClanRecord.setVisibility(View.VISIBLE);
                // Each failure replaces the click listener. A tap retries from the first page
                // without showing the loading dialog.
                noDataClanRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        lastRecordId = 0;
                        StoreApi.getInstance().getFamilyBackgroundBills(lastRecordId);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    @Override
    public void onAction() {
        // Called by the adapter's load-more trigger. It sends the cursor set by the last full
        // page, with no dialog and no reset.
        StoreApi.getInstance().getFamilyBackgroundBills(lastRecordId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_trading_record);
        unbinder = ButterKnife.bind(this);
        initToolBar();
        initViews();
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops 8016 replies from reaching views that unbind is about to null
        // out.
        EventBus.getInstance().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;
    }
}
