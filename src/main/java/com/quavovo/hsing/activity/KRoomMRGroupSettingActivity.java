/*
 * Lets the user pick how the room's seats are grouped (no groups, groups of two, or groups of
 * four) and shows a matching preview image. setupViews sets the texts, registers this activity as
 * the radio group's listener and checks the button for the seat module's current mode. That check
 * triggers onCheckedChanged, which keeps groupMode and the preview in step with the checked
 * button. The confirm click writes groupMode to the room property "seat_group_mode". On success it
 * closes the screen and shows a toast naming the group size.
 */
package com.quavovo.hsing.activity;

import JNI.pack.KRoomJNI;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ToastUtil;

import java.util.Locale;

public class KRoomMRGroupSettingActivity extends BasicActivity implements
    RadioGroup.OnCheckedChangeListener {
  @BindView(R.id.title)
  HSingTextXView mTitle;
  @BindView(R.id.style_img)
  ImageView mStyleImg;
  @BindView(R.id.no_group)
  RadioButton mNoGroup;
  @BindView(R.id.two_group)
  RadioButton mTwoGroup;
  @BindView(R.id.four_group)
  RadioButton mFourGroup;
  @BindView(R.id.radio_group)
  RadioGroup mRadioGroup;
  @BindView(R.id.description)
  HSingTextXView mDescription;
  @BindView(R.id.confirm)
  HSingTextXView mConfirm;

  private Unbinder unbinder;
  /**
   * Mode code sent on confirm: 0 means no groups, 1 means groups of two and 2 means groups of
   * four, following the mapping in onCheckedChanged.
   */
  private int groupMode;

  private void setupViews() {
    mTitle.setText(HSingApplication.getResString(R.string.style_preview));
    mNoGroup.setText(HSingApplication.getResString(R.string.no_group));
    mTwoGroup.setText(HSingApplication.getResString(R.string.two_person_group));
    mFourGroup.setText(HSingApplication.getResString(R.string.four_person_group));
    mDescription.setText(HSingApplication.getResString(R.string.group_setting_description));
    mConfirm.setText(HSingApplication.getResString(R.string.confirm));

    // The listener must be set before the check calls below. RadioGroup.check notifies the
    // listener, and that notification is what loads the initial preview image; if the order were
    // reversed, no preview would show until the user tapped a button.
    mRadioGroup.setOnCheckedChangeListener(this);
    groupMode = RoomModuleHub.getRadioSeatModule().getSeatGroupMode();
    switch (groupMode) {
      case 0:
        mRadioGroup.check(R.id.no_group);
        break;
      case 1:
        mRadioGroup.check(R.id.two_group);
        break;
      case 2:
        mRadioGroup.check(R.id.four_group);
        break;
      // For a mode outside 0–2, no button is checked and the preview stays as the layout set it.
      // groupMode keeps the unknown value, and confirming sends it unchanged.
      default:
        break;
    }
  }

  @Override
  @SensorsDataInstrumented
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Each button sets both the stored mode and the preview image, so the two never disagree after
    // a tap.
    switch (checkedId) {
      case R.id.no_group:
        groupMode = 0;
        mStyleImg.setImageResource(R.drawable.kroom_mr_no_group);
        break;
      case R.id.two_group:
        groupMode = 1;
        mStyleImg.setImageResource(R.drawable.kroom_mr_group_two);
        break;
      case R.id.four_group:
        groupMode = 2;
        mStyleImg.setImageResource(R.drawable.kroom_mr_group_four);
        break;
      // An unknown id leaves both groupMode and the image as they were.
      default:
    }
    // The analytics call runs for every change, including the one caused by the initial check in
    // setupViews.
    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtils.setStatusBar(getWindow(), true);
    setContentView(R.layout.activity_kroom_mrgroup_setting);

    unbinder = ButterKnife.bind(this);
    ToolbarHelper.setBackTitle(getToolbar(), this,
        HSingApplication.getResString(R.string.setting_group_pk), clickListener);
    getToolbar().setBackgroundColor(Color.TRANSPARENT);
    hideToolbarLine();

    setupViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (unbinder != null) {
      unbinder.unbind();
    }
    unbinder = null;
  }

  @OnClick({R.id.confirm})
  public void onViewClicked(View view) {
    // The mode goes out as a string property. For example, groupMode 2 sends ("seat_group_mode",
    // "2").
    boolean success = KRoomJNI
        .changeRoomProper("seat_group_mode", String.valueOf(groupMode));
    if (success) {
      finish();
      // Modes 1 and 2 share one format string, which receives the group size: mode 1 formats 2 and
      // mode 2 formats 4. Mode 0 has its own message.
      switch (groupMode) {
        case 0:
          ToastUtil
              .showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.seat_group_mode_no_group_success));
          break;
        case 1:
          ToastUtil.showPlainText(HSingApplication.getInstance(),
              String.format(Locale.US, HSingApplication.getResString(R.string.seat_group_mode_success), 2));
          break;
        case 2:
          ToastUtil.showPlainText(HSingApplication.getInstance(),
              String.format(Locale.US, HSingApplication.getResString(R.string.seat_group_mode_success), 4));
          break;
        default:
          break;
      }
      // This tip is shown in addition to the mode toast, so two toasts can appear in sequence.
      if (!RoomModuleHub.getGiftModule().isMultiRadioEnabled()) {
        ToastUtil.showPlainText(HSingApplication.getInstance(),
            HSingApplication.getResString(R.string.kroom_open_multi_radio_setting_tip));
      }
    }
  }
}
