/*
 * A BaseWebViewActivity that shows its page in an ActivityWebFragment and forwards every activity
 * result to that fragment. Unless fullWebToolbar is set, it uses a white toolbar with a back icon.
 * When launched with a Banner under extra_object, it adds that banner to the fragment's arguments
 * and reports a click for its mId.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.ActivityWebFragment;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ToolbarHelper;

/**
 * 活动
 */
public class ActivityWebActivity extends BaseWebViewActivity {

    @Override
    protected void addWebFragment() {
        webFragment = new ActivityWebFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.frame_layout, webFragment, "WebFragment");
        // commitAllowingStateLoss commits even after state has been saved, so the add is not
        // refused if the activity is already stopping.
        trans.commitAllowingStateLoss();
    }

    @Override
    protected void showTitle(String title) {
        if (!fullWebToolbar) {
            ToolbarHelper.setTitleWithIcon(getToolbar(), this, title, getResources().getDrawable(R.drawable.selector_ab_back_btn_web), clickListener, R.style.BlackTitleStyle);
        } else {
            super.showTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the fragment, and super.onActivityResult is not called.
        webFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!fullWebToolbar) {
            // The toolbar gets an opaque white background, paired with the BlackTitleStyle title
            // that showTitle sets in the same non-full case.
            getToolbar().setBackgroundColor(0xFFFFFFFF);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Reads webFragment after super.onCreate and puts the banner into its arguments bundle
            // under "banner". Without a Banner extra, nothing is added or reported.
            Banner banner = (Banner) intent.getSerializableExtra("extra_object");
            if (banner != null) {
                webFragment.getArguments().putSerializable("banner", banner);
                ReportUtil.reportActivityClick(banner.mId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
