/*
 * Shows a country picker as a full-width window at the bottom of the screen and returns the chosen
 * Country to the caller as the activity result. afterSetContentView wires the CountryCodeView
 * delegate, registers with CountryManager and calls loadCountries, which asks the manager for
 * cached data. onCountriesLoaded shows any cached rows and then requests the list over the
 * network, and onCountriesReceived takes that answer. Both callbacks replace the shared countries
 * list in place and refresh the adapter. cacheLoaded, set in onCountriesLoaded, decides whether a
 * later network failure shows the no-data view.
 */
package com.quavovo.hsing.activity.mvp;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valtemex.hsing.R;
import com.kymjs.frame.presenter.ActivityPresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.CountryListAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.utils.CountryManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryCodeAct extends ActivityPresenter<CountryCodeView> implements View.OnClickListener, IntPairCallback, CountryManager.CountryListener {

	/**
	 * The adapter is built over countries, so each update clears and refills that same list and
	 * then calls notifyDataSetChanged.
	 */
	private CountryListAdapter adapter;
	private ArrayList<Country> countries;
	/**
	 * True once onCountriesLoaded got a non-empty list; it keeps cached rows on screen when the
	 * network request later fails.
	 */
	private boolean cacheLoaded;
	/**
	 * When false, removeEmptyCountry drops an entry whose mobileCode is 0; it defaults to true
	 * when the extra is absent.
	 */
	private boolean allowPrivacy;

	@Override
	protected void afterSetContentView() {
		super.afterSetContentView();
		setupBottomWindow();
		keepFullscreen();
		delegate.setOnClickListener(this, R.id.load_fail_view);
		delegate.setNoDataListener(this);
		delegate.setCloseListener(this);
		allowPrivacy = getIntent().getBooleanExtra("extra_allow_privacy", true);
		countries = new ArrayList<>();
		adapter = new CountryListAdapter(this, countries, this);
		delegate.setAdapter(adapter);
		// Registered before loadCountries so the manager's callbacks can reach this activity;
		// onDestroy removes it again.
		CountryManager.getInstance().addListener(this);
		loadCountries();
	}

	@Override
	protected Class<CountryCodeView> getDelegateClass() {
		return CountryCodeView.class;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPagePaused() {

	}

	@Override
	protected void onPageResumed() {

	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.no_data_root_layout:
				loadCountries();
				break;
			case R.id.iv_close:
				finish();
				break;
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CountryManager.getInstance().removeListener(this);
	}

	/**
	 * With no connection nothing is requested: the no-data view and a toast are shown, and the
	 * no_data_root_layout click in onClick calls this again.
	 */
	public void loadCountries() {
		if (NetworkUtils.isNetworkConnected()) {
			LoadingDialog2.show(this, R.string.loading);
			CountryManager.getInstance().loadCountriesFromCache(17);
		} else {
            delegate.showNoData();
			ToastUtil.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		}
	}

	@Override
	public void onCountriesReceived(boolean ok, ArrayList<Country> list, int status) {
		LoadingDialog2.dismiss();
		// A failure shows the no-data view only when no cached list is on screen; e.g. the cache
		// gave 200 rows and the network fails, so the 200 rows stay.
		if (ok) {
			countries.clear();
			countries.addAll(list);
			removeEmptyCountry();
			adapter.notifyDataSetChanged();
		} else {
			if (!cacheLoaded) {
				delegate.showNoData();
			}
		}
	}

	@Override
	public void onValuesChanged(int resId, int position) {
		// The row is looked up before the switch, so position must be a valid index whatever resId
		// is.
		Country country = countries.get(position);
		switch (resId) {
			case R.id.item_country_total_layout:
				HashMap<String, String> customDatas = new HashMap<>();
				customDatas.put("click_content", "\u624b\u673a\u767b\u5165\u9875-\u5207\u6362\u56fd\u5bb6\u540e\u8fd4\u56de");
				ReportUtil.trackAppClick(customDatas);
				Intent intent = getIntent();
				// The caller's own intent is reused as the result data, under result code 2.
				intent.putExtra("country", country);
				setResult(2, intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCountriesLoaded(boolean ok, ArrayList<Country> list, int status) {
		LoadingDialog2.dismiss();
		delegate.hideNoData();
		cacheLoaded = ok && list != null && list.size() > 0;
		// i stays 1 while nothing usable came from the cache and becomes 0 once cached rows are
		// shown; at 1 a loading dialog covers the empty list during the network request.
		int i = 1;
		if (ok && (list != null && list.size() > 0)) {
			countries.clear();
			countries.addAll(list);
            removeEmptyCountry();
			adapter.notifyDataSetChanged();
			i = 0;
		}
		if (i != 0) {
			LoadingDialog2.showLoading(this, R.string.loading, true);
		}

		// The network request runs whether or not the cache had data, so onCountriesReceived can
		// replace cached rows with fresh ones.
		if (NetworkUtils.isNetworkConnected()) {
			CountryManager.getInstance().requestCountryList(17);
		} else {
			LoadingDialog2.dismiss();
			delegate.showNoData();
			ToastUtil.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
		}
	}

    /**
     * Scans from the end and removes only the last entry with mobileCode 0, leaving earlier
     * matches; e.g. codes [0, 86, 0] become [0, 86].
     */
    private void removeEmptyCountry() {
        if (!allowPrivacy) {
            int index = -1;
            for (int i = countries.size() - 1; i >= 0; i--) {
                if (countries.get(i).mobileCode == 0) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                countries.remove(index);
            }
        }
    }

    /**
     * Pins the window to the bottom at the display's real width and content height, and clears
     * decor padding so it reaches both screen edges.
     */
    private void setupBottomWindow() {
	    getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getRealSize(size);
        lp.width = size.x;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    /**
     * flags are applied only from the listener, each time system UI visibility changes, which
     * hides the navigation bar again once it appears. KitKat and later use the sticky immersive
     * flag; older versions use low profile.
     */
    private void keepFullscreen() {
        final View decorView = getWindow().getDecorView();
        final int flags;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        getWindow().getDecorView().setSystemUiVisibility(flags);
                    }
                });
    }
}
