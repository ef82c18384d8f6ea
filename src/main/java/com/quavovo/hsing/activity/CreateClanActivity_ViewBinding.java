/*
 * Binds views from a layout root onto the fields of CreateClanActivity and routes clicks from five
 * views (four clan rows and the confirm button) to the activity's one onViewClicked handler. The
 * constructor does all lookups and listener wiring, so the activity's fields are only usable after
 * it returns. The five clickable views are also kept here so that unbind can detach their
 * listeners. unbind releases the target and clears those listeners.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public class CreateClanActivity_ViewBinding implements Unbinder {

    /**
     * Held until unbind sets it to null. The click listeners capture the constructor's final
     * parameter, not this field.
     */
    private CreateClanActivity target;

    /**
     * These five references exist only so unbind can clear their click listeners.
     */
    private View clClanCoverView;
    private View clClanNameView;
    private View clClanIntroView;
    private View clClanBroadcastView;
    private View confirmView;

    public CreateClanActivity_ViewBinding(final CreateClanActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from source or the view is not of the
        // given type. The quoted description string is used in that error message.
        target.realToolBar = Utils.findRequiredViewAsType(source, R.id.real_tool_bar, "field 'realToolBar'", Toolbar.class);
        target.toolBarLine = Utils.findRequiredView(source, R.id.tool_bar_line, "field 'toolBarLine'");
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolBar'", LinearLayout.class);

        target.tvClanCover = Utils.findRequiredViewAsType(source, R.id.tv_clan_cover, "field 'tvClanCover'", HSingTextXView.class);
        target.ivClanCover = Utils.findRequiredViewAsType(source, R.id.iv_clan_cover, "field 'ivClanCover'", RoundImageView1.class);
        // The view is fetched as a plain View first, so the same object can be cast into the typed
        // field and also stored for unbind.
        View viewClanCover = Utils.findRequiredView(source, R.id.cl_clan_cover, "field 'clClanCover' and method 'onViewClicked'");
        target.clClanCover = Utils.castView(viewClanCover, R.id.cl_clan_cover, "field 'clClanCover'", ConstraintLayout.class);
        clClanCoverView = viewClanCover;
        // All five listeners forward to the same onViewClicked. That handler must tell them apart
        // by the clicked view's id. The debouncing base class suppresses rapid repeat clicks.
        viewClanCover.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        target.tvClanName = Utils.findRequiredViewAsType(source, R.id.tv_clan_name, "field 'tvClanName'", HSingTextXView.class);
        target.tvClanNameValue = Utils.findRequiredViewAsType(source, R.id.tv_clan_name_value, "field 'tvClanNameValue'", HSingTextXView.class);
        View clClanName = Utils.findRequiredView(source, R.id.cl_clan_name, "field 'clClanName' and method 'onViewClicked'");
        target.clClanName = Utils.castView(clClanName, R.id.cl_clan_name, "field 'clClanName'", ConstraintLayout.class);
        clClanNameView = clClanName;
        clClanName.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        target.tvClanIntro = Utils.findRequiredViewAsType(source, R.id.tv_clan_intro, "field 'tvClanIntro'", HSingTextXView.class);
        target.tvClanIntroValue = Utils.findRequiredViewAsType(source, R.id.tv_clan_intro_value, "field 'tvClanIntroValue'", HSingTextXView.class);
        View clClanIntro = Utils.findRequiredView(source, R.id.cl_clan_intro, "field 'clClanIntro' and method 'onViewClicked'");
        target.clClanIntro = Utils.castView(clClanIntro, R.id.cl_clan_intro, "field 'clClanIntro'", ConstraintLayout.class);
        clClanIntroView = clClanIntro;
        clClanIntro.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        target.tvClanBroadcast = Utils.findRequiredViewAsType(source, R.id.tv_clan_broadcast, "field 'tvClanBroadcast'", HSingTextXView.class);
        target.tvClanBroadcastValue = Utils.findRequiredViewAsType(source, R.id.tv_clan_broadcast_value, "field 'tvClanBroadcastValue'", HSingTextXView.class);
        View clClanBroadcast = Utils.findRequiredView(source, R.id.cl_clan_broadcast, "field 'clClanBroadcast' and method 'onViewClicked'");
        target.clClanBroadcast = Utils.castView(clClanBroadcast, R.id.cl_clan_broadcast, "field 'clClanBroadcast'", ConstraintLayout.class);
        clClanBroadcastView = clClanBroadcast;
        clClanBroadcast.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // The confirm button is bound as a text view rather than a container, but it follows the
        // same find, cast, store and listen steps.
        View confirmClicl = Utils.findRequiredView(source, R.id.tv_confirm_create_clan, "field 'tvConfirmCreateClan' and method 'onViewClicked'");
        target.tvConfirmCreateClan = Utils.castView(confirmClicl, R.id.tv_confirm_create_clan, "field 'tvConfirmCreateClan'", HSingTextXView.class);
        confirmView = confirmClicl;
        confirmClicl.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // flClanCover gets no listener, so unbind has nothing to clear for it.
        target.flClanCover = Utils.findRequiredViewAsType(source, R.id.fl_clan_cover, "field 'flClanCover'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // The listeners hold the constructor's target parameter. Clearing them below, not nulling
        // this field, is what stops clicks from reaching the activity after unbind.
        target = null;
        clClanCoverView.setOnClickListener(null);
        clClanNameView.setOnClickListener(null);
        clClanIntroView.setOnClickListener(null);
        clClanBroadcastView.setOnClickListener(null);
        confirmView.setOnClickListener(null);
    }
}
