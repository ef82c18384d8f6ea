/*
 * Holds an icon, a secondary icon and a text view for one function entry, along with a protected
 * LiveMoreFuncBean slot. A subclass must supply setFuncBean to store the bean and push it to the
 * views.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.LiveMoreFuncBean;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class LiveMoreFuncBinding extends ViewDataBinding {

    // views
    public final ImageView icon;
    public final ImageView moreIcon;
    public final HSingTextXView text;

    // variables
    protected LiveMoreFuncBean funcBean;

    protected LiveMoreFuncBinding(Object bindingComponent, View root, int localFieldCount, ImageView Icon, ImageView MoreIcon, HSingTextXView Text) {
        super(bindingComponent, root, localFieldCount);
        this.icon = Icon;
        this.moreIcon = MoreIcon;
        this.text = Text;
    }

    /**
     * Abstract, so each concrete binding decides how the bean reaches the three views.
     */
    public abstract void setFuncBean(LiveMoreFuncBean funcBean);


}
