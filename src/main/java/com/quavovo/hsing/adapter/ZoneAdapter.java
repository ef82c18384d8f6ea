/*
 * Extends RecommendAdapter with a zone title row at position 0 that names the chosen area and
 * offers a change-zone button and a popup anchored on its icon. Every other position is shifted
 * down by one and handed to the parent's type and binding methods, so banner and grid rows bind
 * with index - 1. Clicks on the change-zone text come back through this adapter's onClick and go
 * to the inherited viewClickListener; other clicks fall through to the parent.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.dialog.ChartsPopup;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;

public class ZoneAdapter extends RecommendAdapter {
	private String areaName;

	private ChartsPopup areaDialog;


	public ZoneAdapter(Context context, ArrayList<Object> recommends, ArrayList<Banner> banners) {
		super(context, recommends, banners);
		// One popup per adapter, reused for each tap on the title icon.
		areaDialog = new ChartsPopup(context);
	}

	/**
	 * A null name means all areas, and only then is showZone true; notifyDataSetChanged rebuilds the rows
	 * for the new state.
	 */
	public void setAreaName(String name) {
		areaName = name;
		showZone = (areaName == null);
		notifyDataSetChanged();
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		holder.getItemViewType();
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		holder.getItemViewType();
	}

	@Override
	public void onBindItem(RecyclerView.ViewHolder holder, int index) {
		// Goes through getItemViewType so the title row at 0 maps to 101 and other positions to
		// the parent's types for index - 1.
		int viewType = getItemViewType(index);
		switch(viewType) {
			case 1:
				// Subtracting one undoes the title row before the parent's binding looks up its
				// own position.
				bindBannerHolder(holder, index - 1);
				break;
			case 101:
				ZoneTitleViewHolder titleholder = (ZoneTitleViewHolder) holder;
				ViewGroup.LayoutParams lp = titleholder.rootView.getLayoutParams();
				// When BuildFlavor.isNotGosing() is false the title row is collapsed to zero
				// height, matching the holder hiding it at creation.
				if (!BuildFlavor.isNotGosing()) {
					lp.height = 0;
				}
				// Full span so the title row crosses every column in a staggered grid.
				if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
					StaggeredGridLayoutManager.LayoutParams lp2 = (StaggeredGridLayoutManager.LayoutParams) lp;
					lp2.setFullSpan(true);
				}

				if (areaName != null) {
					titleholder.titleText.setText(areaName);
				} else {
					titleholder.titleText.setText(ResourceHelper.getInstance().getString(R.string.all_area));
				}

				titleholder.colorText.setText(ResourceHelper.getInstance().getString(R.string.change_zone));
				// Routes the change-zone tap to this adapter's onClick, which checks for the
				// color_tv id.
				titleholder.colorText.setOnClickListener(this);
				titleholder.toastIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(final View v) {
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						// Worked example: icon at screen x 500px with 3px per dp gives 500 - 105 =
						// 395; in a right-to-left language 500 - 435 = 65; the popup top is the
						// icon's y plus 60px.
						int xpos = location[0] - ScreenUtil.dpToPx(35);
						if (UrlConfig.isRtlLanguage()) {
							xpos = location[0] - ScreenUtil.dpToPx(145);
						}
						areaDialog.showAtLocation(v, Gravity.TOP|Gravity.START, xpos
								, location[1] + ScreenUtil.dpToPx(20));
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				break;
			case 3:
			case 4:
			case 5:
				bindGridItem(holder, index - 1);
				break;
			default:
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			// Only the title type is built here; the parent creates every other row.
			case 101:
				View titleView = inflater.inflate(R.layout.include_title_left_color_with_btn,
						parent, false);
				return new ZoneTitleViewHolder(titleView);
			default:
				break;
		}

		return super.onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public int getItemType(int index) {
		// Position 0 is always the title row.
		if (index == 0) {
			return 101;
		}
		int newIndex = index - 1;

		return super.getItemType(newIndex);
	}

	@Override
	public int getItemCount() {
		// With no data the list is just the footer count, one row here, without any of the
		// parent's rows.
		if (getDataCount() == 0) {
			return getFooterCount();
		}
		int base = super.getItemCount();
		return base;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// color_tv is the change-zone text in the title row.
		if (v.getId() == R.id.color_tv) {
			if (viewClickListener != null) {
				viewClickListener.onViewClick(v);
			}
		}else {
			super.onClick(v);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}

	/** The banner row: RecommendAdapter's position 9, one further down behind the title row. */
	@Override
	public void refreshAds() {
		notifyItemChanged(10);
	}

	public static class ZoneTitleViewHolder extends RecyclerView.ViewHolder {

		private TextView titleText;

		private TextView colorText;

		private ImageView toastIcon;

		View rootView; 
		public ZoneTitleViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			titleText = (TextView) itemView.findViewById(R.id.include_title_tv);
			colorText = (TextView) itemView.findViewById(R.id.color_tv);
			toastIcon = (ImageView) itemView.findViewById(R.id.include_title_toast);

			// Hidden from creation when BuildFlavor.isNotGosing() is false.
			if (!BuildFlavor.isNotGosing()) {
				rootView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getFooterCount() {
		// Always one; it is the whole count getItemCount returns when there is no data.
		return 1;
	}
}
