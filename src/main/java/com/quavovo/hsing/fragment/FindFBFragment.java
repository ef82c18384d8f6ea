/*
 * Shows the user's Facebook friends who are on the app and lets the user follow, unfollow, message
 * or invite them. Work starts asynchronously through FacebookUtil and RelationManager, and the
 * results handled here come back as EventBus messages that onEvent turns into list or empty-state
 * changes. onActivityCreated must run first: it builds the views, the shared CallbackManager and
 * the contacts list, registers for events, then checks binding. A bind prompt leads to Facebook
 * login, then a bind request, then a friends fetch. The follow button either follows directly or
 * opens a menu tied to the row saved in selectedPosition.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.ContactsAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.FacebookUtil;
import com.quavovo.hsing.utils.RefreshOnScrollListener;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

public class FindFBFragment extends Fragment implements EventBus.EventListener, ContactsAdapter.ItemClickListener, ContactsAdapter.FocusClickListener, ContactsAdapter.InviteClickListener {

    /**
     * Created on the first bind-button click and then reused, so its callback is set only once.
     */
    private FacebookLoginHelper fbAuthHelper;
    /**
     * Shared by the invite dialog and the login helper; onActivityResult forwards results here so
     * their callbacks fire.
     */
    private CallbackManager callbackManager;
    private MessageDialog messageDialog;
    private RecyclerView recyclerView;
    private NoDataView2 noDataView;
    private TextView actionButton;
    /**
     * Built lazily by showMenu and kept until releaseMenu sets it back to null.
     */
    private CountdownDialog menuDialog;
    /**
     * Row index set by onFocusClick before showMenu; the menu actions read it, so they act on the
     * row whose follow button was tapped last.
     */
    private int selectedPosition;

    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private ArrayList<ContactsUser> contacts;
    private ContactsAdapter adapter;

    /**
     * Filled only by a successful login; until then fbSecret stays null and retry fetches pass
     * null.
     */
    private String fbToken = null, fbSecret = null, fbUserId = null;

    /**
     * Menu positions map to the switch below: 0 opens a chat, 1 unfollows, and 2 (cancel) only
     * dismisses. Assigning menuDialog here as well as in showMenu lets dismissMenu work inside the
     * click handler.
     */
    private CountdownDialog createMenu(Context context){
        List<ListDialogs.ListItem> items = new ArrayList<>();
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.private_message),false, 0));
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel_focus),false, 1));
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel),false, -1));
        return menuDialog = ListDialogs.showList(context, items, new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissMenu();
                switch (position) {
                    case 0:
                        openPrivateChat(contacts.get(selectedPosition).userInfo);
                        break;
                    case 1:
                        final ContactsUser unItem = contacts.get(selectedPosition);
                        // Passing selectedPosition lets the 3204 event in onEvent know which row
                        // to mark as not followed; the list itself changes only when that event
                        // succeeds.
                        RelationManager.getInstance().unfocusUserAsync(unItem.uid, 3204, selectedPosition, null);
                        break;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * The loading dialog shown here is dismissed when the 701 result event reaches onEvent.
     */
    private void fetchFriends(String facebookSecret) {
        LoadingDialog2.show(getActivity(), R.string.loading);
        FacebookUtil.getFacebookFriendsAsync(facebookSecret);
    }

    /**
     * Does nothing for a null user; otherwise passes uid and nick as extras to the chat screen.
     */
    private void openPrivateChat(UserInfo userInfo){
        if (userInfo != null) {
            Intent intent = new Intent(getActivity(), PrivateChatActivity.class);
            intent.putExtra("opposite_uid", userInfo.uid);
            intent.putExtra("opposite_nick", userInfo.nick);
            ActivityLauncher.launch(getActivity(), intent);
        }
    }

    /**
     * Reads views through getView(), so it needs onCreateView to have run; it is called from
     * onActivityCreated.
     */
    private void initViews() {
        // nodata
        noDataView = getView().findViewById(R.id.fragment_find_fb_no_friend_tv);
        actionButton = getView().findViewById(R.id.fragment_find_fb_action_btn);

        // recycleview
        recyclerView = getView().findViewById(R.id.fragment_find_fb_rv);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        contacts = new ArrayList<>();

        adapter = new ContactsAdapter(contacts);
        adapter.setOnItemClickListener(this);
        adapter.setOnFocusClickListener(this);
        adapter.setOnInviteClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RefreshOnScrollListener());

        // facebook
        callbackManager = CallbackManager.Factory.create();
        // Invite results: success and error each show a toast, and cancel does nothing.
        messageDialog = new MessageDialog(this);
        messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.invite_success));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.invite_fail));
            }
        });
    }

    /**
     * A null bound name counts as not bound and shows the bind prompt; otherwise friends are
     * fetched with a null secret.
     */
    private void checkFbBinding() {
        if (AppPrefs.getInstance3().getBindFacebookName() == null) {
            showBindPrompt();
        } else {
            fetchFriends(null);
        }
    }

    /**
     * Walks the whole list and updates every row with a matching uid, so duplicate rows all
     * change; no match leaves the list untouched.
     */
    private void updateFocusState(EventBus.EventMessage message, boolean focus) {
        final int count = contacts.size();
        for (int i = 0; i < count; i++) {
            final ContactsUser item = contacts.get(i);
            // message.arg2 is narrowed to int to compare with ContactsUser.uid.
            if (item.uid == ((int) message.arg2)) {
                item.isFocus = focus;
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * The authorize button retries the fetch with the secret from the last successful login in
     * this fragment, or null if none happened.
     */
    private void showAuthExpired() {
        noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.your_facebook_auth_is_old));
        noDataView.showNoDataText();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(ResourceHelper.getInstance().getString(R.string.auth_now));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                fetchFriends(fbSecret);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Tapping the failure view repeats the fetch with the stored secret.
     */
    private void showRetry() {
        noDataView.showLoadFailed();
        noDataView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                fetchFriends(fbSecret);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The button starts Facebook login; on success the bind request is sent and its result arrives
     * as event 704.
     */
    private void showBindPrompt() {
        noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.you_have_not_bind_facebook));
        noDataView.showNoDataText();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(ResourceHelper.getInstance().getString(R.string.bind_now));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                ReportUtil.setViewClickContent(v, "fb好友-点击绑定fb");

                // facebook
                LoadingDialog2.show(getActivity(), R.string.loading);

                if (null == fbAuthHelper) {
                    fbAuthHelper = new FacebookLoginHelper(callbackManager);
                    fbAuthHelper.setCallback(new FacebookLoginHelper.FacebookLoginCallback() {
                        @Override
                        public void onLoginSuccess(String accessToken, String userId, String signedRequest) {
                            // The login callback can arrive after the screen has closed, so UI
                            // work and binding are skipped unless the activity is alive and the
                            // fragment attached.
                            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                                LoadingDialog2.dismiss();
                                fbToken = accessToken;
                                fbUserId = userId;
                                fbSecret = signedRequest;

                                // Replaces the login loading dialog with a binding one, which is
                                // dismissed when event 704 arrives.
                                LoadingDialog2.show(getActivity(), R.string.binding);
                                FacebookUtil.bindFacebookAsync(HSingApplication.getInstance().getUid(), HSingApplication.getInstance().getToken(), fbToken, fbSecret, fbUserId);
                            }
                        }

                        @Override
                        public void onLoginStarted() {

                        }

                        @Override
                        public void onLoginError() {

                        }

                    });
                }

                // The login result comes back through onActivityResult, which feeds
                // callbackManager.
                fbAuthHelper.login(FindFBFragment.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Events can arrive after the fragment has left its activity; they are dropped then.
        if (getActivity() == null) {
            return;
        }
        switch (message.eventCode) {
            // facebook friend list result
            case 701:
                LoadingDialog2.dismiss();
                // Branch order matters: failure first, then an empty list, then success; any other
                // result carries a status code in data.
                if (message.isFailed()) {
                    showRetry();
                } else if (message.empty) {
                    actionButton.setVisibility(View.GONE);
                    noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.your_fb_have_no_friend));
                    noDataView.showNoDataText();
                } else if (message.success) {
                    noDataView.hide();
                    actionButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    contacts.clear();
                    // Refills the shared list in place so the adapter, holding the same list,
                    // shows the new rows after notifyDataSetChanged.
                    contacts.addAll((ArrayList<ContactsUser>) message.data);
                    adapter.notifyDataSetChanged();
                } else {
                    // A missing status reads as 0 and falls through to showRetry; for example,
                    // data 408 shows the auth-expired view and 404 shows the bind prompt.
                    final int badStatus = message.data != null ? ((Integer) message.data).intValue() : 0;
                    if (badStatus == 408) {
                        showAuthExpired();
                    } else if (badStatus == 404) {
                        showBindPrompt();
                    } else {
                        showRetry();
                    }
                }
                break;
            // facebook bind result
            case 704:
                LoadingDialog2.dismiss();
                // A failed bind only dismisses the loading dialog, with no message.
                if (message.isFailed()) {
                    // 绑定或获取数据失败
                } else if (message.success) {
                    noDataView.hide();
                    actionButton.setVisibility(View.GONE);
                    CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.bind_success));

                    // After binding succeeds the friends list is fetched right away with a null
                    // secret, as checkFbBinding does.
                    fetchFriends(null);
                } else {
                    // 绑定失败
                    final int errCode = message.data != null ? ((Integer) message.data).intValue() : 0;
                    if (errCode == 302) {
                        CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.this_facebook_had_binded));
                    } else {
                        CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.bind_fail));
                    }
                }
                break;
            // follow result for a list position
            case 3108:
                if (message.isFailed()) {

                } else if (message.success) {
                    // message.arg1 is the list index passed with the 3108 request in
                    // onFocusClick.
                    contacts.get((int) message.arg1).isFocus = true;
                    adapter.notifyItemChanged((int) message.arg1);
                }
                break;
            // unfollow result for a list position
            case 3204:
                if (message.isFailed()) {

                } else if (message.success) {
                    // arg1 is the row index sent with the menu's unfollow request, so the row is
                    // looked up by position when the event arrives.
                    contacts.get((int) message.arg1).isFocus = false;
                    adapter.notifyItemChanged((int) message.arg1);
                }
                break;
            // follow state changed for a uid
            case 3103:
                // These events carry a uid in arg2 rather than a row index, so updateFocusState
                // updates every row for that user.
                if (message.success) {
                    updateFocusState(message, true);
                }
                break;
            case 3105:
                if (message.success) {
                    updateFocusState(message, true);
                }
                break;
            case 3203:
                if (message.success) {
                    updateFocusState(message, false);
                }
                break;
        }
    }

    /**
     * Does nothing when no menu has been built yet.
     */
    public void dismissMenu() {
        if (null != menuDialog) {
            menuDialog.dismiss();
        }
    }

    @Override
    public void onItemClick2(View v, int position) {
        final int uid = contacts.get(position).uid;
        if (uid == 0) return;

        Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
        intent.putExtra("uid", uid);
        ActivityLauncher.launch(getActivity(), intent);
        ReportUtil.setViewClickContent(v, "fb好友-点击去个人主页");
    }

    /**
     * Dismisses and drops the menu so the next showMenu builds a new one; onDestroy calls it.
     */
    public void releaseMenu() {
        dismissMenu();
        menuDialog = null;
    }

    public void showMenu() {
        if(null == menuDialog){
            menuDialog = createMenu(getActivity());
        }

        menuDialog.show();
    }

    @Override
    public void onFocusClick(View v, int position) {
        selectedPosition = position;
        final ContactsUser item = contacts.get(position);
        if (item.isFocus) {
            showMenu();
        } else {
            RelationManager.getInstance().focusUserWithAction(item.uid, 3108, position, null);
            ReportUtil.setViewClickContent(v, "fb好友-点击对fb好友关注");
        }
    }

    @Override
    public void onInviteClick(View v, int position) {
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(UrlConfig.homeUrl))
                    .setContentTitle(ResourceHelper.getInstance().getString(R.string.official_url))
                    .setContentDescription(ResourceHelper.getInstance().getString(R.string.invite_contacts_friend_text));
            UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
            String head = info.headImg;
            if (!TextUtils.isEmpty(head)) {
                contentBuilder.setImageUrl(Uri.parse(head));
            }

            MessageDialog.show(this, contentBuilder.build());
        } else {
            CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.messenger_uninstalled));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

        // event
        EventBus.getInstance().register(this, 701, 702, 703, 704, 705, 3108, 3204, 3103, 3203, 3105);

        // 判断是否已经bind facebook
        checkFbBinding();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so both the login helper and the invite dialog, which share
        // callbackManager, receive them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_fb, container, false);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        releaseMenu();
        LoadingDialog2.dismiss();
        super.onDestroy();
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
