/*
 * Backs a ListView of medals. Each cell shows a name and an icon. The remaining time appears only
 * when the signed-in user is the owner passed to the constructor and holds that medal. A check
 * mark and outline appear when the medal is in the chosen set. chosenMedals is this adapter's own
 * list and setChosenMedals replaces its contents. Tapping a cell reports the cell view's id and
 * its position through the IntPairCallback. A LoadingDialog is created with the adapter and
 * released by dismissDialog.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.ShapeBuilder;
import com.quavovo.hsing.views.LoadingDialog;

import java.util.ArrayList;

public class MedalAdapter extends BaseAdapter {
	private ArrayList<Medal> medals;
	private IntPairCallback selectListener;
	private ArrayList<Medal> chosenMedals = new ArrayList<Medal>();
	private LoadingDialog loadingDialog;
	private int ownerId;

	public MedalAdapter(Context context, int anchorId, ArrayList<Medal> list,
			IntPairCallback listener) {
		this.ownerId = anchorId;
		medals = list;
		selectListener = listener;
		loadingDialog = new LoadingDialog(context);
	}

	public void dismissDialog() {
		loadingDialog.dismiss();
		// The dialog is dropped once dismissed, so a later dismissDialog would find the field
		// null.
		loadingDialog = null;
	}

	public void setChosenMedals(ArrayList<Medal> medals) {
		// The passed list is copied into the adapter's own list, so later changes to the caller's
		// list are not seen until this is called again.
		chosenMedals.clear();
		chosenMedals.addAll(medals);
	}

	@Override
	public int getCount() {
		if (medals != null)
			return medals.size();

		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions at or beyond the end and when there is no list; callers must
		// handle null.
		if (medals != null && position < medals.size()) {
			return medals.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class MedalViewHolder {
		TextView nameTv;
		ImageView iconIv;
		ImageView chooseIv;
		TextView timeTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedalViewHolder holder = null;
		View view = convertView;
		// A new cell is inflated only when no view is offered for recycling. Its holder rides in
		// the view's tag so a reused view skips the findViewById lookups.
		if (convertView == null) {
			view = LayoutInflater.from(HSingApplication.getInstance()).inflate(
					R.layout.medal_item, parent, false);
			holder = new MedalViewHolder();
			holder.nameTv = (TextView) view.findViewById(R.id.medal_item_name);
			holder.iconIv = (ImageView) view.findViewById(R.id.medal_item_icon);
			holder.chooseIv = (ImageView) view
					.findViewById(R.id.medal_item_choose);
			holder.timeTv = (TextView) view.findViewById(R.id.medal_item_time);
			view.setTag(holder);
		} else {
			holder = (MedalViewHolder) convertView.getTag();
		}

		Medal medal = medals.get(position);
		holder.nameTv.setText(medal.mName);
		ImageLoader.getInstance().showUrlWith(holder.iconIv, medal.mUrl,
				ImageDefaults.medalPlaceholderOptions);

		// 当前登录用户主播并且拥有该印章，显示时间
		if (ownerId == HSingApplication.getInstance().getUid() && medal.mHasOwn
				&& !TextUtils.isEmpty(medal.mRemainTime)) {
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.timeTv.setText(medal.mRemainTime);
		} else {
			// Hiding the check here does not decide selection; the chosen-state block below sets
			// it again for chosen medals.
			holder.chooseIv.setVisibility(View.GONE);
			holder.timeTv.setVisibility(View.GONE);
		}

		// 是否已选中
		if (chosenMedals.contains(medal)) {
			holder.chooseIv.setVisibility(View.VISIBLE);
			ShapeBuilder.with(view).setStroke(
					HSingApplication.getResColor(R.color.transparent),
					ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(0.33f),
					HSingApplication.getResColor(R.color.color_fc3a3a));
		} else {
			holder.chooseIv.setVisibility(View.GONE);
			// A recycled cell may still carry the selected outline, so unchosen cells get a
			// transparent background again.
			view.setBackgroundColor(HSingApplication
					.getResColor(R.color.transparent));
		}

		// A new listener is attached on every bind so the position it reports matches the medal
		// now shown.
		view.setOnClickListener(new MedalClickListener(position));
		return view;
	}

	private class MedalClickListener implements View.OnClickListener {
		private int position;

		public MedalClickListener(int position) {
			this.position = position;
		}

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (selectListener != null) {
				// The first value is the id of the cell view that was tapped, not a medal id.
				selectListener.onValuesChanged(v.getId(), position);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

}
