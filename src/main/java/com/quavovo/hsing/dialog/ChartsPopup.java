/*
 * Builds a popup that shows a message from a string resource with one stretch of it painted
 * yellow, plus a close button that dismisses it. The constructor does all the work: it inflates
 * the layout, sets the highlighted text, wires the button and fixes the size and animation, so the
 * popup is ready to show once built.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

public class ChartsPopup extends BasePopupWindow {

    private TextView chartsText;
    private Context context;

    public ChartsPopup(Context context) {
        super(context);
        this.context = context;
        View v = View.inflate(context, R.layout.dialog_charts, null);
        chartsText = (TextView) v.findViewById(R.id.charts_tv);
        chartsText.setText(ResourceHelper.getInstance().getString(R.string.charts_msg));
        // The text is set twice: first plain from the resource, then read back and replaced by a
        // copy whose yellow span covers the range named by the integer resources.
        chartsText.setText(highlightText(chartsText.getText().toString(), context.getResources().getColor(R.color.yellow)));

        v.findViewById(R.id.charts_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        setContentView(v);
        // Fixed at 198 dp wide; the height follows the message.
        setWidth(ScreenUtil.dpToPx(198));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.AnimationCharts);
    }

    private SpannableStringBuilder highlightText(CharSequence sequence, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // Start and end come from integer resources and index into the message, so both must lie
        // within its length or setSpan throws; exclusive-exclusive leaves text inserted at either
        // edge uncolored.
        builder.setSpan(span, ResourceHelper.getInstance().getInteger(R.integer.charts_dialog_start),
                ResourceHelper.getInstance().getInteger(R.integer.charts_dialog_end),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
