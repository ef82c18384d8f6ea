/*
 * Shows blacklisted user ids as rows with avatar, nickname and an unblock button, and opens
 * UserSpaceActivity with the user's uid when a row is tapped. Each bind asks UserInfoManager for
 * the user's info: a non-null return fills the row at once, a null one blanks it, and the callback
 * fills it whenever it arrives. The item view carries the bound id as a tag, so a late callback
 * only updates a row still showing that user. The load-more row, position tags and counts come
 * from the LoadMoreAdapter base.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;

public class BlackListAdapter extends LoadMoreAdapter {
	private Context context;
	private ArrayList<Integer> userIds;
	
	/**
	 * setItems keeps this same list rather than a copy, so later changes the caller makes to uids
	 * are what the adapter reads.
	 */
	public BlackListAdapter(Context ctx, ArrayList<Integer> uids) {
		context = ctx;
		this.userIds = uids;

		setItems(userIds);
	}

	@Override
	protected void onBindItem(RecyclerView.ViewHolder holder, int index) {
		final BlackListViewHolder viewHolder = (BlackListViewHolder) holder;


		// The base is used raw here, so getItem returns Object and the cast unboxes the Integer; a
		// null entry would throw.
		int userId = (int) getItem(index);
		final int id = userId;
		// Stamps the row with the id it now shows; the callback compares against this tag, so a
		// recycled row that has moved on to another user ignores the stale result.
		viewHolder.itemView.setTag(R.id.item_black_list_name, id);
		UserInfo info = UserInfoManager.getInstance().getUserInfoAsync(id, new UserInfoManager.UserInfoCallback2() {

			@Override
			public void onGetUserInfoCallback(boolean success, final UserInfo userInfo, Object usrObj) {
				if (success && userInfo != null
						&& Integer.valueOf(id).equals(viewHolder.itemView.getTag(R.id.item_black_list_name))) {
					ImageLoader.getInstance().showUrlWith(viewHolder.avatar,
							userInfo.getSmallHeadImg(), ImageDefaults.loginOptions);
					viewHolder.nickName.setText(userInfo.nick);
					viewHolder.unblackButton.setOnClickListener(new View.OnClickListener() {

						@Override
						@SensorsDataInstrumented
						public void onClick(View v) {
							RelationManager.getInstance().requestDelBlack(userInfo.uid);
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
						}
					});
					viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						@SensorsDataInstrumented
						public void onClick(View arg0) {
							Intent intent = new Intent(context, UserSpaceActivity.class);
							intent.putExtra("uid", userInfo.uid);
							ActivityLauncher.startActivity(context, intent);
							SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
						}
					});
				}
			}

		}, null);
		// A non-null result is usable at once; this unblock listener checks the network first and
		// shows a no-network toast instead of sending the request.
		if (info != null) {
			ImageLoader.getInstance().showUrlWith(viewHolder.avatar,
					info.getSmallHeadImg(), ImageDefaults.loginOptions);
			viewHolder.nickName.setText(info.nick);
			viewHolder.unblackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					if (NetworkUtils.detectNetwork() != null && NetworkUtils.detectNetwork().flag) {
						RelationManager.getInstance().requestDelBlack(info.uid);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					} else {
						CustomToast.makeText(context,
								R.string.no_network, Toast.LENGTH_SHORT).show();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}					
				}
			});
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View arg0) {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("uid", info.uid);
					ActivityLauncher.startActivity(context, intent);
					SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
				}
			});
		} else {
			// No info yet: clear avatar, name and both listeners so a recycled row shows nothing
			// of its previous user until the callback fills it.
			viewHolder.avatar.setImageDrawable(null);
			viewHolder.nickName.setText("");
			viewHolder.unblackButton.setOnClickListener(null);
			viewHolder.itemView.setOnClickListener(null);
		}
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(
			ViewGroup parent, int viewType) {
		View inflate = LayoutInflater.from(context).inflate(R.layout.item_black_list, parent, false);
		return new BlackListViewHolder(inflate);
	}
	class BlackListViewHolder extends RecyclerView.ViewHolder{
		TextView unblackButton;
		RoundImageView1 avatar;
		TextView nickName;
		public BlackListViewHolder(View itemView) {
			super(itemView);
			avatar = (RoundImageView1) itemView.findViewById(R.id.item_black_list_icon);
			nickName = (TextView) itemView.findViewById(R.id.item_black_list_name);
			unblackButton = (TextView) itemView.findViewById(R.id.item_black_list_del);
			// The button label is set once per holder, not on every bind.
			unblackButton.setText(ResourceHelper.getInstance().getString(R.string.unblack));
		}
		 
	}

	@Override
	protected int getItemType(int position) {
		// Every data row uses this one type, distinct from the base's load-more type -100, which
		// is why onCreateItemViewHolder ignores viewType.
		return -101;
	}

}
