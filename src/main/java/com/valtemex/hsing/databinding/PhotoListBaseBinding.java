/*
 * Holds three views of a photo list layout: an icon, a list and an empty-hint text. They are
 * stored once from a subclass's constructor arguments.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class PhotoListBaseBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final RecyclerView rvList;
    @NonNull
    public final HSingTextXView tvEmptyHint;

    /**
     * Stores the views in field order after the base class has taken the root view and the
     * observable field count.
     */
    protected PhotoListBaseBinding(Object component, View view, int localFieldCount, ImageView ivIcon, RecyclerView rvList, HSingTextXView tvEmptyHint) {
        super(component, view, localFieldCount);
        this.ivIcon = ivIcon;
        this.rvList = rvList;
        this.tvEmptyHint = tvEmptyHint;
    }

}
