/*
 * Shows a ranked list of the users who admired a given user, requested through UserStatusRequester
 * and delivered back as an EventBus event of type 409. setArguments must run before
 * onActivityCreated, because the uid, sex and charm it stores feed the adapter, the tip wording
 * and the request. Results arrive in onEvent, which filters by the uid carried in event.extra and
 * hands the JSON array to onAdmireListParsed. Failures switch the NoDataView2 into its retry
 * state, and a click on it sends the request again.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.AdmireRankAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.AdmireItem;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UserStatusRequester;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class UserAdmireRankFragment extends Fragment
		implements IntPairCallback, View.OnClickListener,
		ActionCallback, EventBus.EventListener {

	private AdmireRankAdapter admireAdapter;
	private RecyclerView recyclerView;

	private ConfirmDialog admireDialog;

	/**
	 * Backing list shared by reference with the adapter. It is refilled in place rather than
	 * replaced, so the adapter keeps seeing the same list. It is nulled in onDestroy.
	 */
	private ArrayList<CharmUserItem> admireList;
	/**
	 * Profile owner whose admirers are shown, or 0 when no argument was given. It is also compared
	 * with the current user's uid to pick the self-view tips.
	 */
	private int uid;
	/**
	 * 0 selects the "he" string, and any other value selects "her".
	 */
	private int sex;
	private int charm;
	private LoadingDialog loadingDialog;
	private NoDataView2 noDataView;
	private View tipLayout;
	private TextView tip1TextView;
	private TextView tip2TextView;


	/**
	 * Parses every element into an AdmireItem, a CharmUserItem subtype as addAll requires, before
	 * touching admireList. A JSONException partway through therefore leaves the previous list
	 * untouched.
	 */
	private void onAdmireListParsed(JSONArray jsonArray) throws JSONException {
		ArrayList<AdmireItem> admirers = new ArrayList<AdmireItem>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			AdmireItem item = AdmireItem.parseFromJson(jsonArray.getJSONObject(i));
			admirers.add(item);
		}

		// admireList is null after onDestroy, and a late result is then dropped.
		if (admireList != null) {
			// The ranking arrives in a single response, so paging is turned off.
			admireAdapter.setLoadMoreEnabled(false);
			admireList.clear();
			admireList.addAll(admirers);

			admireAdapter.notifyDataSetChanged();
			// The tip layout doubles as the empty state: an empty array shows it, and three
			// admirers hide it.
			if (admireList.size() != 0) {
				tipLayout.setVisibility(View.GONE);
			} else {
				tipLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	private void requestAdmireList() {
		loadingDialog.show();
		noDataView.hide();
		UserStatusRequester.getInstance().requestContributeList(uid);
	}

	@Override
	public void onEvent(EventBus.EventMessage event) {
		// The local uid shadows the field. A result for another user's request is ignored, and the
		// loading dialog is dismissed only for this uid.
		if (event.type == 409) {
			int uid = (int) event.extra;
			if (uid == this.uid) {
				loadingDialog.dismiss();
				if (event.success) {
					JSONArray itemArray = (JSONArray) event.data;
					try {
						onAdmireListParsed(itemArray);
					} catch (JSONException e) {
						e.printStackTrace();
						if (admireList.size() == 0) {
							admireAdapter.enableReload();
							noDataView.showLoadFailed();
						}
					}
				} else {
					admireAdapter.enableReload();
					noDataView.showLoadFailed();
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getInstance().register(this, 409);

		// Must come before the adapter, which receives this list and the charm value from
		// setArguments.
		admireList = new ArrayList<CharmUserItem>();
		admireAdapter = new AdmireRankAdapter(getActivity(), admireList, this, charm);
		admireAdapter.setLoadMoreListener(this);
		admireAdapter.setHasFooter(true);

		recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_admire_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(admireAdapter);

		tipLayout = getView().findViewById(R.id.fragment_admire_tip_layout);
		tip1TextView = getView().findViewById(R.id.fragment_admire_tip1_tv);
		// These unformatted texts are overwritten just below by the formatted versions.
		tip1TextView.setText(ResourceHelper.getInstance().getString(R.string.admire_tip1));
		tip2TextView = getView().findViewById(R.id.fragment_admire_tip2_tv);
		tip2TextView.setText(ResourceHelper.getInstance().getString(R.string.admire_tip2));

		String heOrHer = sex == 0 ? ResourceHelper.getInstance().getString(R.string.he)
				: ResourceHelper.getInstance().getString(R.string.her);

		// Viewing one's own profile uses the "you" string and the third tip. Otherwise the pronoun
		// fills both placeholders of tip2.
		if(uid == HSingApplication.getInstance().getUid()){
			tip1TextView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.admire_tip1),
					ResourceHelper.getInstance().getString(R.string.you)));
			tip2TextView.setText(ResourceHelper.getInstance().getString(R.string.admire_tip3));
		}else {
			tip1TextView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.admire_tip1),
					heOrHer));
			tip2TextView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.admire_tip2),
					heOrHer, heOrHer));
		}

		// Created before requestAdmireList, which shows it immediately.
		loadingDialog = new LoadingDialog(getContext());

		noDataView = (NoDataView2) getView().findViewById(R.id.nodate);
		noDataView.setOnClickListener(this);
		requestAdmireList();
	}

	@Override
	public void onClick(View v) {
		// The listener is set on the NoDataView2, and the clicked view's id is checked against
		// this one.
		if (v.getId() == R.id.no_data_root_layout) {
			loadingDialog.show();
			requestAdmireList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_admire, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (admireList != null) {
			admireList.clear();
			admireList = null;
		}

		if (admireDialog != null) {
			admireDialog.dismiss();
			admireDialog = null;
		}
		if (admireAdapter != null) {
			admireAdapter.clear();
			admireAdapter = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Because unregistering happens here rather than in onDestroy, events that arrive while
		// the view is gone are not delivered.
		EventBus.getInstance().unregister(this);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if (args != null) {
			// Missing keys fall back to 0, which means uid 0 and the "he" pronoun.
			uid = args.getInt("extra_uid", 0);
			sex = args.getInt("extra_sex", 0);
			charm = args.getInt("extra_charm",0);
		}
	}

	@Override
	public void onAction() {

	}

	@Override
	public void onValuesChanged(int type, int position) {
		// position indexes admireList directly, so it must be a data position and not one counting
		// the adapter footer. The tap opens the tapped user's space with their uid.
		UserItem admireItem = admireList.get(position);
		if (admireItem != null) {
			int uid = admireItem.mUserInfo.uid;
			Intent userSpace = new Intent(getActivity(), UserSpaceActivity.class);
			userSpace.putExtra("uid", uid);
			startActivity(userSpace);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
