/*
 * Shows the gifts a user has received in tabbed pages, each a MyGiftFragment in a ViewPager: work
 * gifts, K-room gifts and, when the build flavor supports radio rooms, radio-room gifts. The user
 * ID comes from the intent and defaults to the signed-in user. One request through the shared
 * FriendsSongMenuGiftManager returns all lists at once. The activity registers as a listener
 * before requesting and shows a loading dialog; on the matching callback it dismisses the dialog
 * and hands each list to its fragment. Tab taps and page swipes are kept in step through selectTab
 * and onPageSelected.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.fragment.MyGiftFragment;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.FriendsSongMenuGiftManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.HashMap;

public class MyGiftActivity extends BasicActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, FriendsSongMenuGiftManager.GiftRankListener, SpaceTabLayout2.OnTabSelectedListener {
    private SpaceTabLayout2 tabLayout;
    private TabTitleAdapter tabAdapter;
    private ViewPager viewPager;
    /**
     * Replaced with a fresh list in initTabs; page order matches tab order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private LoadingDialog loadingDialog11;
    private MyGiftFragment workGiftFragment, kRoomGiftFragment, radioGiftFragment;
    /**
     * The user whose gifts are requested; callbacks for any other ID are ignored.
     */
    private int requestUid;

    private void initTabs() {
        loadingDialog11 = new LoadingDialog(this);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(HSingApplication.getAppColor(R.color.color_fafafa));
        // Tab titles and fragments are both gated on supportsRadioRoom, so the tab count and page
        // count always agree: three with radio rooms, two without.
        if (BuildFlavor.supportsRadioRoom()) {
            tabAdapter = new TabTitleAdapter(new String[]{
                    ResourceHelper.getInstance().getString(R.string.work_gift),
                    ResourceHelper.getInstance().getString(R.string.kroom_gift),
                    ResourceHelper.getInstance().getString(R.string.kroom_radio_gift)}, R.dimen.line_172px);
        } else {
            tabAdapter = new TabTitleAdapter(new String[]{
                    ResourceHelper.getInstance().getString(R.string.work_gift),
                    ResourceHelper.getInstance().getString(R.string.kroom_gift)}, R.dimen.line_172px);
        }
        tabLayout.setStyle(0);
        tabLayout.setAdapter(tabAdapter);
        tabLayout.setOnTabClickListener(this);

        viewPager = findViewById(R.id.my_gift_vp);

        fragments = new ArrayList<Fragment>();
        workGiftFragment = new MyGiftFragment();
        kRoomGiftFragment = new MyGiftFragment();
        // The radio fragment is created in every flavor but only added as a page when radio rooms
        // are supported.
        radioGiftFragment = new MyGiftFragment();
        fragments.add(workGiftFragment);
        fragments.add(kRoomGiftFragment);
        if (BuildFlavor.supportsRadioRoom()) {
            fragments.add(radioGiftFragment);
        }

        viewPager.setAdapter(new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        // Keeps every page alive, so all fragments stay attached while the lists load.
        viewPager.setOffscreenPageLimit(fragments.size());

        selectTab(0);
    }

    private void selectTab(int index) {
        // Moves the tab strip and the pager together; onPageSelected also updates the tab strip,
        // so taps and swipes end in the same state.
        tabLayout.setCurrentItem(index);
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onTabSelected(final int index) {
        selectTab(index);
    }

    @Override
    public void onGiftRankLoaded(boolean success, int uid, ArrayList<FriendsSongMenuGiftItem> workGiftList, ArrayList<FriendsSongMenuGiftItem> kRoomGiftList, ArrayList<FriendsSongMenuGiftItem> radioGiftList) {
        // The manager is a shared singleton, so results for other requested users are dropped. A
        // matching result closes the dialog whether or not it succeeded, and the lists are shown
        // only on success.
        if (requestUid != uid) return;
        loadingDialog11.dismiss();
        if (success) {
            if (null != workGiftFragment) {
                workGiftFragment.showGifts(workGiftList);
            }
            if (null != kRoomGiftFragment) {
                kRoomGiftFragment.showGifts(kRoomGiftList);
            }
            if (null != radioGiftFragment) {
                radioGiftFragment.showGifts(radioGiftList);
            }
        }
    }

    public void loadRequestUid() {
        // Defaults to the current user's own ID when the intent carries no extra.
        requestUid = getIntent().getIntExtra("request_gifts_uid", HSingApplication.getInstance().getUid());
    }

    @Override
    public void onPageSelected(int i) {
        tabLayout.setCurrentItem(i);
        // Pages 1 and 2 each report an analytics click event with a fixed label; page 0 reports
        // nothing.
        if (i == 1) {
            HashMap<String, String> par = new HashMap<String, String>();
            par.put("click_content", "我的礼物-点击K房礼物");
            ReportUtil.trackAppClick(par);
        } else if (i == 2) {
            HashMap<String, String> par = new HashMap<String, String>();
            par.put("click_content", "我的礼物-点击语聊房礼物");
            ReportUtil.trackAppClick(par);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    public void requestGifts() {
        // When offline, a toast is shown and neither the dialog nor the request is started.
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            return;
        }
        loadingDialog11.show();
        FriendsSongMenuGiftManager.getInstance().requestGiftRank(requestUid);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View arg0) {
        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.receive_gifts, clickListener);

        // The listener is added first so the result cannot be missed. initTabs then creates the
        // dialog and fragments that requestGifts and the callback use, and the uid is read before
        // the request is made.
        FriendsSongMenuGiftManager.getInstance().addListener(this);

        initTabs();
        loadRequestUid();
        requestGifts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the singleton manager so it no longer calls back into this destroyed
        // activity.
        viewPager.removeOnPageChangeListener(this);
        FriendsSongMenuGiftManager.getInstance().removeListener(this);
    }
}
