/*
 * Lets the host view and change the income distribution ratio of the current room. onCreate
 * registers for events 603 and 610 on the app EventBus and asks RoomHostManager for the room's
 * info while a loading dialog shows. The 603 answer fills ratio and its text view. Tapping the
 * ratio row opens a RingSetDialog seeded with the current ratio, and confirming sends
 * setHostRatio. The 610 answer shows a toast on success, then always starts a new query, so the
 * shown value ends up being what the server reports.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.dialog.RingSetDialog;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.utils.RoomHostManager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ToastUtil;
import com.quavovo.hsing.views.LoadingDialog2;
import JNI.pack.RoomRouter;

public class IncomeDistributionActivity extends BasicActivity implements EventBus.EventListener {

	private Unbinder unbinder;

	@BindView(R.id.iv_next)
	ImageView mIvNext;
	@BindView(R.id.tv_ratio_value)
	HSingTextXView mTvRatioValue;
	@BindView(R.id.real_tool_bar)
	Toolbar mRealToolBar;
	@BindView(R.id.tool_bar)
	LinearLayout mToolBar;
	@BindView(R.id.tool_bar_line)
	View mToolBarLine;
	@BindView(R.id.cl_ratio)
	ConstraintLayout mClRatio;

	/**
	 * The ratio as a percent, either from the last query answer or the last confirmed input. It
	 * stays 0 until the first answer and seeds the dialog's input.
	 */
	private int ratio = 0;
	/**
	 * Created on first use and reused. Its text, type and listener are set again on every show.
	 */
	private RingSetDialog ratioDialog;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_distribution);
		unbinder = ButterKnife.bind(this);

		ToolbarHelper.setBackTitleRes(getToolbar(), this,
				R.string.income_distribution, clickListener);

		// Registered before the query so the 603 answer is not missed; onDestroy unregisters.
		EventBus.getInstance().register(this, 610, 603);

		// getRoomId is called directly on the result, so this screen expects a current room to
		// exist.
		KRoomInfo curRoomInfo = RoomRouter.getRoomInfo();
		LoadingDialog2.show(this);
		RoomHostManager.Companion.getInstance().queryInfo(curRoomInfo.getRoomId());

		TextView mDistriTv = findViewById(R.id.distri_content_tv);
		mDistriTv.setText(HSingApplication.getResString(R.string.distri_content));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getInstance().unregister(this);

		if (unbinder != null) {
			unbinder.unbind();
		}
		unbinder = null;
	}

	@OnClick({R.id.cl_ratio, R.id.iv_next, R.id.tv_ratio_value})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.cl_ratio:
			// All three views open the same dialog.
			case R.id.iv_next:
			case R.id.tv_ratio_value:
				showRatioDialog();
				break;
		}
	}

	@Override
	public void onEvent(EventBus.EventMessage eventMessage) {
		switch (eventMessage.eventType) {
			// ratio query result
			case 603:
				// The dialog closes whether or not the query succeeded. On failure the previous
				// ratio text stays.
				LoadingDialog2.dismiss();
				eventMessage.recycle();

				if (eventMessage.success) {
					RoomHostManager.ResultInfo info = (RoomHostManager.ResultInfo) eventMessage.data;
					ratio = info.getRatio();
					// A ratio of 30 is shown as "30%".
					mTvRatioValue.setText(ratio + "%");
				}
				break;
			// ratio update result
			case 610:
				LoadingDialog2.dismiss();
				eventMessage.recycle();

				if (eventMessage.success) {
					ToastUtil.showPlainText(this, HSingApplication.getResString(R.string.setting_success));
				}

				KRoomInfo curRoomInfo = RoomRouter.getRoomInfo();
				// After an update, saved or refused, the ratio is queried again, so the shown
				// value comes from the server's answer.
				LoadingDialog2.show(this);
				RoomHostManager.Companion.getInstance().queryInfo(curRoomInfo.getRoomId());
				break;
		}
	}

	public void showRatioDialog() {
		if (ratioDialog == null) {
			ratioDialog = new RingSetDialog(this);
		}
		ratioDialog.setInputText(String.valueOf(ratio));
		ratioDialog.setInputType(RingSetDialog.TYPE_PERCENT);
		ratioDialog.setTitleText(HSingApplication.getResString(R.string.income_dis_ratio));
		ratioDialog.setContent1Text(HSingApplication.getResString(R.string.distribution));
		ratioDialog.setContent2Text(HSingApplication.getResString(R.string.distribution_2));
		ratioDialog.setConfirmListener(new RingSetDialog.ConfirmListener() {
			@Override
			public void onConfirm(String value) {
				// Empty input counts as 0, so Integer.valueOf gets a number: "" gives ratio 0 and
				// the text "0%".
				if(TextUtils.isEmpty(value)){
					value = "0";
				}
				ratio = Integer.valueOf(value);
				// The new value is shown before the server answers. The 610 answer then replaces
				// it with a fresh query result.
				mTvRatioValue.setText(value + "%");

				KRoomInfo curRoomInfo = RoomRouter.getRoomInfo();
				LoadingDialog2.show(IncomeDistributionActivity.this);
				// The answer arrives as event 610, which dismisses this loading dialog.
				RoomHostManager.Companion.getInstance().setHostRatio(curRoomInfo.getRoomId(), ratio);
			}
		});
		ratioDialog.show();
	}
}
