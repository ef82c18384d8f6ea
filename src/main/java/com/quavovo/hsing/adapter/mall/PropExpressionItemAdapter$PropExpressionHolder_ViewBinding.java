/*
 * Binds the expression holder's image and name fields by looking up their ids in the given item
 * view, for use by ButterKnife.
 */
package com.quavovo.hsing.adapter.mall;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class PropExpressionItemAdapter$PropExpressionHolder_ViewBinding implements Unbinder {
    public PropExpressionItemAdapter$PropExpressionHolder_ViewBinding(PropExpressionItemAdapter.PropExpressionHolder propExpressionHolder, View view) {
        // The quoted field name goes into the error raised when the id is missing from the layout
        // or the view has a different type.
        propExpressionHolder.mIvExpressionItem = Utils.findRequiredViewAsType(view, R.id.iv_expression_item, "field 'mIvExpressionItem'", ImageView.class);
        propExpressionHolder.mTvPropExpressionName = Utils.findRequiredViewAsType(view, R.id.tv_prop_expression_name, "field 'mTvPropExpressionName'", HSingTextXView.class);
    }

    // No bindings are kept, so there is nothing to release.
    @Override
    public void unbind() {
    }
}
