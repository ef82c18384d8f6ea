/*
 * Holds an image view and a text view passed in by a subclass, exposed as public final fields.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public  abstract class ImageTextBinding extends ViewDataBinding {
    // views
    public final ImageView icon;
    public final HSingTextXView text;

    /**
     * Both arguments are stored as given, with no checks for null.
     */
    protected ImageTextBinding(Object bindingComponent, View root, int localFieldCount, ImageView Icon, HSingTextXView Text) {
        super(bindingComponent, root, localFieldCount);
        this.icon = Icon;
        this.text = Text;
    }

}
