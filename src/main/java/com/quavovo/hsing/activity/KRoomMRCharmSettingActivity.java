/*
 * Lets the user choose one of two charm-clearing options for the current room and saves the choice
 * through the native room layer. onCreate inflates the layout, binds the views with ButterKnife,
 * styles the toolbar and then calls setupViews. setupViews reads the room's stored value into
 * charmClean and passes it, with the two options, to CharmOptionAdapter. Taps in the list come
 * back through onOptionSelected and only update charmClean. The save click sends that value and
 * closes the screen if the native call succeeds.
 */
package com.quavovo.hsing.activity;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.room.kroom.bean.MRSettingOptionBean;
import com.quavovo.hsing.room.kroom.adapter.CharmOptionAdapter;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class KRoomMRCharmSettingActivity extends BasicActivity implements
    CharmOptionAdapter.OptionSelectListener {

  @BindView(R.id.save)
  HSingTextXView mSave;
  @BindView(R.id.title)
  HSingTextXView mTitle;
  @BindView(R.id.rv_options)
  RecyclerView mRvOptions;
  @BindView(R.id.description)
  HSingTextXView mDescription;
  /**
   * Holds the option that will be saved. It is the room's stored value when room info exists and
   * the int default 0 otherwise. onOptionSelected overwrites it.
   */
  private int charmClean;

  private Unbinder unbinder;


  private void setupViews() {
    mSave.setText(HSingApplication.getResString(R.string.save));
    mTitle.setText(HSingApplication.getResString(R.string.charm_setting_title));
    mDescription.setText(HSingApplication.getResString(R.string.charm_setting_description));

    // When there is no room info, charmClean stays 0 and that is the value the adapter receives as
    // the current choice.
    KRoomInfo roomInfo = RoomRouter.getRoomInfo();
    if (null != roomInfo) {
      charmClean = roomInfo.getPropers().getCharmClean();
    }

    // Each option pairs a numeric id, 0 or 1, with its label. The list always has exactly these
    // two entries.
    List<MRSettingOptionBean> dates = new ArrayList<>();
    dates.add(new MRSettingOptionBean(0,
        HSingApplication.getResString(R.string.charm_setting_option_clear_when_drop_mic)));
    dates.add(new MRSettingOptionBean(1,
        HSingApplication.getResString(R.string.charm_setting_option_clear_when_leave_room)));
    mRvOptions.setLayoutManager(new LinearLayoutManager(this));
    // The adapter gets the current value so it can mark the current choice. The listener set on
    // the next line routes taps back to onOptionSelected.
    CharmOptionAdapter adapter = new CharmOptionAdapter(this, dates, charmClean);
    adapter.setListener(this);
    mRvOptions.setAdapter(adapter);
    mRvOptions.setHasFixedSize(true);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
        DividerItemDecoration.VERTICAL);
    Drawable itemDecorationDrawable = getResources()
        .getDrawable(R.drawable.shape_f2f2f2);
    // The divider is 360dp wide and 0.33dp high, converted to pixels before use, so its height
    // stays a hairline on any screen density.
    itemDecorationDrawable.setBounds(0, 0, ScreenUtil.dpToPx(360f),
        ScreenUtil.dpToPx(0.33f));
    itemDecoration.setDrawable(itemDecorationDrawable);
    mRvOptions.addItemDecoration(itemDecoration);
  }

  @Override
  public void onOptionSelected(int option) {
    // Only the field changes here. Nothing reaches the room until save is clicked, so leaving the
    // screen without saving drops the choice.
    charmClean = option;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtils.setStatusBar(getWindow(), true);
    setContentView(R.layout.activity_kroom_multi_radio_charm_setting);

    // Binding must follow setContentView so the ids resolve to inflated views. The Unbinder is
    // kept so onDestroy can release them.
    unbinder = ButterKnife.bind(this);

    ToolbarHelper.setBackTitle(getToolbar(), this,
        HSingApplication.getResString(R.string.setting_charm), clickListener);
    getToolbar().setBackgroundColor(Color.TRANSPARENT);
    hideToolbarLine();

    // setupViews runs last because it writes to the fields that ButterKnife.bind has just filled.
    setupViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The binding's unbind throws if it is called a second time. Checking for null and then
    // nulling the field keeps it to one call.
    if (unbinder != null) {
      unbinder.unbind();
    }
    unbinder = null;
  }

  @OnClick({R.id.save})
  public void onViewClicked(View view) {
    // The int is sent as a decimal string, so 1 becomes "1". If the call returns false, the screen
    // stays open and no message is shown.
    boolean success = KRoomJNI.changeRoomCharmClean(String.valueOf(charmClean));
    if (success) {
      finish();
      // The toast uses the application context because the activity has already been told to
      // finish. The tip appears only when multi radio is not enabled.
      if (!RoomModuleHub.getGiftModule().isMultiRadioEnabled()) {
        ToastUtil.showPlainText(HSingApplication.getInstance(),
            HSingApplication.getResString(R.string.kroom_open_multi_radio_setting_tip));
      }
    }
  }
}
