/*
 * Holds six views of a guard type item: a head portrait, an SVGA image view and four text views,
 * stored once from a subclass's constructor arguments.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class GuardTypeBaseBinding extends ViewDataBinding {

    @NonNull
    public final HeadPortraitView headPortrait;
    @NonNull
    public final WrapSVGAImageView svgaImage;
    @NonNull
    public final HSingTextXView tvStarValue;
    @NonNull
    public final HSingTextXView tvTypeDesc;
    @NonNull
    public final HSingTextXView tvTypeName;
    @NonNull
    public final HSingTextXView tvGuardTitle;

    /**
     * Arguments are stored in the same order as the fields, after the base class has taken the
     * root view and the observable field count.
     */
    protected GuardTypeBaseBinding(Object component, View view, int localFieldCount, HeadPortraitView headPortrait, WrapSVGAImageView svgaImage, HSingTextXView tvStarValue, HSingTextXView tvTypeDesc, HSingTextXView tvTypeName, HSingTextXView tvGuardTitle) {
        super(component, view, localFieldCount);
        this.headPortrait = headPortrait;
        this.svgaImage = svgaImage;
        this.tvStarValue = tvStarValue;
        this.tvTypeDesc = tvTypeDesc;
        this.tvTypeName = tvTypeName;
        this.tvGuardTitle = tvGuardTitle;
    }

}
