/*
 * Looks up each @BindView field of ClanTradingRecordActivity in the given root view and assigns
 * it, and nulls them all again on unbind. The activity's ButterKnife.bind call in onCreate leads
 * here, and the returned Unbinder is kept there until onDestroy. When a view is absent or of the
 * wrong type, findRequiredViewAsType reports the field named in its description string.
 */
package com.quavovo.hsing.activity.mall;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.NoDataView2;

/**
 * 家族背景交易记录
 *
 */
public class ClanTradingRecordActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind and serves as the guard that turns any later unbind call into a
     * no-op.
     */
    private ClanTradingRecordActivity target;

    public ClanTradingRecordActivity_ViewBinding(ClanTradingRecordActivity target, View source) {
        this.target = target;

        target.realToolBar = Utils.findRequiredViewAsType(source, R.id.real_tool_bar, "field 'realToolBar'", Toolbar.class);
        // Looked up without a target class because the field is a plain View, so no type check
        // applies.
        target.toolBarLine = Utils.findRequiredView(source, R.id.tool_bar_line, "field 'toolBarLine'");
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolBar'", LinearLayout.class);
        target.rvClanRecord = Utils.findRequiredViewAsType(source, R.id.rv_clan_record, "field 'rvClanRecord'", RecyclerView.class);
        target.noDataClanRecord = Utils.findRequiredViewAsType(source, R.id.no_data_clan_record, "field 'noDataClanRecord'", NoDataView2.class);
        target.srlClanRecord = Utils.findRequiredViewAsType(source, R.id.srl_clan_record, "field 'srlClanRecord'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is cleared before the views are nulled, so
        // repeat calls return at the guard.
        ClanTradingRecordActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.realToolBar = null;
        target.toolBarLine = null;
        target.toolBar = null;
        target.rvClanRecord = null;
        target.noDataClanRecord = null;
        target.srlClanRecord = null;
    }

}
