/*
 * Searches clans by the ID or name typed into the host activity's search box and lists the results
 * in a recycler view, fetching them in batches of 20. searchClans checks the network and the
 * input, then either resets or keeps the result offset, and fires an asynchronous request. The
 * reply comes back through the event bus to onEvent, which fills the shared clans list and decides
 * whether the adapter may load more. The adapter's load-more callback lands in onAction, which
 * advances the offset and searches again, and a row click lands in onValuesChanged. The bus
 * listener is registered in onActivityCreated and removed in onDestroy.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.activity.SearchClanActivity;
import com.quavovo.hsing.adapter.ClanSearchAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;

public class SearchClanFragment extends Fragment implements View.OnClickListener, IntPairCallback, EventBus.EventListener, ActionCallback {
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private ClanSearchAdapter clanAdapter;
    /**
     * Backing list handed to the adapter and changed in place (cleared, then appended), so the
     * adapter has to be notified after each change instead of being given a new list.
     */
    private ArrayList<Clan> clans;
    private LoadingDialog loadingDialog;
    /**
     * Result offset sent with each request rather than a page index: 0 for the first batch, then
     * 20, 40 and so on as onAction adds 20.
     */
    private int page = 0;
    private NoDataView2 noDataView;

    /**
     * Has no per-view branches, so every click only reaches the analytics tracking call.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Hides the soft keyboard attached to the given field's window; a null field is ignored.
     */
    protected void hideKeyboard(EditText editTest) {
        if (editTest == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTest.getWindowToken(), 0);
    }

    /**
     * Wires up the views of the shared fragment_base1 layout through getView(), so it must run
     * after onCreateView has produced that view, as onActivityCreated does.
     */
    public void initViews() {
        loadingDialog = new LoadingDialog(getActivity());
        View view = getView();
        // Pull-to-refresh in the shared layout is turned off, so new results come only from
        // searchClans.
        view.findViewById(R.id.swipe_layout).setEnabled(false);
        noDataView = view.findViewById(R.id.no_data_view);
        noDataView.setNoDataText(R.string.search_clan_no_exist);
        noDataView.hide();
        recyclerView = view.findViewById(R.id.kroom_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        clans = new ArrayList<>();
        // The fragment is both the row-click callback and the load-more listener, reached through
        // onValuesChanged and onAction.
        clanAdapter = new ClanSearchAdapter(getActivity(), clans, this);
        clanAdapter.setLoadMoreListener(this);
        recyclerView.setAdapter(clanAdapter);
    }

    /**
     * With isFirst true, a new search starts from offset 0 and empties the list; with false, the
     * list is kept and the request uses the offset onAction already advanced.
     */
    public void searchClans(boolean isFirst) {
        if (noDataView != null) {
            noDataView.hide();
        }
        // The network check comes before any reset, so with no connection the current list and
        // offset stay as they are.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showStringById(HSingApplication.getAppContext(), R.string.net_is_invalid_tip);
            return;
        }

        if (isFirst) {
            page = 0;
        }
        // The list is emptied before the input is checked, so a new search with an empty box
        // clears the old results and then shows the prompt.
        if (isFirst && clans != null) {
            clans.clear();
            clanAdapter.notifyDataSetChanged();
        }

        String content = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showWithResources(HSingApplication.getAppContext(), null, null, R.string.input_clan_id_or_name);
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            hideKeyboard(searchEdit);
            // The answer arrives asynchronously in onEvent, which dismisses the loading
            // dialog.
            FamilyRequests.getInstance().searchFamily(content, page);
        }
    }

    /**
     * Handles replies for the event code registered in onActivityCreated. On success, an extraData
     * of 0 replaces the list and any other value appends to it, while an empty batch with
     * extraData 0 shows the no-result view instead. Load more stays on only when the batch size is
     * a nonzero multiple of 20: a batch of 20 enables it, and a batch of 7 or 0 disables it. On
     * failure the dialog is closed and any server message is toasted.
     */
    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.code) {
            case 6802:
                if (msg.success) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ArrayList<Clan> clansTmp = (ArrayList<Clan>) msg.data;
                    int tempParam = (int) msg.extraData;
                    int size = clansTmp.size();
                    if (tempParam == 0 && size == 0) {
                        clans.clear();
                        noDataView.showNoSearchResult();
                        return;
                    }
                    if (tempParam == 0) {
                        clans.clear();
                    }
                    clans.addAll(clansTmp);
                    if (size % 20 == 0 && size != 0) {
                        clanAdapter.setLoadMoreEnabled(true);
                    } else {
                        clanAdapter.setLoadMoreEnabled(false);
                    }
                    clanAdapter.notifyDataSetChanged();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (msg.errorMessage != null) {
                        ToastUtil.showPlainText(HSingApplication.getAppContext(), msg.errorMessage);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Load-more callback from the adapter: moves the offset one batch of 20 forward and fetches
     * the next batch, which onEvent appends.
     */
    @Override
    public void onAction() {
        page += 20;
        searchClans(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(HSingApplication.getAppContext());
        View view = mInflater.inflate(R.layout.fragment_base1, container, false);
        return view;
    }

    /**
     * Registers for the event code handled in onEvent, then borrows the search field from the
     * host, which must be SearchClanActivity or the cast fails.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getInstance().register(this, 6802);
        searchEdit = ((SearchClanActivity) getActivity()).getSearchEdit();
        searchEdit.setHint(R.string.input_clan_id_or_name);
        initViews();
    }

    /**
     * Unregisters from the bus, matching the register call in onActivityCreated, so no replies
     * reach this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * A click on a row's total_rl area opens that clan's space and passes its fid as the
     * extra_clan_id extra; position indexes the clans list.
     */
    @Override
    public void onValuesChanged(int clickedId, int position) {
        switch (clickedId) {
            case R.id.total_rl:
                Clan clan = clans.get(position);
                Intent intent = new Intent(getContext(), ClanSpaceActivity.class);
                intent.putExtra("extra_clan_id", clan.fid);
                ActivityUtil.startActivity(HSingApplication.getAppContext(), intent);
                break;
            default:
                break;
        }
    }
    /**
     * This and the lifecycle hooks below only forward to the analytics helper after the framework
     * call.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this,hidden);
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
