/*
 * Holds the views of a list block: an image, a constraint layout, two recycler views' worth of
 * names, and three text views. The constructor stores each argument once, then points three more
 * fields at those same objects (detailRecyclerView at recyclerView, nums at titleText, title at
 * subtitleText). Code using either name therefore reaches the identical view.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class ContentListBinding extends ViewDataBinding{
    public final ImageView image;
    public final ConstraintLayout contentLayout;
    public final RecyclerView recyclerView;
    public final HSingTextXView titleText;
    public final HSingTextXView subtitleText;
    public final HSingTextXView footerText;
    public final RecyclerView detailRecyclerView;
    public final HSingTextXView nums;
    public final HSingTextXView title;

    protected ContentListBinding(Object bindingComponent, View root, int localFieldCount, ImageView Image, ConstraintLayout ContentLayout, RecyclerView RecyclerView, HSingTextXView TitleText, HSingTextXView SubtitleText, HSingTextXView FooterText) {
        super(bindingComponent, root, localFieldCount);
        this.image = Image;
        this.contentLayout = ContentLayout;
        this.recyclerView = RecyclerView;
        this.titleText = TitleText;
        this.subtitleText = SubtitleText;
        this.footerText = FooterText;
        // These aliases copy fields already assigned, so they must come after them; each alias is
        // the same object, not a copy.
        this.detailRecyclerView = this.recyclerView;
        this.nums = this.titleText;
        this.title = this.subtitleText;
    }

}
