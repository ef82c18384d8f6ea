/*
 * Abstract RelativeLayout base that adds no behaviour of its own; it only forwards the
 * attribute-set constructors, with and without a default style attribute, so subclasses can be
 * inflated from XML.
 */
package com.quavovo.hsing.room.kroom.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseRoomChatBottomView extends RelativeLayout {
    public BaseRoomChatBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseRoomChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
