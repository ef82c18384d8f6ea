/*
 * Bottom sheet for choosing up to three medals to wear from a grid. updateMedals shows the sheet
 * and loads the full list and the current selection. Grid taps come back through an
 * IntPairCallback that toggles a medal in selectedMedals, keeps the three-medal limit and redraws
 * both the three preview slots and the adapter's chosen state. Save joins the selected ids into a
 * comma-separated string for MedalUtils.adornMedals and closes; the close button only dismisses.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.MedalAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.MedalUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.AppDialog;
import com.quavovo.hsing.views.CustomToast;

import java.util.ArrayList;

public final class MedalChooseDialog extends AppDialog {

    private final View contentView;
    private MedalAdapter adapter;
    private final GridView gridView;
    /**
     * The adapter receives this same list instance, so updateMedals refills it in place instead of
     * replacing it.
     */
    private final ArrayList<Medal> medals;
    /**
     * Ordered selection of at most three; entry i is drawn in medalImages[i].
     */
    private final ArrayList<Medal> selectedMedals;
    /**
     * Preview slots 0 to 2, filled in the constructor once the adapter is set.
     */
    private ImageView[] medalImages;
    private final LinearLayout emptyTipLayout;

    public MedalChooseDialog(Context context) {
        super(context, R.style.dialog);
        medals = new ArrayList();
        selectedMedals = new ArrayList();
        medalImages = new ImageView[3];
        contentView = View.inflate(context, R.layout.dialog_medal_choose, null);
        BackgroundBuilder background = BackgroundBuilder.factory.create(contentView);
        background.setSolidColor(Color.parseColor("#FAFAFA"), 0.0f);
        background.setCornerRadii2(ScreenUtil.dpToPxFloat(14.0f), ScreenUtil.dpToPxFloat(14.0f), 0.0f, 0.0f);
        ((TextView) contentView.findViewById(R.id.dialog_medal_choose_title)).setText(HSingApplication.getAppString(R.string.choose_medal));
        ((TextView) contentView.findViewById(R.id.dialog_medal_choose_save)).setText(HSingApplication.getAppString(R.string.save2));
        BackgroundBuilder.factory.create(contentView.findViewById(R.id.dialog_medal_choose_save)).setBackground(new int[]{HSingApplication.getAppColor(R.color.zhuti_jianbian_start), HSingApplication.getAppColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(13.5f), 0, 0);
        BackgroundBuilder.factory.create(contentView.findViewById(R.id.dialog_medal_choose_subbg)).setStroke(HSingApplication.getAppColor(R.color.pure_white), ScreenUtil.dpToPxFloat(10.0f), ScreenUtil.dpToPx(0.33f), HSingApplication.getAppColor(R.color.bg_color));
        BackgroundBuilder.factory.create(contentView.findViewById(R.id.rl1)).setStroke(HSingApplication.getAppColor(R.color.pure_white), ScreenUtil.dpToPxFloat(8.0f), ScreenUtil.dpToPx(0.33f), HSingApplication.getAppColor(R.color.bg_color));
        BackgroundBuilder.factory.create(contentView.findViewById(R.id.rl2)).setStroke(HSingApplication.getAppColor(R.color.pure_white), ScreenUtil.dpToPxFloat(8.0f), ScreenUtil.dpToPx(0.33f), HSingApplication.getAppColor(R.color.bg_color));
        BackgroundBuilder.factory.create(contentView.findViewById(R.id.rl3)).setStroke(HSingApplication.getAppColor(R.color.pure_white), ScreenUtil.dpToPxFloat(8.0f), ScreenUtil.dpToPx(0.33f), HSingApplication.getAppColor(R.color.bg_color));
        this.gridView = contentView.findViewById(R.id.dialog_medal_choose_gv);
        HSingApplication application = HSingApplication.getContext();
        int columnCount = application.getUid();
        IntPairCallback selectCallback = new IntPairCallback() {
            @Override
            public void onValuesChanged(int which, int position) {
                Medal medal = medals.get(position);
                if (selectedMedals.contains(medal)) {
                    selectedMedals.remove(medal);
                } else {
                    // at most three medals can be worn at once
                    if (selectedMedals.size() >= 3) {
                        // The return skips the redraw, so the selection and the slots stay
                        // unchanged when the limit is hit.
                        CustomToast.showPlainText(context, HSingApplication.getAppString(R.string.at_most_3medals));
                        return;
                    }
                    selectedMedals.add(medal);
                }
                // Slots are redrawn from list order, so removing a medal shifts later ones left:
                // with [A, B, C], tapping B leaves [A, C], slot 1 shows C and slot 2 falls back to
                // ic_medal_none.
                for (int i = 0; i <= 2; i++) {
                    if (i < selectedMedals.size()) {
                        ImageLoader.getInstance().showUrl(medalImages[i], selectedMedals.get(i).mUrl);
                    } else {
                        ImageView imageView = medalImages[i];
                        imageView.setImageResource(R.drawable.ic_medal_none);
                    }
                }
                // Here the adapter gets the live selectedMedals list, whereas updateMedals hands
                // it the caller's list.
                adapter.setChosenMedals(selectedMedals);
                adapter.notifyDataSetChanged();
            }
        };
        this.adapter = new MedalAdapter(context, columnCount, this.medals, selectCallback);
        GridView gridView = this.gridView;
        gridView.setAdapter(this.adapter);
        this.medalImages[0] = contentView.findViewById(R.id.dialog_medal_choose_ic1);
        this.medalImages[1] = contentView.findViewById(R.id.dialog_medal_choose_ic2);
        this.medalImages[2] = contentView.findViewById(R.id.dialog_medal_choose_ic3);
        contentView.findViewById(R.id.dialog_medal_choose_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentView.findViewById(R.id.dialog_medal_choose_save).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                // Ids are joined with commas and no trailing comma, so ids 5 and 9 give "5,9"; an
                // empty selection passes an empty string.
                String ids = new String();
                if (!selectedMedals.isEmpty()) {
                    int i = 0;
                    for (int size = selectedMedals.size(); i < size; ++i) {
                        ids = ids + String.valueOf(selectedMedals.get(i).mId);
                        if (i != selectedMedals.size() - 1) {
                            ids = ids + ",";
                        }
                    }
                }
                // Called on every save, including an empty selection, and always before dismiss.
                MedalUtils.adornMedals(ids);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Shown in place of the grid when updateMedals receives an empty list.
        this.emptyTipLayout = contentView.findViewById(R.id.dialog_medal_choose_tip_layout);
        ((TextView) contentView.findViewById(R.id.activity_medal_tip_layout_tv)).setText("");
        ((TextView) contentView.findViewById(R.id.no_medal)).setText(ResourceHelper.getInstance().getString(R.string.save_not_outtime));
    }

    /**
     * Calls show first, so onCreate has already put contentView in the window on the first call.
     * The adapter receives chooseMedal itself while selectedMedals receives a copy, and only the
     * first three chosen medals reach the preview slots because the loop stops at index 2.
     */
    public final void updateMedals(ArrayList<Medal> medal, ArrayList<Medal> chooseMedal) {
        super.show();
        this.medals.clear();
        this.medals.addAll(medal);
        if (this.adapter != null) {
            this.adapter.setChosenMedals(chooseMedal);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        this.selectedMedals.clear();
        this.selectedMedals.addAll(chooseMedal);
        for (int i = 0; i <= 2; ++i) {
            if (i < this.selectedMedals.size()) {
                ImageLoader.getInstance().showUrl(this.medalImages[i], this.selectedMedals.get(i).mUrl);
            } else {
                ImageView imageView = this.medalImages[i];
                imageView.setImageResource(R.drawable.ic_medal_none);
            }
        }
        // An empty list swaps the grid for the tip layout and a non-empty one swaps back, so
        // reopening with medals undoes an earlier empty state.
        if (this.medals.isEmpty()) {
            LinearLayout tipLayout = this.emptyTipLayout;
            tipLayout.setVisibility(View.VISIBLE);
            GridView grid = this.gridView;
            grid.setVisibility(View.GONE);
        } else {
            GridView grid = this.gridView;
            grid.setVisibility(View.VISIBLE);
            LinearLayout tipLayout = this.emptyTipLayout;
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams params = window.getAttributes();
        // The sheet spans the full width, is 542 dp tall, and is anchored to
        // the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(542.0f);
        params.gravity = Gravity.BOTTOM;
        // The 0.4 dim darkens the screen behind the sheet, and showFromBottom supplies its enter
        // and exit animation.
        params.dimAmount = 0.4f;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.showFromBottom);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
