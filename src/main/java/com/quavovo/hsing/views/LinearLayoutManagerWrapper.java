/*
 * A LinearLayoutManager that turns off predictive item animations. It also catches exceptions
 * thrown during vertical scrolling and child layout, logs them and carries on instead of letting
 * them propagate.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.utils.LogUtil;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass that predictive animations
        // need.
        return false;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception e) {
            LogUtil.logDebug("LinearLayoutManagerWrapper", "try catch Exception in scrollVerticallyBy");
            // Zero reports that the list did not move for this scroll step.
            return 0;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            LogUtil.logDebug("LinearLayoutManagerWrapper", "try catch Exception in onLayoutChildren");
        }
    }
}
