/*
 * Shows a web page in a dialog-like activity. An optional height-to-width ratio from the intent
 * sizes the web container against the screen width, dims the background and exposes a tappable
 * empty area. A payment flag swaps in a PaymentWebFragment instead of the base web fragment.
 * Activity results and permission results are forwarded to that fragment. Closing the turntable
 * page triggers a new turntable request.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.PaymentWebFragment;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.UrlConfig;

/**
 * 支持半透明背景和宽高比例
 */
public final class DialogWebActivity extends BaseWebViewActivity {

    /**
     * A ratio of zero or less leaves the layout untouched. For example, a ratio of 1.2 on a
     * 1080-wide screen gives 1296, while a ratio of 2.5 gives 2700, which is capped to a screen
     * height of 2340.
     */
    private void adjustFrameHeight(float ratio) {
        if (ratio <= 0) {
            return;
        }

        int screeHeight = ScreenUtil.getScreenHeight();
        int height = (int) (ratio * ScreenUtil.getScreenWidth());
        if (height > screeHeight) {
            height = screeHeight;
        }

        View mFrameLayout = findViewById(R.id.frame_layout);
        mFrameLayout.getLayoutParams().height = height;
        View emptyArea = findViewById(R.id.empty_area);
        emptyArea.setVisibility(View.VISIBLE);
        // The activity itself handles taps on the empty area.
        findViewById(R.id.empty_area).setOnClickListener(this);
        findViewById(R.id.main_layout).setBackgroundColor(HSingApplication.getResColor(R.color.black_40));
    }

    @Override
    public void finish() {
        super.finish();
        // The override runs after super.finish so the bottom exit animation replaces the default
        // one.
        overridePendingTransition(R.anim.act_bottom2top_enter, R.anim.act_bottom_exit);
    }

    @Override
    protected void addWebFragment() {
        // The payment fragment is added under the tag "WebFragment". commitAllowingStateLoss
        // avoids an exception if state was already saved.
        if (getIntent().getBooleanExtra("extra_payment", false)) {
            webFragment = new PaymentWebFragment();
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            t.add(R.id.frame_layout, webFragment, "WebFragment");
            t.commitAllowingStateLoss();
        } else {
            super.addWebFragment();
        }
    }

    /**
     * Public so the ratio can be changed after creation, with the same rules as in onCreate.
     */
    public void setHwRatio(float ratio) {
        adjustFrameHeight(ratio);
    }

    @Override
    protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        webFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarColor(this, 0);
        // The default of 0 means no resize when the extra is absent.
        float hwRatio = getIntent().getFloatExtra("extra_hw_ratio", 0);
        adjustFrameHeight(hwRatio);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A missing URL extra compares as not equal, so no request is made.
        if (UrlConfig.turntableUrl.equals(getIntent().getStringExtra("base_webview_url"))) {
            RoomManager.getInstance().requestBigTurntable();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,
                                           int[] grantResults) {
        webFragment.onPermissionResult(requestCode, permissions, grantResults, this);
    }
}
