/*
 * Shows the anchors the user follows, in a live section and a not-live section, with
 * pull-to-refresh and retry from the empty view. onCreate registers with AnchorTipsManager, sets
 * up the adapter and views, then asks the manager to load the followed anchors. The answer arrives
 * in onLiveRoomsLoaded, which rebuilds the shared item list as section header strings, each
 * followed by a module object. The listener is removed in onDestroy. The menu opens the live
 * notice screen.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.enterBayView;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.LiveKRoom;
import com.quavovo.hsing.model.LiveModule;
import com.quavovo.hsing.model.LiverInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.model.UserModule;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AnchorTipsManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 关注直播
 */
public class FocusLiveActivity extends BasicActivity implements IntPairCallback
        , AnchorTipsManager.Listener, View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    /**
     * Shared with the adapter, which reads this same list. It is therefore changed in place and
     * followed by notifyDataSetChanged, not replaced. It holds header Strings alongside LiveModule
     * and UserModule entries.
     */
    private ArrayList<Object> listItems;
    private enterBayView listAdapter;

    private HSingSwipeRefreshLayout refreshLayout;
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_live);
        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.focus_live),clickListener);
        AnchorTipsManager.getInstance().addListener(this);
        // initAdapter must come before initViews, which attaches listAdapter. loadFocusList runs
        // last because its offline branch uses noDataView without a null check.
        initAdapter();
        initViews();
        loadFocusList();
    }

    private void initViews() {
        loadingView = (LoadingDialogView) findViewById(R.id.loading_view);

        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        noDataView.setNoDataText(R.string.no_focus_live);
        noDataView.setOnClickListener(this);
        // The empty text shows until the first successful result hides it.
        noDataView.showNoDataText();

        refreshLayout = (HSingSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.focus_live_online_rv);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
    }

    private void loadFocusList() {
        // When offline, the refresh spinner stops and the load-failed state is shown; the current
        // list is left unchanged.
        if (NetworkUtils.isNetworkConnected()) {
            if (loadingView != null) {
                loadingView.show();
            }
            // The result comes back through onLiveRoomsLoaded on this activity, which registered
            // as a listener in onCreate.
            AnchorTipsManager.getInstance().focusAnchor(0);
        } else {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            noDataView.showLoadFailed();
        }
    }

    private void initAdapter() {
        listItems = new ArrayList<>();
        listAdapter = new enterBayView(listItems, this, this);
    }

    @Override
    public void onRefresh() {
        loadFocusList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate, so the manager stops calling back into a destroyed
        // activity.
        AnchorTipsManager.getInstance().removeListener(this);
    }

    @Override
    public void onValuesChanged(int key, int value) {

    }


    @Override
    public void onSwitchAnchorTips(boolean ok, Object object) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                // Tapping the empty or failed view loads the list again.
                loadFocusList();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onLiveRoomsLoaded(boolean ok, ArrayList<LiveKRoom> lives, ArrayList<UserItem> users, int last) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadingView != null) {
            loadingView.hide();
        }
        // When ok is false, only the spinners stop; the old list and the no-data view stay as they
        // were.
        if (ok) {
            noDataView.hide();
            // When both lists are empty, the list is cleared and the no-focus text is shown again.
            if (lives.isEmpty() && users.isEmpty()) {
                listItems.clear();
                listAdapter.notifyDataSetChanged();
                noDataView.setNoDataText(R.string.no_focus_live);
                noDataView.showNoDataText();
            } else {
                listItems.clear();
                LiveModule liveItems = new LiveModule();
                liveItems.setLiveList(lives);
                UserModule userItems = new UserModule();
                userItems.setUserList(users);
                // Each non-empty group adds a count header and then its module. For example, 2
                // live rooms and 3 users give four items: the live header with 2, the LiveModule,
                // the not-live header with 3, and the UserModule.
                if (!lives.isEmpty()) {
                    listItems.add(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.inlive_d), lives.size()));
                    listItems.add(liveItems);
                }
                if (!users.isEmpty()) {
                    listItems.add(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.notlive_d), users.size()));
                    listItems.add(userItems);
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLiversLoaded(boolean b, ArrayList<LiverInfo> list, int i) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_live_notice, menu);
        menu.findItem(R.id.menu_live_notice).setTitle(ResourceHelper.getInstance().getString(R.string.live_notify));
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // After opening the notice screen, the item still goes on to the superclass handler and
        // the tracking call, like every other item.
        if (item.getItemId() == R.id.menu_live_notice) {
            Intent intent = new Intent(FocusLiveActivity.this, LiveNoticeActivity.class);
            ActivityLauncher.launch(FocusLiveActivity.this,intent);
        }
        boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return onOptionsItemSelected;
    }
}
