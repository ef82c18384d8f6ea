/*
 * Settings screen for one fan's cherish membership. It receives a CherishFansInfo as the
 * "fans_info" extra, shows its expire date, and asks the shared LiveCherishViewModel for fresh
 * data by gid. The fans-summary observer then replaces mFansInfo and resyncs the auto-pay switch.
 * Toggling the switch sends modifyRenewStatus. The renew-status observer applies or undoes that
 * change and shows a message. The screen also opens the rules page from the handbook row and
 * finishes itself when the room's event bus reports the live has ended.
 */
package com.quavovo.hsing.room.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.ActivityCherishSettingFansBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.room.live.base.EmptyRoomListener;
import com.quavovo.hsing.room.live.base.RoomEventDispatcher;
import com.quavovo.hsing.room.live.bean.CherishFansInfo;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder;
import com.quavovo.hsing.views.CustomToast;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class LiveCherishSettingFansActivity extends BasicActivity implements View.OnClickListener {

    private ActivityCherishSettingFansBinding mBinding;
    private CherishFansInfo mFansInfo;
    private final LiveCherishViewModel mViewModel;
    private final EmptyRoomListener mRoomCallback;

    public LiveCherishSettingFansActivity() {
        // Same provider setup as the list fragment, so this screen reads and writes the view model
        // held in SharedViewModelHolder's store.
        ViewModel viewModel = new ViewModelProvider(SharedViewModelHolder.getInstance().getStoreHolder()).get(LiveCherishViewModel.class);
        this.mViewModel = (LiveCherishViewModel) viewModel;
        // Registered on the room event bus in onCreate and unregistered in onDestroy. The end of
        // the live (the finish-live notice) finishes this screen.
        this.mRoomCallback = new EmptyRoomListener() {
            @Override
            public void onLiveFinishNotify(LRoomUserInfo info, JSONObject object) {
                super.onLiveFinishNotify(info, object);
                LiveCherishSettingFansActivity.this.finish();
            }
        };
    }

    private void initTitleBar() {
        ToolbarHelper.setBackTitleStyled(getToolbar(), this, HSingApplication.getAppString(R.string.cherish_setting_1), this.clickListener, R.style.BlackTitleStyle4);
        hideToolbarLine();
    }

    private void observeAutoPayState() {
        SingleLiveEvent<HashMap<Integer, Resource<Boolean>>> renewStatusMap;
        LiveCherishViewModel liveCherishViewModel = this.mViewModel;
        // This observer is registered in onCreate before mBinding is assigned, and its callback
        // uses mBinding.
        if (liveCherishViewModel != null && (renewStatusMap = liveCherishViewModel.getRenewStatusMap()) != null) {
            renewStatusMap.observe(this, new Observer<HashMap<Integer, Resource<Boolean>>>() {
                @Override
                public void onChanged(HashMap<Integer, Resource<Boolean>> hashMap) {
                    Set<Integer> set = hashMap.keySet();
                    int[] keys = CollectionsKt.toIntArray(set);
                    // Only the entry under the first key in the map's iteration order is read, so
                    // the map is expected to hold at least one entry.
                    Resource<Boolean> resource = hashMap.get(keys[0]);
                    int autoPay = 0;
                    CherishFansInfo fansInfo = mFansInfo;
                    // The value captured here is the auto-pay state from before the request. It is
                    // used both to undo the switch and to compute the new state.
                    Integer valueOf = fansInfo != null ? fansInfo.is_auto() : null;
                    Boolean hasError;
                    // A non-empty error message counts as failure. A null or empty message falls
                    // through to checking resource.data.
                    if (resource != null && resource.errorInfo != null && resource.errorInfo.message != null) {
                        hasError = resource.errorInfo.message.length() > 0;
                    } else {
                        hasError = false;
                    }
                    if (hasError) {
                        String message = null;
                        if (resource != null && resource.errorInfo != null) {
                            message = resource.errorInfo.message;
                        }
                        CustomToast.showPlainText(LiveCherishSettingFansActivity.this, message);
                        SwitchButton switchButton = mBinding.switchButtonAutoPay;
                        // Restore the switch to the state before the request
                        switchButton.setChecked(valueOf != null && valueOf.intValue() == 1);
                    } else {
                        Boolean bool = resource.data;
                        if (Boolean.TRUE.equals(bool)) {
                            // On success the stored flag flips. If is_auto was 1 it becomes 0, and
                            // if it was 0 or missing it becomes 1.
                            if (valueOf == null || valueOf.intValue() != 1) {
                                autoPay = 1;
                            }
                            CherishFansInfo fansInfo2 = mFansInfo;
                            if (fansInfo2 != null) {
                                fansInfo2.set_auto(autoPay);
                            }
                            CustomToast.showPlainText(LiveCherishSettingFansActivity.this, HSingApplication.getAppString(R.string.save_succ));
                            // The expire tip depends on is_auto, so it is re-evaluated after the
                            // stored flag changes.
                            updateExpireTips();
                            return;
                        }
                        // When data is false or null, the request is treated as failed: the switch
                        // goes back to the stored state and a network tip is shown.
                        SwitchButton switchButton2 = mBinding.switchButtonAutoPay;
                        switchButton2.setChecked(valueOf != null && valueOf.intValue() == 1);
                        CustomToast.showPlainText(LiveCherishSettingFansActivity.this, HSingApplication.getAppString(R.string.net_is_invalid_tip));
                    }
                }
            });
        }
    }

    private void updateExpireTips() {
        CherishFansInfo fansInfo = this.mFansInfo;
        boolean isGuard = true;
        // The tip is shown only when guard_type is 1 or 2 and is_auto is 1. For example,
        // guard_type 2 with is_auto 1 shows it, while guard_type 2 with is_auto 0, or guard_type
        // 3, hides it.
        boolean isAuto = fansInfo != null && fansInfo.is_auto() == 1;
        CherishFansInfo fansInfo2 = this.mFansInfo;
        if ((fansInfo2 == null || fansInfo2.getGuard_type() != 1) && ((fansInfo2 = this.mFansInfo) == null || fansInfo2.getGuard_type() != 2)) {
            isGuard = false;
        }
        if (isGuard) {
            if (isAuto) {
                this.mBinding.tvCherishExpireTips.setVisibility(View.VISIBLE);
                return;
            }
            this.mBinding.tvCherishExpireTips.setVisibility(View.GONE);
            return;
        }
        this.mBinding.tvCherishExpireTips.setVisibility(View.GONE);
    }

    private void openHandbook() {
        Intent intent = new Intent(this, BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.treasureGroupRuleUrl);
        startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the handbook row opens the rules page. The click is reported to the tracking helper
        // on both paths.
        if ((view != null ? Integer.valueOf(view.getId()) : null) == null || view.getId() != R.id.cl_cherish_handbook) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        openHandbook();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        observeAutoPayState();
        ViewDataBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_cherish_setting_fans);
        this.mBinding = (ActivityCherishSettingFansBinding) binding;
        BackgroundBuilder.BuilderFactory builderFactory = BackgroundBuilder.factory;
        ConstraintLayout constraintLayout = this.mBinding.clCherishAutoPay;
        // Both cards get a white solid background, with 5dp converted to pixels as the second
        // argument.
        builderFactory.create(constraintLayout).setSolidColor(HSingApplication.getAppColor(R.color.white), ScreenUtil.dpToPxFloat(5.0f));
        BackgroundBuilder.BuilderFactory builderFactory2 = BackgroundBuilder.factory;
        ConstraintLayout constraintLayout2 = this.mBinding.clCherishHandbook;
        builderFactory2.create(constraintLayout2).setSolidColor(HSingApplication.getAppColor(R.color.white), ScreenUtil.dpToPxFloat(5.0f));
        RoomEventDispatcher eventBus = LiveRoomService.companion.getInstance().getEventBus();
        if (eventBus != null) {
            // Registered here and removed in onDestroy, so the bus stops calling this listener
            // once the activity is destroyed.
            eventBus.register(this.mRoomCallback);
        }
        CherishFansInfo serializableExtra = (CherishFansInfo) getIntent().getSerializableExtra("fans_info");
        this.mFansInfo = serializableExtra;
        if (serializableExtra != null) {
            CharSequence expire_time = serializableExtra.getExpire_time();
            // The date line is filled only when expire_time is non-empty. The value must be a
            // numeric string, since Long.parseLong throws on anything else.
            if (!(expire_time == null || expire_time.length() == 0)) {
                TextView textView = this.mBinding.tvCherishExpireTime;
                String format = HSingApplication.getAppString(R.string.guard_star_expire_time_1);
                Object[] objArr = new Object[1];
                CherishFansInfo cherishFansInfo = this.mFansInfo;
                String expireTime = cherishFansInfo != null ? cherishFansInfo.getExpire_time() : null;
                Objects.requireNonNull(expireTime);
                objArr[0] = TimeFormatUtil.formatDateOnly(Long.parseLong(expireTime));
                textView.setText(TextUtil.format(format, objArr));
            }
        }
        // Without the "fans_info" extra, no summary observer is attached and no refresh is
        // requested.
        if (this.mFansInfo != null) {
            LiveCherishViewModel liveCherishViewModel = this.mViewModel;
            if (liveCherishViewModel != null) {
                SingleLiveEvent<CherishFansInfo> fansSummary = liveCherishViewModel.getFansSummary();
                if (fansSummary != null) {
                    fansSummary.observe(this, new Observer<CherishFansInfo>() {
                        @Override
                        public void onChanged(CherishFansInfo cherishFansInfo) {
                            // The server copy replaces the intent copy. setChecked here fires
                            // onCheckedChanged, but isPressed is false then, so no request is
                            // sent.
                            mFansInfo = cherishFansInfo;
                            CherishFansInfo fansInfo = mFansInfo;
                            boolean isAuto = fansInfo != null && fansInfo.is_auto() == 1;
                            SwitchButton switchButton = mBinding.switchButtonAutoPay;
                            switchButton.setChecked(isAuto);
                            updateExpireTips();
                        }
                    });
                }
            }
            LiveCherishViewModel liveCherishViewModel2 = this.mViewModel;
            if (liveCherishViewModel2 != null) {
                CherishFansInfo cherishFansInfo = this.mFansInfo;
                Integer gid = cherishFansInfo != null ? cherishFansInfo.getGid() : null;
                // A missing gid throws here, so the intent's fans info must carry one.
                Objects.requireNonNull(gid);
                liveCherishViewModel2.loadFansInfo(gid);
            }
        }
        this.mBinding.clCherishHandbook.setOnClickListener(this);
        initTitleBar();
        this.mBinding.switchButtonAutoPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only react to the user's own toggles
                if (compoundButton.isPressed()) {
                    CherishFansInfo fansInfo = mFansInfo;
                    // The request value is derived from the stored state, not from isChecked.
                    // is_auto 0 asks for 1, and any other value asks for 0. mFansInfo only changes
                    // when the renew-status observer reports success.
                    int autoPay = fansInfo != null && fansInfo.is_auto() == 0 ? 1 : 0;
                    LiveCherishViewModel viewModel = mViewModel;
                    CherishFansInfo fansInfo2 = mFansInfo;
                    Integer gid = fansInfo2 != null ? fansInfo2.getGid() : null;
                    Objects.requireNonNull(gid);
                    viewModel.modifyRenewStatus(0, gid, autoPay);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RoomEventDispatcher eventBus = LiveRoomService.companion.getInstance().getEventBus();
        if (eventBus != null) {
            // The unregister uses the same listener instance that was registered in onCreate.
            eventBus.unregister(this.mRoomCallback);
        }
    }
}
