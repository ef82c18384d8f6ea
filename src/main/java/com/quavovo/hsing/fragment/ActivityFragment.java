/*
 * Shows a list of activity banners, filled first from a cached copy and then refreshed from the
 * network, with a loading dialog, empty and failed states and a tap to retry. onActivityCreated
 * sets up the views, registers the fragment with the ActivityListManager singleton and asks for
 * the cached list tagged 9001. onCachedActivityList fills the list from that result and then calls
 * requestActivities, which asks for the network list tagged 9002; that answer arrives in
 * onActivityList. The loaded flag set by the cache result decides whether the loading dialog and
 * the failure view are used. Tapping an item opens it in the app or in ActivityWebActivity.
 */
package com.quavovo.hsing.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.adapter.BannerActivityAdapter;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ActivityListManager;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class ActivityFragment extends BasicLazyLoadFragment implements ActivityListManager.ActivityListListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private BannerActivityAdapter adapter;
    private ArrayList<Banner> banners;
    private Context context;
    private LoadingDialog loadingDialog;
    private NoDataView2 noDataView;
    private View rootView;
    /**
     * True when the cached list loaded. Entries are then already on screen, so the loading dialog
     * and the load-failed view are skipped.
     */
    private boolean loaded = false;

    @Override
    protected void onVisibleChanged(boolean isVisible) {
    }

    /**
     * Offline, it only shows a toast and, if there is no cached data, the load-failed view.
     * Online, it first hides the no-data view so an old empty state is not left over the refreshed
     * list.
     */
    private void requestActivities() {
        if (NetworkUtils.isNetworkConnected()) {
            NoDataView2 noDataView22 = this.noDataView;
            if (noDataView22 != null) {
                noDataView22.hide();
            }
            if (!this.loaded) {
                this.loadingDialog.show();
            }
            // The result comes back through onActivityList with requestType 9002.
            ActivityListManager.getInstance().requestActivityList(1, 9002);
            return;
        }
        CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        if (!this.loaded) {
            this.noDataView.showLoadFailed();
        }
    }

    /**
     * Runs on every onActivityCreated, so the list, adapter and listeners are built again each
     * time, while rootView may be a reused hierarchy.
     */
    private void initViews() {
        Context context = getContext();
        this.context = context;
        TextView offlineTextView = (TextView) this.rootView.findViewById(R.id.tv_net_is_invalid_tip);
        offlineTextView.setText(ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        this.loadingDialog = new LoadingDialog(context);
        this.noDataView = (NoDataView2) this.rootView.findViewById(R.id.no_data_view);
        this.noDataView.setNoDataText(R.string.no_activity);
        this.noDataView.setOnClickListener(this);
        // banners is the list onItemClick indexes by position, so list positions map straight onto
        // it.
        this.banners = new ArrayList<>();
        ListView listView = (ListView) this.rootView.findViewById(R.id.activity_activity_lv);
        BannerActivityAdapter bannerActivityAdapter = new BannerActivityAdapter(this.context, this.banners);
        this.adapter = bannerActivityAdapter;
        listView.setAdapter(bannerActivityAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityList(boolean isSuccess, ArrayList<Banner> activities, String message, int requestType) {
        // The dialog is hidden for any result, success or not; the null check covers callbacks
        // that arrive after onDestroyView.
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.hide();
        }
        // Failures and other request types stop here and leave the list as it was.
        if (isSuccess && requestType == 9002) {
            // A null list on success keeps the previous entries. If the list is then empty, the
            // no-data text is shown.
            if (activities != null) {
                this.banners.clear();
                this.banners.addAll(activities);
            }
            this.adapter.notifyDataSetChanged();
            if (this.banners.isEmpty()) {
                this.noDataView.showNoDataText();
            }
        }
    }

    @Override
    public void onCachedActivityList(boolean isSuccess, ArrayList<Banner> activities, int requestType) {
        // loaded follows the success flag whatever the request type.
        this.loaded = isSuccess;
        if (isSuccess && requestType == 9001) {
            this.banners.clear();
            this.banners.addAll(activities);
            this.adapter.notifyDataSetChanged();
        }
        // Called in every case, so the network refresh follows the cache attempt whether or not it
        // succeeded.
        requestActivities();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        ActivityListManager.getInstance().addListener(this);
        // The listener is added before the cache load so that the cache callback reaches this
        // fragment.
        ActivityListManager.getInstance().loadCachedActivityList(1, 9001);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only a click on the no-data root layout retries. Every click is still reported to the
        // analytics helper.
        if (view.getId() == R.id.no_data_root_layout) {
            requestActivities();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused each time the fragment's view is created
        // again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.layout_activity_fragment, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops manager callbacks from reaching a fragment whose views are
        // gone.
        ActivityListManager.getInstance().removeListener(this);
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Banner bannerItem = this.banners.get(position);
        // When goToAppUrl returns false, the link opens in ActivityWebActivity. The intent carries
        // the banner object, its name as the action bar title, its link and the isNoShowBottomTool
        // flag set to true.
        if (!bannerItem.goToAppUrl()) {
            Intent intent = new Intent(this.context, ActivityWebActivity.class);
            intent.putExtra("extra_object", bannerItem);
            intent.putExtra("actionbar_title", bannerItem.mName);
            intent.putExtra("base_webview_url", bannerItem.mLink);
            intent.putExtra("isNoShowBottomTool", true);
            ActivityUtil.startActivity(this.context, intent);
        }
        ReportUtil.setViewClickContent(view, "热门活动-点击跳活动");
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
