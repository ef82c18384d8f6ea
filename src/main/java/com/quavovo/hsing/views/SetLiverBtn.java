/*
 * A round add/remove toggle button. onFinishInflate inflates layout_set_liver into this view, and
 * setAddState or setRemoveState then swap the container background and the centre icon. Those
 * setters need inflation to have finished, because the child references are null before it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SetLiverBtn extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout container;

    private ImageView icon;

    public SetLiverBtn(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Runs after the XML children are inflated and appends the layout as children of this
        // view.
        View view = inflater.inflate(R.layout.layout_set_liver, this);

        container = view.findViewById(R.id.set_liver_total_rl);
        icon = view.findViewById(R.id.center_image);
    }

    public void setAddState() {
        container.setBackgroundResource(R.drawable.shape_12px_round_orange_stroke);
        icon.setImageResource(R.drawable.add_liver);
    }

    public void setRemoveState() {
        container.setBackgroundResource(R.drawable.shape_12px_round_light_bg);
        icon.setImageResource(R.drawable.remove_liver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }


    /**
     * The only effect of a click is passing the view to the analytics tracker.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {

            case  R.id.set_liver_total_rl :

                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
