/*
 * Shows a list of GoodVoiceSongItem entries in one row layout, each with a status badge or a
 * rate-and-rank block chosen by the item's status. The view holder looks up its item by position
 * in the adapter's items list. A click on a row's top area sends the clicked view id and the row
 * position to the IntPairCallback. Binding the row three from the end calls the
 * IndexChangeCallback with 1 to ask for more data.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IndexChangeCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;

public class GoodVoiceApplyAdapter extends RecyclerView.Adapter<GoodVoiceApplyAdapter.ApplyViewHolder> {

	/**
	 * Finds the child views once at creation, so each bind only sets their content and visibility.
	 */
	class ApplyViewHolder extends RecyclerView.ViewHolder{
		RelativeLayout topLayout;
		ImageView headImage;
		TextView songText;
		TextView statusText;
		LinearLayout rateLayout;
		TextView rateText;
		TextView rankText;
		TextView numText;
		public ApplyViewHolder(View itemView){
			super(itemView);
			topLayout = (RelativeLayout) itemView.findViewById(R.id.list_item_good_voice_competition_applyed_top_layout);
			headImage = (ImageView) topLayout.findViewById(R.id.list_item_good_voice_competition_applyed_head_iv);
			songText = (TextView) topLayout.findViewById(R.id.list_item_good_voice_competition_applyed_song_tv);
			statusText = (TextView) topLayout.findViewById(R.id.list_item_good_voice_competition_applyed_status_tv);
			rateLayout = (LinearLayout) itemView.findViewById(R.id.list_item_good_voice_competition_applyed_rate_layout);
			rateText = (TextView) rateLayout.findViewById(R.id.list_item_good_voice_competition_applyed_rate_tv);
			rankText = (TextView) rateLayout.findViewById(R.id.list_item_good_voice_competition_applyed_rank_tv);
			numText = (TextView) itemView.findViewById(R.id.list_item_good_voice_competition_applyed_num);
		}
		/**
		 * Reads items.get(position) directly, so the list must not shrink between the count and
		 * the bind. mSongItem, its mUserInfo and its mSong are dereferenced and must be non-null.
		 */
		public void bindData(int position){
			GoodVoiceSongItem  item = items.get(position);
			topLayout.setOnClickListener(new ApplyClickListener(position));
			ImageLoader.getInstance().showUrl(headImage, item.mSongItem.mUserInfo.headImg);
			songText.setText(item.mSongItem.mSong.getSongName());
			numText.setText(item.mSubType);
			// Statuses 1 to 3 show the red "applied" badge, 4 shows a blue "judging" badge, and 5
			// swaps the badge for the rate and rank block. Any other status changes no visibility,
			// so a reused row keeps the state of its previous item.
			switch (item.mStatus) {
			case 1:
			case 2:
				rateLayout.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setBackgroundResource(R.drawable.shape_bg_red);
				statusText.setText(ResourceHelper.getInstance().getString(R.string.applied));
				break;
			case 3:
				rateLayout.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setBackgroundResource(R.drawable.shape_bg_red);
				statusText.setText(ResourceHelper.getInstance().getString(R.string.applied));
				break;
			case 4:
				rateLayout.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setBackgroundResource(R.drawable.shape_bg_blue);
				statusText.setText(ResourceHelper.getInstance().getString(R.string.judging));
				break;
			case 5:
				statusText.setVisibility(View.GONE);
				rateLayout.setVisibility(View.VISIBLE);
				rateText.setText(String.valueOf(item.mRate));
				// For mRanking 3 and mTotal 20 this shows the rank string followed by " 3/20".
				rankText.setText(ResourceHelper.getInstance().getString(R.string.rank)+" "+item.mRanking+"/"+item.mTotal);
				break;

			default:
				break;
			}
			// With 10 items this fires when position 7 is bound. With fewer than 3 items the
			// target index is negative, so it never fires. Binding that row again fires it again.
			if(position == items.size()-3) {
				loadMoreListener.onIndexChanged(1);
			}
		}
	}
	
	/**
	 * Keeps the position from bind time. Each bind installs a new listener, so a reused row
	 * reports its current position.
	 */
	private class ApplyClickListener implements View.OnClickListener{
		private int position;
		
		public ApplyClickListener(int position){
			this.position = position;
		}
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// The listener sits only on topLayout, so v.getId() is that layout's id.
			applyListener.onValuesChanged(v.getId(), position);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
		
	}
	
	private IntPairCallback applyListener;
	private IndexChangeCallback loadMoreListener;
	private ArrayList<GoodVoiceSongItem> items;
	
	public GoodVoiceApplyAdapter(ArrayList<GoodVoiceSongItem> items, IntPairCallback callback, IndexChangeCallback callback2) {
		this.items = items;
		this.applyListener = callback;
		this.loadMoreListener = callback2;
	}
	
	@Override
	public void onBindViewHolder(ApplyViewHolder holder, int position) {
		// getItemViewType returns only 1, so every row is bound.
		switch (getItemViewType(position) ) {
		case 1:
			holder.bindData(position);
			break;
		}
	}

	@Override
	public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		switch (viewType) {
		case 1:
			view = LayoutInflater.from(HSingApplication.getInstance())
            .inflate(R.layout.list_item_good_voice_competition_applyed, parent, false);
			return new ApplyViewHolder(view);
		}
		// Reached only for a view type other than 1, which this adapter never reports.
		return null;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items != null? items.size():0;
	}
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they move when items are inserted or removed.
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
}
