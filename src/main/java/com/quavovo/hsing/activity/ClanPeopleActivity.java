/*
 * Shows a clan's people in a paged list and either lets the viewer manage them or, when started
 * with the "isChooseLeader" extra, lets them pick one member and return that member as the
 * activity result. Pages are requested through FamilyRequests, ten at a time from pageOffset. The
 * replies come back asynchronously through onEvent, which sorts each person into the owner, admin
 * or plain-member list that the shared adapter draws. Taps go through onClick to a role-dependent
 * action menu, a confirm dialog and then an admin or removal request. Their replies update the
 * three lists in place through updateMemberType, without reloading.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ClanMemberAdapter;
import com.quavovo.hsing.adapter.ClanPeopleChooseAdapter;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanPeople;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 家族成员
 */
public class ClanPeopleActivity extends BasicActivity implements ActionCallback, View.OnClickListener, EventBus.EventListener {
    /**
     * Intent key for the Clan the caller must pass; onCreate reads it without a null check, so
     * starting without it fails on clan.fid.
     */
    public static String EXTRA_CLAN = "extra_clan";
    /**
     * Intent key for the viewer's own Clan.ClanUserInfo, whose type becomes memberRole; it is also
     * required.
     */
    public static String EXTRA_CLAN_USERINFO = "extra_clan_userinfo";

    private Clan clan;
    private Clan.ClanUserInfo clanUserInfo;

    private int clanId;
    /**
     * True when the screen is picking a member to receive the clan rather than managing members;
     * it selects the adapter, title, request, menu and tap behaviour.
     */
    private boolean chooseLeaderMode;
    /**
     * Viewer's role, taken from clanUserInfo.type: 2 gets the full management menu, 1 gets a menu
     * only for plain members, and any other value can only open user spaces.
     */
    private int memberRole;
    /**
     * Number of people already loaded, used as the offset of the next page request. It grows by
     * each accepted page and shrinks by one per removal, so the next request neither skips nor
     * repeats a row.
     */
    private int pageOffset = 0;
    /**
     * The three lists are created in initViews before the adapter, which is given these same
     * instances, so adding to them and calling notifyDataSetChanged is how rows appear.
     */
    private ArrayList<ClanPeople> ownerList;
    private ArrayList<ClanPeople> adminList;
    private ArrayList<ClanPeople> memberList;
    private RelativeLayout searchLayout;
    private RecyclerView memberRecyclerView;
    private LoadMoreAdapter memberAdapter;
    private NoDataView2 noDataView;
    private LoadingDialogView loadingDialog;
    private LinearLayout transferLayout;
    private HSingTextXView noDataText;
    private HSingTextXView transferConditionTipText;
    private HSingTextXView transferConditionText;
    private CountdownDialog actionMenuDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Builds a centred, titled two-button dialog. The left text and listener go to the negative
     * button and the right ones to the positive button.
     */
    private ConfirmDialog createConfirmDialog(String content, String leftText, String rightText, DialogButtonListener leftListener,
                                              DialogButtonListener rightListener) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setMessage(content);
        dialog.setTitle(ResourceProvider.getInstance().getString(R.string.tip));
        dialog.setNegativeButton(leftText, leftListener);
        dialog.setPositiveButton(rightText, rightListener);
        return dialog;
    }

    /**
     * Asks the viewer to confirm handing the clan to user; only the confirm button calls
     * finishWithUser, which ends the activity with that user as the result.
     */
    private void showTransferConfirm(ClanPeople user) {
        DialogButtonListener cancelListener = new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogHandle dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogButtonListener transferListener = new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogHandle dialog, int which) {
                dialog.dismiss();
                finishWithUser(user);
            }
        };
        // The user's nick is substituted into the localized template by StringFormatter before it
        // becomes the dialog message.
        StringBuilder sb = new StringBuilder(StringFormatter.format(ResourceProvider.getInstance().getString(R.string.ensure_transfer_tip), user.nick));
        ConfirmDialog dialog = createConfirmDialog(sb.toString(),
                ResourceProvider.getInstance().getString(R.string.cancel),
                ResourceProvider.getInstance().getString(R.string.confirm),
                cancelListener,
                transferListener);
        dialog.show();
    }

    /**
     * Must run after clan is set and the three lists exist, because the member adapter reads
     * clan.adminNum and clan.memberNum and keeps the list references. For adminNum 3 and memberNum
     * 20 the member adapter gets counts 2 and 17.
     */
    private void initAdapter() {
        if (chooseLeaderMode) {
            memberAdapter = new ClanPeopleChooseAdapter(this, this, ownerList, adminList, memberList);
        } else {
            memberAdapter = new ClanMemberAdapter(this, this, memberRole, ownerList, adminList, memberList, clan.adminNum - 1, clan.memberNum - clan.adminNum);
        }
    }

    /**
     * Only called in choose mode; it fills the views shown when no member can receive the clan.
     */
    private void initTransferViews() {
        transferLayout = (LinearLayout) findViewById(R.id.transfer_ll);
        noDataText = (HSingTextXView) findViewById(R.id.no_data_tv);
        transferConditionTipText = (HSingTextXView) findViewById(R.id.transfer_clan_condition_tip_tv);
        transferConditionText = (HSingTextXView) findViewById(R.id.transfer_clan_condition_tv);

        transferConditionTipText.setText(ResourceProvider.getInstance().getString(R.string.transfer_clan_condition_tip));
        transferConditionText.setText(ResourceProvider.getInstance().getString(R.string.transfer_clan_condition));
        noDataText.setText(ResourceProvider.getInstance().getString(R.string.no_member_to_transfer));
    }

    /**
     * Reuses one confirm dialog. The window type, cancel rules and "think again" button are set
     * only on first creation, while the message and positive action are replaced on every call.
     * type 0 cancels uid's admin role and type 1 removes uid; isLeader goes to delMember so the
     * reply can say which list to update.
     */
    private void showRemoveConfirm(final String content, final int type, final int uid, final boolean isLeader) {
        if (null == confirmDialog) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setContentGravity(Gravity.CENTER);
            confirmDialog.getWindow().setType(99);
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            DialogButtonListener buttonListener = new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            };

            confirmDialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.i_think), buttonListener);
        }
        confirmDialog.setMessage(content);
        // The listener captures this call's type, uid and isLeader, which is why it is set each
        // time instead of once with the negative button.
        confirmDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.ok), new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogHandle dialog, int which) {
                dialog.cancel();
                if (type == 0) { // 取消副族长
                    if (NetworkUtils.isNetworkConnected()) { // 有网
                        if (NetworkUtils.isNetworkConnected()) {
                            // The first argument 0 asks to clear the admin role; the reply comes
                            // back in onEvent as extraParam 0 under 6811.
                            FamilyRequests.getInstance().setFamilyAdmin(0, clanId, uid);
                        } else {
                            ToastUtil.showResource(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                        }
                    } else {
                        ToastUtil.showResource(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    }
                } else if (type == 1) { // 移除成员
                    if (NetworkUtils.isNetworkConnected()) { // 有网
                        FamilyRequests.getInstance().delMember(clanId, uid, isLeader);
                    } else {
                        ToastUtil.showResource(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    }
                }
            }
        });
        confirmDialog.show();

    }

    /**
     * Builds the action menu for a tapped person. Its rows depend on the role: with memberRole 2
     * they are space, set or clear admin, remove, cancel, and otherwise space, remove, cancel. The
     * click positions below depend on that order.
     */
    private void showMemberMenu(final ClanPeople user) {
        List<ListDialogs.ListItem> contents = new ArrayList<ListDialogs.ListItem>();
        contents.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.see_user_space), false, 0));
        if (memberRole == 2) {
            if (user.getType() == 1) { // 取消副族长
                contents.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.remove_leader2), false, 0));
            } else { // 设置副族长
                contents.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.set_leader2), false, 0));
            }
        }
        contents.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.remove_user), false, 0));
        contents.add(new ListDialogs.ListItem(ResourceProvider.getInstance().getString(R.string.cancel), false, 0));
        // Keeps the returned dialog in actionMenuDialog so the click handler and onDestroy can
        // dismiss it.
        actionMenuDialog = ListDialogs.showListWithTitle(this, contents, false, null, new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed and cleared before acting, so a later menu never sees a
                // stale reference.
                if (actionMenuDialog != null) {
                    actionMenuDialog.dismiss();
                    actionMenuDialog = null;
                }
                switch (position) {
                    case 0:
                        Intent intent = new Intent(ClanPeopleActivity.this, UserSpaceActivity.class);
                        intent.putExtra("uid", user.getUid());
                        ActivityUtil.startActivity(ClanPeopleActivity.this, intent);
                        break;
                    // Position 1 is the admin toggle for memberRole 2 but "remove" for other
                    // roles, because the admin row is missing there.
                    case 1:
                        if (memberRole == 2) {
                            if (user.getType() == 1) { // 取消副族长
                                showRemoveConfirm(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.sure_cancle_leader2_s),
                                        user.getNick()), 0, user.getUid(), user.getType() == 1 ? true : false);
                            } else { // 设置副族长

                                // Making someone an admin needs no confirmation and sends request
                                // 1 right away; only clearing the role goes through
                                // showRemoveConfirm.
                                if (NetworkUtils.isNetworkConnected()) { // 有网
                                    FamilyRequests.getInstance().setFamilyAdmin(1, clanId, user.getUid());
                                } else {
                                    ToastUtil.showText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
                                }
                            }
                        } else {
                            showRemoveConfirm(ResourceProvider.getInstance().getString(R.string.sure_remove_member), 1, user.getUid(),
                                    user.getType() == 1 ? true : false);
                        }
                        break;
                    // Position 2 is "remove" only when the admin row exists; for other roles it is
                    // "cancel" and does nothing.
                    case 2:
                        if (memberRole == 2) { // 移除成员
                            showRemoveConfirm(ResourceProvider.getInstance().getString(R.string.sure_remove_member), 1, user.getUid(),
                                    user.getType() == 1 ? true : false);
                        }
                        break;
                    default:
                        break;
                }

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        actionMenuDialog.show();
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // The loading indicator is hidden for every event, including a null message and ids this
        // screen ignores.
        loadingDialog.hideLoading();
        if (null == message) {
            return;
        }
        switch (message.eventId) {
            // Both page replies are handled alike: 6804 and 6830 are the two ids registered in
            // onCreate for the member and transfer lists.
            case 6804:
            case 6830: {
                if (message.success) {
                    ArrayList<ClanPeople> receiveList = (ArrayList<ClanPeople>) message.data;
                    int lastPos = (Integer) message.param;
                    // param holds the offset the page was requested from. A reply whose offset no
                    // longer matches pageOffset is dropped, so a late or repeated reply cannot
                    // append the same rows twice.
                    if (lastPos != pageOffset) {
                        return;
                    }
                    // Example: offset 0 with a 10-person reply moves pageOffset to 10, and the
                    // next loadMembers asks for rows from 10.
                    pageOffset += receiveList.size();
                    for (int i = 0; i < receiveList.size(); i++) {
                        ClanPeople people = receiveList.get(i);
                        // Type 2 goes to the owner list, 1 to the admin list and 0 to the member
                        // list; a person with any other type is counted in pageOffset but not
                        // shown.
                        if (people.getType() == 2) {
                            ownerList.add(people);
                        } else if (people.getType() == 1) {
                            adminList.add(people);
                        } else if (people.getType() == 0) {
                            memberList.add(people);
                        }
                    }
                    // A page shorter than the requested size of 10 means the end was reached, so
                    // load-more is turned off; a full page leaves it on for the next scroll.
                    if (receiveList.size() < 10) {
                        memberAdapter.setLoadMoreEnabled(false);
                    } else {
                        memberAdapter.setLoadMoreEnabled(true);
                    }
                    memberAdapter.notifyDataSetChanged();
                    noDataView.setVisibility(View.GONE);
                } else {
                    // A failed page shows the empty state only when nothing at all has been
                    // loaded; a failure after earlier pages leaves those rows visible. In choose
                    // mode the transfer explanation is shown instead of the generic no-data view.
                    if (ownerList.isEmpty() && adminList.isEmpty() && memberList.isEmpty()) {
                        if (chooseLeaderMode) {
                            transferLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.showNoData();
                        }
                    }
                }
            }
            break;
            // 设置或取消副族长
            case 6811:
                // 移除成员
            case 6812:
                if (message.success) {
                    // On success, param is the target uid and data is a result code; only 1 means
                    // the change was applied, and any other value shows the generic error toast.
                    int uid = (Integer) message.param;
                    int type = (Integer) message.data;
                    if (type == 1) { // 管理成员成功
                        if (message.eventId == 6811) {
                            int cancelResponse = (Integer) message.extraParam;
                            // extraParam carries the first argument given to setViceLeader, 0 for
                            // cancel and 1 for set.
                            if (cancelResponse == 0) { // 取消副族长
                                ToastUtil.showText(this, ResourceProvider.getInstance().getString(R.string.remove_leader2_success));
                                // The isAdmin flag is not read for remarkType 0 or 1, so the
                                // values passed there do not matter.
                                updateMemberType(uid, 0, true);
                            } else {
                                ToastUtil.showText(this, ResourceProvider.getInstance().getString(R.string.set_leader2_success));
                                updateMemberType(uid, 1, false);
                            }
                        } else {
                            // For removal, extraParam is the isLeader flag given to removeMember. It
                            // selects which list the user is removed from.
                            boolean isLeader = (Boolean) message.extraParam;
                            ToastUtil.showText(this, ResourceProvider.getInstance().getString(R.string.remove_member_success));
                            updateMemberType(uid, 2, isLeader);
                        }
                    } else {
                        ToastUtil.showText(this, ResourceProvider.getInstance().getString(R.string.deal_error));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAction() {
        loadMembers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6 is the search screen started in choose mode; the person it returns under
        // "user" is handed back to this activity's caller as if picked here.
        if (requestCode == 6 && null != data) {
            ClanPeople user = (ClanPeople) data.getSerializableExtra("user");
            finishWithUser(user);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each row view carries its ClanPeople as its tag, which the adapters are expected to set.
        ClanPeople user = (ClanPeople) v.getTag();
        // In choose mode every tap only asks to confirm the transfer, whatever the viewer's role.
        if (chooseLeaderMode) {
            showTransferConfirm(user);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Tapping oneself always opens one's own space and never the management menu, so a viewer
        // cannot act on their own entry.
        if (user.getUid() == HSingApplication.getInstance().getUid()) { // 如果是我自己，点击进自己的个人空间
            final Intent intent = new Intent(this, UserSpaceActivity.class);
            intent.putExtra("uid", user.getUid());
            ActivityUtil.startActivity(this, intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (memberRole) {
            case 1: {
                // A role-1 viewer cannot manage owners or admins (types 2 and 1), so those taps
                // open the user space and only plain members get the menu.
                if (user.getType() == 2 || user.getType() == 1) {
                    final Intent intent = new Intent(this, UserSpaceActivity.class);
                    intent.putExtra("uid", user.getUid());
                    ActivityUtil.startActivity(this, intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                } else {
                    showMemberMenu(user);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }
            break;
            case 2: {
                showMemberMenu(user);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
            break;
            default: {
                final Intent intent = new Intent(this, UserSpaceActivity.class);
                intent.putExtra("uid", user.getUid());
                ActivityUtil.startActivity(this, intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_people);
        // Listeners are registered before the first request is sent, so the first page's reply
        // cannot be missed; onDestroy unregisters them.
        EventBus.getInstance().register(this, 6804, 6811, 6830, 6812);
        chooseLeaderMode = getIntent().getBooleanExtra("isChooseLeader", false);
        if (chooseLeaderMode) {
            ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.choose_member_transfer_clan,
                    clickListener);
        } else {
            ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.clan_people,
                    clickListener);
        }

        clan = (Clan) getIntent().getSerializableExtra(EXTRA_CLAN);
        clanUserInfo = (Clan.ClanUserInfo) getIntent().getSerializableExtra(EXTRA_CLAN_USERINFO);
        // clanUserInfo and clan are used without null checks, so both extras must be present.
        memberRole = clanUserInfo.type;
        clanId = clan.fid;
        // initViews must run before showLoading, because it is what assigns loadingDialog and
        // creates the lists and adapter the first reply fills.
        initViews();
        loadingDialog.showLoading();
        loadMembers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false in choose mode shows no options menu, so the rules entry appears only in
        // management mode.
        if (chooseLeaderMode) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_question4, menu);
        MenuItem item = menu.findItem(R.id.menu_question);
        item.setTitle(ResourceProvider.getInstance().getString(R.string.question));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        if (actionMenuDialog != null) {
            actionMenuDialog.dismiss();
            actionMenuDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The question item opens the clan rules page in a web view, and the item is still passed
        // to super afterwards.
        if (item.getItemId() == R.id.menu_question) {
            Intent intent = new Intent(this, BaseWebViewActivity.class);
            intent.putExtra("base_webview_url", ApiConfig.familyRuleUrl);
            startActivity(intent);
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    /**
     * Ignores a null user or one with uid 0. Otherwise it puts the user on the launching intent
     * under "user" and finishes with result code 7, the code the caller reads.
     */
    public void finishWithUser(ClanPeople user) {
        if (null == user || user.uid == 0) {
            return;
        }
        Intent intent = getIntent();
        intent.putExtra("user", user);
        setResult(7, intent);
        finish();
    }

    /**
     * Applies a confirmed change to the local lists without reloading. Each loop returns or breaks
     * right after changing the list it walks, so iteration never continues over the modified list.
     * A uid that is not found leaves the lists unchanged.
     */
    public void updateMemberType(final int uid, final int remarkType, boolean isAdmin) { // 0 取消副族长 1
        // 设置副族长 2 移除成员
        if (remarkType == 0) { // 取消副族长
            // Clearing an admin moves that person from the admin list to the member list and
            // lowers adminNum. The adapter's counts are then recomputed, for example adminNum 3 to
            // 2 with memberNum 20 gives counts 1 and 18.
            for (ClanPeople people : adminList) {
                if (people.getUid() == uid) {
                    people.setType(0);
                    adminList.remove(people);
                    memberList.add(people);
                    clan.adminNum--;
                    // Only the member adapter has setOnlineCounts; in choose mode the adapter
                    // is the choose adapter and the cast would fail.
                    if (!chooseLeaderMode) {
                        ((ClanMemberAdapter) memberAdapter).setOnlineCounts(clan.adminNum - 1, clan.memberNum - clan.adminNum);
                    }
                    memberAdapter.notifyDataSetChanged();
                    return;
                }
            }

        } else if (remarkType == 1) { // 设置副族长
            // Making someone an admin is the reverse move, from the member list to the admin list,
            // raising adminNum.
            for (ClanPeople people : memberList) {
                if (people.getUid() == uid) {
                    people.setType(1);
                    memberList.remove(people);
                    adminList.add(people);
                    clan.adminNum++;
                    if (!chooseLeaderMode) {
                        ((ClanMemberAdapter) memberAdapter).setOnlineCounts(clan.adminNum - 1, clan.memberNum - clan.adminNum);
                    }
                    memberAdapter.notifyDataSetChanged();
                    return;
                }
            }

        } else if (remarkType == 2) { // 移除成员
            // isAdmin chooses which list is searched. An admin removal also lowers adminNum, and
            // each removal lowers pageOffset by one so that the server's shifted rows are not
            // skipped on the next page.
            if (isAdmin) {
                for (ClanPeople people : adminList) {
                    if (people.getUid() == uid) {
                        adminList.remove(people);
                        pageOffset--;
                        clan.adminNum--;
                        break;
                    }
                }
            } else {
                for (ClanPeople people : memberList) {
                    if (people.getUid() == uid) {
                        memberList.remove(people);
                        pageOffset--;
                        break;
                    }
                }
            }
            // memberNum is reduced on every removal call, even when no matching row was found in
            // the chosen list.
            --clan.memberNum;
            if (!chooseLeaderMode) {
                ((ClanMemberAdapter) memberAdapter).setOnlineCounts(clan.adminNum - 1, clan.memberNum - clan.adminNum);
            }
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the search entry, creates the lists and adapter, and finds the remaining views.
     * Load-more starts disabled until the first full page re-enables it in onEvent.
     */
    public void initViews() {

        ((TextView) findViewById(R.id.tv_search)).setText(ResourceProvider
                .getInstance().getString(R.string.search));
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClanPeopleActivity.this, SearchClanPeopleActivity.class);
                intent.putExtra(EXTRA_CLAN, clan);
                intent.putExtra(EXTRA_CLAN_USERINFO, clanUserInfo);
                // The search screen gets the same clan, user info and mode. Only in choose mode is
                // it started for a result under request 6, which onActivityResult turns into the
                // final pick.
                intent.putExtra("isChooseLeader", chooseLeaderMode);
                if (chooseLeaderMode) {
                    startActivityForResult(intent, 6);
                } else {
                    startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ownerList = new ArrayList<ClanPeople>();
        adminList = new ArrayList<ClanPeople>();
        memberList = new ArrayList<ClanPeople>();
        initAdapter();
        memberAdapter.setLoadMoreListener(this);
        memberAdapter.setLoadMoreEnabled(false);
        memberRecyclerView = (RecyclerView) findViewById(R.id.clan_people_rv);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        memberRecyclerView.setAdapter(memberAdapter);
        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        if (chooseLeaderMode) {
            initTransferViews();
        }
        noDataView.setNoDataText(R.string.no_data);
        // Tapping the empty-state view retries from the current pageOffset.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                loadMembers();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        loadingDialog = (LoadingDialogView) findViewById(R.id.loading_view);
    }

    /**
     * Requests the next page of 10 from pageOffset, using the transfer-member list in choose mode
     * and the full member list otherwise. The reply arrives later in onEvent, where the offset
     * check decides whether it is used.
     */
    public void loadMembers() {
        if (chooseLeaderMode) {
            FamilyRequests.getInstance().getTransferMembers(clanId, pageOffset, 10, 1);
        } else {
            FamilyRequests.getInstance().getFamilyMember(clanId, pageOffset, 10, 1);
        }

    }
}
