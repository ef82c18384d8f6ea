/*
 * Bottom sheet listing pending requests to go on a seat, with two layouts chosen by showForMode:
 * mode 0 shows one button to apply or withdraw, and any other mode shows a bar to reload the list
 * or cancel everyone. The users list is shared with SeatApplyAdapter and with the caller that
 * passed it in; callers change it and then call refreshList or refreshWithLoading, which redraw
 * the rows and toggle the empty-state panel. Showing the dialog asks KRadioJNI for the request
 * list and raises a loading view, and while that view is visible taps on the bottom button and bar
 * buttons do nothing but record analytics.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KRadioJNI;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.SeatApplyAdapter;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialogView;

import java.util.ArrayList;

public class SeatApplyDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private RelativeLayout noDataLayout;
    private RecyclerView recyclerView;
    private TextView bottomBtn;
    private SeatApplyAdapter adapter;
    private LinearLayout callListBar;
    private TextView refreshBtn;
    private TextView hangupBtn;

    private TextView titleText;
    private TextView refreshText;
    private TextView hangupText;
    private TextView noDataText;
    //0 未申请,1 已申请
    private int applyState = 0;
    private ConfirmDialog cancelDialog;
    private LoadingDialogView loadingView;

    private Context context;
    /**
     * The same list object the caller passed in and the adapter renders, so removals made here are
     * seen by both.
     */
    private ArrayList<KRoomUserInfo> users;

    public SeatApplyDialog(Context context, ArrayList<KRoomUserInfo> users) {
        super(context, R.style.dialog);
        this.context = context;
        this.users = users;
        initViews();
    }

    /**
     * The empty panel is visible exactly when the list has no entries; call this after any change
     * to users.
     */
    private void updateEmptyState() {
        if (users.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.dialog_seat_apply, null);
        noDataLayout = (RelativeLayout) contentView.findViewById(R.id.nodata_rl);
        bottomBtn = (TextView) contentView.findViewById(R.id.bottom_tv);
        bottomBtn.setOnClickListener(this);

        callListBar = (LinearLayout) contentView.findViewById(R.id.call_list_bt);

        refreshBtn = (TextView) contentView.findViewById(R.id.call_list_refresh);
        hangupBtn = (TextView) contentView.findViewById(R.id.call_list_hangup);
        refreshBtn.setOnClickListener(this);
        hangupBtn.setOnClickListener(this);
        adapter = new SeatApplyAdapter(context, users);
        // A row tap accepts that applicant; each row's view carries its KRoomUserInfo as its tag.
        adapter.setClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // at most 8 users can be on seats
                if (KRoomHandler.getInstance().getSeatUsers().size() < 8) {
                    KRoomUserInfo userInfo = (KRoomUserInfo) v.getTag();
                    // The accept request is sent with 1 and the applicant's uid; only on true is
                    // the applicant dropped from the shared list and the view redrawn. With 7
                    // users already seated the request goes out, while at 8 the check above routes
                    // to the no-more-seat toast instead.
                    boolean result = KRadioJNI.confirmMultiLive(1, userInfo.getUid());
                    if (result) {
                        users.remove(userInfo);
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                } else {
                    CustomToast.showPlainText(getContext(), ResourceHelper.getInstance().getString(R.string.no_more_seat));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.seat_apply_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        titleText = (TextView) contentView.findViewById(butterknife.R.id.title);
        titleText.setText(ResourceHelper.getInstance().getString(R.string.seat_apply));
        refreshText = (TextView) contentView.findViewById(R.id.call_list_refresh);
        refreshText.setText(ResourceHelper.getInstance().getString(R.string.refresh));
        hangupText = (TextView) contentView.findViewById(R.id.call_list_hangup);
        hangupText.setText(ResourceHelper.getInstance().getString(R.string.cancel_all));
        noDataText = (TextView) contentView.findViewById(R.id.nodata_tv);
        noDataText.setText(ResourceHelper.getInstance().getString(R.string.no_people_apply_seat));
        // Sets the empty panel for the initial list before the dialog is first shown.
        updateEmptyState();
        loadingView = (LoadingDialogView) contentView.findViewById(R.id.loading);
    }

    /**
     * For callers that changed users; redraws rows and the empty panel without touching the
     * loading view.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public int getApplyState() {
        return applyState;
    }

    /**
     * Only state 0 updates the button text here; the applied label for state 1 is set on the next
     * showForMode or after a successful apply tap.
     */
    public void setApplyState(int applyState) {
        this.applyState = applyState;
        if (applyState == 0) {
            bottomBtn.setText(ResourceHelper.getInstance().getString(R.string.apply_up_seat));
        }
    }

    /**
     * Mode 0 shows the apply button with a label matching applyState; any other value hides it and
     * shows the refresh and cancel-all bar.
     */
    public void showForMode(int mode) {
        super.show();
        if (mode == 0) {
            callListBar.setVisibility(View.GONE);
            bottomBtn.setVisibility(View.VISIBLE);
            if (applyState == 1) {
                bottomBtn.setText(ResourceHelper.getInstance().getString(R.string.applyed));
            } else {
                bottomBtn.setText(ResourceHelper.getInstance().getString(R.string.apply_up_seat));
            }
        } else {
            callListBar.setVisibility(View.VISIBLE);
            bottomBtn.setVisibility(View.GONE);
        }

        // The list is requested on every showing; the spinner appears only when the request went
        // out, and with no network just a toast shows and the loading view is left as it was.
        if (NetworkUtils.isNetworkConnected()) {
            boolean result = KRadioJNI.getMultiMicReqList();
            if (result) {
                loadingView.show();
            } else {
                loadingView.hide();
            }
        } else {
            CustomToast.showStringById(getContext(), R.string.no_network);
        }
    }

    /**
     * Built on first use and kept, so later calls reuse the same confirm dialog and its two
     * listeners.
     */
    public void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new ConfirmDialog(context);
            cancelDialog.setGravity(Gravity.CENTER);
            cancelDialog.setMessage(ResourceHelper.getInstance().getString(R.string.cancel_apply));
            cancelDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new DialogHandle.OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle handler, int which) {
                    handler.dismiss();
                }
            });

            cancelDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new DialogHandle.OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle handler, int which) {
                    handler.dismiss();

                    // Withdrawal request; only a true result puts the apply label back on the
                    // bottom button.
                    boolean result = KRadioJNI.closeMultiLive();
                    if (result) {
                        bottomBtn.setText(ResourceHelper.getInstance().getString(R.string.apply_up_seat));
                    }
                }
            });
        }
        cancelDialog.show();
    }

    /**
     * Called once list data arrives; only a true result hides the spinner, so false keeps it up
     * and onClick keeps ignoring the buttons. Rows and the empty panel are redrawn either way.
     */
    public void refreshWithLoading(boolean result) {
        if (result) {
            loadingView.hide();
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Taps are ignored while the list is loading, so a second request cannot start before the
        // first one answers.
        if (loadingView.getVisibility() != View.VISIBLE) {
            if (NetworkUtils.isNetworkConnected()) {
                switch (view.getId()) {
                    case R.id.bottom_tv:
                        // Already applied: the sheet closes first and the confirm dialog takes its
                        // place.
                        if(applyState == 1) {
                            dismiss();
                            showCancelDialog();
                        } else {
                            // Applies for a seat; the state becomes 1 and the label changes only
                            // when the call returns true.
                            boolean result = KRadioJNI.callMultiLive();
                            if (result) {
                                bottomBtn.setText(ResourceHelper.getInstance().getString(R.string.applyed));
                                applyState = 1;
                            }
                        }
                        break;
                    case R.id.call_list_refresh:
                        boolean refreshed = KRadioJNI.getMultiMicReqList();
                        // As in `showForMode`, the spinner is shown only if the request was
                        // sent.
                        if (refreshed) {
                            loadingView.show();
                        }
                        break;
                    case R.id.call_list_hangup:
                        // The result is not checked: the local list is emptied and the sheet
                        // closed even if the call fails.
                        KRadioJNI.confirmMultiLive(0,0);
                        users.clear();
                        adapter.notifyDataSetChanged();
                        dismiss();
                        break;
                }
            } else {
                CustomToast.showStringById(getContext(), R.string.no_network);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is configured here, after the constructor has inflated contentView, so the
        // view already exists.
        Window dialogWindow = getWindow();
        dialogWindow.setContentView(contentView);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, a fixed 404.67 dp tall, anchored to the bottom, with the backdrop dimmed to
        // 60%.
        lp.height = ScreenUtil.dpToPx(404.67f);
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.6f;
        lp.windowAnimations = R.style.popWindow_animation;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
