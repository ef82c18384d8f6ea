/*
 * A profile-editing screen for the signed-in user. bindUserInfo fills each row from
 * UserInfoManager's self info and makes every row clickable, and onClick opens the text editor, a
 * picker, the zone screen or a date dialog depending on the row. Changes are sent with
 * UpdateBaseInfoTask, or with HeadPhotoUploader for the portrait, and their results come back as
 * EventBus events 401, 104 and 108. onEvent handles those events by updating the rows and
 * dismissing LoadingDialog2. Registration in onCreate and unregistration in onDestroy bound the
 * period in which events are received.
 */
package com.quavovo.hsing.activity;

import JNI.pack.LocateInterface;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.async.HeadPhotoUploader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.async.UpdateBaseInfoTask;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.GenderPicker;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.Logger;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.DialogUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

public class UserInfoActivity extends BasicActivity implements View.OnClickListener, EventBus.EventListener {

	private ImageView portraitView;
	private LinearLayout portraitLayout;
	private LinearLayout nickLayout;
	private LinearLayout sexLayout;
	private LinearLayout zoneLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout signLayout;

	private TextView nickText;
	private TextView roomIdText;
	private TextView sexText;
	private TextView zoneText;
	private TextView birthdayText;
	private TextView signText;

	/**
	 * Set from UserInfoManager in bindUserInfo. onClick reads its sex and zone to seed the
	 * pickers, and onEvent cases 2 and 3 keep it current.
	 */
	private UserInfo currentUser;
	/**
	 * Rebuilt on every showBirthdayPicker call, seeded from the text currently shown.
	 */
	private DatePickerDialog datePickerDialog;

	private void startNickEdit() {
		Intent myIntent = new Intent(this, EditActivity.class);
		EditParam editParam = new EditParam();
		editParam.mContent = UserInfoManager.getInstance().getSelfUserInfo().nick;
		editParam.mHint = ResourceHelper.getInstance().getString(R.string.please_input_nick);
		// A nick must be between 1 and 20 bytes long.
		editParam.mMaxByteLength = 20;
		editParam.mMinByteLength = 1;
		editParam.mFilterSpace = !ApiConfig.isNotHsing();
		editParam.mTitle = ResourceHelper.getInstance().getString(R.string.nick);
		editParam.mOnSaveListener = new NickSaveListener();
		// 401 is the event this activity registers for in onCreate, so the save result is routed
		// back to onEvent.
		editParam.mEventId = 401;
		myIntent.putExtra("edit_param", editParam);
		myIntent.putExtra("extra_allow_enter", false);
		ActivityUtil.startActivity(this, myIntent);
	}

	/**
	 * Unlike the nick, a sign may be empty (0 to 60 bytes). It uses the same event 401, and its
	 * result arrives with message id 4.
	 */
	private void startSignEdit() {
		Intent myIntent = new Intent(this, EditActivity.class);
		EditParam editParam = new EditParam();
		editParam.mContent = UserInfoManager.getInstance().getSelfUserInfo().sign;
		editParam.mHint = ResourceHelper.getInstance().getString(R.string.no_sign);
		editParam.mMaxByteLength = 60;
		editParam.mMinByteLength = 0;
		editParam.mTitle = ResourceHelper.getInstance().getString(R.string.sign);
		editParam.mOnSaveListener = new SignSaveListener();
		editParam.mEventId = 401;
		myIntent.putExtra("edit_param", editParam);
		ActivityUtil.startActivity(this, myIntent);
	}

	/**
	 * Reads the self user info once into currentUser. Every row except the uid row gets this
	 * activity as its click listener.
	 */
	private void bindUserInfo() {
		((TextView) findViewById(R.id.tv_portrait)).setText(ResourceHelper.getInstance().getString(R.string.portrait));
		((TextView) findViewById(R.id.tv_nick)).setText(ResourceHelper.getInstance().getString(R.string.nick));
		((TextView) findViewById(R.id.tv_uid)).setText(ResourceHelper.getInstance().getString(R.string.uid));
		((TextView) findViewById(R.id.tv_gender)).setText(ResourceHelper.getInstance().getString(R.string.gender));
		((TextView) findViewById(R.id.tv_zone)).setText(ResourceHelper.getInstance().getString(R.string.zone));
		((TextView) findViewById(R.id.tv_birthday)).setText(ResourceHelper.getInstance().getString(R.string.birthday));
		((TextView) findViewById(R.id.tv_sign)).setText(ResourceHelper.getInstance().getString(R.string.sign));

		currentUser = UserInfoManager.getInstance().getSelfUserInfo();

		portraitView = (ImageView) findViewById(R.id.activity_user_info_portrait_iv);
		ImageLoader.getInstance().showUrlWith(portraitView, currentUser.headImg, ImageDefaults.loginOptions);
		portraitLayout = (LinearLayout) findViewById(R.id.activity_user_info_portrait_layout);
		nickLayout = (LinearLayout) findViewById(R.id.activity_user_info_nick_layout);
		sexLayout = (LinearLayout) findViewById(R.id.activity_user_info_sex_layout);
		zoneLayout = (LinearLayout) findViewById(R.id.activity_user_info_zone_layout);
		birthdayLayout = (LinearLayout) findViewById(R.id.activity_user_info_birthday_layout);
		signLayout = (LinearLayout) findViewById(R.id.activity_user_info_sign_layout);

		nickText = (TextView) findViewById(R.id.activity_user_info_nick_tv);
		roomIdText = (TextView) findViewById(R.id.activity_user_info_room_id_tv);
		sexText = (TextView) findViewById(R.id.activity_user_info_sex_tv);
		zoneText = (TextView) findViewById(R.id.activity_user_info_zone_tv);
		birthdayText = (TextView) findViewById(R.id.activity_user_info_birthday_tv);
		signText = (TextView) findViewById(R.id.activity_user_info_sign_tv);

		nickText.setText(currentUser.nick);
		roomIdText.setText(currentUser.uid + "");
		// Sex 0 shows the boy label, and any other value shows the girl label.
		sexText.setText(currentUser.sex == 0 ? ResourceHelper.getInstance().getString(R.string.boy) : ResourceHelper.getInstance().getString(R.string.girl));
		// An empty zone, or the literal string "null", is shown as the not-filled placeholder. The
		// sign is handled the same way below.
		if(TextUtils.isEmpty(currentUser.zone)){
			zoneText.setText(ResourceHelper.getInstance().getString(R.string.no_fill_in));
		}else{
			if(currentUser.zone.equals("null")){
				zoneText.setText(ResourceHelper.getInstance().getString(R.string.no_fill_in));
			}else{
			    zoneText.setText(currentUser.zone);
			}
		}
		if(TextUtils.isEmpty(currentUser.sign)){
			signText.setText(ResourceHelper.getInstance().getString(R.string.no_fill_in));
		} else {
			if(currentUser.sign.equals("null")){
				signText.setText(ResourceHelper.getInstance().getString(R.string.no_fill_in));
			} else {
				signText.setText(currentUser.sign);
			}
		}

		portraitLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		zoneLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);

		String birthday = UserInfoManager.getInstance().getSelfUserInfo().birthday;
		// An empty birthday or "0000-00-00" shows the select-date prompt. showBirthdayPicker
		// checks for that exact prompt text.
		if (!TextUtils.isEmpty(birthday) && !birthday.equals("0000-00-00")) {
			birthdayText.setText(birthday);
		} else {
			birthdayText.setText(ResourceHelper.getInstance().getString(R.string.select_birthday_date));
		}
	}

	private void showBirthdayPicker() {
		// The shown text, not the stored birthday, is both the picker's starting date and the
		// value a new pick is compared against.
		final String currentDate = birthdayText.getText().toString().trim();
		Logger.logVerbose("UserInfoActivty", "showDatePicker:" + currentDate);
		DatePickerDialog.OnDateSetListener dataSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is 0-based, and the parts are not zero-padded; picking 5
				// January 1995 gives "1995-1-5".
				String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				// Changes are sent only while the picker is still on screen.
				if (view.isShown()) {
					// A date equal to the shown text is not sent again.
					if (!date.equals(currentDate) && !date.equals(ResourceHelper.getInstance().getString(R.string.select_birthday_date))) {
						updateBirthday(date);
					}
				}
			}
		};
		// Defaults to 1995-01-01. The month becomes 0 because DatePickerDialog counts months from
		// 0.
		int mYear = Integer.valueOf("1995-01-01".split("-")[0]);
		int mMonth = Integer.valueOf("1995-01-01".split("-")[1]) - 1;
		int mDay = Integer.valueOf("1995-01-01".split("-")[2]);
		// The defaults are used when the text is empty, is the prompt, or has fewer than three
		// dash-separated parts.
		if (TextUtils.isEmpty(currentDate) || currentDate.equals(ResourceHelper.getInstance().getString(R.string.select_birthday_date))
				|| currentDate.split("-").length < 3) {

			datePickerDialog = new DatePickerDialog(DialogUtils.themedContext(this), dataSetListener, mYear, mMonth, mDay);
			datePickerDialog.setCancelable(true);

		} else {
			String[] str = currentDate.split("-");
			// If a part fails to parse, that part and the ones after it keep their 1995-01-01
			// defaults.
			try {
				mYear = Integer.parseInt(str[0]);
				mMonth = Integer.parseInt(str[1]) - 1;
				mDay = Integer.parseInt(str[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			datePickerDialog = new DatePickerDialog(DialogUtils.themedContext(this), dataSetListener, mYear, mMonth, mDay);

			datePickerDialog.setCancelable(true);

		}
		datePickerDialog.show();

	}

	/**
	 * When offline, only a toast is shown. Otherwise a saving dialog is opened, and onEvent closes
	 * it with id 5 on success or in the failure branch.
	 */
	private void updateBirthday(String date) {
		if (date != null) {
			if (NetworkUtils.isNetworkConnected()) {
				LoadingDialog2.showWithMessage(this, ResourceHelper.getInstance().getString(R.string.saving), false);
				new UpdateBaseInfoTask(5, "birthday", date, null).update();
			} else {
				ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
			}

		}
	}

	/**
	 * A static class holds no reference to this activity, so the screen is updated only through
	 * event 401.
	 */
	private static class NickSaveListener extends EditActivity.SaveCallback {
		@Override
		public void onSave(String newValue) {
			new UpdateBaseInfoTask(1, "nick", newValue, null).update();
		}
	}

	private static class SignSaveListener extends EditActivity.SaveCallback {
		@Override
		public void onSave(String newValue) {
			// Line breaks are replaced before sending, so the stored sign is a single line.
			new UpdateBaseInfoTask(4, "sign", StringFormatter.replaceLineBreaks(newValue), null)
					.update();
		}
	}

	@Override
	public void onEvent(EventBus.EventMessage message) {
		// Events are ignored once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		Logger.logVerbose("UserInfoActivty", "onEvent:" + message.type);
		switch (message.type) {
		case 401:
			if (message.success) {
				// The ids match the first argument this class passes to UpdateBaseInfoTask: 5
				// birthday, 1 nick, 3 zone and 4 sign. Id 2 carries an Integer sex in
				// message.data.
				switch (message.id) {
				case 5:
					LoadingDialog2.dismiss();
					ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.modify_success));
					// The birthday is re-read from UserInfoManager rather than taken from the
					// message.
					String birthday = UserInfoManager.getInstance().getSelfUserInfo().birthday;
					birthdayText.setText(birthday);
					break;

				case 1:
					// The nick and sign cases dismiss no dialog and show no toast, since this
					// class opens no saving dialog for them.
					nickText.setText(message.data.toString());
					break;

				case 2:
					LoadingDialog2.dismiss();
					ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.modify_success));
					// Sex 0 maps to boy and PosLocateSetSex(1), and any other value maps to girl
					// and PosLocateSetSex(2). currentUser.sex is updated so that the next picker
					// opens on the new value.
					int sex = (Integer) message.data;
					if(sex == 0) {
						sexText.setText(ResourceHelper.getInstance().getString(R.string.boy));
						LocateInterface.PosLocateSetSex(1);
						Logger.logWarn("location=======", "LocateInterface.PosLocateSetSex1");
					} else {
						sexText.setText(ResourceHelper.getInstance().getString(R.string.girl));
						LocateInterface.PosLocateSetSex(2);
						Logger.logWarn("location=======", "LocateInterface.PosLocateSetSex2");
					}
					currentUser.sex = sex;
					break;

				case 3:
					LoadingDialog2.dismiss();
					ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.modify_success));
					zoneText.setText(UserInfoManager.getInstance().getSelfUserInfo().zone);
					// currentUser is refreshed so that the next zone screen receives the new zone
					// name.
					currentUser = UserInfoManager.getInstance().getSelfUserInfo();
					break;

				case 4:
					if (TextUtils.isEmpty(message.data.toString())) {
						signText.setText(ResourceHelper.getInstance().getString(R.string.no_fill_in));
					} else {
						signText.setText(message.data.toString());
					}
					break;
				default:
					break;
				}
			} else {
				// Any failed 401 event, whatever its id, closes the dialog and shows the retry
				// toast.
				LoadingDialog2.dismiss();
				ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.modify_fail_retry));
			}
			break;

		case 108:
			LoadingDialog2.showWithMessage(this, ResourceHelper.getInstance().getString(R.string.saving), false);
			// The upload runs on the thread pool's long-task executor, and its result comes back
			// as event 104.
			ThreadPoolManager.getInstance().executeLong(new HeadPhotoUploader());
			break;

		case 104:
			LoadingDialog2.dismiss();
			// A consumed 104 event still closes the dialog but changes neither the portrait nor
			// shows a toast.
			if (message.isConsumed()) {
				return;
			}
			if (message.success) {
				// On success, message.data is the new portrait as a Bitmap.
				portraitView.setImageBitmap((Bitmap) message.data);
				ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.modify_success));
			} else {
				ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.upload_portrait_fail));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 101 is the zone screen opened in onClick. A missing "extra_id" becomes 0, and a
		// zone name equal to the current one is not sent.
		case 101: {
			if (data != null) {
				int zoneId = data.getIntExtra("extra_id", 0);
				String zoneName = data.getStringExtra("extra_name");
				if (zoneName != null && zoneName.equals(UserInfoManager.getInstance().getSelfUserInfo().zone)) {
					return;
				}
				LoadingDialog2.show(this);
				new UpdateBaseInfoTask(3, "zone", zoneId, zoneName).update();
			}
			break;
		}
			
		default:
			// Every other request code is passed to ImagePicker, which handles the portrait pick.
			ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		Intent saveToZone = null;
		switch (v.getId()) {
		case R.id.activity_user_info_portrait_layout:
			ImagePicker.startPick(this, "portrait.jpg");
			break;
		case R.id.activity_user_info_nick_layout:
			startNickEdit();
			break;
		case R.id.activity_user_info_sex_layout:
			GenderPicker.showGenderPicker(this, currentUser.sex);
			break;
		case R.id.activity_user_info_zone_layout:
			saveToZone = new Intent(this, SwitchZoneActivity.class);
			saveToZone.putExtra("extra_name", currentUser.zone);
			startActivityForResult(saveToZone, 101);
			break;
		
		case R.id.activity_user_info_birthday_layout:
			showBirthdayPicker();
			break;
		case R.id.activity_user_info_sign_layout:
			startSignEdit();
			break;
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.edit_info),
				clickListener);
		hideToolbarLine();
        bindUserInfo();
		// The same three event types that onEvent handles. It is unregistered in onDestroy.
		EventBus.getInstance().register(this, 401, 104, 108);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops events from reaching views that are being torn down.
		EventBus.getInstance().unregister(this);
		GenderPicker.closeDialog();
		super.onDestroy();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Permission results for request code 101 are passed to ImagePicker.
		if (requestCode == 101) {
			ImagePicker.handleCameraPermission(grantResults, this);
		}
	}
}
