/*
 * Lists the room users who hold one role, chosen by the type argument, and lets a manager act on
 * them. Pages of 20 users come from a KTV.RoleList POST request and are appended to userList,
 * which is the same list the KRoomUserAdapter shows. Tapping a row loads that user into a
 * user-card popup, and the manager action there opens KRoomDialogManager's dialog. Role changes
 * reported by KRoomEventDispatcher drop the old entry from the list and post event 6106.
 * setArguments must run before onActivityCreated, because type and isRoomOwner feed initViews and
 * every request.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.KRoomUserAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.NoDataView4;
import com.quavovo.hsing.views.ToastUtil;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment hands itself as listener to the adapter, the user-card popup and the room event
 * dispatcher, so the callbacks below arrive from those three sources; many are left empty.
 */
public class AdminVipFragment extends BasicKRoomFragment implements UserInfoCallback, IntPairCallback,
        UserCardDialog.LoadListener, ActionCallback, View.OnClickListener {
    /**
     * The adapter holds this same list object, so an append or removal here shows once
     * notifyDataSetChanged runs. Pages only add to it, and onRoleChanged is the only place that
     * removes entries.
     */
    private ArrayList<KRoomUserInfo> userList = new ArrayList<>();
    private NoDataView4 noDataView;
    private TextView actionButton;

    private KRoomUserAdapter adapter;
    private UserCardDialog userCardDialog;
    private KRoomUserInfo selfInfo;//当前用户自己的信息--主要是role

    /**
     * Values 0 to 3 pick both the role code and the empty-view texts. Any other value still
     * requests role 400 but leaves the empty view without texts.
     */
    private int type;
    private boolean isRoomOwner;
    /**
     * Start index of the next page; it grows by 20 only after a page parses.
     */
    private int offset = 0;

    /**
     * 0 means unset, in which case onRoleChanged falls back to the adapter's role.
     */
    private int lastRole = 0;//当前设置管理员的角色

    private KRoomDialogManager dialogManager;

    /**
     * The Bundle is passed to super so the framework keeps it for recreation. A null bundle
     * leaves type 0 (role 400) and isRoomOwner false.
     */
    @Override
    public void setArguments(Bundle msg) {
        super.setArguments(msg);
        if (null != msg) {
            type = msg.getInt("extra_type");
            isRoomOwner = msg.getBoolean("extra_is_room_owner");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_vip, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);

        // Read before initViews, which checks this role to decide whether the self-removal button
        // shows.
        selfInfo = JNI.pack.RoomRouter.getUserInfo(HSingApplication.getInstance()
                .getUid());

        userCardDialog = new KRoomUserCardPopup(getActivity()
        );
        // Both listeners point back here; onLoadStart is what finally shows the popup.
        userCardDialog.setActionListener(this);
        userCardDialog.setLoadListener(this);
        initViews();
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy; onRoleChanged only arrives between the two.
        KRoomEventDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here ends role events, and nulling the popup makes onLoadStart skip it if
        // a late load still calls in.
        adapter.clear();
        KRoomEventDispatcher.getInstance().removeListener(this);
        if (null != userCardDialog) {
            userCardDialog.onCardReady();
            userCardDialog.dismiss();
            userCardDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
    }

    /**
     * The default label falls through into case 0, so an unknown type such as 5 requests role 400,
     * the same as type 0.
     */
    private int getRoleCode() {
        int result;
        switch (type) {
            default:
            case 0:
                result = 400;
                break;
            case 1:
                result = 300;
                break;
            case 2:
                result = 2000;
                break;
            case 3:
                result = 3000;
                break;
        }
        return result;
    }

    /**
     * Type 0 depends on the viewer: a room owner gets a title and content text, while anyone else
     * gets only a title with the content hidden.
     */
    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        switch (type) {
            case 1:
                noDataView.setTitleText(ResourceHelper.getInstance().getString(R.string.no_vip_tip1));
                noDataView.setContentText(ResourceHelper.getInstance().getString(R.string.no_vip_tip2));
                break;
            case 2:
                noDataView.setTitleText(ResourceHelper.getInstance().getString(R.string.no_black_tip1));
                noDataView.setContentText(ResourceHelper.getInstance().getString(R.string.no_black_tip2));
                break;
            case 0:
                if (isRoomOwner) {
                    noDataView.setTitleText(ResourceHelper.getInstance().getString(R.string.no_admin_tip1_for_owner));
                    noDataView.setContentText(ResourceHelper.getInstance().getString(R.string.no_admin_tip2_for_owner));
                }else {
                    noDataView.setTitleText(ResourceHelper.getInstance().getString(R.string.no_admin_tip));
                    noDataView.hideContentText();
                }
                break;
            case 3:
                noDataView.setTitleText(ResourceHelper.getInstance().getString(R.string.no_lock_tip1));
                noDataView.setContentText(ResourceHelper.getInstance().getString(R.string.no_lock_tip2));
                break;
        }
    }

    /**
     * Adds the page to what is already shown. The empty view appears only when the whole list is
     * still empty, for example when the first page has 0 users; an empty later page leaves the
     * earlier rows in place.
     */
    private void onUsersLoaded(boolean hasMore, ArrayList<KRoomUserInfo> userList1) {
        adapter.setLoadMoreEnabled(hasMore);
        adapter.setNoMore(!hasMore);
        userList.addAll(userList1);
        adapter.notifyDataSetChanged();
        if (userList.size() == 0) {
            showEmptyView();
        }
    }

    private void initViews() {
        dialogManager = KRoomDialogManager.getInstance();

        // The adapter shares userList and is told the owner flag and list type, so it can draw
        // rows to suit.
        adapter = new KRoomUserAdapter(userList, isRoomOwner, type, this, getActivity());
        adapter.setLoadMoreListener(this);
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.admin_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Without an item animator, notifyDataSetChanged redraws rows without animating them.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        noDataView = (NoDataView4) getView().findViewById(R.id.admin_no_data_view);
        actionButton = (TextView) getView().findViewById(R.id.btn);
        actionButton.setOnClickListener(this);
        // Shown only on the managers list (type 0) to a viewer whose own role is 400; the 15dp
        // text size is converted to pixels.
        if (type == 0 && selfInfo.getRole() == 400) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(15));
            actionButton.setText(HSingApplication.getResString(R.string.remove_self_admin));
        }
    }

    private void loadData() {
        // Hidden before each initial request; the request path shows it again if nothing loads.
        noDataView.setVisibility(View.GONE);
        requestUserList();
    }

    /**
     * With no room info, no request is sent and the empty view appears only if no rows are shown
     * yet.
     */
    private void requestUserList() {
        KRoomInfo roomInfo = JNI.pack.RoomRouter.getRoomInfo();
        if (null == roomInfo) {
            if (userList.size() == 0) {
                showEmptyView();
            }
            return;
        }
        int rid = roomInfo.getRoomId();
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", HSingApplication.getInstance().getUid());
        map.put("token", HSingApplication.getInstance().getToken());
        map.put("action", "KTV.RoleList");
        map.put("rid", rid);
        map.put("role", getRoleCode());
        map.put("start", offset);
        // Page size 20 must stay equal to the step that offset advances by in the result handler.
        map.put("num", 20);
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.RoleList",
                HttpUtils.HttpMethod.POST, map, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int status, String response, int taskId, Object extraData) {
                        // A non-200 status, an error message, a missing data object or a
                        // JSONException all end here without touching offset, so the next onAction
                        // asks for the same page again.
                        if (status == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String errorMsg = ResponseParser.getErrorMessage(jsonObject);
                                if (TextUtils.isEmpty(errorMsg)) {
                                    JSONObject dataObject = ResponseParser.getDataObject(jsonObject);
                                    if (null != dataObject) {
                                        // optInt returns 0 when "finished" is missing, so a reply
                                        // without it counts as having more pages.
                                        boolean hasMore = dataObject.optInt("finished") == 0;
                                        ArrayList<KRoomUserInfo> userList = new ArrayList<>();
                                        JSONArray ulist = dataObject.optJSONArray("ulist");
                                        // A missing ulist yields an empty page, but offset still
                                        // moves on by 20.
                                        for (int i = 0; null != ulist && i < ulist.length(); i++) {
                                            UserInfo userInfo = UserInfo.parseFromJson((JSONObject) ulist.get(i));
                                            userList.add(
                                                    KRoomUserInfo.convertKroomFromUserInfo(
                                                            new KRoomUserInfo(), userInfo));
                                        }
                                        offset += 20;
                                        onUsersLoaded(hasMore, userList);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0, null);
    }

    @Override
    public void onUsersUpdate(List<KRoomUserInfo> users) {

    }

    @Override
    public void onRoleChanged(final KRoomUserInfo oldTarget, final KRoomUserInfo newTarget) {
        // Checked again inside the runnable because the activity can finish between posting and
        // running.
        if (null != getActivity() && !getActivity().isFinishing() && !isDetached()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != getActivity() && !getActivity().isFinishing() && !isDetached()) {
                        //设置管理员的时候toast提示
                        if (oldTarget.getRole() == 10 && newTarget.getUid() == HSingApplication.getInstance().getUid()) {
                            // Example: lastRole 300, saved when the card's manager action was
                            // picked, shows has_cancel_vip; a value other than 400, 300 or 2000
                            // shows no toast.
                            if (lastRole == 0) {
                                lastRole = adapter.getRole();
                            }
                            if (lastRole == 400) {
                                ToastUtil.showStringById(getActivity(), R.string.has_cancel_manager);
                            } else if (lastRole == 300) {
                                ToastUtil.showStringById(getActivity(), R.string.has_cancel_vip);
                            } else if (lastRole == 2000) {
                                ToastUtil.showStringById(getActivity(), R.string.has_cancel_mute);
                            }
                        }

                        //取消管理员 或黑名单，不在当前分组，将该用户移出列表
                        userList.remove(oldTarget);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        EventBus.EventMessage eventMessage = new EventBus.EventMessage(6106);
                        eventMessage.flag = true;
                        EventBus.getInstance().post(eventMessage);
                    }
                }
            });
        }
    }

    @Override
    public void onUserSelected(int viewId, KRoomUserInfo userInfo) {
        switch (viewId){
            case R.id.kroom_card_manager_tv://管理员
                // Stored before the dialog opens so onRoleChanged can pick the matching toast.
                lastRole = userInfo.getRole();
                dialogManager.showManagerDialog(getActivity(), userInfo, selfInfo.getRole());
                break;
            case R.id.kroom_card_comment_tv://备注
                // The activity is finished before events 6107 and 6109 are posted, and the chosen
                // user travels as the data of 6109.
                getActivity().finish();
                EventBus.getInstance().post(new EventBus.EventMessage(6107));
                EventBus.EventMessage eventMessage = new EventBus.EventMessage(6109);
                eventMessage.data = userInfo;
                EventBus.getInstance().post(eventMessage);
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoadStart() {
        // The popup is shown only while the host activity is alive and the fragment is attached.
        if (null != getActivity() && !getActivity().isFinishing() && !isDetached()) {
            if (null != userCardDialog) {
                userCardDialog.show();
            }
        }
    }

    @Override
    public void onAction() {
        // The offset advances by the page size of 20 only after a page has loaded.
        requestUserList();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Only the self-removal button is handled, and the tracking call runs on every path,
        // including the early return.
        if (id == R.id.btn) {
            if (getActivity() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            final ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
            dialog.setContent(
                    HSingApplication.getResString(R.string.confirm_remove_self_admin));
            dialog.setContentGravity(Gravity.CENTER);
            dialog.setPositiveButton(HSingApplication.getResString(
                    R.string.confirm),
                    new DialogHandle.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(DialogHandle dialog, int which) {
                            // Asks RoomRouter to set the viewer's own role to 10 and hides the
                            // button at once, without waiting for onRoleChanged.
                            JNI.pack.RoomRouter.setRole(selfInfo.getUid(), 10);

                            actionButton.setVisibility(View.GONE);
                            dialog.cancel();
                        }
                    });
            dialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new DialogHandle.OnDialogClickListener() {
                @Override
                public void onDialogClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onValuesChanged(int viewId, int positionInList) {
        if (viewId == R.id.user_layout) {
            // positionInList indexes the shared userList, so it matches the row the adapter drew.
            userCardDialog.loadUserInfo(userList.get(positionInList));
        }
    }

    @Override
    public void onJsonEvent(JSONObject jsonObject) {
    }

    @Override
    public void onTicketUpdate(int uid, int ticket) {
    }

    @Override
    public void onChatMessage(int event, String message, JSONObject jsonObject) {
    }

    @Override
    public void onItemUserEvent(int event, int event2, KRoomUserInfo userInfo, JSONObject jsonObject) {
    }

    @Override
    public void onUserAccept(int id, boolean enabled) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSingInvite(int op) {
    }

}
