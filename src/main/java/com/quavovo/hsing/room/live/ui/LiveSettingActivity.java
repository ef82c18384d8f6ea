/*
 * Shows a live-room settings screen whose visible rows depend on the "role" extra, and sends each
 * tap to a detail screen. For role 400 a tap opens the BlackBlock or Manager screen at once. For
 * any other role a tap first shows a blocking dialog and requests base info from the view model.
 * The base-info observer then dismisses the dialog and passes the returned status, together with
 * the remembered clickedViewId, to handleStatus. The resolution row's label comes first from the
 * getLivePx result, then from what the resolution picker returns.
 */
package com.quavovo.hsing.room.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.AbstractPanelBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.room.live.bean.LiveBaseInfo;
import com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution;
import com.quavovo.hsing.room.live.viewmodel.LiveSettingViewModel;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.ToastUtil;

import com.google.gson.JsonObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

public final class LiveSettingActivity extends BasicActivity implements View.OnClickListener {

    private AbstractPanelBinding mBinding;
    /**
     * Stays 10 when the intent carries no "role" extra; the value 400 selects the reduced layout
     * here and direct navigation in onClick.
     */
    private int role = 10;
    /**
     * Cleared once the resolution picker returns, so a later getLiveResolution emission cannot
     * overwrite the label the user just chose.
     */
    private boolean firstLoad = true;
    /**
     * Keeps the tapped row's id across the asynchronous base-info request, because handleStatus
     * reads it only when the result arrives.
     */
    private int clickedViewId;
    private int roomId;
    /**
     * Holds a SnapshotResolution ordinal; it is sent to LivePxSettingActivity as "type" and
     * replaced by that activity's result.
     */
    private int resolutionType;//设置界面：画质
    private int fromSource;

    private final Lazy viewModelDelegate;
    private final Lazy loadingDialogDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewDataBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_live_setting);
        mBinding = (AbstractPanelBinding) binding;

        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.live_setting, clickListener);

        role = getIntent().getIntExtra("role", 10);
        roomId = getIntent().getIntExtra("rid", 0);
        fromSource = getIntent().getIntExtra("from", 0);

        mBinding.setClickListener(this);
        mBinding.setLifecycleOwner(this);

        // With role 400 no observer is registered and getLivePx is never called, so onClick must
        // not rely on the base-info round trip for this role.
        if (role == 400) {
            mBinding.lyCover.setVisibility(View.GONE);
            mBinding.lyBlackBlock.setVisibility(View.VISIBLE);
            mBinding.lyStageAssist.setVisibility(View.GONE);
            mBinding.lyManager.setVisibility(View.VISIBLE);
            mBinding.lyLivePx.setVisibility(View.GONE);
        } else {
            mBinding.lyCover.setVisibility(View.VISIBLE);
            mBinding.lyBlackBlock.setVisibility(View.VISIBLE);
            mBinding.lyStageAssist.setVisibility(View.VISIBLE);
            mBinding.lyManager.setVisibility(View.VISIBLE);
            mBinding.lyLivePx.setVisibility(View.VISIBLE);

            getViewModel().getBaseInfo().observe(this, new Observer<Resource<LiveBaseInfo>>() {
                @Override
                public void onChanged(Resource<LiveBaseInfo> resource) {
                    // Dismissing before the branch closes the dialog on both success and failure.
                    getLoadingDialog().dismiss();
                    // Null data is treated as a failed request, and its error message is shown
                    // instead of navigating.
                    if (resource.data == null) {
                        ToastUtil.showPlainText(LiveSettingActivity.this, resource.errorInfo.message);
                    } else {
                        handleStatus(resource.data.getStatus());
                    }
                }
            });
            getViewModel().getLiveResolution().observe(this, new Observer<Resource<JsonObject>>() {
                @Override
                public void onChanged(Resource<JsonObject> resource) {
                    if (!firstLoad) {
                        return;
                    }
                    if (resource.data != null && resource.data.has("live_resolution")) {

                        resolutionType = resource.data.get("live_resolution").getAsInt();
                        // PX720 and PX0 both map to the 720 label; for example, PX480's ordinal
                        // shows px_480. An ordinal matching no branch leaves the title unchanged.
                        if (resolutionType == SnapshotResolution.PX720.ordinal() ||
                                resolutionType == SnapshotResolution.PX0.ordinal()) {
                            mBinding.titleView.setText(R.string.px_720);
                        } else if (resolutionType == SnapshotResolution.PX360.ordinal()) {
                            mBinding.titleView.setText(R.string.px_360);
                        } else if (resolutionType == SnapshotResolution.PX480.ordinal()) {
                            mBinding.titleView.setText(R.string.px_480);
                        } else if (resolutionType == SnapshotResolution.PX540.ordinal()) {
                            mBinding.titleView.setText(R.string.px_540);
                        }
                    }
                }
            });
            // Its result reaches the getLiveResolution observer registered just above.
            getViewModel().getLivePx();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing result intent is ignored, so the label and resolutionType keep their previous
        // values.
        if (data != null) {
            // Request code 1 matches the one used when launching LivePxSettingActivity in
            // handleStatus.
            if (requestCode == 1) {
                firstLoad = false;
                resolutionType = data.getIntExtra("type", 0);
                mBinding.titleView.setText(data.getStringExtra("px"));
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Taps while the dialog is showing are dropped, which prevents a second base-info request
        // from starting; the click is still tracked below.
        if (!getLoadingDialog().isShowing()) {
            int id = v.getId();
            clickedViewId = id;
            if (role == 400) {
                if (id == mBinding.lyBlackBlock.getId()) {
                    startActivity(new Intent(this, BlackBlockActivity.class).putExtra("rid", roomId));
                } else if (id == mBinding.lyManager.getId()) {
                    startActivity(new Intent(this, LiveManagerActivity.class).putExtra("role",role).putExtra("rid",roomId));
                }
            } else {
                // The dialog is non-cancelable, so it stays up until the base-info observer
                // dismisses it.
                getLoadingDialog().show();
                getViewModel().getLiveBaseInfo();
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Status 1 opens the screen for the row in clickedViewId, and statuses 2 to 8 show a toast.
     * Any other status does nothing beyond the dialog dismissal already done.
     */
    private final void handleStatus(int status) {
        switch (status) {
            case 1: {
                int id = clickedViewId;
                if (id == mBinding.lyCover.getId()) {
                    startActivity(new Intent(this, LiveCoverActivity.class));
                } else if (id == mBinding.lyBlackBlock.getId()) {
                    startActivity(new Intent(this, BlackBlockActivity.class).putExtra("rid", roomId));
                } else if (id == mBinding.lyStageAssist.getId()) {
                    startActivity(new Intent(this, StageAssistActivity.class));
                } else if (id == mBinding.lyManager.getId()) {
                    startActivity(new Intent(this, LiveManagerActivity.class).putExtra("role", role).putExtra("rid", roomId).putExtra("from",fromSource));
                } else if (id == mBinding.lyLivePx.getId()) {
                    // Passes the current resolutionType to the picker and waits for the result
                    // that onActivityResult handles.
                    startActivityForResult(new Intent(this, LivePxSettingActivity.class).putExtra("type", resolutionType), 1);
                }
                break;
            }
            case 2:
            case 3:
                ToastUtil.showPlainText(this, CommonExtKt.getStringRes(R.string.live_anchor_ban));
                break;
            case 4:
                ToastUtil.showPlainText(this, CommonExtKt.getStringRes(R.string.live_no_permission_tip));
                break;
            case 5:
                ToastUtil.showPlainText(this, CommonExtKt.getStringRes(R.string.live_bind_phone_tip));
                break;
            case 6:
            case 7:
            case 8:
                ToastUtil.showPlainText(this, CommonExtKt.getStringRes(R.string.live_anchor_audit_tip));
                break;
        }
    }


    private final LoadingDialog getLoadingDialog() {
        Lazy delegate = this.loadingDialogDelegate;
        return (LoadingDialog) delegate.getValue();
    }

    /**
     * On first call, ViewModelLazy obtains the view model from the activity's store using the
     * default factory; later calls return the same instance.
     */
    private final LiveSettingViewModel getViewModel() {
        Lazy delegate = this.viewModelDelegate;
        return (LiveSettingViewModel) delegate.getValue();
    }

    public LiveSettingActivity() {
        Function0 factoryProducer = new DefaultFactoryGetter(this);
        // Only the lazy wrapper is built here; the getters read the activity's store and factory
        // when first invoked, which happens in onCreate.
        this.viewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveSettingViewModel.class), new ViewModelStoreGetter(this), factoryProducer);
        this.loadingDialogDelegate = LazyKt.lazy(new Function0<LoadingDialog>() {
            @Override
            public final LoadingDialog invoke() {
                LoadingDialog dialog = new LoadingDialog(LiveSettingActivity.this);
                // Back presses and outside touches cannot close the dialog, so a pending request
                // always ends with the observer's dismiss.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }
        });
    }

}
