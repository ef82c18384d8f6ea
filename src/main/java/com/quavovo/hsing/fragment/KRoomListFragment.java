/*
 * Shows a list of rooms in one of two modes chosen by the "key_from_where" argument: mode 1 fills
 * the list from room searches started by search(), and mode 0 loads recently visited rooms from
 * the local store. The fragment registers itself as a RoomManager listener and receives search
 * results through onRecomRoomsLoaded, while its other listener callbacks are empty. The rooms list
 * is shared with the adapter, so each change to it is followed by notifyDataSetChanged on the main
 * thread. A long press on a row, or a call to confirmDeleteAll, opens a confirm dialog whose OK
 * button deletes from the store on a pool thread and then reloads the list.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SearchKRoomActivity;
import com.quavovo.hsing.adapter.RecentVisitAdapter;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.RecentRoomStore;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KRoomListFragment extends BasicKRoomFragment implements View.OnClickListener, RoomManager.RoomListener, View.OnLongClickListener {

    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter by reference in initData; it is cleared and refilled in
     * place rather than replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<KRoom> rooms;
    private NoDataView2 emptyView;
    private NoDataView2 searchEmptyView;
    private RecentVisitAdapter adapter;
    private ConfirmDialog confirmDialog;
    /**
     * Rid of the room picked by the most recent long press; it is read later, when the
     * single-delete confirmation is accepted.
     */
    private int deleteRid;
    /**
     * Set from the arguments in onActivityCreated before initViews and initData run; 1 selects
     * search mode and 0 the recent-visit mode, and any other value leaves the adapter unset.
     */
    private int fromWhere;
    private LoadingDialog loadingDialog = null;
    private EditText searchInput;

    protected void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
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

    public void initViews() {
        getView().findViewById(R.id.swipe_layout).setEnabled(false);

        emptyView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        // 1: search, otherwise recently visited rooms
        if (fromWhere == 1) {
            emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_search_result));
        } else {
            emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_visit_record));
        }
        emptyView.reset();

        recyclerView = (RecyclerView) getView().findViewById(R.id.kroom_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
    }

    public void initData() {
        loadingDialog = new LoadingDialog(getActivity());
        rooms = new ArrayList<>();

        searchEmptyView = new NoDataView2(HSingApplication.getAppContext());
        searchEmptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.search_kroom_no_result));
        searchEmptyView.setBackgroundImg(R.drawable.load_no_search);
        // Mode 1 only attaches the adapter and waits for search(); mode 0 also starts the store
        // read on a pool thread, because loadVisitedRooms reads the store on whatever thread calls
        // it.
        if (fromWhere == 1) {
            adapter = new RecentVisitAdapter(rooms, this, 1);
            recyclerView.setAdapter(adapter);
        } else if (fromWhere == 0) {
            adapter = new RecentVisitAdapter(rooms, this, 2);
            recyclerView.setAdapter(adapter);

            ThreadPoolManager.getInstance().executeShort(new Runnable() {
                @Override
                public void run() {
                    loadVisitedRooms();
                }
            });
        }
    }

    /**
     * Called on a pool thread. It reads the store there, then hands the list update and UI refresh
     * to the main handler.
     */
    private void loadVisitedRooms() {

        // Checked before the store read, so no query runs once the host activity is gone.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        // This read blocks the calling pool thread; the result is final so the posted runnable can
        // capture it.
        final List<KRoom> recentRooms = RecentRoomStore.getInstance().queryRecent(20, "ktv");
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {

                // Checked again on the main thread, because the fragment may have been detached
                // while the post was queued.
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                // Clearing and then adding keeps the adapter's list instance; an empty result
                // shows the empty view, whose text initViews chose for this mode.
                rooms.clear();
                rooms.addAll(recentRooms);
                if (rooms.isEmpty() && emptyView != null) {
                    emptyView.showEmpty();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RoomManager.getInstance().addListener(this);
        // Read before initViews and initData because both branch on it; when it is 1 the host
        // activity must be a SearchKRoomActivity, whose search field this fragment reads and
        // labels.
        fromWhere = getArguments().getInt("key_from_where");
        if (fromWhere == 1) {
            searchInput = ((SearchKRoomActivity) getActivity()).getSearchEdit();
            searchInput.setHint(ResourceHelper.getInstance().getString(R.string.hint_search_kroom));
        }
        // initViews must come first: initData attaches the adapter to recyclerView, which
        // initViews creates.
        initViews();
        initData();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
    }

    private void showDeleteDialog(int dialogType) {
        // The dialog is built once and reused; only the cancel button is set at creation, while
        // the message and the OK button are replaced on every call, so the latest dialogType
        // decides what OK does.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setContentGravity(Gravity.CENTER);
            confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel),
                    new OnItemSelectListener() {
                        @Override
                        public void onItemSelected(DialogHandle dialog, int position) {
                            dialog.cancel();
                        }
                    });
        }
        // 1: delete one room, otherwise clear all
        if (dialogType != 1) {
            confirmDialog.setMessage(ResourceHelper.getInstance().getString(R.string.delete_all_visited_kroom));
            confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok),
                    new OnItemSelectListener() {
                        @Override
                        public void onItemSelected(DialogHandle dialog, int position) {
                            dialog.cancel();
                            ThreadPoolManager.getInstance().executeShort(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on a pool thread; loadVisitedRooms then reloads on that
                                    // same thread and posts the refreshed list to the main thread.
                                    RecentRoomStore.getInstance().deleteByType(null);
                                    loadVisitedRooms();
                                }
                            });
                        }
                    });

        } else {
            confirmDialog.setMessage(ResourceHelper.getInstance().getString(R.string.delete_visited_kroom));
            confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok),
                    new OnItemSelectListener() {
                        @Override
                        public void onItemSelected(DialogHandle dialog, int position) {
                            dialog.cancel();
                            ThreadPoolManager.getInstance().executeShort(new Runnable() {
                                @Override
                                public void run() {
                                    // deleteRid is read when OK is pressed, not when the dialog
                                    // opened, so it holds the rid from the latest long press.
                                    RecentRoomStore.getInstance().deleteByRid(deleteRid);
                                    loadVisitedRooms();
                                }
                            });
                        }
                    });
        }
        confirmDialog.show();
    }

    /**
     * Order of checks: the empty view is reset, a missing network stops with a toast before the
     * list is touched, then the list is cleared, and only after that an empty trimmed keyword
     * stops with a prompt, which leaves the list empty.
     */
    public void search(boolean fromHot) {
        if (emptyView != null) {
            emptyView.reset();
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            CustomToast.showShort(HSingApplication.getAppContext(),
                    ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            return;
        }
        if (rooms != null) {
            rooms.clear();
            adapter.notifyDataSetChanged();
        }
        // searchInput is only set in mode 1, so this method belongs to the search mode.
        String keyword = searchInput.getText().toString().trim();
        if (keyword.length() == 0) {
            CustomToast.showToast(HSingApplication.getAppContext(), null, null,
                    ResourceHelper.getInstance().getString(R.string.input_kroom_id_or_name));
            return;
        }
        // The loading dialog is dismissed in onRecomRoomsLoaded, which gets this request's result
        // through the listener registered in onActivityCreated.
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        hideKeyboard(searchInput);
        RoomManager.getInstance().searchRooms(keyword,
                true, true);
    }


    @Override
    public void onRecomRoomsLoaded(boolean success, int searchId, ArrayList<KRoom> contents) {
        // Results for a different query are dropped unless searchId is 0 or there is no search
        // field. Example: input "1024" with searchId 1024 passes, input "1024" with searchId 77 is
        // ignored, and searchId 0 always passes.
        if (searchInput != null
                && (!searchInput.getText().toString().trim().equals(String.valueOf(searchId)) && searchId != 0)) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // On failure only the loading dialog closes and the list stays as it is; on success with
        // null contents the list keeps what search() left, which is empty, so the empty-search
        // view shows.
        if (success) {
            if (contents != null) {
                rooms.clear();
                rooms.addAll(contents);
            }
            if (rooms.isEmpty()) {
                emptyView.showEmptySearch();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSingInvite(int op) {

    }

    @Override
    public void onChatMessage(int userId, String nickName, JSONObject args) {

    }

    @Override
    public void onTicketUpdate(int uid, int ticket) {

    }

    @Override
    public void onUserAccept(int index, boolean on) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onItemUserEvent(int index, int cmd, KRoomUserInfo user, JSONObject args) {

    }

    @Override
    public void onJsonEvent(JSONObject args) {

    }

    @Override
    public void onUsersUpdate(List<KRoomUserInfo> users) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.fragment_base1, container,
                false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the addListener call in onActivityCreated so RoomManager stops calling back
        // into this destroyed fragment.
        RoomManager.getInstance().removeListener(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (adapter != null) {
            adapter.clear();
        }
    }

    public void confirmDeleteAll() {
        // The dialog opens only when there is something to delete.
        if (rooms != null && rooms.size() > 0) {
            showDeleteDialog(2);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.item_kroom_total_layout) {
            // Each row carries its position in rooms as a tag keyed by the row id; that position
            // picks the room whose rid is kept for deletion.
            deleteRid = rooms.get((int) v.getTag(R.id.item_kroom_total_layout)).getRid();
            showDeleteDialog(1);
        }
        // Returns true, which consumes the long press for every view, whatever its id.
        return true;
    }
}
