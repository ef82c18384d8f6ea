/*
 * Runs a picker for a mic limit from 1 to 10, shown as rounded buttons laid out five per row with
 * a confirm button. limitItems holds each value and its selected flag, and layoutItems rebuilds
 * every button from it. Each button's click updates the flags and selectedLimit and then calls
 * layoutItems again. Confirm sends selectedLimit through KRoomJNI when the network is connected.
 */
package com.quavovo.hsing.views.popwindow;

import JNI.pack.KRoomJNI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SelectItem;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;

public class MicLimitPopup extends BasePopupWindow implements View.OnClickListener {
    private RelativeLayout contentView;
    private GridLayout limitGrid;
    private TextView confirmButton;
    private ArrayList<SelectItem> limitItems;
    /**
     * Defaults to 5 until setLimit changes it; initItems marks the item whose value equals it.
     */
    private int selectedLimit = 5;
    /**
     * Both sizes are static, so they are computed once when the class loads.
     */
    private static final int itemHeight = ScreenUtil.dpToPx(26.67f);
    private static final int itemWidth = ScreenUtil.dpToPx(53.33f);;
    /**
     * initViews must run first because layoutItems uses limitGrid, and initItems must run before
     * layoutItems because it creates limitItems.
     */
    public MicLimitPopup(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (RelativeLayout)inflater.inflate(R.layout.kroom_mic_limit_popup, null);
        setContentView(contentView);
        initViews();
        initItems();
        layoutItems();
    }

    private TextView createItemView(SelectItem item) {
        HSingTextXView itemView = new HSingTextXView(context);

        itemView.setTag(item);
        itemView.setTextSize(15.33f);
        itemView.setText(String.valueOf(item.getValue()));
        itemView.setGravity(Gravity.CENTER);
        // Styles are applied only when the view is created, which is why a selection change
        // rebuilds every view.
        if (item.isSelected()) {
            itemView.setTextColor(HSingApplication.getResColor(R.color.orange));
            itemView.setBackgroundResource(R.drawable.shape_oval_btn_pressed_stroke);
        } else {
            itemView.setTextColor(HSingApplication.getResColor(R.color.black));
            itemView.setBackgroundResource(R.drawable.shape_oval_btn_normal_stroke);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The tag holds the SelectItem set above and is matched by value. Because item i
                // has value i+1, selectedLimit becomes the tapped value; for example, tapping 7
                // sets 7.
                SelectItem item = (SelectItem) view.getTag();
                int count = limitItems.size();
                for (int i = 0; i < count; i++) {
                    if (item.getValue() == limitItems.get(i).getValue()) {
                        selectedLimit = i + 1;
                        limitItems.get(i).setSelected(true);
                    } else {
                        limitItems.get(i).setSelected(false);
                    }
                }
                layoutItems();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        return itemView;
    }

    private void initViews() {
        TextView topLimitTitle = (TextView) contentView.findViewById(R.id.mic_toplimit_tv);
        topLimitTitle.setText(ResourceProvider.getInstance().getString(R.string.kroom_mic_toplimit));

        limitGrid = (GridLayout) contentView.findViewById(R.id.mic_toplimit_grid);

        confirmButton = (TextView) contentView.findViewById(R.id.confirm_tv);
        confirmButton.setText(ResourceProvider.getInstance().getString(R.string.confirm));
        confirmButton.setOnClickListener(this);
    }

    private void initItems() {
        limitItems = new ArrayList<SelectItem>();

        // Builds values 1 to 10. A selectedLimit outside that range leaves no button marked but is
        // still sent on confirm.
        for (int i = 0; i < 10; i++) {
            SelectItem item = new SelectItem(i + 1, false);
            if (i == selectedLimit - 1) {
                item.setSelected(true);
            }

            limitItems.add(item);
        }
    }

    private void layoutItems() {
        limitGrid.removeAllViews();

        int itemCount = 0;
        int paddingLR = ScreenUtil.dpToPx(15.33f);
        // Spreads the leftover width across four gaps. For example, a 1080 px screen with 46 px
        // padding and 160 px items gives (1080 - 92 - 800) / 4 = 47 px.
        int paddingBetweenValue = (ScreenUtil.getScreenWidth() - paddingLR * 2 - itemWidth * 5) / 4;
        int paddingTB = ScreenUtil.dpToPx(22.67f);
        itemCount = limitItems.size();
        for(int i = 0; i < itemCount; i++) {
            TextView itemView = createItemView(limitItems.get(i));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = itemHeight;
            params.width = itemWidth;
            int topMargin = 0;
            // Items at index 5 to 9 form the second row and get the row spacing on top.
            if (i >= 5) {
                topMargin = paddingTB;
            }

            int leftMargin = 0;
            // Index 5 starts the second row and gets no gap; every other item, index 0 included,
            // gets the gap.
            if (0 != i && 0 == i % 5) {
                leftMargin = 0;
            } else {
                leftMargin = paddingBetweenValue;
            }
            // The gap goes on the left side in RTL layouts and on the right side otherwise.
            if (ApiConfig.isRtlLanguage()) {
                params.setMargins(leftMargin, topMargin,0, 0);   //设置边距
            } else {
                params.setMargins(0, topMargin, leftMargin, 0);   //设置边距
            }
            limitGrid.addView(itemView, params);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_tv:
                // Without a network a toast is shown instead of the change; the popup is dismissed
                // either way.
                if (NetworkUtils.isNetworkConnected())
                    KRoomJNI.changeMicLimit(String.valueOf(selectedLimit));
                else
                    ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // 调暗窗口背景
        this.setWindowAlpha(0.6f);
    }


    public void setLimit(int selectedLimit) {
        // Replaces limitItems with new objects and rebuilds every button, so the new selection
        // shows at once.
        this.selectedLimit = selectedLimit;
        initItems();
        layoutItems();
    }

    public void setSelectedLimit(int selectedLimit) {
        // Same behaviour as setLimit.
        setLimit(selectedLimit);
    }
}
