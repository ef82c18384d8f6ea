/*
 * Searches users by the keyword typed in the toolbar field and lists the results in a RecyclerView
 * through UserSearchAdapter. A search starts from the keyboard search key, the toolbar menu item
 * or a click on the empty-state view. Each search first empties the list and hides the empty
 * state, then sends a POST SearchUser request. Its callback hides the loading dialog, ignores the
 * response once the activity is finishing, and either shows the server's error or fills the
 * adapter. The adapter is marked waiting on pause, cleared on resume and unregistered on destroy.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.UserSearchAdapter;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.HttpUtils;
import com.quavovo.hsing.utils.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity2 extends BasicActivity implements View.OnClickListener {
	
	
	private EditText searchEdit;
	private MenuItem searchItem;
	
	private LoadingDialog dlg;
	private RecyclerView recyclerView;
	private UserSearchAdapter adapter;

	private NoDataView2 noDataView;
	
	
	private void initSearchBar() {
		searchEdit = ToolbarHelper.addSearchBar(getToolbar(), this, clickListener);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action starts a search, and returning false keeps the
				// default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchUsers();
				}
				return false;
			}
		});
		searchEdit.setHint(ResourceHelper.getInstance().getString(R.string.search_user_by_id_hint));
		searchEdit.setTextAppearance(this, R.style.search_edit_text);
		KeyboardUtils.showKeyboardDelayed(searchEdit);
	}
	
	private void initLoadingAndNoData() {
		// The dialog and the empty-state view are set up before the search bar, so searchUsers
		// finds them in place.
		dlg = new LoadingDialog(this);

		noDataView = (NoDataView2)findViewById(R.id.no_data_view);
		noDataView.setNoDataText(R.string.no_find_user);
		noDataView.setOnClickListener(this);
	}
	
	private void searchUsers() {
		// The list is emptied before the keyword check, so an empty keyword also clears the
		// previous results.
		adapter.setUsers(new ArrayList<UserInfo>());
		if (noDataView != null) {
			noDataView.hide();
		}

		String keyword = searchEdit.getText().toString().trim();

		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.please_input_nick_or_id));
			return;
		}

		// When offline, the method shows the load-failed state and a toast, and never opens the
		// loading dialog.
		if (!NetworkUtils.isNetworkConnected()) {
			noDataView.showLoadFailed();
			ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
			return;
		}
		
		if (dlg != null) {
			dlg.show();
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "SearchUser");
		params.put("keyword", keyword);
		// The request carries the keyword together with the current user's uid and token from the
		// application.
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		HttpUtils.request(ApiConfig.webIndexUrl, "SearchUser", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {

			@Override
			public void onResult(int status, String data, int index, Object extra) {

				if (dlg != null) {
					dlg.hide();
				}

				// The dialog is hidden before this check, so it closes even when the activity is
				// finishing.
				if (isFinishing()) {
					return;
				}

				// Any status other than 200 shows nothing more, so the list stays empty from the
				// clear at the start of the search.
				if (status == 200) {
					try {
						JSONObject jsonObject = new JSONObject(data);

						// response_status

						JSONObject responseStatus = jsonObject.getJSONObject("response_status");
						// getString throws when the key is missing, so a response without these
						// fields goes to the catch block. A non-empty error is shown as a toast
						// and the list is left empty.
						if (responseStatus.getString("error") != null && !responseStatus.getString("error").equals("")) {
							Toast.makeText(SearchUserActivity2.this, responseStatus.getString("error"), Toast.LENGTH_SHORT).show();
						} else {
							// response_data
							JSONArray response_data = jsonObject.getJSONArray("response_data");

							ArrayList<UserInfo> users = new ArrayList<UserInfo>();
							int length = response_data.length();

							for (int i = 0; i < length; i++) {
								// Each array element is turned into a string and parsed again into
								// a JSONObject before being handed to UserInfo.parseFromJson.
								String jsonUser = response_data.get(i).toString();
								UserInfo info = UserInfo.parseFromJson(new JSONObject(jsonUser));
								users.add(info);
							}
							adapter.setUsers(users);

							// An empty array still replaces the list, and then the
							// no-search-result state is shown.
							if (users.isEmpty()) {
								noDataView.showNoSearchResult();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Any JSON parse failure is reported with the no_net message.
						Toast.makeText(SearchUserActivity2.this, ResourceHelper.getInstance().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, 0, null);
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.no_data_root_layout:
				searchUsers();
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_user2);
		
		initLoadingAndNoData();
		initSearchBar();

		// The adapter is created last in onCreate but before any user event can reach searchUsers,
		// which uses the adapter first.
		adapter = new UserSearchAdapter(this);
		recyclerView = (RecyclerView)findViewById(R.id.activity_search_user2_rv);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The id cancel_id is what onOptionsItemSelected maps to searchUsers, even though the
		// item's title is the search string.
		searchItem = menu.add(0, R.id.cancel_id, 0, ResourceHelper.getInstance().getString(R.string.search));
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		searchItem.setEnabled(true);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.unregisterEvents();
	}

	@SensorsDataInstrumented
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.cancel_id:
                searchUsers();
                break;
        }

        // Every item is tracked, and true marks each one as consumed, matched or not.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// markWaiting on pause is paired with clearWaiting in onResume.
		adapter.markWaiting();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adapter.clearWaiting();
	}
}
