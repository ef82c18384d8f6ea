/*
 * Holds a user row: a relative-layout container, an extra linear layout, an avatar, a nickname
 * layout and two text views. A protected click listener is also kept for subclasses.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public abstract class UserProfileBinding extends ViewDataBinding {
    public final RelativeLayout container;
    public final LinearLayout extraLayout;

    public final HeadPortraitView avatar;
    public final NickLayout nickLayout;
    public final HSingTextXView nameText;
    public final HSingTextXView subText;
    /**
     * No setter is declared here, so the field stays null until a subclass assigns it.
     */
    protected View.OnClickListener clickListener;

    protected UserProfileBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout Container, LinearLayout ExtraLayout, HeadPortraitView Avatar, NickLayout NickLayout, HSingTextXView NameText, HSingTextXView SubText) {
        super(bindingComponent, root, localFieldCount);
        this.container = Container;
        this.extraLayout = ExtraLayout;
        this.avatar = Avatar;
        this.nickLayout = NickLayout;
        this.nameText = NameText;
        this.subText = SubText;
    }

}
