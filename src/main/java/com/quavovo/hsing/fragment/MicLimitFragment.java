/*
 * Lets the user choose which roles may take the mic. A bitmask arrives in the activity intent and
 * is split into four SelectItem entries, one for each of bits 0 to 3. Each entry is drawn as a
 * SelectItemView. When the store menu item is pressed, computeFlags rebuilds a mask from the
 * views' selected states and sends it to RoomRouter.changeMicControl, then the activity is
 * finished. initItems must run before initViews, and both run from onActivityCreated; computeFlags
 * and hasChanged need the views those calls create.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SelectItem;
import com.quavovo.hsing.utils.BitFlags;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.SelectItemView;

import JNI.pack.RoomRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MicLimitFragment extends Fragment implements View.OnClickListener {
    private LinearLayout selectItemLayout;
    /**
     * Display order of the roles; each entry carries its own bit index, so this order need not
     * match bit order.
     */
    private ArrayList<SelectItem> selectItems;
    /**
     * Views in the same order as selectItems until computeFlags sorts this list in place by bit
     * index.
     */
    private ArrayList<View> selectItemViews;
    private SelectItem audienceItem;
    private SelectItem adminItem;
    private SelectItem vipItem;
    private SelectItem kroomHostItem;
    // 接收参数
    private int flags;

    private void initItems() {
        // Defaults to 0 when the intent carries no "selected_flag" extra.
        flags = getActivity().getIntent().getIntExtra("selected_flag", 0);
        LogUtil.logDebug("binary", "binary flag " + Integer.toBinaryString(flags));
        // 组装选择列表的数据
        selectItems = new ArrayList<SelectItem>();
        selectItemViews = new ArrayList<View>();

        audienceItem = new SelectItem(ResourceHelper.getInstance().getString(R.string.audience));
        adminItem = new SelectItem(ResourceHelper.getInstance().getString(R.string.admin));
        vipItem = new SelectItem(ResourceHelper.getInstance().getString(R.string.vip));
        kroomHostItem = new SelectItem(ResourceHelper.getInstance().getString(R.string.kroom_host));
        audienceItem.setSelected(BitFlags.Companion.checkBit(flags, 0));
        // The bit index stored here is what computeFlags later uses to place this role's digit.
        audienceItem.setBitCount(0);
        adminItem.setSelected(BitFlags.Companion.checkBit(flags, 1));
        adminItem.setBitCount(1);
        vipItem.setSelected(BitFlags.Companion.checkBit(flags, 2));
        vipItem.setBitCount(2);
        kroomHostItem.setSelected(BitFlags.Companion.checkBit(flags, 3));
        kroomHostItem.setBitCount(3);
        // Admin, VIP, room host, then audience is the on-screen order, independent of bit
        // positions 1, 2, 3, 0.
        selectItems.add(adminItem);
        selectItems.add(vipItem);
        selectItems.add(kroomHostItem);
        selectItems.add(audienceItem);

    }

    private void initViews() {
        ((TextView)getView().findViewById(R.id.tv_who_can_mic_tip)).setText(ResourceHelper.getInstance().getString(R.string.who_can_mic_tip));
        selectItemLayout = (LinearLayout)getView().findViewById(R.id.select_item_ll);
        populateItems(selectItems);
    }

    private void populateItems(ArrayList<SelectItem> selectItems) {
        int n = selectItems.size();
        SelectItem item;
        // Both the layout and the view list are cleared first, so calling this again rebuilds the
        // rows instead of adding duplicates.
        selectItemLayout.removeAllViews();
        selectItemViews.clear();
        for (int i = 0; i < n; i++) {
            item = selectItems.get(i);
            SelectItemView selectItemView = new SelectItemView(getActivity());
            selectItemView.setName(item.getName());
            selectItemView.setSelectedState(item.isSelected());
            selectItemView.setBitCount(item.getBitCount());
            selectItemLayout.addView(selectItemView);

            selectItemViews.add(selectItemView);
        }
    }

    public int computeFlags() {
        SelectItemView aiv;
        int n = selectItemViews.size();
        StringBuilder sb = new StringBuilder();
        // Sorts by bit index, highest first, so the first character built below is bit 3 and the
        // last is bit 0. Only this list is reordered; the layout's children keep their order.
        Collections.sort(selectItemViews, new Comparator<View>() {
            public int compare(View o1, View o2) {
                SelectItemView leftView = (SelectItemView)o1;
                SelectItemView rightView = (SelectItemView)o2;
                return rightView.getBitCount() - leftView.getBitCount();
            }
        });
        for (int i = 0; i < n; i++) {
            aiv = (SelectItemView)selectItemViews.get(i);
            LogUtil.logDebug("binary", "bit count" + aiv.getBitCount());
            // A selected role writes 0 and an unselected role writes 1. For example, if only admin
            // (bit 1) and audience (bit 0) are ticked, the loop builds "1100", which parses to 12.
            if (aiv.isSelected()) {
                sb.append("0");
            } else {
                sb.append("1");
            }
        }
        LogUtil.logDebug("binary", "binary value " + sb.toString());
        // The string is parsed as base 2; with no views it would be empty and Integer.valueOf
        // would throw NumberFormatException.
        int flags = Integer.valueOf(sb.toString(), 2);
        LogUtil.logDebug("binary", "normal value " + flags);
        return flags;
    }

    public boolean hasChanged() {
        // Recomputes from the current views on every call and compares the result with the mask
        // the intent supplied.
        return (flags != computeFlags());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initItems();
        initViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_store, menu);
        menu.findItem(R.id.menu_store).setTitle(ResourceHelper.getInstance().getString(R.string.store));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_who_can_mic, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int mid = item.getItemId();
        if (mid == R.id.menu_store) {
            // When offline, only a toast is shown and the selection is not sent, but the activity
            // is still finished below either way.
            if (NetworkUtils.isNetworkConnected()) {
                RoomRouter.changeMicControl(String.valueOf(computeFlags()));
            } else {
                CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            }

            getActivity().finish();
        }
        // The superclass handler and menu tracking run for every item, including the store item
        // after it has been handled.
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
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
