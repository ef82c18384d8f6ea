/*
 * Wraps a list-item layout with an avatar, a switch and two text views. All three static entry
 * points end in ViewDataBinding.bind, which attaches a binding to an already inflated root rather
 * than inflating a new one.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

public abstract class StartedRemindItemBinding extends ViewDataBinding {
    // views
    public final HeadPortraitView avatar;
    public final SwitchButton switchButton;
    public final HSingTextXView titleText;
    public final HSingTextXView subtitleText;

    protected StartedRemindItemBinding(Object bindingComponent, View root, int localFieldCount, HeadPortraitView Avatar, SwitchButton SwitchButton, HSingTextXView TitleText, HSingTextXView SubtitleText) {
        super(bindingComponent, root, localFieldCount);
        this.avatar = Avatar;
        this.switchButton = SwitchButton;
        this.titleText = TitleText;
        this.subtitleText = SubtitleText;
    }

    /**
     * The name the callers use for inflate(View), which binds an already inflated view.
     */
    public static StartedRemindItemBinding bind(View root) {
        return inflate(root);
    }

    /**
     * Uses the default component, which is null unless one was installed with
     * DataBindingUtil.setDefaultComponent.
     */
    public static StartedRemindItemBinding inflate(View root) {
        return inflate(root, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StartedRemindItemBinding inflate(View root,
                                                 Object bindingComponent) {
        // Looks up the binding registered for item_started_remind; the cast throws
        // ClassCastException if that binding is of another type.
        return (StartedRemindItemBinding)ViewDataBinding.bind(bindingComponent, root, R.layout.item_started_remind);
    }


}
