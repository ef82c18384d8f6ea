/*
 * Shows a paged list of gifts for one song, ranked by charm, with the song id and the charm and
 * flower totals taken from the launching intent. onCreate builds the views, shows the loading
 * dialog and calls loadGifts(0). Swipe refresh, tapping the empty view and the adapter's load-more
 * callback all go through loadGifts, which checks the network and the loading flag before
 * requestGiftRank sends a GET for 20 items starting at requestOffset. The parsed page goes to
 * onGiftsLoaded, which replaces the list or appends to it and updates reachedEnd. The loading flag
 * and requestOffset are shared between these steps, so only one page request is started at a time.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.GiftRankAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.model.FriendsSongGiftItem;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListActivity extends BasicActivity implements SwipeRefreshLayout.OnRefreshListener, ActionCallback, View.OnClickListener {
    private int songId;
    private SwipeRefreshLayout refreshLayout;
    private GiftRankAdapter giftAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<FriendsSongGiftItem> giftItems;
    /**
     * Index of the first item in the pending request. A value of 0 means the list is replaced; any
     * other value means the page is appended.
     */
    private int requestOffset;
    /**
     * Set when a request starts and cleared in onGiftsLoaded. While it is set, further loadGifts
     * calls only stop the refresh spinner.
     */
    private boolean loading = false;
    private NoDataView2 noDataView;
    private int totalCharmValue;
    private int totalFlowerValue;
    /**
     * Becomes true once a page comes back empty or shorter than 20 items, and false again after a
     * non-empty full page.
     */
    private boolean reachedEnd;
    private LoadingDialog loadingDialog6;

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.gift_list_refresh_layout);
        refreshLayout.setProgressViewOffset(false, 0, 100);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.gift_list_recycler);

        noDataView = (NoDataView2) findViewById(R.id.gift_list_no_data);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        loadingDialog6=new LoadingDialog(this);

        giftItems = new ArrayList<>();
        giftAdapter = new GiftRankAdapter(this, giftItems);
        giftAdapter.setLoadMoreListener(this);
        recyclerView.setAdapter(giftAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * When offline, it clears both spinners and shows a toast. The empty view appears only for
     * startIndex 0, so a failed later page leaves the items already shown in place.
     */
    private void loadGifts(int startIndex) {
        if (!NetworkUtils.isNetworkConnected()) {
            loadingDialog6.dismiss();
            refreshLayout.setRefreshing(false);
            CustomToast.showStringById(GiftListActivity.this, R.string.net_is_invalid_tip);
            if (startIndex == 0) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.no_data);
            }
            return;
        }
        if (!loading) {
            loading = true;
            // Stored in a field because requestGiftRank and onGiftsLoaded read the offset from
            // here, not from a parameter.
            requestOffset = startIndex;

            requestGiftRank(songId);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void requestGiftRank(int songId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetGiftRankByCharm");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("sid", songId);
        params.put("from", requestOffset);
        // Page size 20 must match the short-page test in onGiftsLoaded, or the end of the list
        // would be detected wrongly.
        params.put("len", 20);

        HttpUtils.request(UrlConfig.webIndexUrl, "GetGiftRankByCharm",
                HttpUtils.HttpMethod.GET, params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int result, String response, int totalCount, Object obj) {
                        refreshLayout.setRefreshing(false);
                        if (result == HttpURLConnection.HTTP_OK) {
                            ArrayList<FriendsSongGiftItem> giftList = new ArrayList<FriendsSongGiftItem>();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    giftList.add(FriendsSongGiftItem.parseFriendsSongGiftItemFromJson(jsonArray.getJSONObject(i)));
                                }
                                onGiftsLoaded(true, giftList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed body is handled the same way as a non-200 status.
                                onGiftsLoaded(false, null);
                            }
                        } else {
                            onGiftsLoaded(false, null);
                        }
                    }
                }, 0, String.valueOf(20));
    }

    private void onGiftsLoaded(boolean success, ArrayList<FriendsSongGiftItem> giftList) {
        loadingDialog6.dismiss();
        refreshLayout.setRefreshing(false);
        loading = false;
        if (success) {
            if (giftList != null && giftList.size() > 0) {
                reachedEnd = false;
                noDataView.setVisibility(View.GONE);
                // A page shorter than the requested length is the last one
                if (giftList.size() < 20) {
                    reachedEnd = true;
                }

                // Offset 0 means a first load or a refresh, so the old items are dropped and the
                // intent totals are passed to the adapter before the new page is added.
                if (requestOffset == 0) {
                    giftItems.clear();
                    giftAdapter.setTotals(totalCharmValue, totalFlowerValue);
                }
                giftItems.addAll(giftList);
                giftAdapter.notifyDataSetChanged();
            } else {
                reachedEnd = true;
            }
            // For example, a page of 20 items keeps load-more on, while a page of 7 or an empty
            // page turns it off.
            giftAdapter.setLoadMoreEnabled(!reachedEnd);
        } else {
            // On failure giftList is null, so the empty view appears only when nothing is listed
            // yet.
            if (giftItems.size() <= 0
                    && (giftList == null || giftList.isEmpty())) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setNoDataText(R.string.no_data);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadGifts(0);
    }

    @Override
    public void onAction() {
        // Past the last page, load-more callbacks are ignored until a refresh brings back a full
        // page.
        if (reachedEnd) return;
        // The next page starts at the current item count; after 40 items the request uses from=40.
        loadGifts(giftItems.size());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.gift_list_title, clickListener);

        if (getIntent() != null) {
            // Missing extras leave songId and both totals at 0.
            songId = getIntent().getIntExtra("song_id", 0);
            totalCharmValue = getIntent().getIntExtra("total_charm_value", 0);
            totalFlowerValue = getIntent().getIntExtra("total_flower_value", 0);
        }
        initViews();
        loadingDialog6.show();
        loadGifts(0);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the empty view has this listener, so a click is a retry from offset 0 with the
        // dialog shown.
        noDataView.setVisibility(View.GONE);
        loadingDialog6.show();
        loadGifts(0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that a pending request left open, so it does not outlive the
        // activity.
        if (loadingDialog6 != null && loadingDialog6.isShowing()) {
            loadingDialog6.dismiss();
        }
    }
}
