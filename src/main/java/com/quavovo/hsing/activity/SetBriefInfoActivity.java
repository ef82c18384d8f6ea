/*
 * Collects a new user's nickname, gender, avatar and optionally birthday and zone, submits them,
 * then moves on to MainActivity. Clicks arrive through onViewClicked, which sets the gender, opens
 * the image picker, the zone selector or a date picker, or calls submitProfile. Picker and
 * selector results come back through onActivityResult into portraitDrawable and zone.
 * submitProfile hands the form to BaseInfoManager, and the outcome returns through onResult, the
 * UpdateCallback this activity registers in onCreate and removes in onDestroy. The back key cannot
 * close the page, and form values survive recreation through onSaveInstanceState and restoreState.
 */
package com.quavovo.hsing.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.BaseInfoManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.http.DialogUtils;
import com.quavovo.hsing.utils.CountryManager;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageStrategy.UrlCallback;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.TipUtils;
import com.quavovo.hsing.views.LengthLimitWatcher;
import com.quavovo.hsing.views.ToastUtil;
import com.quavovo.hsing.views.LoadingDialog2;

import java.io.File;
import java.util.HashMap;

/**
 * add the profile
 *
 */
public class SetBriefInfoActivity extends BasicUmengReportActivity implements BaseInfoManager.UpdateCallback {

	/**
	 * Created lazily by getOrCreateDatePickerDialog and reused for every later birthday pick.
	 */
	private DatePickerDialog datePickerDialog;

    private Unbinder unbinder;
    @BindView(R.id.welcome_tv) TextView mWelcomeTv;
    @BindView(R.id.fill_brief_tv) TextView mFillTv;
    @BindView(R.id.profile_avatar_riv) RoundImageView1 mHeadPortraitRiv;
    @BindView(R.id.nick) TextView mNick;
    @BindView(R.id.profile_nick_et) EditText mNickEdit;
    @BindView(R.id.sex) TextView mSexTv;
    @BindView(R.id.sex_man_option) ImageView mSexManOption;
    @BindView(R.id.sex_man_text) TextView mSexManTv;
    @BindView(R.id.sex_woman_option) ImageView mSexWomanOption;
    @BindView(R.id.sex_woman_text) TextView mSexWomanTv;
    @BindView(R.id.profile_done_tv) TextView mDoneTv;
    @BindView(R.id.profile_anchor_view) View mAnchorView;
    @BindView(R.id.zone_tv) TextView mZoneTv;
    @BindView(R.id.birthday_tv) TextView mBirthdayTv;
    @BindView(R.id.group_zone_and_birthday) Group mGroupZoneAndBirthday;

	/**
	 * Last length computed by the nickname watcher in initViews; it is only compared against 20
	 * there.
	 */
	private int nickByteLength;
	/**
	 * Non-null once an avatar is cropped, restored or loaded from the user's existing head image;
	 * its presence alone drives the avatar flag reported in submitProfile and passed to
	 * MainActivity.
	 */
	private Drawable portraitDrawable;
	/**
	 * Starts false, and initViews also selects the female option, so the default submitted sex is
	 * 1.
	 */
	private boolean isMale;
    /**
     * Set only in the flavor branch of initViews from the user's country code; passed to
     * updateBaseInfo and may stay null.
     */
    private Country country;
	/**
	 * Filled from SelectZoneActivity2's result or from saved state; null until then and submitted
	 * as is.
	 */
	private Zone zone;

	/**
	 * Makes the over-limit toast fire once each time the limit is reached, not on every keystroke.
	 */
	private boolean nickOverLimitWarned;

	/**
	 * Only the first call builds the dialog; after that the cached instance is returned and the
	 * callback and date passed in are not applied, so the picker reopens at whatever date it was
	 * left on. Being cancelable, it can be closed with back without calling the date callback.
	 */
	private DatePickerDialog getOrCreateDatePickerDialog(DatePickerDialog.OnDateSetListener callback, int year, int month, int day){
		if (datePickerDialog == null){
			DatePickerDialog dialog = new DatePickerDialog(DialogUtils.themedContext(this), callback, year, month, day);
			dialog.setCancelable(true);
			datePickerDialog = dialog;
		}
		return datePickerDialog;
	}

    /**
     * Every id listed is wired by SetBriefInfoActivity_ViewBinding to a debounced click listener
     * that calls here; the three man ids and the three woman ids each act as one choice.
     */
    @OnClick({R.id.profile_avatar_riv, R.id.profile_camera_riv, R.id.zone_tv, R.id.birthday_tv, R.id.profile_done_tv,
            R.id.sex_man, R.id.sex_woman, R.id.sex_man_option, R.id.sex_woman_option, R.id.sex_man_text, R.id.sex_woman_text})
    public void onViewClicked(View view) {
		switch (view.getId()) {
            case R.id.sex_man:
            case R.id.sex_man_option:
            case R.id.sex_man_text:
                updateSexOption(true);
                break;
            case R.id.sex_woman:
            case R.id.sex_woman_option:
            case R.id.sex_woman_text:
                updateSexOption(false);
                break;
            case R.id.profile_camera_riv:
            case R.id.profile_avatar_riv:
                // Tags the clicked view with analytics content before picking starts; ImagePicker
                // results are routed back through onActivityResult.
                ReportUtil.setViewClickContent(view, "填写资料页-点击设置头像");
				ImagePicker.startPick(this, "portrait.jpg");
				ReportUtil.reportEventImmediately(EVENT_CLICK_PROFILE_PORTRAIT);
				break;

            case R.id.zone_tv:
                // The current zone text is passed so the selector can start from it; request code
                // 1 is what onActivityResult checks, together with result code 2.
                String place = mZoneTv.getText().toString().trim();
                Intent intent = new Intent(SetBriefInfoActivity.this, SelectZoneActivity2.class);
                intent.putExtra("extra_name", place);
                startActivityForResult(intent, 1);
                ReportUtil.reportEventImmediately(EVENT_CLICK_PROFILE_ZONE);

                break;

            case R.id.birthday_tv:
                showBirthdayPicker();
                ReportUtil.reportEventImmediately(EVENT_CLICK_PROFILE_BDATE);
                break;

            case R.id.profile_done_tv:
                submitProfile();

                break;

            default:
                break;
        }
    }

    /**
     * Event ids sent through ReportUtil.reportEventImmediately: page enter and leave from the
     * resume and pause hooks below, the rest from clicks and submitProfile.
     */
    private final static int EVENT_CLICK_PROFILE	= 100019;		//进入完善资料页
    private final static int EVENT_PAUSE_PROFILE	= 100020;		//离开完善资料页
    private final static int EVENT_CLICK_PROFILE_ZONE	= 100021;	//点击地区
    private final static int EVENT_CLICK_PROFILE_BDATE	= 100022;	//点击出生日期
    private final static int EVENT_CLICK_PROFILE_PORTRAIT = 100023;//点击设置头像
    private final static int EVENT_CLICK_PROFILE_COMPLETED = 100024;	//点击完成
    @Override
    protected void onPageResumed() {
        ReportUtil.reportEventImmediately(EVENT_CLICK_PROFILE);
    }
    @Override
    protected void onPagePaused() {
        ReportUtil.reportEventImmediately(EVENT_PAUSE_PROFILE);
    }

    /**
     * Keeps the isMale field and both option images in step; the selected side gets its own tinted
     * background with a 12dp radius and its own text color, the other side a shared plain fill and
     * the gray font color. Backgrounds are set on each option's parent view, so the whole option
     * container is restyled.
     */
    private void updateSexOption(boolean isMale) {
		this.isMale = isMale;
		mSexManOption.setSelected(isMale);
		mSexWomanOption.setSelected(!isMale);
		if(isMale) {
            BackgroundBuilder.factory.setView((View) mSexManOption.getParent()).setSolidColor(Color.parseColor("#1a22A1FF"), ScreenUtil.dpToPx(12.0F));
            BackgroundBuilder.factory.setView((View) mSexWomanOption.getParent()).setSolidColor(Color.parseColor("#F2F2F2"), ScreenUtil.dpToPx(12.0F));
            mSexManTv.setTextColor(Color.parseColor("#22A1FF"));
            mSexWomanTv.setTextColor(HSingApplication.getResColor(R.color.font_gray));
        } else {
            BackgroundBuilder.factory.setView((View) mSexManOption.getParent()).setSolidColor(Color.parseColor("#F2F2F2"), ScreenUtil.dpToPx(12.0F));
            BackgroundBuilder.factory.setView((View) mSexWomanOption.getParent()).setSolidColor(Color.parseColor("#1aFF607B"), ScreenUtil.dpToPx(12.0F));
            mSexManTv.setTextColor(HSingApplication.getResColor(R.color.font_gray));
            mSexWomanTv.setTextColor(Color.parseColor("#FF607B"));
        }
	}

	private void showBirthdayPicker(){
		// The picker opens at the date shown if it parses as year-month-day, otherwise at the
		// default.
		String bdateStr = mBirthdayTv.getText().toString().trim();
		// DatePickerDialog reports a zero-based month, so 1 is added: picking day 15 of the third
		// month of 2000 arrives as (2000, 2, 15) and is shown as 2000-3-15, without zero padding.
		DatePickerDialog.OnDateSetListener callback = (view, year, monthOfYear, dayOfMonth) -> {
            monthOfYear = monthOfYear + 1;
            String bdateStr1 = year + "-" + monthOfYear + "-" + dayOfMonth;
            mBirthdayTv.setText(bdateStr1);
        };
		// Split below into year 1995, month 0 and day 1 for the picker.
		String DefaultBdate = "1995-01-01";
		final int DefaultYear = Integer.valueOf(DefaultBdate.split("-")[0]);
		final int DefaultMonth = Integer.valueOf(DefaultBdate.split("-")[1]) - 1;
		final int DefaultDay = Integer.valueOf(DefaultBdate.split("-")[2]);
		int curYear = DefaultYear;
		int curMonth = DefaultMonth;
		int curDay = DefaultDay;

		// Needs at least three dash-separated parts; any extra parts are ignored.
		if (!TextUtils.isEmpty(bdateStr) && bdateStr.split("-").length >= 3){
			String[] dates = bdateStr.split("-");
			try {
				// the picker expects a zero-based month
				curYear = Integer.parseInt(dates[0]);
				curMonth = Integer.parseInt(dates[1]) - 1;
				curDay = Integer.parseInt(dates[2]);
			}catch (Exception e){
				e.printStackTrace();
			}
			// Because the dialog is cached, these values only matter on the first call.
			datePickerDialog = getOrCreateDatePickerDialog(callback, curYear, curMonth, curDay);
		}else{
			datePickerDialog = getOrCreateDatePickerDialog(callback, DefaultYear, DefaultMonth, DefaultDay);
		}
		datePickerDialog.show();
	}

	@Override
	public void onResult(boolean isOk) {
        LoadingDialog2.dismiss();
		if (isOk) {
			Intent intent = new Intent(this, MainActivity.class);
			// Tells MainActivity whether an avatar is present; submitProfile itself sends no
			// image.
			intent.putExtra("need_upload_portrait", portraitDrawable != null);
			startActivity(intent);
			// Finishing removes the form from the back stack; the recommendation-focus flag set
			// true in onCreate is turned off only on success.
			finish();
			AppPrefs.getInstance3().setShowRecomFocus(false);
		} else {
            ToastUtil.showStringById(HSingApplication.getInstance(), R.string.upload_fail);
        }
	}

	private void submitProfile() {
		// Sex is encoded as 0 for male and 1 for female; the birthday is sent as its displayed
		// text, which is empty if never picked.
		final String nick = mNickEdit.getText().toString().trim();
		int sex = isMale?0:1;
		String bdate = mBirthdayTv.getText().toString().trim();
		// A rejected nickname stops here, before any analytics or network call.
		if(StringFormatter.isMostlyPunctuation(nick)){
			ToastUtil.showStringById(HSingApplication.getInstance(), R.string.nick_cant_contain_expression);
			return;
		}

		// Click analytics record flags only: avatar 1 if set, gender 0 or 1 matching sex, nick 1
		// if non-empty.
		HashMap<String, String> map = new HashMap<>();
		map.put("click_content", "填写资料页-点击完成");
		map.put("register_profile_avatar",(portraitDrawable==null) ?"0":"1");
		map.put("register_profile_gender",isMale?"0":"1");
		map.put("register_profile_nick",(!TextUtils.isEmpty(nick))?"1":"0");
		ReportUtil.trackAppClick(map);
		// Offline, only a toast is shown and no loading dialog opens, so there is nothing for
		// onResult to dismiss.
		if (NetworkUtils.isNetworkConnected()) {
            // Stays up until onResult dismisses it.
            LoadingDialog2.show(this, R.string.uploading, false);
			BaseInfoManager.getInstance().updateBaseInfo(nick, sex, zone, country, bdate);
			ReportUtil.reportConditional("register_complete_info_click","",false);
			ReportUtil.reportEventImmediately(EVENT_CLICK_PROFILE_COMPLETED);
		} else {
			ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the zone selector carries a serialized Zone under zone_data; both the
		// field and the displayed name are updated.
		if (requestCode == 1 && resultCode == 2) {
			Zone zone1 = (Zone) data.getSerializableExtra("zone_data");
			this.zone = zone1;
            mZoneTv.setText(zone.name);
		}
		else if(requestCode == 3){
			portraitDrawable = Drawable.createFromPath(FileUtil.photoPath() + File.separator + "crop_portrait.jpg");
			mHeadPortraitRiv.setImageDrawable(portraitDrawable);
		}
		else ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Binding must come before initViews and restoreState, which both touch the bound views;
		// restoreState runs last so saved values overwrite the defaults set by initViews, such as
		// the female selection.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_profile);
        unbinder = ButterKnife.bind(this);
		// Registers for onResult; removed again in onDestroy.
		BaseInfoManager.getInstance().addListener(this);
		initViews();
		// The zone and birthday rows are hidden even when initViews has filled the zone from the
		// user's country, so that country is still submitted without being shown.
		hideZoneAndBirthday();
		AppPrefs.getInstance3().setShowRecomFocus(true);
		restoreState(savedInstanceState);
	}

	private void hideZoneAndBirthday() {
		mGroupZoneAndBirthday.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears BaseInfoManager's loading state and drops this listener, so this activity no
		// longer receives onResult.
		BaseInfoManager.resetLoading();
		BaseInfoManager.getInstance().removeListener(this);
		unbinder = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and only shows a tip anchored to mAnchorView asking the user to
		// complete the info.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            TipUtils.showTip(this, mAnchorView, R.string.please_complete_info);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
    @SensorsDataInstrumented
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request 101 goes to ImagePicker's camera-permission handling; the screen-view event
		// below is tracked for every request code.
		if(requestCode == 101){
			ImagePicker.handleCameraPermission(grantResults, this);
		}
        SensorsDataAutoTrackHelper.track("$AppViewScreen","{\"$screen_name\":\"填写资料页-完成设置头像\"}");
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Marker that restoreState checks to tell a saved state from a fresh start.
    	outState.putBoolean("save", true);

    	String nick = mNickEdit.getText().toString().trim();
    	String zone = mZoneTv.getText().toString().trim();
    	String bdate = mBirthdayTv.getText().toString().trim();
    	boolean isSexM = this.isMale;
		outState.putString("nick", nick);
		outState.putString("zone", zone);
		outState.putString("birthday", bdate);
		outState.putBoolean("checkedMan", isSexM);
		// Both flags are stored, but restoreState's updateSexOption call uses only checkedMan.
		outState.putBoolean("checkedWoman", !isSexM);
		outState.putSerializable("mZone",this.zone);
    	// Only the fixed crop file path is saved, not the drawable itself.
    	if(portraitDrawable != null){
			outState.putString("portraitPath", FileUtil.photoPath() + File.separator + "crop_portrait.jpg");
		}
    }

	private void restoreState(Bundle outState){

    	// A null bundle or one without the marker counts as a fresh entry, reported once in the
    	// else branch.
    	if(outState != null ? outState.getBoolean("save") : false) {
    		String nick = outState.getString("nick");
			if (nick != null) {
				mNickEdit.setText(nick);
			}

			String zone = outState.getString("zone");
			if (zone != null) {
				mZoneTv.setText(zone);
			}

			String birthday = outState.getString("birthday");
			if (birthday != null) {
				mBirthdayTv.setText(birthday);
			}

			boolean checkedMan = outState.getBoolean("checkedMan");
			mSexManOption.setSelected(checkedMan);
			boolean checkedWoman = outState.getBoolean("checkedWoman");
			mSexWomanOption.setSelected(checkedWoman);
			// Repeats the two setSelected calls above with the same state and also restores isMale
			// and the colors.
			updateSexOption(checkedMan);

			// The Zone object is restored separately from its displayed text.
			this.zone = (Zone) outState.getSerializable("mZone");

			String portraitPath = outState.getString("portraitPath");
			// An empty or missing path leaves the default avatar.
			if(!TextUtils.isEmpty(portraitPath)){
				portraitDrawable = Drawable.createFromPath(portraitPath);
				mHeadPortraitRiv.setImageDrawable(portraitDrawable);
			}
			
    	}else{
    		ReportUtil.reportConditional("register_complete_info_into","",false);
    	}
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Touches that reach the activity because no child view consumed them hide the soft
    	// keyboard of the focused view.
    	InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(getCurrentFocus() != null){
    		inputMgr.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    	return super.onTouchEvent(event);
    }

	private void initViews() {
        mWelcomeTv.setText(HSingApplication.getResString(R.string.finish_info));
        mFillTv.setText(HSingApplication.getResString(R.string.fill_brief));
        mNick.setText(ResourceProvider.getInstance().getString(R.string.nick));
        mNickEdit.setHint(ResourceProvider.getInstance().getString(R.string.Please_enter_your_nickname_in_words_between_1_and_20));
        mNickEdit.setSelection(0);
        mSexTv.setText(ResourceProvider.getInstance().getString(R.string.gender));
        mSexManTv.setText(ResourceProvider.getInstance().getString(R.string.male));
        mSexWomanTv.setText(ResourceProvider.getInstance().getString(R.string.female));
        // Female is the initial selection.
        updateSexOption(false);
        mDoneTv.setText(ResourceProvider.getInstance().getString(R.string.done));
        BackgroundBuilder.factory.setView(mDoneTv).setBackground(new int[]{Color.parseColor("#FC5228"), Color.parseColor("#FC0274")}, GradientDrawable.Orientation.TL_BR
                ,0, ScreenUtil.dpToPx(19.0F), 0, 0);
        mZoneTv.setHint(ResourceProvider.getInstance().getString(R.string.fill_hometown));
        mBirthdayTv.setHint(ResourceProvider.getInstance().getString(R.string.fill_birthday));
        setInputField(mNickEdit);
        // At a computed length of 20 a toast appears once; a rise to 21 stays silent, and a drop
        // back to 19 resets the flag so the next time 20 is reached it warns again.
        mNickEdit.addTextChangedListener(new LengthLimitWatcher(mNickEdit, 20, true) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed first, so spaces at either end do not count toward the length.
                nickByteLength = StringFormatter.getGbkByteLength(s.toString().trim());
                if (nickByteLength >= 20) {
                    if(!nickOverLimitWarned){
                        ToastUtil.showStringById(HSingApplication.getInstance(), R.string.nick_over_20_byte);
                        nickOverLimitWarned = true;
                    }
                }else{
                    nickOverLimitWarned = false;
                }
            }
        });
        // Only in this flavor is the form prefilled from the stored self user info: country by
        // zone code, nickname and small head image.
        if (BuildFlavor.isGosingWithFlag()){
            UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();
            if (userInfo != null){
                Country country = CountryManager.getInstance().getCountryByCode(userInfo.countryZoneCode);
                if (country != null) {
                    this.country = country;
                    mZoneTv.setText(country.name);
                }
                mNickEdit.setText(userInfo.nick);
                // Loads asynchronously; on success the bitmap becomes portraitDrawable, so
                // onResult reports an avatar even if none was picked. Errors leave the default
                // image.
                ImageLoader.getInstance().loadUrl(userInfo.getSmallHeadImg(), new UrlCallback() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap, String url) {
                        portraitDrawable = new BitmapDrawable(getResources(), bitmap);
                        mHeadPortraitRiv.setImageDrawable(portraitDrawable);
                    }

                    @Override
                    public void onLoadError(String msg) {

                    }
                });
            }
        }
	}

	@Override
	public void onBackPressed() {
	}

    @Override
    protected void onUserLeaveHint() {
    }
}
