/*
 * Shows the user's two balances and hosts a two-page wallet: one page buys coins through
 * PurchaseManager, and one gets beans for free. onCreate builds the PurchaseManager and registers
 * this activity as its listener, then builds the views, then fills in the balances and starts the
 * product load. Product and loading events from PurchaseManager go to the coin fragment, and a
 * successful purchase fetches fresh balances. The tab strip and the ViewPager follow each other
 * through onTabSelected and onPageSelected. Billing activity results and permission results are
 * forwarded to PurchaseManager, and onDestroy detaches and releases it.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.fragment.WalletBeanFragment;
import com.quavovo.hsing.fragment.WalletCoinFragment;
import com.quavovo.hsing.model.CoinProduct;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.PurchaseManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;

public class WalletActivity extends BasicActivity implements View.OnClickListener,
		WalletCoinFragment.WalletCoinCallback, SpaceTabLayout2.OnTabSelectedListener,
		PurchaseManager.PurchaseListener {

	private TextView mCoinCount;
	private TextView mBeanCount;

    private SpaceTabLayout2 mTabLayout;
    private TabTitleAdapter mTabTitleAdapter;
	private LinearLayout mTipLayout;
	private TextView mUid;

	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments;

    /**
     * Created in onCreate before initViews and showUserInfo, because showUserInfo calls into it
     * through refreshPurchases.
     */
    private PurchaseManager iabUtil;
    /**
     * Kept so that purchase callbacks can reach the coin page directly, without looking it up in
     * the pager.
     */
    private WalletCoinFragment mCoinFragment;
    
	private void initViews() {
		mCoinCount = (TextView)findViewById(R.id.wallet_coin_count);
		mBeanCount = (TextView)findViewById(R.id.wallet_bean_count);

        mTabLayout = (SpaceTabLayout2)findViewById(R.id.wallet_space_tab);
        String[] titles = new String[] {
			ResourceHelper.getInstance().getString(R.string.charge_coins),
			ResourceHelper.getInstance().getString(R.string.get_beans_for_free)
		};
        // The two titles match the two fragments added below, in the same order; the tab index is
        // used as the page index.
        mTabTitleAdapter = new TabTitleAdapter(titles, R.dimen.line_241px);
        mTabLayout.setAdapter(mTabTitleAdapter);
        mTabLayout.setOnTabClickListener(this);

		mTipLayout = (LinearLayout)findViewById(R.id.wallet_tip_layout);
		mUid = (TextView)findViewById(R.id.wallet_uid);
		mUid.setText(ResourceHelper.getInstance().getString(R.string.coin_tip_two));
		mUid.getPaint().setUnderlineText(true);
		mUid.setOnClickListener(this);

		((TextView)findViewById(R.id.wallet_coin_text)).setText(ResourceHelper.getInstance().getString(R.string.coins_you_have));
		((TextView)findViewById(R.id.wallet_bean_text)).setText(ResourceHelper.getInstance().getString(R.string.beans_you_have));

		((TextView)findViewById(R.id.tv_coin_tip_one)).setText(ResourceHelper.getInstance().getString(R.string.coin_tip_one));
		((TextView)findViewById(R.id.tv_coin_tip_three)).setText(ResourceHelper.getInstance().getString(R.string.coin_tip_three));

		fragments = new ArrayList<>();
        mCoinFragment = new WalletCoinFragment();
		fragments.add(mCoinFragment);
		fragments.add(new WalletBeanFragment());

		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mViewPager.setAdapter(new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		// With two pages and a limit of 2, neither fragment is torn down while the other page is
		// showing.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab strip in step when the user swipes; onTabSelected does the
				// reverse.
				mTabLayout.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mViewPager.setCurrentItem(0);
	}

	private void showUserInfo() {
		UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();
		// With no cached self info the method returns here, which also skips the fresh fetch and
		// the product load.
		if (userInfo == null) return;
		// The coin count view shows userInfo.balance and the bean count view shows userInfo.coin;
		// loadUserInfo uses the same mapping.
		mCoinCount.setText(String.valueOf(userInfo.balance));
      	mBeanCount.setText(String.valueOf(userInfo.coin));

      	loadUserInfo();

      	refreshPurchases();
	}

    private void refreshPurchases() {
        iabUtil.loadProducts();
    }

	@Override
	public void onTabSelected(int index) {
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onRetry() {
		iabUtil.refreshSkuDetails();
	}

	@Override
	public void onProductSelected(String productId) {
		iabUtil.startPurchase(this, productId);
	}

	public void onProductsLoaded(ArrayList<CoinProduct> coinProducts) {
		if (mCoinFragment != null) {
			mCoinFragment.showCoinProducts(coinProducts);
		}
	}

	public void onLoadingStart() {
		// Depends on initViews having set mCoinFragment before PurchaseManager starts loading.
		mCoinFragment.showLoading();
	}

	public void onPurchaseSuccess() {
		loadUserInfo();
	}


	public void loadUserInfo() {
		UserInfoManager.getInstance().fetchMyselfInfo(new UserInfoManager.MyselfInfoCallback() {

			@Override
			public void onResult(UserInfo userInfo) {
				// The fetch is asynchronous, so a null result or unset views makes the update a
				// no-op.
				if (userInfo != null && mBeanCount != null && mCoinCount != null){
					mCoinCount.setText(String.valueOf(userInfo.balance));
			      	mBeanCount.setText(String.valueOf(userInfo.coin));
				}
			}
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("WalletActivity", "onActivityResult("
				+ requestCode + "," + resultCode + "," + data);

		// PurchaseManager gets the result first; super sees it only when onActivityResult returns
		// false.
		if (!iabUtil.onActivityResult(requestCode, resultCode, data, this)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d("WalletActivity", "onActivityResult handled by IABUtil.");
		}
    }

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wallet_uid:
				Intent intent = new Intent();
				intent.setClass(this, UserSpaceActivity.class);
				// The "uid" extra is 100 when UrlConfig.isNotHsing() is true and 10 otherwise.
				intent.putExtra("uid", UrlConfig.isNotHsing() ? 100 : 10);
				startActivity(intent);
				break;
		}
		// Runs for every click, whichever view was tapped.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallet);
		ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.wallet,clickListener);

        iabUtil = new PurchaseManager(this);
        iabUtil.addListener(this);

		initViews();
		showUserInfo();

		ReportUtil.trackPendingEvents(
            R.string.se_see_recharge,
            R.string.sec_see_recharge,
            R.string.fir_see_recharge);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        iabUtil.removeListener(this);
		// The listener is removed first, then the manager is released.
		iabUtil.release();
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is forwarded. Any other code is dropped, and super is not called.
        if (0x01 == requestCode) {
            iabUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }
}
