/*
 * Assigns PersonalityPropActivity's tab strip and pager from the given root view, with type
 * checks, and nulls both on unbind. The activity calls ButterKnife.bind in onCreate before it sets
 * up the tabs and pager, which use these fields.
 */
package com.quavovo.hsing.activity.mall;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.SpaceTabLayout2;

/**
 * 个性道具
 */
public class PersonalityPropActivity_ViewBinding implements Unbinder {
    private PersonalityPropActivity target;

    public PersonalityPropActivity_ViewBinding(PersonalityPropActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", SpaceTabLayout2.class);
        target.mVpProp = Utils.findRequiredViewAsType(source, R.id.vp_prop, "field 'mVpProp'", RTLSupportViewPager.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and cleared first, so a second call returns at the
        // guard.
        PersonalityPropActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.mTabLayout = null;
        target.mVpProp = null;
    }

}
