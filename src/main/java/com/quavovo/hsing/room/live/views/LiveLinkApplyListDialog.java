/*
 * Shows a bottom-anchored dialog that lists the users queued to link mic in a live room. The host
 * can switch the queue on or off, refresh it, clear it, or accept one applicant. Each action sends
 * a LiveRoomJNI command. Two LiveData observers on a shared LiveRoomViewModel, the user list and
 * the turnCallList flag, choose which state is visible: the loading spinner, the empty view
 * (layoutSecond), or the list with its bottom bar (rootLayout). onCreateView sets binding first.
 * onActivityCreated then wires listeners, registers the observers and seeds turnCallList from the
 * current room info, and callingState is held true from onStart until onDestroyView.
 */
package com.quavovo.hsing.room.live.views;

import JNI.pack.LiveRoomJNI;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LoadingListBinding;
import com.valtemex.hsing.databinding.UserProfileBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.mvvm.BindingAdapter;
import com.quavovo.hsing.mvvm.DataBindingHolder;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomViewModel;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.NickLayout;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * 直播连麦申请列表弹窗
 */
public final class LiveLinkApplyListDialog extends DialogFragment implements View.OnClickListener {

    /**
     * A single adapter instance lives as long as the fragment; the observers, the switch and the
     * buttons all replace or edit its items.
     */
    private final LiveLinkApplyListAdapter adapter = new LiveLinkApplyListAdapter();//排麦人员列表适配
    /**
     * Set in onCreateView; every other method reads it without a null check, so they must run
     * after onCreateView.
     */
    private LoadingListBinding binding;

    /**
     * Resolved on the first getValue call; the store comes from ViewModelStoreProvider.instance
     * rather than this fragment, so the LiveRoomViewModel is shared with other code using that
     * store and outlives the dialog.
     */
    private final Lazy<LiveRoomViewModel> viewModel = new ViewModelLazy<>(
            Reflection.getOrCreateKotlinClass(LiveRoomViewModel.class),
            ViewModelStoreProvider.instance,
            ViewModelFactoryProvider.instance
    );

    private HashMap _$_findViewCache;

    /**
     * 监听
     */
    private void observeData() {
        //排麦列表
        getLinkViewModel().getUserList().observe(getViewLifecycleOwner(), new Observer<List<? extends LRoomUserInfo>>() {
            @Override
            public final void onChanged(final List<? extends LRoomUserInfo> userInfos) {
                //隐藏加载
                binding.loadingView.hideLoading();
                // A null turnCallList value counts as closed.
                final boolean callListOpen = CommonExtKt.getValueOrDefault(getLinkViewModel().getTurnCallList(), false);
                if (callListOpen) {  //连麦模式开启
                    // Items are set before the empty check, so a null or empty list also resets
                    // the adapter.
                    adapter.setItems(userInfos);
                    if (userInfos == null || userInfos.isEmpty()) {
                        LinearLayout linearLayout = binding.layoutSecond;
                        Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
                        CommonExtKt.visible(linearLayout);
                        // Returning here leaves rootLayout as it was; after a refresh through
                        // showCallList it stays hidden when no one has applied.
                        return;
                    } else {
                        LinearLayout linearLayout = binding.layoutSecond;
                        Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
                        CommonExtKt.gone(linearLayout);
                        RelativeLayout relativeLayout = binding.rootLayout;
                        Intrinsics.checkNotNullExpressionValue(relativeLayout, "mBinding.bottomLayout");
                        CommonExtKt.visible(relativeLayout);
                    }
                } else { //连麦模式关闭
                    // While the queue is closed, any list that still arrives is dropped and the
                    // empty view shown, so old applicants are not displayed.
                    adapter.setItems(null);
                    LinearLayout linearLayout = binding.layoutSecond;
                    Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
                    CommonExtKt.visible(linearLayout);
                    RelativeLayout relativeLayout = binding.rootLayout;
                    Intrinsics.checkNotNullExpressionValue(relativeLayout, "mBinding.bottomLayout");
                    CommonExtKt.gone(relativeLayout);
                }
            }
        });
        //排麦状态
        getLinkViewModel().getTurnCallList().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(final Boolean bool) {
                // The flag is seeded in onActivityCreated, and this observer receives it once the
                // view lifecycle becomes active, so opening the dialog with the queue on also
                // reaches showCallList from here.
                final boolean callListOpen = bool.booleanValue();
                if (callListOpen) {
                    showCallList();
                    return;
                }
                // Closing only stops the spinner and shows the empty view; the adapter is emptied
                // by the switch handler or the next userList value.
                binding.loadingView.hideLoading();
                final LinearLayout linearLayout = binding.layoutSecond;
                Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
                CommonExtKt.visible(linearLayout);
            }
        });
    }


    /*...加载排麦列表...*/
    private void showCallList() {
        // Resets to the loading state: bottom bar and empty view hidden, adapter emptied, then the
        // list is requested natively. The spinner stays until a userList value, a false
        // turnCallList, or the clear button hides it.
        RelativeLayout relativeLayout = binding.rootLayout;
        Intrinsics.checkNotNullExpressionValue(relativeLayout, "mBinding.bottomLayout");
        CommonExtKt.gone(relativeLayout);
        binding.loadingView.showLoading();
        LinearLayout linearLayout = binding.layoutSecond;
        Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
        CommonExtKt.gone(linearLayout);
        adapter.setItems(null);
        LiveRoomJNI.getCallList();
    }

    /**
     * 初始化
     */
    private void setupListeners() {
        // Layout clicks go to onClick, which tells tvSubtitle and tvTitle apart.
        binding.setClickListener(this);
        final LRoomInfo lRoomInfo = LiveRoomJNI.getCurrentRoomInfo();
        if (lRoomInfo != null && lRoomInfo.getPropers() != null) {//排麦状态
            // The checked state is restored before the change listener is attached below, so
            // restoring it sends no open or close command; turn_call_list of 1 means on, any other
            // value sets it off.
            SwitchButton switchButton = binding.switchButton;
            LRoomInfo.KProperty kproper = lRoomInfo.getPropers();
            Intrinsics.checkNotNullExpressionValue(kproper, "lRoomInfo.propers");
            switchButton.setChecked(kproper.getTurn_call_list() == 1);
        }

        //申请列表的开关
        SwitchButton switchButton = binding.switchButton;
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle sends the matching native command at once; on close the local list
                // is cleared without waiting for a userList update.
                if (isChecked) {
                    LiveRoomJNI.openCallList();
                    binding.switchButton.setChecked(true);
                } else {
                    LiveRoomJNI.closeCallList();
                    adapter.getItems().clear();
                    adapter.notifyDataSetChanged();
                    LinearLayout linearLayout = binding.layoutSecond;
                    Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
                    CommonExtKt.visible(linearLayout);
                    binding.switchButton.setChecked(false);
                }
                // Tracked after either branch.
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });

        adapter.setChildClickListener(new Function3<LRoomUserInfo, View, Integer, Unit>() {
            @Override
            public Unit invoke(LRoomUserInfo s, View view, Integer integer) {
                confirmApply(s, view, integer.intValue());
                return Unit.INSTANCE;
            }

            // Accepting sends the user's uid natively, removes that user from the local list by
            // equality, shows the empty state if no one is left, and then dismisses the dialog in
            // every case.
            void confirmApply(LRoomUserInfo item, View child, int position) {
                Intrinsics.checkNotNull(item);
                LiveRoomJNI.confirmApplyCall(item.uid);
                adapter.getItems().remove(item);
                adapter.notifyDataSetChanged();
                if (adapter.getItems().isEmpty()) {
                    LinearLayout linearLayout = binding.layoutSecond;
                    Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
                    CommonExtKt.visible(linearLayout);
                    RelativeLayout relativeLayout = binding.rootLayout;
                    Intrinsics.checkNotNullExpressionValue(relativeLayout, "mBinding.bottomLayout");
                    CommonExtKt.gone(relativeLayout);
                }
                dismiss();
            }
        });

        //排麦列表
        RecyclerView recyclerView = binding.recyclerView;
        Intrinsics.checkNotNullExpressionValue(recyclerView, "mBinding.rvApply");
        recyclerView.setAdapter(adapter);
    }

    /**
     * 界面
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        // Listeners and the adapter are wired before the observers, and turnCallList is written
        // only after its observer exists.
        super.onActivityCreated(bundle);
        setupListeners();
        observeData();
        LRoomInfo lRoomInfo = LiveRoomJNI.getCurrentRoomInfo();
        // True only when room info, its propers and turn_call_list == 1 are all present; for
        // example, a null room info gives false.
        boolean isCallOpen = lRoomInfo != null && null != lRoomInfo.getPropers() && lRoomInfo.getPropers().getTurn_call_list() == 1;
        // Stored in the shared view model; the turnCallList observer gets this value when the view
        // lifecycle starts, not immediately.
        getLinkViewModel().getTurnCallList().setValue(isCallOpen);
        // The visible state is set directly here because the observers do not deliver until the
        // view lifecycle is started.
        if (isCallOpen) {
            showCallList();
        } else {
            RelativeLayout relativeLayout = binding.rootLayout;
            Intrinsics.checkNotNullExpressionValue(relativeLayout, "mBinding.bottomLayout");
            CommonExtKt.gone(relativeLayout);
            binding.loadingView.hideLoading();
            LinearLayout linearLayout = binding.layoutSecond;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
            CommonExtKt.visible(linearLayout);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Refreshing re-enters the loading state and requests the list again.
        if (Intrinsics.areEqual(view, binding.tvSubtitle)) {//刷新排麦列表
            showCallList();
        } else if (Intrinsics.areEqual(view, binding.tvTitle)) {//清空排麦列表
            // The view is reset at once instead of waiting for a new userList value.
            LiveRoomJNI.clearCallList();
            adapter.setItems(null);
            binding.loadingView.hideLoading();
            LinearLayout linearLayout = binding.layoutSecond;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "mBinding.emptyView");
            CommonExtKt.visible(linearLayout);
            RelativeLayout relativeLayout = binding.rootLayout;
            Intrinsics.checkNotNullExpressionValue(relativeLayout, "mBinding.bottomLayout");
            CommonExtKt.gone(relativeLayout);
        }
        // Tracked for every click, including views other than these two.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar; the look comes from the KRoomModeDialog
        // theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.KRoomModeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The layout's generated binding is cast to LoadingListBinding; the cast throws
        // ClassCastException if the layout yields another binding class.
        ViewDataBinding inflate = DataBindingUtil.inflate(inflater, R.layout.dialog_live_link_apply, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "DataBindingUtil.inflate(…_apply, container, false)");
        binding = (LoadingListBinding) inflate;
        LoadingListBinding loadingListBinding = binding;
        if (loadingListBinding != null) {
            View root = loadingListBinding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "mBinding.root");
            return root;
        }
        // Reached only when binding is null; throwUninitializedPropertyAccessException throws, so
        // the following throw never executes.
        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the true set in onStart, so callingState is false once the dialog's view is
        // gone.
        getLinkViewModel().getCallingState().setValue(false);
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes need the dialog's window, which exists by onStart.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Intrinsics.checkNotNullExpressionValue(dialog, "dialog ?: return");
            Window window = dialog.getWindow();
            if (window != null) {
                Intrinsics.checkNotNullExpressionValue(window, "dialog.window ?: return");
                WindowManager.LayoutParams attributes = window.getAttributes();
                // FLAG_DIM_BEHIND works together with dimAmount below.
                attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                // The panel spans the full screen width.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                // On a 0 to 1 scale, where 0 is no dimming and 1 is fully dark, 0.2 gives a light
                // dim.
                attributes.dimAmount = 0.2f;
                // The fixed height of 357 dp is converted to pixels; at a density of 3.0 that is
                // about 1071 px.
                attributes.height = ScreenUtil.dpToPx(357.0f);
                // Gravity.BOTTOM anchors the panel to the bottom edge.
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
                // Set only when a window exists, so callingState is not raised if getDialog or
                // getWindow returns null.
                getLinkViewModel().getCallingState().setValue(true);
            }
        }
    }

    private LiveRoomViewModel getLinkViewModel() {
        // After the first call, the Lazy returns the same cached instance.
        return (LiveRoomViewModel) viewModel.getValue();
    }


    /**
     * Rows are inflated from item_live_applicant; BindingAdapter supplies the holder and calls
     * bindItem for each row.
     */
    public static final class LiveLinkApplyListAdapter extends BindingAdapter<LRoomUserInfo> {

        public LiveLinkApplyListAdapter() {
            super(R.layout.item_live_applicant);
        }

        @Override
        protected void bindItem(LRoomUserInfo item, DataBindingHolder holder) {
            Intrinsics.checkNotNullParameter(item, "item");
            Intrinsics.checkNotNullParameter(holder, "holder");
            UserProfileBinding binding = (UserProfileBinding) holder.getBinding();

            TextView textView = binding.subText;
            Intrinsics.checkNotNullExpressionValue(textView, "binding.tvIndex");
            // The index is 1-based: adapter position 0 shows "1", position 4 shows "5".
            textView.setText(String.valueOf(holder.getBindingAdapterPosition() + 1));
            binding.avatar.setUser(item);
            binding.nickLayout.setNick(item.getNick());
            NickLayout nick = binding.nickLayout;
            Intrinsics.checkNotNullExpressionValue(nick, "binding.nick");
            // Colour and size are set on every bind, so each row's nick gets the same styling
            // whatever NickLayout's defaults are.
            nick.getNickTextView().setTextColor(Color.parseColor("#0C0C0C"));
            NickLayout nickLayout = binding.nickLayout;
            Intrinsics.checkNotNullExpressionValue(nickLayout, "binding.nick");
            nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        }
    }

    /**
     * 埋点统计
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Reports the fragment's resume to Sensors analytics.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Reports the created view to Sensors analytics.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports visibility hint changes to Sensors analytics.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports hidden-state changes to Sensors analytics.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * Called from onDestroyView; does nothing when the cache map was never created.
     */
    public void clearViewCache() {
        HashMap hashMap = _$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
