/*
 * Lists nearby users in a RecyclerView, fed by NearbyFriendViewModel from a latitude, a longitude
 * and a distance. On creation it checks the fine-location permission, then reads the last known
 * GPS or network fix and loads the first page. Load-more calls from the adapter fetch further
 * pages with the same coordinates. LocationHelper callbacks, active between onStart and onStop,
 * update the coordinates and share them through HSingApplication; on failure they fall back to the
 * shared values. When nothing is listed, a no-data view and a button that opens the system
 * location settings are shown.
 */
package com.quavovo.hsing.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.NearbyFriendsAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.mvvm.viewmodels.NearbyFriendViewModel;
import com.quavovo.hsing.utils.LocationHelper;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.HashMap;

public class NearbyFriendsFragment extends BasicFragment implements LocationHelper.LocationCallback, ActionCallback {

    private LoadingDialogView loadingView;

    private NearbyFriendsAdapter adapter;

    /**
     * These start at 0,0 and keep the latest known value. requestLocation, the location callbacks
     * and the application-wide fallback overwrite them, and every load reads them.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Search radius passed to each load. It stays 0 until setDistance is called.
     */
    private int distance = 0;

    private NoDataView2 noDataView;
    private TextView actionButton;

    private LocationHelper locationHelper;
    private NearbyFriendViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby_frd, container, false);
    }

    private void observeNearby() {
        // Non-null data means success, and an empty page turns off load-more. Otherwise
        // result.errorInfo is read: it is toasted only when nothing is listed, else the list offers a
        // reload.
        viewModel.getNearbyResult().observe(getViewLifecycleOwner(), result -> {
            // Every result, success or failure, ends the loading state and removes the
            // location-settings button.
            loadingView.hide();
            actionButton.setVisibility(View.GONE);
            if (result.data != null) {
                // For example, a page of 20 rows keeps load-more on, while a page of 0 rows turns
                // it off and adds nothing.
                adapter.setLoadMoreEnabled(!result.data.isEmpty());
                adapter.addItems(result.data);
            } else {
                if (adapter.getItems2().isEmpty()) {
                    ToastUtil.showPlainText(requireActivity(), result.errorInfo.message);
                } else {
                    adapter.enableReload();
                    adapter.notifyDataSetChanged();
                }
            }
            // This is checked after the update, so the empty-state view matches the list as it now
            // stands.
            if (adapter.getItems2().isEmpty()) {
                noDataView.showNoDataText();
            } else {
                noDataView.hide();
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        if (loadingView != null) {
            loadingView.show();
        }
        LocationManager lm = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred, and the network fix is read only when GPS has none. If both are null,
        // the stored coordinates are sent unchanged, for example 0,0 on a first run with no fix.
        Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnownLocation == null) {
            lastKnownLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (lastKnownLocation != null) {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
        }
        viewModel.loadNearbyFriend(latitude, longitude, distance, true);
    }

    private void initViews() {
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);
        adapter = new NearbyFriendsAdapter(requireActivity());
        adapter.setLoadMoreEnabled(true);
        adapter.setLoadMoreListener(this);
        RecyclerView listView = getView().findViewById(R.id.nearby_listview);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        noDataView = (NoDataView2) getView().findViewById(R.id.no_service_tv);
        noDataView.setNoDataText(R.string.no_data);

        actionButton = (TextView) getView().findViewById(R.id.no_service_btn);
        actionButton.setText(ResourceHelper.getInstance().getString(R.string.open_location));
        actionButton.setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void checkLocationPermission() {
        // Below Android 6.0 the permission is granted at install, so the check is skipped. Request
        // code 1 must match the check in onRequestPermissionsResult, where loading resumes after a
        // grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1);
                return;
            }
        }
        requestLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model and helper must exist before initViews and observeNearby use them. The
        // observer is attached before checkLocationPermission may start the first load.
        viewModel = new ViewModelProvider(this).get(NearbyFriendViewModel.class);
        locationHelper = LocationHelper.getInstance(requireActivity());
        locationHelper.addListener(this);
        initViews();
        observeNearby();
        checkLocationPermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment inside its layout instead of showing it as a dialog window.
        setShowsDialog(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadingView is set to null so that callbacks arriving after the view is gone skip it.
        // The listener is removed so LocationHelper stops calling back into this fragment.
        adapter.clear();
        if (loadingView != null) {
            loadingView.hide();
            loadingView = null;
        }
        locationHelper.removeListener(this);
    }

    @Override
    public void onLocationError(int errType) {
        // Falls back to the coordinates last shared through HSingApplication.
        latitude = HSingApplication.getInstance().latitude;
        longitude = HSingApplication.getInstance().longitude;
        if (loadingView != null) {
            loadingView.hide();
        }
        if (noDataView == null || actionButton == null) {
            return;
        }
        // Only an empty list gets an error state, so listed results stay visible. errType 0 shows
        // the load-failed view without the button. Any other value shows the GPS message and the
        // settings button, and sends a screen-view report.
        if (adapter.getItems2().isEmpty()) {
            if (errType == 0) {
                noDataView.showLoadFailed();
                actionButton.setVisibility(View.INVISIBLE);
            } else {
                noDataView.setNoDataText(R.string.fail_gps);
                noDataView.showNoDataText();
                actionButton.setVisibility(View.VISIBLE);
                HashMap<String, String> screenmap = new HashMap<>();
                screenmap.put("$screen_name", "附近的人-触发未开启定位提醒");
                ReportUtil.trackScreenView(screenmap);
            }
        }
    }

    /**
     * Clears the list and reloads from the first page with the new radius. The adapter and view
     * model must already exist, so call this only after onActivityCreated.
     */
    public void setDistance(int distance) {
        this.distance = distance;
        adapter.getItems2().clear();
        adapter.notifyDataSetChanged();
        if (loadingView != null) {
            loadingView.show();
        }
        viewModel.loadNearbyFriend(latitude, longitude, this.distance, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        locationHelper.startLocating();
    }

    @Override
    public void onStop() {
        super.onStop();
        locationHelper.stopLocating();
    }

    @Override
    public void onLocationChanged(Location location, boolean fromCache) {
        // A null fix leaves the views alone and only copies the shared coordinates.
        if (location == null) {
            latitude = HSingApplication.getInstance().latitude;
            longitude = HSingApplication.getInstance().longitude;
            return;
        }

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        if (noDataView != null && actionButton != null) {
            noDataView.hide();
            actionButton.setVisibility(View.GONE);
        }

        // Publishes the fix so that onLocationError and later null fixes can reuse it. No reload
        // happens here; the new coordinates apply to the next load.
        HSingApplication.getInstance().latitude = location.getLatitude();
        HSingApplication.getInstance().longitude = location.getLongitude();
    }

    @Override
    public void onAction() {
        // Load-more from the adapter uses the same coordinates and distance, with false as the
        // last argument where fresh loads pass true.
        viewModel.loadNearbyFriend(latitude, longitude, distance, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (requestCode == 1) {
            // grantResults can be empty when the request is interrupted, hence the length check.
            // On a grant, locating starts and a first load runs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                locationHelper.startLocating();
                requestLocation();
            }
        }
    }

}
