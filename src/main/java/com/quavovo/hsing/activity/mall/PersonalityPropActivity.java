/*
 * Shows five prop pages, each a PropFragment in a ViewPager driven by a tab strip, and marks tabs
 * that have new items with dots. The intent extra prop_type picks the starting tab, and
 * onTabSelected and onPageSelected keep the tabs, pager and currentTab in step. Event 8003 replies
 * carry per-type has-new flags, which are mapped to tab slots. Event 8015 is posted when a slot
 * goes from new to not new, or on back while the current tab is new. Titles, fragment order and
 * flag slots share one order: prop types 1, 3, 4, 5, 2.
 */
package com.quavovo.hsing.activity.mall;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.mall.PropFragment;
import com.quavovo.hsing.model.MallPersonalityProps;
import com.quavovo.hsing.model.MallPropType;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性道具
 */
public class PersonalityPropActivity extends BasicActivity implements SpaceTabLayout2.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, EventBus.EventListener {

    // tab 类
    @BindView(R.id.tab_layout)
    SpaceTabLayout2 mTabLayout;
    // 道具 ViewPager
    @BindView(R.id.vp_prop)
    RTLSupportViewPager mVpProp;
    // 座驾
    private PropFragment carFragment;
    // 轮胎
    private PropFragment tireFragment;
    // 卡背
    private PropFragment cardFragment;
    // 主题
    private PropFragment themeFragment;
    // 表情
    private PropFragment expressionFragment;
    // tab 适配器
    private TabTitleAdapter tabAdapter;
    // 各道具 Fragment 列表
    private ArrayList<Fragment> fragments;
    // ViewPager 适配器
    private RtlFragmentPagerAdapter pagerAdapter;
    // 当前选中的 Tab
    private int currentTab = 0;
    // 新消息标识
    private Boolean[] newFlags;
    private Unbinder unbinder;

    /**
     * Every add*Fragment method appends to fragments, so the call order in initViewPager fixes
     * each page's index. All five pages use prop_whose 1001.
     */
    private void addCarFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("prop_type", 1);
        bundle.putInt("prop_whose", 1001);
        carFragment = new PropFragment();
        carFragment.setArguments(bundle);
        fragments.add(carFragment);
    }

    private void addCardFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("prop_type", 4);
        bundle.putInt("prop_whose", 1001);
        cardFragment = new PropFragment();
        cardFragment.setArguments(bundle);
        fragments.add(cardFragment);
    }

    private void addExpressionFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("prop_type", 2);
        bundle.putInt("prop_whose", 1001);
        expressionFragment = new PropFragment();
        expressionFragment.setArguments(bundle);
        fragments.add(expressionFragment);
    }

    /**
     * 初始化 viewPager
     */
    private void initViewPager() {
        Intent intent = getIntent();
        if (intent != null) {
            // Maps the extra to the page index for that prop type. For example, 5 gives tab 3, and
            // an absent or unlisted value gives 0.
            int type = intent.getIntExtra("prop_type", 0);
            switch (type) {
                case 1:
                    currentTab = 0;
                    break;
                case 3:
                    currentTab = 1;
                    break;
                case 4:
                    currentTab = 2;
                    break;
                case 5:
                    currentTab = 3;
                    break;
                case 2:
                    currentTab = 4;
                    break;
                default:
                    currentTab = 0;
                    break;
            }
        }
        // This order has to match the title array in initTabLayout and the slot indexes used in
        // onEvent.
        fragments = new ArrayList<>();
        addCarFragment();
        addTireFragment();
        addCardFragment();
        addThemeFragment();
        addExpressionFragment();
        pagerAdapter = new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // With a limit equal to the page count, all five fragments stay alive while switching
        // tabs.
        mVpProp.setOffscreenPageLimit(fragments.size()); // 最多可以缓存几个Fragment
        mVpProp.addOnPageChangeListener(this);
        mVpProp.setAdapter(pagerAdapter);
        mTabLayout.setCurrentItem(currentTab); // 显示TabLayout中对应的Tab
        mVpProp.setCurrentItem(currentTab); // 滑动到指定的ViewPager。

    }

    /**
     * 初始化 TabLayout
     */
    private void initTabLayout() {
        // Titles are listed in page order, and the all-false array means no dots are shown until
        // onEvent supplies flags.
        tabAdapter = new TabTitleAdapter(
                new String[]{
                        ResourceProvider.getInstance().getString(R.string.prop_car),
                        ResourceProvider.getInstance().getString(R.string.prop_tire),
                        ResourceProvider.getInstance().getString(R.string.prop_card),
                        ResourceProvider.getInstance().getString(R.string.prop_theme),
                        ResourceProvider.getInstance().getString(R.string.prop_expression)
                },
                new Boolean[]{false, false, false, false, false},
                R.dimen.line_15dp);
        mTabLayout.setStyle(5);
        mTabLayout.setTabTextStyle(R.style.TabTextStyle7);
        mTabLayout.setTabTextSize(13);
        mTabLayout.setSelectedBold(true);
        mTabLayout.setAdapter(tabAdapter);
        mTabLayout.setTabLayoutBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
        mTabLayout.setOnTabClickListener(this);
    }

    private void addThemeFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("prop_type", 5);
        bundle.putInt("prop_whose", 1001);
        themeFragment = new PropFragment();
        themeFragment.setArguments(bundle);
        fragments.add(themeFragment);
    }

    private void addTireFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("prop_type", 3);
        bundle.putInt("prop_whose", 1001);
        tireFragment = new PropFragment();
        tireFragment.setArguments(bundle);
        fragments.add(tireFragment);
    }

    private void initToolBar() {
        ToolbarHelper.setBackTitleStyled(getToolbar(), this, ResourceProvider.getInstance().getString(R.string.my_prop), clickListener, R.style.BlackTitleStyle4);
        hideToolbarLine();
    }

    /**
     * Moves the pager; onPageSelected then sets the same tab again, which keeps both views in
     * step.
     */
    @Override
    public void onTabSelected(int position) {
        currentTab = position;
        mVpProp.setCurrentItem(position);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        if (event.eventId == 8003) {
            if (event.success) {
                // Builds one has-new flag per tab from the reply. The array has one slot per tab,
                // and tabs missing from the reply stay false.
                List<MallPropType> types = ((MallPersonalityProps) event.data).getItem_type_list();
                // This local shadows the field until it is stored below, so the loop after the
                // switch can compare the old flags with the new ones.
                Boolean[] newFlags = new Boolean[]{false, false, false, false, false};
                for (MallPropType type : types) {
                    switch (type.getItem_type()) {
                        case 1:
                            // 座驾
                            newFlags[0] = type.getHas_new() == 1;
                            break;
                        case 3:
                            // 轮胎
                            newFlags[1] = type.getHas_new() == 1;
                            break;
                        case 4:
                            // 卡背
                            newFlags[2] = type.getHas_new() == 1;
                            break;
                        case 5:
                            // 主题
                            newFlags[3] = type.getHas_new() == 1;
                            break;
                        case 2:
                            // 表情
                            newFlags[4] = type.getHas_new() == 1;
                            break;
                        // A later entry overwrites an earlier one for the same slot. An unlisted
                        // type that comes after type 1 therefore decides the car flag.
                        default:
                            // 其他类型归入座驾
                            newFlags[0] = type.getHas_new() == 1;
                            break;
                    }
                }
                // Posts 8015 once for every slot that went from true to false. For example, old
                // {T,F,T,F,F} and new all-false post it twice. Nothing is posted on the first
                // reply.
                if (this.newFlags != null) {
                    for (int i = 0; i < newFlags.length; i++) {
                        if (this.newFlags[i] && !newFlags[i]) {
                            EventBus.EventMessage message = new EventBus.EventMessage(8015);
                            EventBus.getInstance().post(message);
                        }
                    }
                }
                this.newFlags = newFlags;
                // The new flags are handed to the tab adapter, and refreshDots redraws the dots
                // from them.
                tabAdapter.setChecked(newFlags);
                mTabLayout.refreshDots();
            } else {
                LogUtil.logDebug(PersonalityPropActivity.class.getSimpleName(), "获取数据失败，不对个性道具tab进行刷新");
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe updates both currentTab and the highlighted tab.
        currentTab = position;
        mTabLayout.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the flags from the last reply, so nothing is posted before a reply has arrived.
        if (newFlags != null && newFlags[currentTab]) {
            EventBus.EventMessage message = new EventBus.EventMessage(8015);
            EventBus.getInstance().post(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personality_prop);
        unbinder = ButterKnife.bind(this);
        // onEvent uses tabAdapter, which initTabLayout creates just after, so a reply must not be
        // handled before that call.
        EventBus.getInstance().register(this, 8003);
        initToolBar();
        initTabLayout();
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that 8003 replies stop reaching this listener once the activity is
        // destroyed.
        EventBus.getInstance().unregister(this);
        unbinder = null;
    }
}
