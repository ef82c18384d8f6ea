/*
 * Opens the wallet through ActivityLauncher.startWallet with the extra_entrance label, or "其他"
 * when it is absent, plus extra_params, then finishes itself at once.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quavovo.hsing.utils.ActivityLauncher;

public class StartWalletActivity extends BasicActivity {


  @Override
  protected void onCreate(Bundle savedInstanceStateg) {
    super.onCreate(savedInstanceStateg);
    Intent intent = getIntent();
    ActivityLauncher.startWallet(this, 0, (intent == null || !intent.hasExtra("extra_entrance")) ? "其他" : intent.getStringExtra("extra_entrance"), intent.getStringExtra("extra_params"));
    this.finish();
  }
}
