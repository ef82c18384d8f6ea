/*
 * A selectable row built in code from include_permission_layout. Tapping the row toggles its
 * icon's selected state, and isSelected reports that icon state rather than the view's own. The
 * name, number and bit count are plain values kept for the caller.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.utils.ResourceHelper;

public class SelectItemView extends RelativeLayout implements View.OnClickListener{

    private Activity activity;
    private RelativeLayout container;
    private TextView titleView;
    private ImageView icon;

    private int number;
    private String name;
    private int bitCount;

    public int getBitCount() {
        return bitCount;
    }

    public String getName() {
        // Null and empty names both come back as an empty string.
        if (TextUtils.isEmpty(name)) return "";
        return name;
    }

    public int getNumber() {
        return number;
    }

    public void setBitCount(int bitCount) {
        this.bitCount = bitCount;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Built from an Activity with no XML constructor, so the layout is inflated here.
     */
    public SelectItemView(Activity act) {
        super(act);
        setActivity(act);
        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaches the inflated layout directly to this view as its root.
        View view = inflater.inflate(R.layout.include_permission_layout,this);

        container = view.findViewById(R.id.permission_total_rl);
        titleView = view.findViewById(R.id.permission_tv);
        icon = view.findViewById(R.id.permission_iv);

        container.setOnClickListener(this);
    }

    /**
     * Selection lives on the icon, so this mirrors it; it is false before the icon exists.
     */
    @Override
    public boolean isSelected() {
        if (icon != null)
            return icon.isSelected();
        else
            return false;
    }

    public void setSelectedState(boolean state) {
        if (icon != null) {
            icon.setSelected(state);
        }
    }

    public void setName(int resId) {

        // Stores the resolved text, so getName returns the string, not the resource id.
        name = ResourceHelper.getInstance().getString(resId);
        if (titleView != null) {
            titleView.setText(name);
        }
    }

    public void setName(String mName) {

        name = mName;
        if (titleView != null) {
            titleView.setText(name);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // A click on the row flips the icon between selected and unselected.
        if (v.getId() == R.id.permission_total_rl) {
            icon.setSelected(!icon.isSelected());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
