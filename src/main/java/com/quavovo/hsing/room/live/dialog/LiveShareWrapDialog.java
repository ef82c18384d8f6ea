/*
 * Hosts a share popup inside an otherwise empty full-screen dialog fragment and ties the lifetimes
 * of the two together. After the activity is created, showSharePopup is posted to the root view.
 * On its first call it builds a SharePopupWindow with the given LiveRoomShareHandler, then shows
 * it at the bottom of the root. When the popup is dismissed, onDismiss dismisses this fragment.
 * When the fragment is destroyed, onDestroy detaches that listener and closes the popup.
 */
package com.quavovo.hsing.room.live.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.SingleRootBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.ui.songfriends.SharePopupWindow;
import com.quavovo.hsing.utils.LiveRoomShareHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class LiveShareWrapDialog extends DialogFragment implements PopupWindow.OnDismissListener {

    /**
     * Supplied by the constructor, which rejects null, and handed to the popup when it is built.
     */
    private final LiveRoomShareHandler shareHandler;
    /**
     * Null until the first showSharePopup call builds it; reused after that.
     */
    private SharePopupWindow sharePopup;
    /**
     * Set in onCreateView; readers throw if it is still null.
     */
    private SingleRootBinding binding;
    private HashMap findViewCache;

    /**
     * Accessor that lets the posted Runnable call the private showSharePopup.
     */
    public static final void access$showSharePopup(LiveShareWrapDialog dialog) {
        dialog.showSharePopup();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SingleRootBinding inflate = this.binding;
        if (inflate != null) {
            // Posting to the root view delays the popup until the root is attached to a window,
            // which showAtLocation needs from its anchor view.
            inflate.layoutRoot.post(new Runnable() {
                @Override
                public final void run() {
                    LiveShareWrapDialog.access$showSharePopup(LiveShareWrapDialog.this);
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    private final void showSharePopup() {
        // Only the first call builds and configures the popup; later calls skip straight to
        // showing it again.
        if (sharePopup == null) {
            FragmentActivity requireActivity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            sharePopup = new SharePopupWindow(requireActivity, shareHandler, ResourceHelper.getInstance().getString(R.string.invite_friends_play), false, 0);
            SharePopupWindow sharePopupWindow = sharePopup;
            if (sharePopupWindow != null) {
                sharePopupWindow.setOptionEnabled(false);
            }
            SharePopupWindow sharePopupWindow2 = sharePopup;
            if (sharePopupWindow2 != null) {
                // With this fragment as listener, closing the popup by any means also closes the
                // dialog through onDismiss.
                sharePopupWindow2.setOnDismissListener(this);
            }
        }
        BasePopupWindow basePopupWindow = sharePopup;
        if (basePopupWindow != null) {
            SingleRootBinding singleRootBinding = this.binding;
            if (singleRootBinding != null) {
                // This anchors the popup to the bottom with no offset.
                basePopupWindow.showAtLocation(singleRootBinding.layoutRoot, Gravity.BOTTOM, 0, 0);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BasePopupWindow basePopupWindow = sharePopup;
        if (basePopupWindow != null) {
            // The listener is removed first so that dismissing the popup here does not call back
            // into dismiss() on a fragment that is already being destroyed.
            sharePopup.setOnDismissListener(null);
            basePopupWindow.dismiss();
        }
    }

    public LiveShareWrapDialog(LiveRoomShareHandler liveRoomShareHandler) {
        Intrinsics.checkNotNullParameter(liveRoomShareHandler, "liveRoomShareHandler");
        this.shareHandler = liveRoomShareHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created to take effect.
        setStyle(STYLE_NO_TITLE, R.style.LiveShareWrapDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        ViewDataBinding inflate = DataBindingUtil.inflate(inflater, R.layout.layout_dialog_share_wrap, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "DataBindingUtil.inflate(\u2026e_wrap, container, false)");
        SingleRootBinding singleRootBinding = (SingleRootBinding) inflate;
        this.binding = singleRootBinding;
        if (singleRootBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        View r = singleRootBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(r, "binding.root");
        return r;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Intrinsics.checkNotNullExpressionValue(dialog, "dialog ?: return");
            Window window = dialog.getWindow();
            if (window != null) {
                Intrinsics.checkNotNullExpressionValue(window, "dialog.window ?: return");
                WindowManager.LayoutParams attributes = window.getAttributes();
                // MATCH_PARENT in both directions with bottom gravity, so the popup can be
                // anchored anywhere on screen.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Runs when the popup closes and dismisses the wrapping dialog, so no empty full-screen
        // window is left behind.
        dismiss();
    }

    public void clearFindViewCache() {
        HashMap findViewCache = this.findViewCache;
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewCache();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // As in the other tracking overrides, super runs first and the event is then reported to
        // the Sensors Data SDK.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
