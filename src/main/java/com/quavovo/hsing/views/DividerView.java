/*
 * Looks up two child line views by id once inflation has finished. The constructor does nothing
 * else, so both fields stay null until onFinishInflate runs after the XML children have been
 * added.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valtemex.hsing.R;

public class DividerView extends LinearLayout {

    private View topLine;
    private View bottomLine;

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        topLine = this.findViewById(R.id.divider_top_line);
        bottomLine = this.findViewById(R.id.divider_bottom_line);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.bindViews();
    }

}
