/*
 * Shows one page of backpack gifts in a three-column grid, for the gift type given by the "type"
 * argument. The first time the page becomes visible, it asks GiftManager for gifts of that type.
 * The answer arrives later as a 6202 event on the EventBus. The event is filtered by type and
 * copied into the list the adapter shows. A no-data view covers the grid when the list is empty or
 * the device is offline, and tapping it requests the gifts again.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.PackGiftAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.PackGiftItem;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.NetworkUtils;
import com.quavovo.hsing.views.LineGridView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class MyPackGiftFragment extends BasicLazyLoadFragment implements EventBus.EventListener {

    private LineGridView gridView;
    private PackGiftAdapter adapter;
    private ArrayList<PackGiftItem> items;

    private NoDataView2 noDataView;

    /**
     * This is the gift type the page requests and accepts events for. It stays 0 when no arguments
     * were set.
     */
    private int type = 0;

    /**
     * Set on the first visible call, so only that call triggers a request. Later requests come
     * only from tapping the no-data view.
     */
    private boolean loaded;

    /**
     * The Bundle is passed to super so the framework keeps it for recreation. Only "type" is
     * read, at this moment, so later edits to the same Bundle
     * do not change this page. A missing key gives 0.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            type = args.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pack_gift, container, false);
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.code) {
            case 6202: {
                // msg.tag must carry an Integer gift type. Events for other types are ignored.
                int giftType = (Integer) msg.tag;
                if (giftType != type) {
                    break;
                }
                if (msg.success) {
                    // Unchecked cast: the event value is taken to be the gift list for this type.
                    ArrayList<PackGiftItem> items = (ArrayList<PackGiftItem>) msg.value;
                    updateGifts(items);
                }
            }
            break;
            default: break;
        }
    }

    private void initViews() {
        // The adapter holds this same list object, so updateGifts changes it in place rather than
        // replacing it.
        items = new ArrayList<>();
        adapter = new PackGiftAdapter(items);
        gridView = getView().findViewById(R.id.gridview);
        gridView.setNumColumns(3);
        gridView.setSelectorColor(Color.TRANSPARENT);
        gridView.setAdapter(adapter);

        noDataView = getView().findViewById(R.id.nodata);
        noDataView.setNoDataText(R.string.no_pack_gift);
        noDataView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                noDataView.hide();
                requestGifts();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The list was just created empty, so when the device is offline the failed-load message
        // shows until a tap retries.
        if (!NetworkUtils.isNetworkConnected()) {
            if (items == null) {
                noDataView.setNoDataText(R.string.net_is_invalid_tip);
                noDataView.showLoadFailed();
            } else {
                if (items.size() == 0) {
                    noDataView.setNoDataText(R.string.net_is_invalid_tip);
                    noDataView.showLoadFailed();
                }
            }

        }
    }

    private void requestGifts() {
        GiftManager.getInstance().requestKnapsackGifts(type);
    }

    private void updateGifts(ArrayList<PackGiftItem> newItems) {
        // The bus registration in onActivityCreated comes before initViews, so this guard drops an
        // event that arrives before the list and adapter exist.
        if (items == null || adapter == null) {
            return;
        }
        items.clear();
        items.addAll(newItems);
        // An empty answer shows the no-gifts text, and any items hide the overlay.
        if (items.isEmpty()) {
            noDataView.setNoDataText(R.string.no_pack_gift);
            noDataView.showNoDataText();
        } else {
            noDataView.hide();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getInstance().register(this, 6202);
        initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onActivityCreated, so the bus stops calling a destroyed
        // page.
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // With loaded set, later visibility changes never request again.
        if (isVisible && !loaded) {
            loaded = true;
            requestGifts();
        }
    }
}
