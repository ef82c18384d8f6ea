/*
 * Searches one clan's members by text and either lets the viewer act on a tapped member (open
 * their space, toggle admin through setFamilyAdmin, remove) or, when the "isChooseLeader" extra is
 * set, picks one member to receive the clan and returns it as the activity result. searchMembers
 * sends a paged request of 10 rows through FamilyRequests, and the answer arrives later as an
 * EventBus event in onEvent, which fills memberList, the list shared with ClanPeopleAdapter.
 * pageOffset and loadedCount carry paging state between a request and its event. Results of admin
 * and removal requests also arrive as events and are applied to existing rows through
 * updateMemberType.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ClanPeopleAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanPeople;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchClanPeopleActivity extends BasicActivity implements
		View.OnClickListener, EventBus.EventListener, ActionCallback {
	/**
	 * Read from the "isChooseLeader" extra in onCreate. When true, row taps confirm and return a
	 * member instead of opening the action menu, and empty results show transferLayout instead of
	 * noDataView.
	 */
	private boolean chooseLeaderMode;
	private HSingTextXView noDataText,transferConditionTipText,transferConditionText;
	private LinearLayout transferLayout;
	private EditText searchEditText;
	private MenuItem searchMenuItem;
	private RecyclerView memberRecyclerView;
	private ArrayList<ClanPeople> memberList;
	private ClanPeopleAdapter memberAdapter;
	private NoDataView2 noDataView;
	private Clan clan;
	// 添加页面Loading frame
	private LoadingDialog loadingDialog13;
	/**
	 * pageOffset is the offset sent with the latest request; loadedCount is the number of rows
	 * received since the last fresh search. Two full pages give loadedCount 20, so the next
	 * load-more sends offset 20.
	 */
	private int pageOffset = 0, loadedCount = 0;
	private ConfirmDialog confirmDialog;
	private CountdownDialog actionMenuDialog;
	private Clan.ClanUserInfo clanUserInfo;
	/**
	 * memberRole comes from clanUserInfo.type and decides what a row tap offers; clanId comes from
	 * clan.fid and is sent with every request.
	 */
	private int memberRole, clanId;

	private void initSearchEditText() {
		searchEditText = ToolbarHelper.addSearchBar(this.getToolbar(), this,
				clickListener);
		// The keyboard's search key starts a fresh search; returning false leaves the default
		// editor handling in place.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if(i == EditorInfo.IME_ACTION_SEARCH) {
					searchMembers(false);
				}
				return false;
			}
		});


		searchEditText.setHint(ResourceHelper.getInstance().getString(R.string.search_clan_member));
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		searchEditText.setTextAppearance(this, R.style.search_edit_text);
		KeyboardUtils.showKeyboardDelayed(searchEditText);
	}
	/**
	 * Called only in chooseLeaderMode; fills the texts of transferLayout, which onEvent shows when
	 * a search finds no member.
	 */
	private void initTransferViews(){
		transferLayout=findViewById(R.id.transfer_ll);
		noDataText=findViewById(R.id.no_data_tv);
		transferConditionTipText=findViewById(R.id.transfer_clan_condition_tip_tv);
		transferConditionText=findViewById(R.id.transfer_clan_condition_tv);
		transferConditionTipText.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_condition_tip));
		transferConditionText.setText(ResourceHelper.getInstance().getString(R.string.transfer_clan_condition));
		noDataText.setText(ResourceHelper.getInstance().getString(R.string.no_member_to_transfer));
	}
	/**
	 * The dialog is built once and reused, with its left button bound only then. The message and
	 * right button are rebound on every call so the listener captures this call's op and userId.
	 * op 0 sends setFamilyAdmin(0, ...) and op 1 sends delMember; any other op only closes the
	 * dialog.
	 */
	private void showRemoveConfirm(String message, final int op, final int userId) {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this);
			confirmDialog.setContentGravity(Gravity.CENTER);
			confirmDialog.getWindow()
					.setType(99);
			confirmDialog.setCancelable(false);
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.setLeftButton(ResourceHelper.getInstance().getString(R.string.i_think), new OnItemSelectListener() {
				@Override
				public void onItemSelected(DialogHandle dialogHandle, int index) {
					dialogHandle.cancel();
				}
			});
		}
		confirmDialog.setMessage(message);
		confirmDialog.setRightButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
			@Override
			public void onItemSelected(DialogHandle dialogHandle, int index) {
				dialogHandle.cancel();
				switch (op) {
				case 0:
					if (NetworkUtils.isNetworkConnected()) {
						if (NetworkUtils.isNetworkConnected()) {
							FamilyRequests.getInstance().setFamilyAdmin(0,
									clanId, userId);
						} else {
							CustomToast.showPlainText(HSingApplication.getInstance(),
									ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
						}
					} else {
						CustomToast.showPlainText(HSingApplication.getInstance(),
								ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
					}
					break;
				case 1:
					if (NetworkUtils.isNetworkConnected()) {
						FamilyRequests.getInstance().delMember(clanId, userId,
								false);
					} else {
						CustomToast.showPlainText(HSingApplication.getInstance(),
								ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
					}
					break;
				}
			}

		});
		confirmDialog.show();
	}

	/**
	 * A new dialog is built on every tap; confirming calls returnSelectedMember, which ends the
	 * activity.
	 */
	private void showTransferConfirm(ClanPeople member){

		OnItemSelectListener leftListener = new OnItemSelectListener() {
			@Override
			public void onItemSelected(DialogHandle dialogHandle, int index) {
				dialogHandle.dismiss();
			}
		};
		OnItemSelectListener rightListener = new OnItemSelectListener() {
			@Override
			public void onItemSelected(DialogHandle dialogHandle, int index) {
				dialogHandle.dismiss();

				returnSelectedMember(member);
			}
		};
		ConfirmDialog dialog = createConfirmDialog(TextUtil.format2(ResourceHelper.getInstance().getString(R.string.ensure_transfer_tip), member.nick),
				ResourceHelper.getInstance().getString(R.string.cancel),
				ResourceHelper.getInstance().getString(R.string.confirm), leftListener,
				rightListener);
		dialog.show();
	}
	private ConfirmDialog createConfirmDialog(String message,
											  String leftText, String rightText, OnItemSelectListener leftListener,
											  OnItemSelectListener rightListener) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setContentGravity(Gravity.CENTER);
		dialog.setMessage(message);
		dialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
		dialog.setLeftButton(leftText, leftListener);
		dialog.setRightButton(rightText, rightListener);
		return dialog;
	}
	/**
	 * Item positions depend on memberRole. With role 2 the list is user space, admin toggle,
	 * remove, cancel; otherwise it is user space, remove, cancel. The click handler maps positions
	 * the same way, so position 1 is the toggle for role 2 but removal for other roles, and
	 * position 2 acts only for role 2. Cancel falls through every case.
	 */
	private void showMemberMenu(final ClanPeople member) {
		List<ListDialogs.ListItem> items = new ArrayList<ListDialogs.ListItem>();
		items.add(new ListDialogs.ListItem(
				ResourceHelper.getInstance().getString(R.string.see_user_space), false, 0));
		if (memberRole == 2) {
			if (member.getType() == 1) {
				items.add(new ListDialogs.ListItem(
						ResourceHelper.getInstance().getString(R.string.remove_leader2), false, 0));
			} else {
				items.add(new ListDialogs.ListItem(
						ResourceHelper.getInstance().getString(R.string.set_leader2), false, 0));
			}
		}
		items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.remove_user),
				false, 0));
		items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel), false,
				0));
		actionMenuDialog = ListDialogs.showList(this, items,
				new AdapterView.OnItemClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Nulling the field after dismissing keeps onDestroy from dismissing it
						// again.
						if (null != actionMenuDialog) {
							actionMenuDialog.dismiss();
							actionMenuDialog = null;
						}

						switch (position) {
                            case 0:
                                Intent intent = new Intent(SearchClanPeopleActivity.this, UserSpaceActivity.class);
                                intent.putExtra("uid", member.getUid());
                                ActivityLauncher.launch(SearchClanPeopleActivity.this, intent);
                                break;
						case 1:
							if (memberRole == 2) {
								if (member.getType() == 1) {
									// A member whose type is 1 is demoted only after a
									// confirmation (op 0); any other member is promoted at once
									// with setFamilyAdmin(1, ...), with no dialog.
									showRemoveConfirm(
											String.format(Locale.US,
													ResourceHelper.getInstance().getString(
															R.string.sure_cancle_leader2_s),
													member.getNick()), 0,
											member.getUid());
								} else {
									if (NetworkUtils.isNetworkConnected()) {
										FamilyRequests.getInstance()
												.setFamilyAdmin(1, clanId,
														member.getUid());
									} else {
										CustomToast
                                                .showPlainText(
                                                        HSingApplication.getInstance(),
                                                        ResourceHelper
                                                                .getInstance()
                                                                .getString(R.string.net_is_invalid_tip));
									}
								}
							} else {
								showRemoveConfirm(
										ResourceHelper.getInstance().getString(
												R.string.sure_remove_member), 1,
										member.getUid());
							}
							break;
						case 2:
							if (memberRole == 2) {
								showRemoveConfirm(
										ResourceHelper.getInstance().getString(
												R.string.sure_remove_member), 1,
										member.getUid());
							}
							break;
						}

						SensorsDataAutoTrackHelper
								.trackListView(
                                        parent,
                                        view,
                                        position);
					}
				});
		actionMenuDialog.show();
	}

	/**
	 * 搜索家族成员
	 * @param isLoadMore 是否加载下一页
	 * @return 搜索词为空时返回 true
	 */
	private boolean searchMembers(boolean isLoadMore) {

		if (!NetworkUtils.isNetworkConnected()){
			CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
			return false;
		}
		if(chooseLeaderMode){
			transferLayout.setVisibility(View.GONE);
		}else {
			noDataView.hide();
		}
		String clanInfo = searchEditText.getText().toString().trim();
		// An empty or all-space query shows a toast and returns before the loading dialog or a
		// request.
		if (TextUtils.isEmpty(clanInfo)) {
			CustomToast.showFull(HSingApplication.getInstance(), null, null, ResourceHelper.getInstance().getString(R.string.input_clan_id_or_name));
			return true;
		}
		// Loading UI 界面加载
		if (loadingDialog13 != null) {
			loadingDialog13.show();
		}
		// The loading dialog is shown only once a request is certain to go out, because onEvent
		// is what dismisses it.
		hideKeyboard(searchEditText);

		// A fresh search resets both counters, so onEvent sees offset 0 and replaces the list
		// instead of appending.
		if (isLoadMore) {
			pageOffset = loadedCount;
		} else {
			pageOffset = 0;
			loadedCount = 0;
		}
		if(chooseLeaderMode){
			// The page size of 10 must match the "< 10" check in onEvent that decides whether
			// more pages exist.
			FamilyRequests.getInstance().searchTransferMembers(clanId,pageOffset,10,1,clanInfo);
		}else {

			FamilyRequests.getInstance().searchFamilyMember(clanInfo,clanId,pageOffset, 10,1);
		}
		return false;

	}

	/**
	 * Dismisses the loading dialog for every registered code, including the admin and removal
	 * results, which searchMembers never showed it for.
	 */
	@Override
	public void onEvent(EventBus.EventMessage message) {
		// 关闭UI Loading
		loadingDialog13.dismiss();

		if (message == null) {
			return;
		}

		switch (message.eventCode) {
		// 成员搜索结果
		case 6806:
		case 6834:{
			if (message.success) {
				ArrayList<ClanPeople> memberInfo = (ArrayList<ClanPeople>) message.data;
				// Counts rows before the list is cleared or appended. A fresh search returning 10
				// gives loadedCount 10, clears the list and enables load-more; the next page
				// returns 4, is sent with offset 10, gives loadedCount 14, is appended and
				// disables load-more.
				loadedCount += memberInfo.size();
				if (pageOffset == 0) {
					memberList.clear();
				}

				// A last page of exactly 10 rows leaves load-more on; the next request then
				// returns 0 rows and turns it off.
				if (memberInfo.size() < 10) {
					memberAdapter.setLoadMoreEnabled(false);
				} else {
					memberAdapter.setLoadMoreEnabled(true);
				}
				memberList.addAll(memberInfo);
				memberAdapter.notifyDataSetChanged();
				if (memberList.isEmpty()){
					if(chooseLeaderMode){
						transferLayout.setVisibility(View.VISIBLE);
					}else {
						noDataView.showNoDataText();
					}
				}
			} else {
				// On failure the rows already shown stay; the empty state appears only if the list
				// holds nothing.
				if (memberList.isEmpty()){
					if(chooseLeaderMode){
						transferLayout.setVisibility(View.VISIBLE);
					}else {
						noDataView.showNoDataText();
					}
				}
			}
		}
		break;
		// 管理员设置与成员移除结果
		case 6811:
		case 6812: {
			if (message.success) {
				// Only results whose data type is 1 change the list. For 6811, extraParam 0 sets
				// the member's type to 0 and any other value sets it to 1. For 6812 the row is
				// removed.
				int userId = (Integer) message.param;
				int type = (Integer) message.data;
				if (type == 1) {
					if (message.eventCode == 6811) {
						int ret = (Integer) message.extraParam;
						if (ret == 0) {
							updateMemberType(userId, 0);
						} else {
							updateMemberType(userId, 1);
						}
					} else {
						updateMemberType(userId, 2);
					}
				}
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Called by the adapter's load-more listener set in onCreate; reads the search field again and
	 * continues from loadedCount.
	 */
	@Override
	public void onAction() {
		searchMembers(true);
	}
	/**
	 * Reuses the launching intent, adds the member under "user" and finishes with result code 7.
	 */
	public void returnSelectedMember(ClanPeople member) {
		Intent intent = getIntent();
		intent.putExtra("user", member);
		setResult(7, intent);
		finish();
	}

	/**
	 * The tapped view's tag holds the row's ClanPeople. Outside chooseLeaderMode the viewer's own
	 * row always opens their space. With memberRole 1, rows of type 1 or 2 open the space and
	 * other rows get the menu; memberRole 2 always gets the menu; any other role only opens the
	 * space.
	 */
	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		ClanPeople clickedMember = (ClanPeople) view.getTag();
		if(chooseLeaderMode){
			showTransferConfirm(clickedMember);
		}else {
			if (clickedMember.getUid() == HSingApplication.getInstance().getCurrentUid()) {
				// 查看自己空间
				Intent intent = new Intent(this, UserSpaceActivity.class);
				intent.putExtra("uid", clickedMember.getUid());
				ActivityLauncher.launch(this, intent);
			} else {
				switch (memberRole) {
					case 1:
						if (clickedMember.getType() == 2 || clickedMember.getType() == 1) {
							Intent intent = new Intent(SearchClanPeopleActivity.this, UserSpaceActivity.class);
							intent.putExtra("uid", clickedMember.getUid());
							ActivityLauncher.launch(this, intent);
						} else {
							showMemberMenu(clickedMember);
						}
						break;
					case 2:
						showMemberMenu(clickedMember);
						break;
					default:
						Intent intent = new Intent(SearchClanPeopleActivity.this, UserSpaceActivity.class);
						intent.putExtra("uid", clickedMember.getUid());
						ActivityLauncher.launch(this, intent);
						break;
				}
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * Registers for the four event codes before any request can be sent. The clan and user-info
	 * extras are dereferenced at once, so both must be present. noDataView starts hidden and
	 * appears only after a search result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_clan_people);
		EventBus.getInstance().register(this, 6806, 6811,
				6812, 6834);
		initSearchEditText();
		chooseLeaderMode=getIntent().getBooleanExtra("isChooseLeader",false);
		clan = (Clan) getIntent().getSerializableExtra(ClanPeopleActivity.EXTRA_CLAN);
		clanUserInfo = (Clan.ClanUserInfo) getIntent().getSerializableExtra(
				ClanPeopleActivity.EXTRA_CLAN_USERINFO);
		memberRole = clanUserInfo.type;
		clanId = clan.fid;
		memberList = new ArrayList<>();
		memberAdapter = new ClanPeopleAdapter(this, this, memberList);
		memberAdapter.setLoadMoreListener(this);

		memberRecyclerView = findViewById(R.id.search_clan_people_rv);
		memberRecyclerView.setAdapter(memberAdapter);
		memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		memberRecyclerView.setHasFixedSize(true);
		loadingDialog13 = new LoadingDialog(this);
		noDataView = findViewById(R.id.no_data_view);
		if(chooseLeaderMode){
			initTransferViews();
		}else {
			noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_clan_member));
		}
		noDataView.hide();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		searchMenuItem = menu.add(0, R.id.search_id, 0,
			ResourceHelper.getInstance().getString(R.string.search));
		MenuItemCompat.setShowAsAction(searchMenuItem, 6);
		searchMenuItem.setEnabled(true);
		return true;
	}

	/**
	 * Unregistering stops results of requests still in flight from reaching this activity after it
	 * is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
		if (null != actionMenuDialog) {
			actionMenuDialog.dismiss();
			actionMenuDialog = null;
		}
	}

	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.search_id:
			searchMembers(false);
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return true;
	}

	/**
	 * Type 0 or 1 sets the member's type and type 2 removes the row; any other type changes
	 * nothing but still refreshes. The loop stops at the first matching uid, which also ends the
	 * for-each right after a removal, before the iterator could throw a
	 * ConcurrentModificationException. An unknown uid leaves the list unchanged.
	 */
	public void updateMemberType(int userId, int type) {
		for (ClanPeople member : memberList) {
			if (member.getUid() != userId) {
				continue;
			}
			if (type == 0) {
				member.setType(0);
			} else if (type == 1) {
				member.setType(1);
			} else if (type == 2) {
				memberList.remove(member);
			}
			memberAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Uses the search field's window token, so the field must be attached for the keyboard to
	 * close.
	 */
	protected void hideKeyboard(EditText editText) {
		// 点击搜索按钮,同时取消软键盘弹出
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) this
				.getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
