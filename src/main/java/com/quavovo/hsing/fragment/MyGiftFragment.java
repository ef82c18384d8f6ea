/*
 * Shows received gifts in a three-column grid. The fragment never fetches them itself: reloadGifts
 * asks the host MyGiftActivity to request them, and the host delivers results through showGifts.
 * showGifts replaces the list in place and switches between the grid and the empty view.
 * gameGiftMode chooses which empty text is shown.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.MyGiftActivity;
import com.quavovo.hsing.adapter.GiftAdapter;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class MyGiftFragment extends Fragment {

    private GridView gridView;
    private ArrayList<FriendsSongMenuGiftItem> gifts;
    private GiftAdapter giftAdapter;
    private NoDataView2 noDataView;

    /**
     * Chooses the game-gift empty message instead of the general one, both at setup and whenever
     * an empty result arrives.
     */
    private boolean gameGiftMode;

    private void initViews() {
        gifts = new ArrayList<FriendsSongMenuGiftItem>();
        giftAdapter = new GiftAdapter(getActivity(), gifts);

        gridView = (GridView)getView().findViewById(R.id.gridview);
        gridView.setNumColumns(3);
        // Both spacings are 1 dp converted to pixels with the application context.
        gridView.setVerticalSpacing(ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 1.0F));
        gridView.setHorizontalSpacing(ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 1.0F));
        gridView.setAdapter(giftAdapter);

        noDataView = (NoDataView2)getView().findViewById(R.id.nodata);
        if (gameGiftMode) {
            noDataView.setNoDataText(R.string.not_receive_game_gifts);
        }
        else {
            noDataView.setNoDataText(R.string.not_receive_gifts);
        }
        // Tapping the empty or failed view hides it and asks the host to fetch the gifts again.
        noDataView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                noDataView.hide();
                reloadGifts();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        // The list was created empty just above, so being offline at setup always switches to the
        // network error text in the load-failed state.
        if (!NetworkUtils.isNetworkConnected()) {
            if (gifts == null || gifts.size() == 0) {
                noDataView.setNoDataText(R.string.net_is_invalid_tip);
                noDataView.showLoadFailed();
            }
        }

    }

    public void reloadGifts() {
        // The reload only happens when the host is a MyGiftActivity; under any other host, tapping
        // to retry does nothing.
        if (getActivity() instanceof MyGiftActivity) {
            ((MyGiftActivity)getActivity()).requestGifts();
        }
    }

    public void showGifts(ArrayList<FriendsSongMenuGiftItem> gifts) {
        // Both fields stay null until initViews runs from onActivityCreated, so results delivered
        // before then are dropped.
        if (this.gifts == null || this.giftAdapter == null) {
            return;
        }

        // The list is refilled in place so the adapter, which was built with this list object,
        // sees the new contents.
        this.gifts.clear();
        this.gifts.addAll(gifts);
        if (this.gifts.isEmpty()) {
            // The empty text is set again because the offline path in initViews may have replaced
            // it with the network error message.
            if (gameGiftMode) {
                noDataView.setNoDataText(R.string.not_receive_game_gifts);
            }
            else {
                noDataView.setNoDataText(R.string.not_receive_gifts);
            }
            noDataView.showNoDataText();
        } else {
            noDataView.hide();
        }
        giftAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_gift, container, false);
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
