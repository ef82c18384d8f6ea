/*
 * Binds each annotated view field of ClanDissolveActivity from a source view and routes taps on
 * both buttons to onViewClicked; unbind undoes both. Every id is looked up as required, so a
 * layout that lacks one fails when binding rather than later through a null field. The two button
 * views are kept in their own fields, which lets unbind detach their listeners after the target's
 * fields are cleared.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * The target is held only between construction and unbind; once it is null, the bindings count as
 * cleared.
 */
public class ClanDissolveActivity_ViewBinding implements Unbinder {
    private ClanDissolveActivity target;

    /**
     * These hold the button views separately from the target's fields, so unbind can still reach
     * them after nulling those fields.
     */
    private View dissolveClanBtnView;
    private View transferClanBtnView;

    public ClanDissolveActivity_ViewBinding(final ClanDissolveActivity target, View source) {
        this.target = target;

        View view;
        target.dissolveClanConditionTipTv = Utils.findRequiredViewAsType(source, R.id.dissolve_clan_condition_tip_tv, "field 'dissolveClanConditionTipTv'", HSingTextXView.class);
        target.dissolveClanConditionTv = Utils.findRequiredViewAsType(source, R.id.dissolve_clan_condition_tv, "field 'dissolveClanConditionTv'", HSingTextXView.class);
        // This view backs both a field and the click method, so it is looked up once and then cast
        // for the field.
        view = Utils.findRequiredView(source, R.id.dissolve_clan_btn, "field 'dissolveClanBtn' and method 'onViewClicked'");
        target.dissolveClanBtn = Utils.castView(view, R.id.dissolve_clan_btn, "field 'dissolveClanBtn'", HSingTextXView.class);
        dissolveClanBtnView = view;
        // The debouncing listener drops a second tap that comes before the first is handled, so a
        // quick double tap does not open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.dissolveLl = Utils.findRequiredViewAsType(source, R.id.dissolve_ll, "field 'dissolveLl'", LinearLayout.class);
        target.transferClanConditionTipTv = Utils.findRequiredViewAsType(source, R.id.transfer_clan_condition_tip_tv, "field 'transferClanConditionTipTv'", HSingTextXView.class);
        target.transferClanConditionTv = Utils.findRequiredViewAsType(source, R.id.transfer_clan_condition_tv, "field 'transferClanConditionTv'", HSingTextXView.class);
        target.transferClanExplainTipTv = Utils.findRequiredViewAsType(source, R.id.transfer_clan_explain_tip_tv, "field 'transferClanExplainTipTv'", HSingTextXView.class);
        target.transferClanExplainTv = Utils.findRequiredViewAsType(source, R.id.transfer_clan_explain_tv, "field 'transferClanExplainTv'", HSingTextXView.class);
        target.transferClanProgressTipTv = Utils.findRequiredViewAsType(source, R.id.transfer_clan_progress_tip_tv, "field 'transferClanProgressTipTv'", HSingTextXView.class);
        target.transferClanProgressTv = Utils.findRequiredViewAsType(source, R.id.transfer_clan_progress_tv, "field 'transferClanProgressTv'", HSingTextXView.class);
        view = Utils.findRequiredView(source, R.id.transfer_clan_btn, "field 'transferClanBtn' and method 'onViewClicked'");
        target.transferClanBtn = Utils.castView(view, R.id.transfer_clan_btn, "field 'transferClanBtn'", HSingTextXView.class);
        transferClanBtnView = view;
        // Same debouncing as the dissolve button, so a double tap does not launch the member
        // picker twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.transferLl = Utils.findRequiredViewAsType(source, R.id.transfer_ll, "field 'transferLl'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ClanDissolveActivity target = this.target;
        // A second unbind fails fast instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dissolveClanConditionTipTv = null;
        target.dissolveClanConditionTv = null;
        target.dissolveClanBtn = null;
        target.dissolveLl = null;
        target.transferClanConditionTipTv = null;
        target.transferClanConditionTv = null;
        target.transferClanExplainTipTv = null;
        target.transferClanExplainTv = null;
        target.transferClanProgressTipTv = null;
        target.transferClanProgressTv = null;
        target.transferClanBtn = null;
        target.transferLl = null;

        // Clearing the listeners drops the references they hold back to the activity.
        dissolveClanBtnView.setOnClickListener(null);
        dissolveClanBtnView = null;
        transferClanBtnView.setOnClickListener(null);
        transferClanBtnView = null;
    }
}
