/*
 * Abstract binding base for a list screen with a relative root, three linear sections, a divider,
 * a loading view, a recycler view, a switch, and title and subtitle texts. Each view is stored
 * once as a final field. clickListener is protected state left to the concrete subclass that
 * implements setClickListener.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;

public abstract class LoadingListBinding extends ViewDataBinding {

    protected View.OnClickListener clickListener;

    public final RelativeLayout rootLayout;

    public final LinearLayout layoutFirst;

    public final LinearLayout layoutSecond;

    /**
     * Typed as plain View, so any view class can serve as the divider.
     */
    public final View divider;

    public final LoadingDialogView loadingView;

    public final RecyclerView recyclerView;

    public final SwitchButton switchButton;

    public final LinearLayout layoutBottom;

    public final HSingTextXView tvTitle;

    public final HSingTextXView tvSubtitle;

    protected LoadingListBinding(Object bindingComponent, View root, int localFieldCount
            , RelativeLayout rootLayout
            , LinearLayout layoutFirst
            , LinearLayout layoutSecond
            , View divider
            , LoadingDialogView loadingView
            , RecyclerView recyclerView
            , SwitchButton switchButton
            , LinearLayout layoutBottom
            , HSingTextXView tvTitle
            , HSingTextXView tvSubtitle
    ) {
        // Three LinearLayout and two text view arguments share types, so the order here must stay
        // in step with the subclass call.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.layoutFirst = layoutFirst;
        this.layoutSecond = layoutSecond;
        this.divider = divider;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.switchButton = switchButton;
        this.layoutBottom = layoutBottom;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
    }


    /**
     * Abstract; the implementing subclass decides how the listener reaches the views.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);
}
