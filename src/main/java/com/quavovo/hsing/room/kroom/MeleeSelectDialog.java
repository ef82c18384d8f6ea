/*
 * Shows a bottom-anchored dialog where the user picks one of three hand gestures and then
 * confirms. Tapping a gesture records its numeric code and restyles all three image views. Tapping
 * the confirm view sends the code to the ticket module and closes the dialog. The cost is shown,
 * and checked through the ticket module, only when mode is 2 or isPaid is true. An outside
 * countdown drives the title text through updateCountdown and dismisses the dialog when the time
 * reaches zero. Showing the dialog notifies the ticket module.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ToastUtil;

public final class MeleeSelectDialog extends CountdownDialog implements View.OnClickListener {
    /**
     * mode 2 or isPaid makes the dialog show cost and pass it to checkCost before submitting.
     */
    private final int mode;
    private final boolean isPaid;
    private final int cost;

    private final View rootView;

    private final TextView titleTv;
    private final TextView tipTv;
    private final TextView costTv;
    /**
     * Stays 0 until a gesture is tapped; confirming while it is 0 only shows a toast.
     */
    private int selectedChoice;
    /**
     * The drawable array, the view-id array and the SparseArray share the index i, so entry i of
     * each describes the same gesture.
     */
    private final int[] choiceDrawables = {R.drawable.melee_shitou, R.drawable.melee_jiandao, R.drawable.melee_bu};
    private final int[] choiceViewIds = {R.id.shitou, R.id.jiandao, R.id.bu};
    private final SparseArray<ImageView> choiceImageViews = new SparseArray<>();

    public MeleeSelectDialog(Context context, int mode, boolean isPaid, int cost) {
        super(context, R.style.dialog);

        this.mode = mode;
        this.isPaid = isPaid;
        this.cost = cost;

        // Inflated without a parent; it is attached later in onCreate through the window.
        rootView = getLayoutInflater().inflate(R.layout.dialog_melee_select, null);

        titleTv = rootView.findViewById(R.id.title_tv);
        tipTv = rootView.findViewById(R.id.chuquan_tip_tv);
        costTv = rootView.findViewById(R.id.cost_tv);

        ImageView image = rootView.findViewById(R.id.bg_iv);
        BackgroundBuilder builder = BackgroundBuilder.Companion.from(image);
        builder.setSolidColor(Color.parseColor("#5C6AE8"), 0);
        builder.setCornerRadii(ScreenUtil.dpToPxFloat(29), ScreenUtil.dpToPxFloat(29), 0, 0);

        image = rootView.findViewById(R.id.light_bg_iv);
        builder = BackgroundBuilder.Companion.from(image);
        // The second colour int has a zero alpha byte, so the gradient runs from opaque to fully
        // transparent.
        builder.setBackground(new int[]{0xFF3ED8FF, 0x3F4AEE}, GradientDrawable.Orientation.TOP_BOTTOM,
                0, 0, 0, 0);
        builder.setCornerRadii(ScreenUtil.dpToPxFloat(26), ScreenUtil.dpToPxFloat(26), 0, 0);

        View view = rootView.findViewById(R.id.chuquan_view);
        builder = BackgroundBuilder.Companion.from(view);
        builder.setBackground(new int[] {0xFFFFAE21, 0xFFFF5353}, GradientDrawable.Orientation.LEFT_RIGHT,
                0, ScreenUtil.dpToPxFloat(19), 0, 0);
        view.setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.chuquan_tv)).setText(HSingApplication.getResString(R.string.chuquan));

        // A layout resource id is never 0, so this call finds and sets up the three image views
        // and marks them all unselected.
        updateChoiceStates(0);

        /* when (mode == 2 || paid), show cost, else hide cost */
        if (this.mode == 2) {
            tipTv.setText(HSingApplication.getResString(R.string.mode_jiuji_cost_tip));
        } else {
            tipTv.setText(HSingApplication.getResString(R.string.mode_normal_cost_tip));
        }
        // When neither condition holds, the mode-based tip set just above is replaced by the paid
        // tip and the cost view is removed.
        if (this.mode == 2 || isPaid) {
            costTv.setVisibility(View.VISIBLE);
            costTv.setText(String.valueOf(this.cost));
        } else {
            costTv.setVisibility(View.GONE);
            tipTv.setText(HSingApplication.getResString(R.string.mode_normal_payed_tip));
        }
    }

    /**
     * On the first call each image view is looked up, given its drawable and wired to this
     * listener. On every call the view matching choiceViewId gets the selected background at full
     * alpha and the others get the unselected background at 0.6.
     */
    private void updateChoiceStates(int choiceViewId) {
        for (int i = 0, sz = choiceViewIds.length; i < sz; i++) {
            int viewId = choiceViewIds[i];
            if (choiceImageViews.get(i) == null) {
                choiceImageViews.set(i, rootView.findViewById(viewId));
                choiceImageViews.get(i).setImageResource(choiceDrawables[i]);
                choiceImageViews.get(i).setOnClickListener(this);
            }
            if (viewId == choiceViewId) {
                choiceImageViews.get(i).setBackgroundResource(R.drawable.melee_selected);
                choiceImageViews.get(i).setAlpha(1.0f);
            } else {
                choiceImageViews.get(i).setBackgroundResource(R.drawable.melee_unselected);
                choiceImageViews.get(i).setAlpha(0.6f);
            }
        }
    }

    /**
     * Any value of zero or below closes the dialog after the title has been updated.
     */
    public final void updateCountdown(int seconds) {
        titleTv.setText(StringFormatter.format2(HSingApplication.getResString(R.string.caiquan_time), seconds));

        if (seconds <= 0) {
            dismiss();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Choice codes: 1 = scissors, 2 = rock, 3 = paper.
        switch (v.getId()) {
            case R.id.shitou:
                selectedChoice = 2;
                updateChoiceStates(v.getId());
                break;
            case R.id.jiandao:
                selectedChoice = 1;
                updateChoiceStates(v.getId());
                break;
            case R.id.bu:
                selectedChoice = 3;
                updateChoiceStates(v.getId());
                break;
            case R.id.chuquan_view:
                // && binds tighter than ||, so a free dialog (mode not 2 and not paid) skips
                // checkCost; otherwise checkCost(cost) must return true. The cost check runs
                // before the empty-choice check.
                if (mode != 2 && !isPaid || RoomModuleHub.getTicketModule().checkCost(cost)) {
                    if (selectedChoice == 0) {
                        ToastUtil.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.please_chuquan));
                        // Each early return tracks the click itself, because these paths never
                        // reach the call at the end.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    RoomModuleHub.getTicketModule().submitChoice(selectedChoice);
                    dismiss();
                    // break leads to the shared tracking call below.
                    break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(rootView);
        }

        // If there is no window, the dialog keeps its default size, position and animation.
        WindowManager.LayoutParams lp = window != null ? window.getAttributes() : null;
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (lp != null) {
            // Together with MATCH_PARENT width, this keeps the dialog as a full-width panel at the
            // bottom of the screen.
            lp.gravity = Gravity.BOTTOM;
        }
        if (lp != null) {
            lp.windowAnimations = R.style.popWindow_animation;
        }
        if (window != null) {
            window.setAttributes(lp);
        }
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the module is told only once the dialog has been shown.
        RoomModuleHub.getTicketModule().onChoiceDialogShown();
    }
}
