/*
 * Lists coin products and hands the chosen one back to the host activity. The host must implement
 * WalletCoinCallback, because onAttach casts to it. The host drives the page by calling
 * showLoading and showCoinProducts, and it receives product ids from row taps and retry requests
 * from the failure view. The adapter is built on coinProducts, so the page refreshes by changing
 * that list in place and notifying the adapter.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.CoinProductAdapter;
import com.quavovo.hsing.model.CoinProduct;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class WalletCoinFragment extends Fragment 
                                implements AdapterView.OnItemClickListener {

    /**
     * onProductSelected gets the tapped product's mProductId, and onRetry fires when the failure
     * view is tapped.
     */
    public interface WalletCoinCallback {
        void onProductSelected(String productId);
        void onRetry();
    }

    /**
     * Set in onAttach and cleared in onDetach; each use checks for null, so a detached fragment
     * sends nothing.
     */
    public WalletCoinCallback callback;

    private CoinProductAdapter adapter;

    private LoadingDialogView loadingView;

    private NoDataView2 noDataView;

    private ListView listView;

    /**
     * Must be called after onActivityCreated, since it uses the views found there. A null or empty
     * list keeps the old rows and shows the failure view, which then works as a retry button. A
     * non-empty list replaces all rows.
     */
    public void showCoinProducts(ArrayList<CoinProduct> products) {
        noDataView.hide();
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        if (products != null && products.size() > 0) {
            coinProducts.clear();
            coinProducts.addAll(products);
            adapter.notifyDataSetChanged();
        } else {
            noDataView.showLoadFailed();
            noDataView.setOnClickListener(new View.OnClickListener(){
				@Override
				@SensorsDataInstrumented
				public void onClick(View view){
					if (callback != null) {
						callback.onRetry();
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }

    /**
     * Shared with the adapter and only ever changed in place, so the adapter always draws from
     * this same list.
     */
    private ArrayList<CoinProduct> coinProducts = new ArrayList<CoinProduct>();

    /**
     * The loading view is shown from the start and stays up until showCoinProducts hides it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        listView = (ListView)getView().findViewById(R.id.coin_grid_view);
        adapter = new CoinProductAdapter(getActivity(), coinProducts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingView = (LoadingDialogView)getView().findViewById(R.id.wallet_loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }

    /**
     * A host that does not implement WalletCoinCallback fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (WalletCoinCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_coin, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // position indexes coinProducts directly, because the adapter draws its rows from that
        // list.
        if (callback != null) {
            callback.onProductSelected(coinProducts.get(position).mProductId);
        }
		SensorsDataAutoTrackHelper.trackListView(parent,view,position);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
