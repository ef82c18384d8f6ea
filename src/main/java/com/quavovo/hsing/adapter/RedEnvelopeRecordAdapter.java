/*
 * Binds red-envelope records into list rows through ClickableListAdapter's CachedViewHolder: the
 * sender's name, an envelope image chosen by anchor mode, a send time with an optional delay note,
 * and a look or receive label. Model times are in seconds and are compared against the server time
 * advanced by how long ago it was recorded locally.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GiftRedEnvelopeInfoModel;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RedEnvelopeRecordAdapter extends ClickableListAdapter<GiftRedEnvelopeInfoModel> {

	private final boolean isAnchorMode;

	public RedEnvelopeRecordAdapter(Context context, List<GiftRedEnvelopeInfoModel> dataList, boolean anchorMode) {
		super(context, dataList, false);
		isAnchorMode = anchorMode;
	}

	@Override
	protected void bindItem(CachedViewHolder holder, GiftRedEnvelopeInfoModel data, int position) {
		UserInfo uinfo = data.getUinfo();
		// Without a user record the name falls back to the model's uid name.
		if (uinfo == null) {
			holder.setText2(R.id.name, data.getUidName());
		} else {
			holder.setText2(R.id.name, uinfo.nick);
		}
		// Only when UrlConfig.appName matches this value is the name width capped at 80dp.
		if (UrlConfig.appName.equals("wekara")) {
			TextView nameView = (TextView) holder.findView(R.id.name);
			nameView.setMaxWidth(ScreenUtil.dpToPx(80));
		}
		if (isAnchorMode) {
			holder.setImageRes2(R.id.red_envelope_img, R.drawable.anchor_red_envelope_record_dialog);
		} else {
			holder.setImageRes2(R.id.red_envelope_img, R.drawable.red_envelope_record_dialog);
		}

		bindDate(holder, data);
		bindLookButton(holder, data);

	}

	private void bindLookButton(CachedViewHolder holder, GiftRedEnvelopeInfoModel data) {
		// Opened envelopes, and in anchor mode the current user's own envelope, show look in the
		// unselected style; all others show receive, selected.
		if (data.isOpended() || (isAnchorMode && data.getUid() == HSingApplication.getInstance().getUid())) {
			holder.setText2(R.id.look, ResourceHelper.getInstance().getString(R.string.look));
			holder.findView(R.id.look).setSelected(false);
		} else {
			holder.setText2(R.id.look, ResourceHelper.getInstance().getString(R.string.receive));
			holder.findView(R.id.look).setSelected(true);
		}
	}

	/**
	 * 当天的时间转化为HH:mm，其余转化为MM-dd HH:mm
	 */
	private String formatTime(long date) {

		if (TimeFormatUtil.isSameDay(date)) {
			// Locale.US keeps digits and separators fixed whatever the device locale; the device's
			// default time zone applies.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
			return sdf.format(new Date(date));
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
			return sdf.format(new Date(date));
		}
	}

	private void bindDate(CachedViewHolder holder, GiftRedEnvelopeInfoModel data) {
		long timestamp = data.getBtime();
		long systime = data.getSvrtime();
		long localTime = data.getLoctime();
		long nowTime = System.currentTimeMillis();
		// Seconds since the server time was recorded locally, used to move svrtime forward to an
		// estimate of the server time now.
		long localDif = (nowTime - localTime) / 1000;
		String delayTime = "";
		//发送时间晚于当前服务器时间时显示延时提示
		if (timestamp - systime - localDif > 0 && timestamp >= systime) {
			delayTime = HSingApplication.getStringById(R.string.send_red_envelope_delay);
		}
		// Seconds times 1000 for Date's milliseconds; the delay note is appended straight after
		// the time.
		holder.setText2(R.id.date, formatTime(timestamp * 1000) + delayTime);
	}

	@Override
	protected int getItemLayoutRes() {
		return R.layout.layout_item_red_envelope_record_dialog;
	}

}
