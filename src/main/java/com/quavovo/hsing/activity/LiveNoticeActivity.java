/*
 * Lists followed live anchors, each with a notification switch, using AnchorTipsManager for both
 * loading and switch results. requestFlag, set to this activity's hashCode, tags each request and
 * is handed to the adapter, so each callback ignores replies that carry another flag. onCreate
 * registers the listener, builds the views, then loadLiverList starts a request whose list, when
 * it arrives with the matching flag, replaces the shown rows in onLiversLoaded. onSwitchAnchorTips
 * applies the switch outcome for one row, and tapping a row opens that anchor's user space.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LiveNoticeAdapter;
import com.quavovo.hsing.callback.ItemEventCallback;
import com.quavovo.hsing.model.LiveKRoom;
import com.quavovo.hsing.model.LiverInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AnchorTipsManager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;

public class LiveNoticeActivity extends BasicActivity implements AnchorTipsManager.Listener, ItemEventCallback, View.OnClickListener {


    private ArrayList<LiverInfo> liverList;
    private LiveNoticeAdapter liverAdapter;
    private NoDataView2 noDataView;
    private RecyclerView liveNoticeRv;
    private LoadingDialogView loadingView;
    /**
     * Tag shared with the adapter and with manager requests; replies carrying another flag are
     * ignored.
     */
    private int requestFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_notice);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.live_notify, clickListener);
        AnchorTipsManager.getInstance().addListener(this);
        initViews();
        loadLiverList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnchorTipsManager.getInstance().removeListener(this);
    }

    private void initViews() {
        loadingView = (LoadingDialogView) findViewById(R.id.loading_view);

        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        // The no-data text shows at first and stays until a non-empty list arrives.
        noDataView.setNoDataText(R.string.no_focus_live_2);
        noDataView.setOnClickListener(this);
        noDataView.showNoDataText();

        liveNoticeRv = (RecyclerView) findViewById(R.id.live_notice_rv);
        liveNoticeRv.setHasFixedSize(true);
        liveNoticeRv.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) liveNoticeRv.getItemAnimator()).setSupportsChangeAnimations(false);

        liverList = new ArrayList<>();
        requestFlag = hashCode();
        liverAdapter = new LiveNoticeAdapter(this, liverList, this, requestFlag);
        liveNoticeRv.setAdapter(liverAdapter);
    }

    /**
     * Offline, nothing is requested: the failed state and a toast appear instead, and tapping the
     * no-data view calls this method again.
     */
    private void loadLiverList() {
        if (NetworkUtils.isNetworkConnected()) {
            if (noDataView != null) {
                noDataView.hide();
            }

            if (loadingView != null) {
                loadingView.show();
            }
            AnchorTipsManager.getInstance().getAnchorTipsSwitch(requestFlag);
        } else {
            if (noDataView != null) {
                noDataView.showLoadFailed();
            }
            ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    @Override
    public void onSwitchAnchorTips(boolean isSucc, Object obj) {
        Bundle ret = (Bundle) obj;
        if (ret == null) {
            return;
        }

        int flag = ret.getInt("flag");
        if (flag != requestFlag) {
            return;
        }

        int uid = ret.getInt("uid");
        int tipsSwitch = ret.getInt("status");
        int position = ret.getInt("position");

        // The uid check skips the update when the row at that position now holds a different
        // anchor.
        LiverInfo info = liverList.get(position);
        if (info.userInfo.uid == uid) {
            if (isSucc) {
                info.tips_status = tipsSwitch;
            } else {
                // On failure the opposite of the requested status is stored, so asking for 1 and
                // failing leaves 0, which the row then shows again.
                info.tips_status = tipsSwitch == 0 ? 1 : 0;
            }
            liverAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemEvent(int eventType, int position, Object data) {
        switch (eventType) {
            case R.id.click_rl: {
                LiverInfo liverInfo = (LiverInfo) data;
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", liverInfo.userInfo.uid);
                ActivityLauncher.startActivity(this, intent);
            }
            break;

            default:break;
        }
    }

    @Override
    public void onLiversLoaded(boolean isSucc,
                               ArrayList<LiverInfo> liverInfos,
                               int flag) {
        if (loadingView != null) {
            loadingView.hide();
        }

        if (requestFlag != flag) {
            return;
        }

        // An empty or null result shows the no-data text but keeps whatever rows were already
        // shown.
        if (liverInfos == null || liverInfos.isEmpty()) {
            noDataView.showNoDataText();
            return;
        }

        // A failed reply that still carries anchors changes nothing; a successful one replaces the
        // whole list.
        if (isSucc) {
            liverList.clear();
            liverList.addAll(liverInfos);
            liverAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLiveRoomsLoaded(boolean isSucc,
                                  ArrayList<LiveKRoom> rooms,
                                  ArrayList<UserItem> liveUsers,
                                  int flag) {
        //Empty function
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Tapping the no-data view retries the load.
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                loadLiverList();
                break;

            default:break;
        }
        // Every click is reported to the Sensors analytics tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
