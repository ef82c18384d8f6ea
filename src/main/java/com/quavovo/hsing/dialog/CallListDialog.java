/*
 * Shows a bottom sheet listing users from the mic request list. Refresh asks the native layer for
 * the list again, and hang-up ends the live link and clears the list. The caller owns the list: it
 * is passed in and handed to the adapter, and the caller fills it and then calls refreshList or
 * refreshAdapter to redraw. The loading view appears when a request is sent and is hidden through
 * refreshList(true). While it is visible, taps on both actions are ignored.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KRadioJNI;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.UserLinkAdapter;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialogView;

import java.util.ArrayList;

public class CallListDialog extends BaseDialog implements View.OnClickListener {
    private View contentView;
    private TextView refreshTv;
    private TextView hangupTv;
    private RecyclerView recyclerView;
    private UserLinkAdapter adapter;
    private LoadingDialogView loadingView;
    /**
     * The same list object the caller passed in. It is stored without copying, so clear() on
     * hang-up also empties the caller's list.
     */
    private ArrayList<KRoomUserInfo> users;

    public CallListDialog(Context context, ArrayList<KRoomUserInfo> users) {
        super(context, R.style.dialog);
        this.users = users;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_call_list, null);
        refreshTv = contentView.findViewById(R.id.call_list_refresh);
        refreshTv.setText(ResourceHelper.getInstance().getString(R.string.refresh));
        refreshTv.setOnClickListener(this);

        hangupTv = contentView.findViewById(R.id.call_list_hangup);
        hangupTv.setOnClickListener(this);
        hangupTv.setText(ResourceHelper.getInstance().getString(R.string.hangup_all));

        recyclerView = contentView.findViewById(R.id.call_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        adapter = new UserLinkAdapter(context, this.users);
        recyclerView.setAdapter(adapter);

        loadingView = contentView.findViewById(R.id.loading);
        ((TextView)contentView.findViewById(R.id.tv_call_list)).setText(ResourceHelper.getInstance().getString(R.string.call_list));
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called after the requested list arrives. Pass true to hide the loading view, which also lets
     * onClick respond to the buttons again.
     */
    public void refreshList(boolean finishLoading) {
        if (finishLoading) {
            loadingView.hide();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setContentView(contentView);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A fixed 320dp sheet spanning the full width, with the screen behind dimmed to 60%.
        lp.height = ScreenUtil.dpToPx(320);
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.6f;
        lp.windowAnimations = R.style.popWindow_animation;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Clicks that arrive while a request is pending do nothing, but they are still reported to
        // analytics below.
        if (loadingView.getVisibility() != View.VISIBLE) {
            switch (v.getId()) {
                case R.id.call_list_refresh:
                    if (NetworkUtils.isNetworkConnected()) {
                        // The loading view is shown only when the request call returns true.
                        // Otherwise nothing changes and the buttons stay active.
                        if (KRadioJNI.getMicReqList()) {
                            loadingView.show();
                        }
                    } else {
                        CustomToast.showStringById(getContext(), R.string.no_network);
                    }
                    break;
                case R.id.call_list_hangup:
                    // Ends the link natively, then clears local state before closing: the shared
                    // list, the adapter rows, and the static linkedUid, so no row stays marked as
                    // linked.
                    KRadioJNI.confirmLive(0,0);
                    users.clear();
                    adapter.notifyDataSetChanged();
                    UserLinkAdapter.linkedUid = 0;
                    dismiss();
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void show() {
        super.show();
        // Each show fetches the list again. With no network a toast appears, and the loading view
        // keeps whatever visibility it had.
        if (NetworkUtils.isNetworkConnected()) {
            if (KRadioJNI.getMicReqList()) {
                loadingView.show();
            } else {
                loadingView.hide();
            }
        } else {
            CustomToast.showStringById(getContext(), R.string.no_network);
        }
    }
}
