/*
 * Fills the dialog's three view fields by id from the inflated layout and clears them again on
 * unbind. findRequiredViewAsType fails when a view is missing or has a different type.
 */
package com.quavovo.hsing.room.kroom;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class KRoomEmojiDialog_ViewBinding implements Unbinder {
    private KRoomEmojiDialog target;

    public KRoomEmojiDialog_ViewBinding(KRoomEmojiDialog target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", MagicIndicator.class);
        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.bottom_tab_content_layout, "field 'mContentLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        KRoomEmojiDialog target = this.target;
        // A second unbind throws, so onDestroyView must run it only once for each bind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mIndicator = null;
        target.mContentLayout = null;
    }
}
