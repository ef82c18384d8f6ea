/*
 * Shows a narrow, non-dimming popup with one tappable text row per entry in
 * GiftManager.tierCounts, all sharing the click listener passed in by the caller. The rows are
 * built once in the constructor, and each row's view id is its index. setCounts or
 * setCountsWithCustom then fills in the row texts and tags. Tag 0 marks a plain count, and tag 1
 * marks the last row when it becomes the custom-entry row, so the listener gets the row index from
 * getId and its kind from getTag.
 */
package com.quavovo.hsing.ui.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

//送礼界面，点击选中礼物数量弹窗
public class GiftCountPopup extends BasePopupWindow {
    private Context context4;
    private LinearLayout container;
    private int count;
    private TextView[] countViews;
    private View.OnClickListener clickListener;

    public GiftCountPopup(Context context, View.OnClickListener click) {
        super(context);

        setDimBackground(false);
        context4 = context;
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.friends_song_gift_count_pop, null);
        setContentView(container);
        setWidth(ScreenUtil.dpToPx(73.92f));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationPopFromBottom);
        setBackgroundDrawable(new ColorDrawable(0));
        clickListener = click;
        // The row count is fixed here, so later changes to tierCounts do not add or remove rows.
        count = GiftManager.tierCounts.length;
        countViews = new TextView[count];
        initCountViews();

    }

    private void initCountViews() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.dpToPx(21.12f));
        int i = 0;
        for (; i < count; ++i) {
            HSingTextXView tmpView = new HSingTextXView(context4);
            tmpView.setLayoutParams(lp);
            tmpView.setGravity(Gravity.CENTER);
            // The id is the row index, which is how the shared listener knows which row was
            // tapped.
            tmpView.setId(i);
            tmpView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tmpView.setTextColor(Color.parseColor("#4A4A4A"));
            tmpView.setBackgroundResource(R.drawable.selector_gift_count_bg);
            tmpView.setOnClickListener(clickListener);
            container.addView(tmpView);
            countViews[i] = tmpView;
        }
    }

    /**
     * countArray must hold at least count elements. Each row shows the bare number and gets tag 0.
     */
    public void setCounts(int[] countArray) {
        int i = 0;
        for (; i < count; ++i) {
            TextView tmpTextView = countViews[i];
            tmpTextView.setText(String.valueOf(countArray[i]));
            tmpTextView.setTag(0);
        }
    }

    public void setCountsWithCustom(int[] countArray) {
        int i = 0;
        for (; i < count; ++i) {
            TextView tmpTextView = countViews[i];
            // With 4 tiers, rows 0 to 2 show "X" plus their count with tag 0. Row 3 shows the
            // custom label with tag 1, and countArray[3] is never read.
            if (i == (count - 1)) {
                tmpTextView.setText(ResourceHelper.getInstance().getString(R.string.define_by_self));
                tmpTextView.setTag(1);
            } else {
                tmpTextView.setText("X" + String.valueOf(countArray[i]));
                tmpTextView.setTag(0);
            }
        }
    }

}
