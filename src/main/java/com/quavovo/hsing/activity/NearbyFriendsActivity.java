/*
 * Shows the users near the device's position, pages through them and filters them by gender.
 * Location fixes and refreshes set the query options and run a query at an offset that steps by
 * 20. JSON results are parsed on a pool thread and handed to the main-thread handler. The handler
 * then updates the shared list, the empty view and the load-more state. The first unfiltered page
 * is also saved to settings and mirrored in the application object, so the screen can show
 * something before a new fix arrives.
 */
package com.quavovo.hsing.activity;

import JNI.pack.LocateInterface;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.NearbyFriendAdapter;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.event.EventBus2;
import com.quavovo.hsing.event.LocateListener;
import com.quavovo.hsing.model.NearbyFriend;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.LocationHelper;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing nearby users. Pages of 20 come from LocateInterface. Results arrive in
 * onLocatePayload, are parsed on a pool thread into tempNearbyFriends, then applied on the
 * main thread by messageHandler.
 */
public class NearbyFriendsActivity extends BasicActivity
        implements LocationHelper.LocationCallback,
        LocateListener,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ActionCallback
{
    /**
     * Uses a vertical LinearLayoutManager. The adapter holds the same nearbyFriends instance, so
     * any change to the list only shows after a notifyDataSetChanged call.
     */
    private RecyclerView nearbyListView;
    /**
     * Changed only on the main thread: by the handler, onStart and restartLocationQuery. It is
     * created in onCreate before initViews because the adapter keeps this reference.
     */
    private ArrayList<NearbyFriend> nearbyFriends;
    private NoDataView2 noDataView;//空数据，断网View
    private NearbyFriendAdapter nearbyAdapter;
    /**
     * Paging offset for the next query. It is reset to 0 for a new fix, a refresh or a filter
     * change, and grows by 20 per load-more (0, 20, 40, ...).
     */
    private int queryOffset = 0;
    private TextView openLocationButton;//打开定位服务button;

    /**
     * Shared location source; this activity registers as a listener in onCreate and unregisters in
     * onDestroy.
     */
    private LocationHelper locationQueryManager;

    /**
     * Last known coordinates, reused by refresh, load-more and filter queries. When a fix is
     * missing or fails, they fall back to the application-wide values.
     */
    private double latitude;
    private double longitude;

    private LoadingDialog loadingDialog12;

    private HSingSwipeRefreshLayout swipeRefreshLayout;


    private MenuItem filterMenuItem;
    /**
     * Scratch list reused by every payload parse; it is cleared at the start of each one, so the
     * handler is always sent a copy instead.
     */
    private ArrayList<NearbyFriend> tempNearbyFriends;
    /**
     * Kept so the item listener can dismiss the dialog that it belongs to.
     */
    private CountdownDialog filterDialog=null;
    private int genderFilter = 0;// {未定0;男生1;女生2}
    /**
     * Builds a centred toolbar title with the given icon drawn after the text, 6dp away.
     */
    private TextView createTitleView(int id){
        TextView titleBoyView = ToolbarHelper.createCenteredTitleView(getToolbar(),ResourceHelper.getInstance().getString(R.string.near_song_friends),0);
        FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        titleBoyView.setLayoutParams(lp0);
        Drawable drawable = getResources().getDrawable(id);
        // Relative compound drawables are drawn with the bounds they already carry, so the bounds
        // are set to the drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            titleBoyView.setCompoundDrawablesRelative(null, null, drawable, null);
        }else {
            titleBoyView.setCompoundDrawablesRelative(null, null, drawable, null);
        }
        titleBoyView.setCompoundDrawablePadding(ScreenUtil.dpToPxWithContext(getApplicationContext(), 6.0F));
        return titleBoyView;
    }


    /**
     * Wires up the refresh layout, the list and the empty-state views. The adapter's load-more and
     * item-click callbacks both come back to this activity.
     */
    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.nearby_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Load more starts enabled. The handler turns it off once a page brings back fewer than 20
        // entries.
        nearbyAdapter = new NearbyFriendAdapter(nearbyFriends, this);
        nearbyAdapter.setOnItemClickListener(this);
        nearbyAdapter.setLoadMoreEnabled(true);
        nearbyAdapter.setLoadMoreListener(this);
        nearbyListView = (RecyclerView) findViewById(R.id.nearby_listview);
        nearbyListView.setAdapter(nearbyAdapter);
        nearbyListView.setLayoutManager(new LinearLayoutManager(this));

        noDataView = (NoDataView2) findViewById(R.id.no_service_tv);

        openLocationButton = (TextView) findViewById(R.id.no_service_btn);
        openLocationButton.setText(ResourceHelper.getInstance().getString(R.string.open_location));
        openLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Replays the last saved unfiltered first page through the normal parse path, so the list
        // can fill before a new fix arrives. The parse is asynchronous, so the list is not yet
        // filled when this returns.
        String saveData = SettingsStore.getInstance().getString2("save_local_date", null);
        if (saveData != null) {
            onLocatePayload(saveData);
        }

    }

    /**
     * True only when this screen's list is empty and the application object still holds entries
     * from an earlier visit.
     */
    private boolean hasCachedData() {
        return nearbyFriends.isEmpty() && (HSingApplication.getInstance().nearbyFriends != null && HSingApplication.getInstance().nearbyFriends.size() > 0);
    }

    /**
     * On API 23 and above, without fine location permission, it asks for the permission with
     * request code 1 and returns. The query then runs from onRequestPermissionsResult.
     */
    private void requestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return;
            }
        }
        // Runs a query at the current offset with whatever options were last set.
        LocateInterface.executePosQuery(queryOffset);
    }

    /**
     * Starts over from the first page with the current coordinates and gender filter. The list is
     * cleared at once, so entries from the old filter are never mixed with the new ones.
     */
    private void restartLocationQuery() {
        queryOffset = 0;
        nearbyFriends.clear();
        nearbyAdapter.notifyDataSetChanged();
        // The page size 20 here matches the offset step in onAction and the end-of-data check in
        // the handler.
        LocateInterface.setPosQueryOpt(latitude, longitude, 10000, 1440, 20, genderFilter);
        LocateInterface.executePosQuery(queryOffset);
        LogUtil.logWarn("location=======", "LocateQueryEventDispatcher executePosQuery");
        if (loadingDialog12 != null) {
            loadingDialog12.show();
        }
    }

    /**
     * Shows four choices. Positions 0, 1 and 2 set genderFilter to 1, 2 and 0, re-query from the
     * start and swap the toolbar title. Position 3 (cancel) falls to the default case and only
     * closes the dialog.
     */
    private void showFilterDialog(){
        List<ListDialogs.ListItem> items = new ArrayList<>();
        ListDialogs.ListItem item = new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.search_boy),true, R.drawable.login_ic_man);
        items.add(item);
        item = new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.search_gril),true, R.drawable.login_ic_woman);
        items.add(item);
        item = new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.search_all),false, 0);
        items.add(item);
        item = new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel),false, -1);
        items.add(item);
        filterDialog = ListDialogs.showList(this, items, new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the switch so it closes for every choice, including cancel.
                if (filterDialog!=null){
                    filterDialog.dismiss();
                }
                switch (position) {
                    case 0:
                        genderFilter = 1;
                        restartLocationQuery();
                        ToolbarHelper.setCustomTitleView(getToolbar(),
                                NearbyFriendsActivity.this,
                                getMaleTitleView(R.drawable.login_ic_man),
                                getResources().getDrawable(R.drawable.selector_ab_back_btn),
                                clickListener);
                        break;
                    case 1:
                        genderFilter = 2;
                        restartLocationQuery();
                        ToolbarHelper.setCustomTitleView(getToolbar(),
                                NearbyFriendsActivity.this,
                                getFemaleTitleView(R.drawable.login_ic_woman),
                                getResources().getDrawable(R.drawable.selector_ab_back_btn),
                                clickListener);
                        break;
                    case 2:
                        genderFilter = 0;
                        restartLocationQuery();
                        ToolbarHelper.setBackTitleRes(getToolbar(), NearbyFriendsActivity.this, R.string.near_song_friends, clickListener);
                        break;
                    default:
                        break;
                }

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);//不要删掉
            }
        });
        filterDialog.show();
    }
    /**
     * Title views are built once and cached. After the first call the id argument is ignored and
     * the cached view is returned.
     */
    private FrameLayout maleTitleView;
    private View getMaleTitleView(int id){
        if (maleTitleView==null){
            maleTitleView = new FrameLayout(getApplicationContext());
            TextView view = createTitleView(id);
            maleTitleView.addView(view);
        }
        return maleTitleView;
    }
    private FrameLayout femaleTitleView;
    private View getFemaleTitleView(int id){
        if (femaleTitleView==null){
            femaleTitleView = new FrameLayout(getApplicationContext());
            TextView view = createTitleView(id);
            femaleTitleView.addView(view);
        }
        return femaleTitleView;
    }

    /**
     * Cancelable by back or by an outside touch, so the user can get out of a long wait. Results
     * still arrive later and update the list.
     */
    private void initLoadingDialog() {
        loadingDialog12 = new LoadingDialog(this);
        loadingDialog12.setCancelable(true);
        loadingDialog12.setCanceledOnTouchOutside(true);
    }


    /**
     * Main-thread half of onLocatePayload. Message 0 replaces the list with the first page, 1
     * shows a network tip, and 2 appends a later page. Message 3 and any other value show the
     * empty view only when nothing is listed.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    nearbyFriends.clear();
                    // Replaces the list with a first page. An empty page clears the list, because
                    // it can happen when no user info was found for any returned uid.
                    nearbyFriends.addAll((ArrayList<NearbyFriend>) msg.obj);
                    nearbyAdapter.notifyDataSetChanged();
                    noDataView.hide();
                    openLocationButton.setVisibility(View.GONE);
                    break;
                case 1:
                    CustomToast.showStringById(NearbyFriendsActivity.this, R.string.net_is_invalid_tip);
                    break;
                case 2:
                    // Appends a later page after the entries already shown.
                    nearbyFriends.addAll((ArrayList<NearbyFriend>) msg.obj);
                    nearbyAdapter.notifyDataSetChanged();
                    noDataView.hide();
                    openLocationButton.setVisibility(View.GONE);
                    break;
                case 3:
                default:
                    // Message 3 comes from a parse error or from refresh or load-more without a
                    // network. It shows the no-data text only if nothing is listed, so an existing
                    // list stays visible.
                    if (nearbyFriends == null || nearbyFriends.isEmpty()) {
                        noDataView.setNoDataText(R.string.no_data);
                        noDataView.showNoDataText();
                        openLocationButton.setVisibility(View.GONE);
                    }
            }
            // Every message ends the pull-to-refresh spinner and hides the loading dialog,
            // whatever the outcome.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (loadingDialog12 != null) {
                loadingDialog12.hide();
            }

            // For pages, arg1 is the raw count from the server before users without info were
            // dropped. For example, 20 returned with 3 dropped still gives 20, so load more stays
            // on. Other messages use the size of the scratch list.
            int batchSize = (msg.what == 0 || msg.what == 2) ? msg.arg1 : tempNearbyFriends.size();
            if (batchSize < 20) {
                nearbyAdapter.setLoadMoreEnabled(false);//少于20人加载完啦
            } else {
                nearbyAdapter.setLoadMoreEnabled(true);
            }

            // Only ever enables the filter item, once there is something to filter; it is never
            // disabled here.
            if (filterMenuItem != null && nearbyFriends != null && !nearbyFriends.isEmpty()) {
                filterMenuItem.setEnabled(true);
            }
        }
    };

    /**
     * Falls back to the application-wide coordinates, so later refreshes still have a position.
     * Any error only changes the UI when nothing is listed.
     */
    @Override
    public void onLocationError(int error) {
        latitude = HSingApplication.getInstance().latitude;
        longitude = HSingApplication.getInstance().longitude;
        if (loadingDialog12 != null) {
            loadingDialog12.hide();
        }
        if (nearbyFriends.isEmpty()) {
            if (noDataView != null && openLocationButton != null) {
                // Error 0 shows the load-failed state without the settings button. Any other code
                // shows the location-off text, shows the button that opens location settings and
                // reports a screen view.
                if (error == 0) {
                    noDataView.showLoadFailed();
                    openLocationButton.setVisibility(View.INVISIBLE);
                } else {//未开启定位
                    noDataView.setNoDataText(R.string.fail_gps);
                    noDataView.showNoDataText();
                    openLocationButton.setVisibility(View.VISIBLE);
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("$screen_name", "附近的人-触发未开启定位提醒");
                    ReportUtil.trackScreenView(properties);//页面埋点
                }
            }
        }
    }

    /**
     * A null location only restores the fallback coordinates and runs no query.
     */
    @Override
    public void onLocationChanged(Location location, boolean error) {
        if (location == null) {
            this.latitude = HSingApplication.getInstance().latitude;
            this.longitude = HSingApplication.getInstance().longitude;
            return;
        }
        if (noDataView != null && openLocationButton != null) {
            noDataView.hide();
            openLocationButton.setVisibility(View.GONE);
        }
        // A new fix restarts paging from the first page at the new position, with the current
        // gender filter.
        queryOffset = 0;
        LocateInterface.setPosQueryOpt(location.getLatitude(), location.getLongitude(), 10000, 1440, 20,genderFilter);
        LocateInterface.executePosQuery(queryOffset);
        LogUtil.logWarn("location=======", "LocateQueryEventDispatcher executePosQuery");
        // The fix is copied into the application object so that later error paths and other
        // screens can use it.
        this.latitude = location.getLatitude();
        HSingApplication.getInstance().latitude = this.latitude;
        this.longitude = location.getLongitude();
        HSingApplication.getInstance().longitude = this.longitude;
    }

    /**
     * Only status 2 is handled. It clears the busy indicators on the UI thread and turns load more
     * back on, because this callback can arrive off the main thread.
     */
    @Override
    public void onLocateSubType(int status) {
        if (status == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog12 != null) {
                        loadingDialog12.hide();
                    }
                    if (nearbyAdapter != null) {
                        nearbyAdapter.setLoadMoreEnabled(true);
                    }
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Pull-to-refresh. With a network it re-queries page one at the last coordinates. The list is
     * not cleared here; message 0 replaces it when the result comes.
     */
    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkConnected()) {
            swipeRefreshLayout.setRefreshing(false);
            // Sent with no delay, so the empty-view check runs through the same handler path as a
            // failed parse.
            messageHandler.sendEmptyMessageDelayed(3, 0);
        } else {
            queryOffset = 0;
            LocateInterface.setPosQueryOpt(latitude, longitude, 10000, 1440, 20,genderFilter);
            LocateInterface.executePosQuery(queryOffset);
            LogUtil.logWarn("location=======", "LocateQueryEventDispatcher executePosQuery");
        }
    }

    /**
     * Load-more callback from the adapter. Without a network it turns load more off so that it is
     * not triggered again straight away.
     */
    @Override
    public void onAction() {
        if (!NetworkUtils.isNetworkConnected()) {
            nearbyAdapter.setLoadMoreEnabled(false);
            messageHandler.sendEmptyMessageDelayed(3, 0);
        } else {
            // Steps to the next page of 20 before querying. The result comes back as message 2
            // because the offset is no longer 0.
            queryOffset += 20;
            LocateInterface.setPosQueryOpt(latitude, longitude, 10000, 1440, 20,genderFilter);
            LocateInterface.executePosQuery(queryOffset);
            LogUtil.logWarn("location=======", "LocateQueryEventDispatcher executePosQuery");
        }
    }

    /**
     * Order matters here. The lists must exist before initViews builds the adapter and replays the
     * saved payload, and the dialog must exist before onStart shows it.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_frd);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.near_song_friends, clickListener);
        EventBus2.getInstance().addListener(this);
        locationQueryManager = LocationHelper.getInstance(this);
        locationQueryManager.addListener(this);
        nearbyFriends = new ArrayList<>();
        tempNearbyFriends = new ArrayList<>();
        initLoadingDialog();
        initViews();
        // The query runs here only if permission is already held. Otherwise the permission result
        // starts it.
        requestLocation();
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showStringById(this, R.string.no_net);
        }
    }

    /**
     * Adds an always-visible filter action. It starts disabled while the list is empty, and the
     * handler enables it once data arrives.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        int groupId = 0;
        int menuId = R.id.filter_id;
        int itemId = Menu.NONE;
        String title =  ResourceHelper.getInstance().getString(R.string.filter_id);
        filterMenuItem = menu.add(groupId, menuId, itemId, title);
        MenuItemCompat.setShowAsAction(filterMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        if(nearbyFriends!=null && !nearbyFriends.isEmpty()){
            filterMenuItem.setEnabled(true);
        }else{
            filterMenuItem.setEnabled(false);
        }
        return true;
    }

    /**
     * Unregistering stops the event bus and location helper from calling back into this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog12 != null) {
            loadingDialog12.dismiss();
            loadingDialog12 = null;
        }
        if(filterDialog != null){
            filterDialog = null;
        }
        EventBus2.getInstance().removeListener(this);
        locationQueryManager.removeListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check covers a stale position after the list was cleared. A valid tap opens
        // the user's space page with the uid as the extra.
        if (nearbyFriends != null && nearbyFriends.size()>position) {
            NearbyFriend nearbyFriend = nearbyFriends.get(position);
            if (nearbyFriend != null) {
                Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", nearbyFriend.uid);
                ActivityLauncher.startActivity(this, intent);
            }
        }
        ReportUtil.setViewClickContent(view, "附近的人-点击进入个人主页");//View点击事件打点
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);//不要删掉
    }

    /**
     * Home closes the screen and the filter item opens the gender dialog. Every item is reported
     * as handled.
     */
    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.filter_id:
                showFilterDialog();
                break;
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);//不要删掉
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request code 1 is the one used in requestLocation. On grant it starts location
                // updates and runs a query. On denial it closes the screen, since the list needs a
                // position.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationQueryManager.startLocating();
                    LocateInterface.executePosQuery(queryOffset);
                } else {
                    this.finish();
                }
        }
    }

    /**
     * Runs on every return to the foreground. It restores the mirrored list if this screen's list
     * is empty, or else shows the loading dialog until the first result.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (hasCachedData()) {
            nearbyFriends.addAll(HSingApplication.getInstance().nearbyFriends);
            nearbyAdapter.notifyDataSetChanged();
        } else {
            noDataView.hide();
            openLocationButton.setVisibility(View.GONE);
            loadingDialog12.show();
        }
        // Location updates run only between onStart and onStop.
        locationQueryManager.startLocating();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationQueryManager.stopLocating();
    }

    /**
     * Alerts are ignored on this screen.
     */
    @Override
    public void onLocateAlert(String s) {

    }

    /**
     * Called with each query result, on whatever thread delivers it. Parsing runs on the
     * short-task pool, and every UI change is posted to messageHandler.
     */
    @Override
    public void onLocatePayload( final String json) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                // Locks on the activity so two payloads never parse into the shared scratch list
                // at the same time.
                synchronized (NearbyFriendsActivity.this) {
                    try {
                        tempNearbyFriends.clear();
                        JSONObject jsonObject = new JSONObject(json);
                        // A non-zero result sends message 1 (network tip). Only an unfiltered
                        // first page is saved, which is the page replayed at the next start.
                        if (jsonObject.getInt("result") == 0) {
                            //默认查看全部才更新
                            if (genderFilter == 0 && queryOffset == 0) {
                                //将查询成功的数据保存起来
                                SettingsStore.getInstance().putString2("save_local_date", json);
                            }

                            //用户列表 user_list
                            String userListString = jsonObject.getString("user_list");
                            // user_list comes as a string holding a JSON array, so it is parsed a
                            // second time.
                            JSONArray userArray = new JSONArray(userListString);
                            int distance;
                            ArrayList<Integer> uidList = new ArrayList<>();
                            for (int i = 0; i < userArray.length(); i++) {
                                Log.i("TEST", "onLocateQueryResult resultList " + i + "," + userArray.length());
                                JSONObject userObject = userArray.optJSONObject(i);
                                NearbyFriend nearbyFriend = new NearbyFriend();
                                //距离 distance 单位：米
                                distance = userObject.getInt("distance");

                                String showDistance;
                                // Distance is in metres and is shown in coarse steps. For example,
                                // 40 gives "50m", 350 gives 100 + 3*100 = "400m", and 950 gives
                                // "1km".
                                if (distance < 100) {
                                    showDistance = "50m";
                                } else if (distance < 100) {
                                    showDistance = "100m";
                                } else if (distance < 900) {
                                    showDistance = (100 + (distance / 100) * 100) + "m";
                                } else if (distance < 1000) {
                                    showDistance = "1km";
                                } else {
                                    // From 1000 m up, the distance is cut to hundreds of metres
                                    // and 1 is added, then split into km and one decimal. For
                                    // example, 1234 gives 12, then 13, then d1 = 1 and d2 = 3, so
                                    // "1.3km".
                                    distance = distance / 100;
                                    int d1 = (distance + 1) / 10;
                                    int d2 = (distance + 1) - d1 * 10;
                                    showDistance = d1 + "." + d2 + "km";
                                }
                                //最近的刷新时间 refresh_time
                                int timeOff = userObject.getInt("refresh_time");
                                int uid = userObject.getInt("uid");

                                nearbyFriend.distance = showDistance;
                                nearbyFriend.refresh_time = timeOff;
                                nearbyFriend.uid = uid;
                                // User info is looked up for the whole page at once after the
                                // loop.
                                nearbyFriend.userInfo = null;
                                uidList.add(uid);
                                tempNearbyFriends.add(nearbyFriend);
                            }
                            // An empty user_list sends message 1, the same as a failed result,
                            // instead of an empty page.
                            if (tempNearbyFriends.size() > 0) {
                                SparseArray<UserInfo> usersInfoList = UserInfoManager.getInstance().getUserInfos(uidList);
                                ArrayList<NearbyFriend> toDeleteList = new ArrayList<>();
                                int num = 0;
                                for (NearbyFriend nearbyFriend : tempNearbyFriends) {
                                    Log.i("TEST", "onLocateQueryResult mTempNearUserList " + (num++) + "," + tempNearbyFriends.size());
                                    UserInfo info = usersInfoList.get(nearbyFriend.uid);
                                    // Entries with no user info are collected and removed after
                                    // the loop, since removing them during the for-each would
                                    // fail.
                                    if (info == null) {
                                        toDeleteList.add(nearbyFriend);
                                    } else {
                                        nearbyFriend.userInfo = info;
                                    }
                                }
                                tempNearbyFriends.removeAll(toDeleteList);
                                if (queryOffset == 0) {
                                    if(genderFilter == 0){
                                        // The application-wide mirror follows only the unfiltered
                                        // list. A first page replaces it and a later page is
                                        // appended.
                                        HSingApplication.getInstance().nearbyFriends.clear();
                                        HSingApplication.getInstance().nearbyFriends.addAll(tempNearbyFriends);
                                    }
                                    // arg1 carries the raw server count for the end-of-data check.
                                    // The list is copied because the scratch list is cleared by
                                    // the next parse.
                                    messageHandler.obtainMessage(0, userArray.length(), 0, new ArrayList<NearbyFriend>(tempNearbyFriends)).sendToTarget();
                                } else {
                                    if(genderFilter == 0){
                                        HSingApplication.getInstance().nearbyFriends.addAll(tempNearbyFriends);
                                    }
                                    messageHandler.obtainMessage(2, userArray.length(), 0, new ArrayList<NearbyFriend>(tempNearbyFriends)).sendToTarget();
                                }
                            } else {//查询附近的人无数据
                                messageHandler.sendEmptyMessage(1);
                            }
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON ends as message 3, so the spinner and dialog are still
                        // cleared.
                        messageHandler.sendEmptyMessage(3);
                    }
                }
            }
        });
    }
}
