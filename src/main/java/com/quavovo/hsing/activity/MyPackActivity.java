/*
 * Shows the user's pack as two tabs in a ViewPager: a native MyPackFragment for gifts and a
 * WebFragment that loads the gift-certificate page. Tab taps set the pager page, and swipes update
 * the tab strip; an analytics event is sent when the certificate page is shown. A toolbar menu
 * item opens the certificate rules in BaseWebViewActivity.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.fragment.MyPackFragment;
import com.quavovo.hsing.fragment.WebFragment;
import com.quavovo.hsing.utils.KeyboardResizer;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPackActivity extends BasicActivity implements SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private SpaceTabLayout2 tabLayout;
    private TabTitleAdapter tabAdapter;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    private void initViews() {
        Intent intent = getIntent();
        // The intent index defaults to 0 and is passed to MyPackFragment as its own argument; the
        // pager itself always opens on page 0.
        int defIndex = intent.getIntExtra("extra_index", 0);

        tabLayout = findViewById(R.id.tab_layout);
        tabAdapter = new TabTitleAdapter(
                new String[]{ResourceHelper.getInstance().getString(R.string.gift), ResourceHelper.getInstance().getString(R.string.gift_ticket)}, R.dimen.line_172px);
        tabLayout.setStyle(8);
        tabLayout.setSelectedBold(true);
        tabLayout.setAdapter(tabAdapter);
        tabLayout.setOnTabClickListener(this);

        Fragment giftFragment = new MyPackFragment();
        Bundle kRoom1Bundle = new Bundle();
        kRoom1Bundle.putInt("extra_index", defIndex);
        giftFragment.setArguments(kRoom1Bundle);
        Fragment giftWebFragment = new WebFragment();
        Bundle kRoom2Bundle = new Bundle();
        // The web fragment reads its address under base_webview_url, the same key
        // BaseWebViewActivity is given in onOptionsItemSelected.
        kRoom2Bundle.putString("base_webview_url", UrlConfig.giftCertificateUrl);
        giftWebFragment.setArguments(kRoom2Bundle);

        fragments = new ArrayList<>();
        fragments.add(giftFragment);
        fragments.add(giftWebFragment);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        // An offscreen limit equal to the page count keeps both pages, including the web page,
        // loaded while switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
    }


    @Override
    public void onTabSelected(int pos) {
            // Sets the pager first; onPageSelected then sets the same tab again, which leaves the
            // tab strip unchanged.
            viewPager.setCurrentItem(pos);
            tabLayout.setCurrentItem(pos);
    }

    @Override
    public void onPageSelected(int i) {
        tabLayout.setCurrentItem(i);
        // Only the certificate page, index 1, reports an analytics click; returning to page 0
        // reports nothing.
        if (i == 1) {
            HashMap<String, String> par = new HashMap<String, String>();
            par.put("click_content" ,"背包页-点击查看礼券");
            ReportUtil.trackAppClick(par);
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pack_gift);
        KeyboardResizer.enableResizeMode(this,true);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.pack, clickListener);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_question4, menu);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the question item opens the rules page, but every item is tracked and true is
        // returned for all of them.
        if (id == R.id.menu_question) {
            Intent intent = new Intent(this, BaseWebViewActivity.class);
            intent.putExtra("base_webview_url", UrlConfig.giftCertificateRuleUrl);
            startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this,item);
        return true;
    }
}
