/*
 * Shows the gifts a user has received in a three-column grid. onCreate takes the user and an
 * optional gift list from the intent and falls back to JSON cached under "save_gift_" plus the
 * user's uid. initViews then builds the grid and the empty-state view, and requestGiftRank fetches
 * fresh data. parseGifts caches the fetched array and refills the same giftList instance that the
 * adapter holds. The loading dialog, shown by initViews or by a retry tap, is dismissed in the
 * network callback whatever the outcome.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.GiftAdapter;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGiftsActivity extends BasicActivity {

    /**
     * Read from the "extra_user" extra. Its uid keys both the request and the cache, so it must be
     * set before initViews, requestGiftRank or parseGifts run.
     */
    private UserInfo user;

    private ArrayList<FriendsSongMenuGiftItem> giftList;
    private GridView giftGridView;
    private GiftAdapter giftAdapter;
    private NoDataView2 noDataView;

    /**
     * Created in onCreate before initViews, which may show it right away.
     */
    private LoadingDialog loadingDialog14;

    private void initViews(){
        // parseGifts refills this list in place, so the adapter needs it even when nothing came in.
        if (giftList == null) {
            giftList = new ArrayList<FriendsSongMenuGiftItem>();
        }
        giftAdapter = new GiftAdapter(this, giftList);
        giftGridView = (GridView) findViewById(R.id.gridview);
        giftGridView.setNumColumns(3);
        giftGridView.setVerticalSpacing(ScreenUtil.dpToPxWithContext(getApplicationContext(), 1.0f));
        giftGridView.setHorizontalSpacing(ScreenUtil.dpToPxWithContext(getApplicationContext(), 1.0f));
        giftGridView.setAdapter(giftAdapter);

        noDataView = (NoDataView2)findViewById(R.id.nodata);
        noDataView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // A tap on the empty-state view retries: it shows the dialog, hides the
                        // view and requests again.
                        loadingDialog14.show();
                        noDataView.hide();
                        requestGiftRank();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
        );

        // When offline with nothing to show, only the network tip is shown and the grid is hidden.
        // No dialog is shown here, but onCreate still calls requestGiftRank afterwards.
        if (!NetworkUtils.isNetworkConnected() && (giftList == null || giftList.size() == 0)) {
            noDataView.setNoDataText(R.string.net_is_invalid_tip);
            noDataView.setVisibility(View.VISIBLE);
            giftGridView.setVisibility(View.GONE);
            return;
        }

        // The dialog appears only when there are no intent or cached items to display while
        // waiting.
        if(giftList == null || giftList.size() == 0) {
            loadingDialog14.show();
        }


    }

    private void requestGiftRank() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "GetUserGiftRank");
        param.put("uid", HSingApplication.getInstance().getUid());
        param.put("token", HSingApplication.getInstance().getToken());
        // Requires user to be non-null, since its uid is read here.
        param.put("singerUid", user.uid);

        HttpUtils.request(ApiConfig.webIndexUrl, "GetUserGiftRank", HttpUtils.HttpMethod.GET, param, new HttpUtils.ResultCallback() {

            @Override
            public void onResult(int resultCode, String responseBody, int id, Object tag) {
                // Dismissed before the result is checked, so success, parse failure and HTTP
                // failure all close it.
                loadingDialog14.dismiss();
                if(resultCode == HttpURLConnection.HTTP_OK) {
                    try {
                        parseGifts(responseBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The failure view is shown only when the grid is empty, so items from the
                        // intent or cache stay visible after a failed refresh.
                        if(giftList == null || giftList.size() == 0)
                            noDataView.showLoadFailed();
                    }
                } else {
                    if(giftList == null || giftList.size() == 0)
                        noDataView.showLoadFailed();

                }
            }

        }, 0, null);

    }

    /**
     * Does nothing unless ResponseParser reports success and a data array is present. The raw
     * array is stored under "save_gift_" plus the uid before its items are parsed, and onCreate
     * reads that key on the next launch.
     */
    protected void parseGifts(String responseBody) throws JSONException {

        JSONObject jsonObject = new JSONObject(responseBody);
        if (ResponseParser.isSuccess(jsonObject)) {
            JSONArray jsonArray = ResponseParser.getDataArray(jsonObject);
            if (jsonArray != null) {
                SettingsStore.getInstance().putString2("save_gift_"+user.uid, jsonArray.toString());
                // Items are parsed into a separate list first, so a JSONException partway through
                // leaves giftList and the grid unchanged.
                ArrayList<FriendsSongMenuGiftItem> list = new ArrayList<FriendsSongMenuGiftItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(jsonArray
                            .getJSONObject(i)));
                }
                if (giftList == null) {
                    giftList = new ArrayList<FriendsSongMenuGiftItem>();
                }
                // Clearing and adding keeps the instance that GiftAdapter was built with, so
                // notifyDataSetChanged sees the new items.
                giftList.clear();
                giftList.addAll(list);
                // the cached list is parsed in onCreate before the views exist
                if (giftAdapter != null) {
                    giftAdapter.notifyDataSetChanged();
                }
                if (giftList.size() > 0 && giftGridView != null) {
                    giftGridView.setVisibility(View.VISIBLE);
                }
                // An empty server list replaces the retry behaviour: the "not received" text is
                // shown and the click listener is removed, so tapping no longer re-requests.
                if(giftList.size() == 0 && noDataView != null) {
                    noDataView.setNoDataText(R.string.not_receive_gifts);
                    noDataView.showNoDataText();
                    noDataView.setOnClickListener(null);
                    giftGridView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gifts);

        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.receive_gifts, clickListener);

        loadingDialog14 = new LoadingDialog(this);

        user = (UserInfo) getIntent().getSerializableExtra("extra_user");

        // An unchecked cast; a missing extra yields null, and initViews replaces null with an
        // empty list.
        giftList = (ArrayList<FriendsSongMenuGiftItem>) getIntent().getSerializableExtra("extra_gifts");

        // The cache is consulted only when the intent brought no items. On a JSONException,
        // giftList keeps its intent value, either null or empty.
        if(giftList == null || giftList.size() == 0) {
            String giftJson = SettingsStore.getInstance().getString2("save_gift_"+user.uid, null);
            if(giftJson != null) {
                try {
                    JSONArray cachedArray = new JSONArray(giftJson);
                    ArrayList<FriendsSongMenuGiftItem> cachedList = new ArrayList<FriendsSongMenuGiftItem>();
                    for (int i = 0; i < cachedArray.length(); i++) {
                        cachedList.add(FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(cachedArray
                                .getJSONObject(i)));
                    }
                    giftList = cachedList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // initViews must run before requestGiftRank so that the adapter, grid and empty-state view
        // exist when the callback arrives.
        initViews();
        requestGiftRank();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The list is cleared and released. Any later parseGifts call would create a new list that
        // the old adapter does not hold.
        if(giftList != null) {
            giftList.clear();
            giftList = null;
        }

    }

}
