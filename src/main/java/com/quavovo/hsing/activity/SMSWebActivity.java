/*
 * Web screen that hosts an SMSWebFragment over a transparent toolbar. addWebFragment adds it to
 * frame_layout under the tag "WebFragment", and the other overrides only call the base class.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.SMSWebFragment;

public class SMSWebActivity extends BaseWebViewActivity {
    @Override
    protected void addWebFragment() {
        getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.transparent));
        webFragment = new SMSWebFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_layout, webFragment, "WebFragment");
        // commitAllowingStateLoss lets the add go through even after state is saved, at the cost
        // of the transaction being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void showTitle(String title) {
        super.showTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
