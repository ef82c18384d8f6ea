/*
 * Connects RedEnvelopeRecordsActivity's annotated view fields to views in a layout: the
 * constructor looks up each id under source and stores the typed view in the activity, and unbind
 * clears those fields again. The two calls pair, constructor first, and a second unbind throws.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HeadPortraitView;

public class RedEnvelopeRecordsActivity_ViewBinding implements Unbinder {
    private RedEnvelopeRecordsActivity target;

    public RedEnvelopeRecordsActivity_ViewBinding(RedEnvelopeRecordsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is not found under source or the view is not of
        // the given class; the quoted field name is used in that error message.
        target.mUserNameTv = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserNameTv'", TextView.class);
        target.mRecordsView = Utils.findRequiredViewAsType(source, R.id.records, "field 'mRecordsView'", RecyclerView.class);
        target.mUserHeadImg = Utils.findRequiredViewAsType(source, R.id.user_head_img, "field 'mUserHeadImg'", HeadPortraitView.class);
        target.mSendGiftRedEnvelope = Utils.findRequiredViewAsType(source, R.id.send_gift_red_envelope, "field 'mSendGiftRedEnvelope'", TextView.class);
        target.mTotalValue = Utils.findRequiredViewAsType(source, R.id.total_value, "field 'mTotalValue'", TextView.class);
        target.mSendNum = Utils.findRequiredViewAsType(source, R.id.send_num, "field 'mSendNum'", TextView.class);
        target.mBeanValue = Utils.findRequiredViewAsType(source, R.id.bean_value, "field 'mBeanValue'", TextView.class);
        target.mGoldValue = Utils.findRequiredViewAsType(source, R.id.gold_value, "field 'mGoldValue'", TextView.class);
    }

    @Override
    public void unbind() {
        RedEnvelopeRecordsActivity target = this.target;
        // target is nulled right after this check, so a second call fails here instead of clearing
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to the bound views after unbind.
        target.mUserNameTv = null;
        target.mRecordsView = null;
        target.mUserHeadImg = null;
        target.mSendGiftRedEnvelope = null;
        target.mTotalValue = null;
        target.mSendNum = null;
        target.mBeanValue = null;
        target.mGoldValue = null;
    }
}
