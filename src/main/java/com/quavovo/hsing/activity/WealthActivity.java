/*
 * Shows the user's wealth level and progress, together with an embedded RichFragment ranking list
 * and a header giving the user's own rank. onCreate registers for wealth updates before it asks
 * WealthManager for wealth info, so the reply reaches onWealthInfoChanged. That method sets the
 * level icon and text, builds a message with the numbers highlighted, and drives the progress bar.
 * Live and cached rank callbacks both refresh the header through updateRankText. Both listeners
 * are removed in onDestroy because WealthManager is a shared singleton.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.fragment.RichFragment;
import com.quavovo.hsing.model.RichItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.WealthInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.WealthManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.CustomSeekBar;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.Locale;

public class WealthActivity extends BasicActivity implements WealthManager.WealthInfoListener, View.OnClickListener, WealthManager.RankListener {

    private LinearLayout mWealthLL;
    private ImageView mIcon, mNowIcon, mGoalIcon;
    private TextView mLevel, mContent, mDec, mNowExp, mGoalExp;
    private CustomSeekBar mSb;

    private RoundImageView1 mMyAvatarRIV;
    private TextView mCharmValue, mCharmName, mRankNumber;

    private void initViews() {

        // The header is filled first, and it needs the self user info to be loaded already, since
        // getSelfUserInfo is dereferenced without a check.
        initHeaderViews();

        mWealthLL = (LinearLayout) findViewById(R.id.wealth_ll);

        mIcon = (ImageView) findViewById(R.id.wealth_icon);
        mLevel = (TextView) findViewById(R.id.wealth_level);
        mContent = (TextView) findViewById(R.id.wealth_content);
        mDec = (TextView) findViewById(R.id.wealth_dec);
        mDec.setText(ResourceHelper.getInstance().getString(R.string.wealth_level_ill));
        mDec.setOnClickListener(this);

        mNowIcon = (ImageView) findViewById(R.id.wealth_now_icon);
        mGoalIcon = (ImageView) findViewById(R.id.wealth_goal_icon);
        mNowExp = (TextView) findViewById(R.id.wealth_now_exp);
        mGoalExp = (TextView) findViewById(R.id.wealth_goal_exp);
        mSb = (CustomSeekBar) findViewById(R.id.wealth_sb);

        // commitAllowingStateLoss lets the add go through even if state has already been saved,
        // though the transaction can then be lost when the activity is recreated.
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        Fragment mRichFragment = new RichFragment();
        Bundle bundle = new Bundle();
        // These keys are read by RichFragment. The fragment is tagged "richFragment" in the
        // container fragment_container.
        bundle.putInt("extra_top3_type", 2);
        bundle.putBoolean("extra_show_my_data", true);
        bundle.putBoolean("extra_load_cache", true);
        mRichFragment.setArguments(bundle);
        mTransaction.add(R.id.fragment_container, mRichFragment, "richFragment");
        mTransaction.commitAllowingStateLoss();
    }

    private void initHeaderViews() {
        mMyAvatarRIV = findViewById(R.id.my_avatar_riv);
        mCharmValue = findViewById(R.id.charm_value_tv);
        mCharmName = findViewById(R.id.charm_name_tv);
        mRankNumber = findViewById(R.id.rank_number_tv);
        ImageLoader.getInstance().showUrlWith(mMyAvatarRIV,
                UserInfoManager.getInstance().getSelfUserInfo().getSmallHeadImg(),
                ImageDefaults.loginOptions);
    }

    // mType: 0 daily, 1 weekly, 2 monthly, 3 total
    private void updateRankText(String rankFlag, String rankId, int mType){
        if (mCharmValue != null){
            mCharmValue.setText(rankFlag);
        }
        // A type outside 0 to 3 updates only the value text and leaves the name and rank text
        // unchanged.
        switch (mType) {
            case 0:
                mCharmName.setText(ResourceHelper.getInstance().getString(R.string.my_wealthy_daily));
                mRankNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.rank_daily_s), rankId));
                break;
            case 1:
                mCharmName.setText(ResourceHelper.getInstance().getString(R.string.my_wealthy_weekly));
                mRankNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.rank_weekly_s), rankId));
                break;
            case 2:
                mCharmName.setText(ResourceHelper.getInstance().getString(R.string.my_wealthy_monthly));
                mRankNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.rank_monthly_s), rankId));
                break;
            case 3:
                mCharmName.setText(ResourceHelper.getInstance().getString(R.string.my_wealthy_totally));
                mRankNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.rank_totally_s), rankId));
                break;
        }
    }

    @Override
    public void onRankLoaded(boolean ok, ArrayList<RichItem> richItemsList, int mType, String rankId, String rankFlag) {
        updateRankText(rankFlag, rankId, mType);
    }

    @Override
    public void onWealthInfoChanged(WealthInfo info) {
        // A null info or a finishing activity leaves the views as they are.
        if (info == null || isFinishing()) return;
        mIcon.setImageResource(UserInfo.getRichLvResIdXL(info.richLv));
        // Level 0 shows the no-level string in place of level_name.
        if (info.richLv == 0) mLevel.setText(ResourceHelper.getInstance().getString(R.string.no_wealth_level));
        else mLevel.setText(info.level_name);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // At richLv 51 the single-number template is used, only wealthValue is highlighted, and
        // the progress row is hidden, so the next-level icon is never asked for.
        if (info.richLv == 51) {
            ssb.append(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.wealth_content2), info.wealthValue));
            // The span starts at an offset from an integer resource, which must match where
            // wealthValue falls in the formatted string, and it spans the number's digit count.
            // For example, start 5 and wealthValue 1234 color characters 5 to 9.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                    ResourceHelper.getInstance().getInteger(R.integer.wealth_iss_start1_top),
                    ResourceHelper.getInstance().getInteger(R.integer.wealth_iss_start1_top) + String.valueOf(info.wealthValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mWealthLL.setVisibility(View.GONE);
        } else {
            ssb.append(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.wealth_content), info.wealthValue, info.need_exp));
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                    ResourceHelper.getInstance().getInteger(R.integer.wealth_iss_start1),
                    ResourceHelper.getInstance().getInteger(R.integer.wealth_iss_start1) + String.valueOf(info.wealthValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span is shifted by wealthValue's digit count because the first number's
            // width moves need_exp. For example, start2 10, wealthValue 1234 and need_exp 56 give
            // the range 14 to 16.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                    ResourceHelper.getInstance().getInteger(R.integer.wealth_iss_start2) + String.valueOf(info.wealthValue).length(),
                    ResourceHelper.getInstance().getInteger(R.integer.wealth_iss_start2) + String.valueOf(info.wealthValue).length() + String.valueOf(info.need_exp).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNowIcon.setImageResource(UserInfo.getRichLvResIdM(info.richLv));
            mGoalIcon.setImageResource(UserInfo.getRichLvResIdM(info.richLv + 1));
            mNowExp.setText("(" + info.low_exp + ")");
            mGoalExp.setText("(" + info.high_exp + ")");
            // The bar covers only the current level's band. For example, low_exp 100, high_exp 300
            // and wealthValue 150 give max 200 and progress 50.
            mSb.setMax(info.high_exp - info.low_exp);
            mSb.setProgress(info.wealthValue - info.low_exp);
        }

        mContent.setText(ssb);
    }

    @Override
    public void onCachedRankLoaded(boolean isSelf, ArrayList<RichItem> richItemsList, int mType, String rankId, String rankFlag) {
        updateRankText(rankFlag, rankId, mType);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only mDec registers this listener, so every click opens the wealth-class page in the web
        // view.
        Intent intent = new Intent(WealthActivity.this, BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.wealthClassUrl);
        this.startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is registered before requestWealthInfo below so that the reply is not missed.
        WealthManager.getInstance().addWealthListener(this);
        setContentView(R.layout.activity_wealth);
        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.rich_level),clickListener);

        initViews();
        WealthManager.getInstance().requestWealthInfo();
        WealthManager.getInstance().addRankListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these removals the WealthManager singleton would keep this activity reachable
        // and keep calling it after it is destroyed.
        WealthManager.getInstance().removeWealthListener(this);
        WealthManager.getInstance().removeRankListener(this);
    }
}
