/*
 * Hosts a WebFragment in frame_layout and shapes the surrounding screen from intent extras: hiding
 * the toolbar, setting a background, letting web content run under a transparent toolbar, and
 * setting an initial title. All extras are also handed to the fragment as its arguments. Activity
 * and permission results are forwarded to the fragment, and event 6401 addressed to this activity
 * updates the title at runtime.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.WebFragment;
import com.quavovo.hsing.utils.KeyboardResizer;
import com.quavovo.hsing.utils.ToolbarHelper;

public class BaseWebViewActivity extends BasicActivity implements EventBus.EventListener, View.OnClickListener {

  /**
   * Created in addWebFragment during onCreate; the forwarding methods assume it exists.
   */
  protected WebFragment webFragment;
  protected boolean fullWebToolbar;

  View webViewBg;

  @Override
  public void handleBackClick()
  {
    webFragment.reload();
  }

  protected void addWebFragment() {
    webFragment = new WebFragment();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.add(R.id.frame_layout, webFragment, "WebFragment");
    // commitAllowingStateLoss lets the add go through even after the activity state has been
    // saved.
    ft.commitAllowingStateLoss();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    webFragment.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(View v) {
    // Tapping the empty area closes the screen; every click is reported to the analytics helper.
    if (v.getId() == R.id.empty_area) {
      finish();
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_webview);
    KeyboardResizer.enableResizeMode(this, true);
    hideToolbarLine();

    EventBus.getInstance().register(this, 6401);

    Intent intent = getIntent();
    boolean full = intent.getBooleanExtra("extra_full_web", false);
    if (full) {
      findViewById(R.id.tool_bar).setVisibility(View.GONE);
    }

    webViewBg = findViewById(R.id.web_view_bg);

    // -1 marks an absent extra, which leaves the layout's own background in place.
    int backgroundResId = intent.getIntExtra("extra_background_id", -1);
    if (backgroundResId != -1) {
      webViewBg.setBackgroundResource(backgroundResId);
    }

    fullWebToolbar = intent.getBooleanExtra("extra_full_web_toolbar", false);
    if (fullWebToolbar) {
      ViewGroup.LayoutParams lp = findViewById(R.id.frame_layout).getLayoutParams();
      ((ConstraintLayout.LayoutParams) lp).topToTop = 0;
      getToolbar().setBackgroundColor(0x00000000);
    }

    String actionbarTitle = intent.getStringExtra("actionbar_title");

    if (!TextUtils.isEmpty(actionbarTitle)) {
      showTitle(actionbarTitle);
    }

    addWebFragment();
    // Arguments are set after the transaction is queued but before it executes, so the fragment
    // receives every extra from the launching intent.
    webFragment.setArguments(intent.getExtras());
  }

  protected void showTitle(String title) {
    ToolbarHelper.setBackTitle(getToolbar(), this, title, clickListener);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getInstance().unregister(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The superclass handles the result first, then the fragment gets the same arrays.
    webFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onEvent(EventBus.EventMessage eventArgs) {
    if (eventArgs.what != 6401) {
      return;
    }
    // Only titles aimed at this instance are applied, so other open web screens ignore the event;
    // the text is cast to String.
    if (this == eventArgs.obj) {
      String titleText = (String) eventArgs.text;
      showTitle(titleText);
    }
  }
}
