/*
 * Hosts a PaymentWebFragment in the base web-view screen and passes the activity's results and
 * permission answers to it.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.PaymentWebFragment;

public class PaymentWebActivity extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void addWebFragment() {
		// Overrides the base hook so that webFragment holds the payment variant the forwarding
		// methods below call into.
		webFragment = new PaymentWebFragment();
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.add(R.id.frame_layout, webFragment, "WebFragment");
		// Commits even after the activity state has been saved, where a plain commit would throw.
		tx.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		webFragment.onActivityResult(requestCode,resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		webFragment.onPermissionResult(requestCode, permissions, grantResults, this);
	}
}
