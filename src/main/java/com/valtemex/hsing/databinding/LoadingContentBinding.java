/*
 * Abstract binding base for a content layout with icon, title, subtitle and footer views, a
 * content container and a loading view. All of them are public final fields set once by the
 * constructor; no variables or bind methods are declared.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;

public abstract class LoadingContentBinding extends ViewDataBinding {


    public final ImageView ivIcon;

    public final HSingTextXView tvTitle;

    public final ConstraintLayout layoutContent;

    public final HSingTextXView tvSubtitle;

    public final LoadingDialogView loadingView;

    public final HSingTextXView tvFooter;

    protected LoadingContentBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView ivIcon
            , HSingTextXView tvTitle
            , ConstraintLayout layoutContent
            , HSingTextXView tvSubtitle
            , LoadingDialogView loadingView
            , HSingTextXView tvFooter
    ) {
        // Title, subtitle and footer are all HSingTextXView, so the argument order decides which
        // field gets which view.
        super(bindingComponent, root, localFieldCount);
        this.ivIcon = ivIcon;
        this.tvTitle = tvTitle;
        this.layoutContent = layoutContent;
        this.tvSubtitle = tvSubtitle;
        this.loadingView = loadingView;
        this.tvFooter = tvFooter;
    }

}
