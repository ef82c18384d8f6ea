/*
 * Keeps a set of RadioButtons mutually exclusive without a RadioGroup parent. addButton makes this
 * object each button's click listener. A click checks only the buttons that match the clicked
 * view: by tag, using reference identity, or by view id when the view has no tag. The last tag
 * selected is kept for getCheckedTag.
 */
package com.quavovo.hsing.views;

import android.view.View;
import android.widget.RadioButton;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public final class RadioButtonGroup implements View.OnClickListener {
    private final ArrayList<RadioButton> buttons = new ArrayList<>();
    private Object checkedTag;

    public final void addButton(RadioButton btn) {
        btn.setOnClickListener(this);
        this.buttons.add(btn);
    }

    public final void checkById(int id) {
        for (RadioButton btn : this.buttons) {
            btn.setChecked(btn.getId() == id);
        }

    }

    public final void checkByTag(Object tag) {
        this.checkedTag = tag;
        for (RadioButton btn : this.buttons) {
            // Uses reference equality, so a button is checked only when its tag is the very same
            // object passed in, not merely an equal one.
            btn.setChecked(btn.getTag() == tag);
        }

    }

    public final Object getCheckedTag() {
        return this.checkedTag;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getTag() != null) {
            Object tag = v.getTag();
            this.checkByTag(tag);
        } else {
            // Untagged clicks go by id, and checkedTag keeps whatever value it held before.
            this.checkById(v.getId());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
}
