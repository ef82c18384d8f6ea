/*
 * Abstract data-binding base for a panel layout with a title text view and five LinearLayouts,
 * each stored twice: once under a positional name and once under an ly-prefixed alias. A subclass
 * passes the views to the constructor, which points both names at the same objects, so either
 * field reaches the same view. Subclasses also implement setClickListener, and mClickListener is
 * there to hold the listener.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class AbstractPanelBinding extends ViewDataBinding {

    public final HSingTextXView titleView;

    public final LinearLayout firstLayout;

    public final LinearLayout secondLayout;

    public final LinearLayout thirdLayout;

    public final LinearLayout fourthLayout;

    public final LinearLayout fifthLayout;

    public final LinearLayout lyBlackBlock;

    public final LinearLayout lyCover;

    public final LinearLayout lyLivePx;

    public final LinearLayout lyManager;

    public final LinearLayout lyStageAssist;

    protected AbstractPanelBinding(Object _bindingComponent
            , View _root
            , int _localFieldCount
            , HSingTextXView titleView
            , LinearLayout firstLayout
            , LinearLayout secondLayout
            , LinearLayout thirdLayout
            , LinearLayout fourthLayout
            , LinearLayout fifthLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
        this.fifthLayout = fifthLayout;
        // Each alias is copied from the field set just above, so lyBlackBlock is firstLayout,
        // lyCover is secondLayout, and so on up to lyStageAssist as fifthLayout. These lines
        // depend on the five assignments before them.
        this.lyBlackBlock = this.firstLayout;
        this.lyCover = this.secondLayout;
        this.lyLivePx = this.thirdLayout;
        this.lyManager = this.fourthLayout;
        this.lyStageAssist = this.fifthLayout;
    }

    public abstract void setClickListener(android.view.View.OnClickListener clickListener);

    protected android.view.View.OnClickListener mClickListener;
}
