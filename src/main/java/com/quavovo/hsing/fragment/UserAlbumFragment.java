/*
 * Shows one user's album as a paged photo grid and opens the photo viewer on tap. The user comes
 * from the hosting UserSpaceActivity in onActivityCreated, so the fragment works only inside that
 * activity. Becoming visible with no photos starts a PhotoListLoader on the thread pool. A type
 * 105 result fills the grid and is followed by a network fetch of page 0, whose type 106 result
 * replaces or extends the list. The page field ties onAction's requests to how onEvent merges
 * their results, and noPhotoLoaded stops further loads once the user is known to have no photos.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AlbumDetailActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.PhotoGridAdapter;
import com.quavovo.hsing.async.GetAlbumPhotoTask;
import com.quavovo.hsing.async.PhotoListLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SpaceItemDecoration;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Three-column grid of one user's photos, loaded in pages of 18. Type 105 events are filtered by
 * the uid in event.extra, type 106 events (GetAlbumPhotoTask) by the uid in event.id.
 */
public class UserAlbumFragment extends Fragment
		implements ActionCallback, EventBus.EventListener, IntPairCallback {

	private UserInfo user;

	private RecyclerView photoRecyclerView;
	private ArrayList<Photo> photos;
	private PhotoGridAdapter photoAdapter;

	/**
	 * Zero-based page index. The offset sent to GetAlbumPhotoTask is page * 18.
	 */
	private int page;

	private NoDataView2 noDataView;
	private LoadingDialogView loadingView;

	/**
	 * Set when page 0 comes back empty, and it blocks the visibility-triggered reload.
	 */
	private boolean noPhotoLoaded = false;

	private void hideLoading() {
		if(loadingView != null)
			loadingView.hide();
	}

	private void initViews() {
		loadingView = (LoadingDialogView) getView().findViewById(R.id.album_loading_view);
		photoRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_user_album_album_gridView);

		photos = new ArrayList<Photo>();
		photoAdapter = new PhotoGridAdapter(getContext(), photos);
		photoAdapter.setListener(this);
		photoAdapter.setLoadMoreListener(this);

		photoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(
				3, StaggeredGridLayoutManager.VERTICAL));
		photoRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0),
				ScreenUtil.dpToPx(0),
				ScreenUtil.dpToPx(14),
				ScreenUtil.dpToPx(14),
				3));
		photoRecyclerView.setAdapter(photoAdapter);

		noDataView = (NoDataView2) getView().findViewById(R.id.album_no_data);
		// Retry restarts from page 0. This listener is removed once the user is known to have no
		// photos.
		noDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noDataView.hide();
				showLoading();
				page = 0;
				new GetAlbumPhotoTask(user.uid, 0, 18).fetch();
			}
		});
	}

	private void showLoading() {
		if(loadingView != null)
			loadingView.show();
	}

	@Override
	public void onEvent(EventBus.EventMessage event) {
		// Events can arrive after the fragment has detached.
		if(getActivity() == null)
			return;
		switch (event.type) {
			case 105:
				if((int)(event.extra) != user.uid)
					return;
				if (event.success) {
					// The list from event.data replaces the grid. Paging stays off until a network
					// page of 18 shows there may be more.
					photos.clear();
					ArrayList<Photo> result = (ArrayList<Photo>) event.data;
					photos.addAll(result);
					photoAdapter.notifyDataSetChanged();
					photoAdapter.setLoadMoreEnabled(false);
				} else {
					showLoading();
				}
				// Runs on success and failure alike, so a network fetch of the first page always
				// follows.
				page = 0;
				new GetAlbumPhotoTask(user.uid, 0, 18).fetch();
				break;
			case 106:
				// Hidden before the uid check, so another user's result also hides the spinner.
				hideLoading();
				if(event.id != user.uid)
					return;
				if (event.requestError) {
					ToastUtil.showStringById(getActivity(), R.string.net_is_invalid_tip);
					if (photos.size() == 0) {
						noDataView.showLoadFailed();
					}
					return;
				}
				// With an empty grid, other errors are swallowed without showing the failure view.
				if (photos.size() == 0 && event.isError()) {
					return;
				}
				if (event.success) {
					// Page 0 replaces rather than appends, since it may follow the list from a 105
					// event.
					if (page == 0) {
						photos.clear();
					}
					ArrayList<Photo> result = (ArrayList<Photo>) event.data;
					photos.addAll(result);
					// A full page of 18 means more may exist, while 12 results, for example, end
					// paging. Sizes above 18 leave the flag as it was.
					if(result.size() < 18){
						photoAdapter.setLoadMoreEnabled(false);
					}else if(result.size() == 18){
						photoAdapter.setLoadMoreEnabled(true);
					}
					photoAdapter.notifyDataSetChanged();
				} else if (event.empty) {
					// An empty first page means no photos at all, so it shows the no-photo text
					// and disables retry. An empty later page just ends paging.
					if (page == 0) {
						noPhotoLoaded = true;
						photos.clear();
						photoAdapter.notifyDataSetChanged();
						noDataView.setNoDataText(R.string.no_photo);
						noDataView.showNoDataText();
						noDataView.setOnClickListener(null);
					} else {
						photoAdapter.setLoadMoreEnabled(false);
						photoAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	/**
	 * Loads the next page of photos.
	 */
	@Override
	public void onAction() {
		// Incremented before the request so the 106 handler sees page > 0 and appends; page 2, for
		// example, asks for offset 36. It is rolled back when offline so that a retry requests the
		// same page.
		page ++;
		if(NetworkUtils.isNetworkAvailable()){
			showLoading();
			new GetAlbumPhotoTask(user.uid, page * 18, 18).fetch();
		}else{
			page --;
			ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
			noDataView.showLoadFailed();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must precede initViews and registration, because the retry and the event filtering both
		// read user.uid.
		user = ((UserSpaceActivity) getActivity()).userInfo;
		initViews();
		EventBus.getInstance().register(this, 105, 106);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_album, container, false);
	}

	@Override
	public void onDestroy() {
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid on return, for example from the photo viewer.
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// user is assigned just before initViews creates photos, so a non-null user means
			// photos exists.
			if(user != null && photos.size() == 0 && !noPhotoLoaded)
				ThreadPoolManager.getInstance().executeShort(new PhotoListLoader(user.uid));
		}
	}

	@Override
	public void onValuesChanged(int type, int position) {
		Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
		// The whole list goes to the viewer together with the tapped index, so the viewer follows
		// grid order. The click is then reported through ReportUtil.
		intent.putExtra("photo_list", photos);
		intent.putExtra("photo_position", position);
		ActivityUtil.startActivity(getActivity(), intent);
		HashMap<String,String> properties = new HashMap<>();
		properties.put("click_content", "个人主页-点击查看照片");
		ReportUtil.trackAppClick(properties);
	}
}
