/*
 * Shows a list of mall props for one tab, configured by the prop_type, prop_whose and rid
 * arguments read in setArguments. onActivityCreated registers the EventBus listener and builds the
 * list layout and header tips in initViews. loadData runs on refresh or when the fragment becomes
 * visible; it shows a loading dialog and asks StoreApi for data chosen by propWhose. Results
 * return asynchronously through onEvent, which dismisses the dialog, swaps the list data, toggles
 * the empty or error view and the recommendation banner, and preloads animation and image
 * resources. Successful events 8006, 8007, 8008, 8010 and 8013 trigger a fresh load, and the
 * listener is removed in onDestroyView.
 */
package com.quavovo.hsing.fragment.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.mall.PropDetailsActivity;
import com.quavovo.hsing.adapter.mall.MallPagerAdapter;
import com.quavovo.hsing.adapter.mall.PropAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.BasicLazyLoadFragment;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.model.MallCenterProps;
import com.quavovo.hsing.model.MallPersonalityProps;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.model.MallRoomThemes;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.GiftResManager;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SpaceItemDecoration;
import com.quavovo.hsing.utils.StoreApi;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PropFragment extends BasicLazyLoadFragment implements PropAdapter.OnPropClickListener, EventBus.EventListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.mall_prop_recycler_view)
    RecyclerView mRvProp;
    @BindView(R.id.mall_refresh_layout)
    HSingSwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.no_data_view)
    NoDataView2 mNoDataView;
    @BindView(R.id.cl_prop_center_banner)
    ConstraintLayout mClPropCenterBanner;
    @BindView(R.id.mall_tv_prop_tips)
    HSingTextXView mTvPropTips;
    @BindView(R.id.mall_vp_gift_ad)
    AutoScrollViewPager mAdsViewpager;
    @BindView(R.id.mall_vpi_ad)
    CirclePageIndicator mIndicator;
    private Unbinder unbinder;
    // 道具类型
    private int propType = 1;
    // 道具归属
    private int propWhose = 1001;
    /**
     * Used only when propWhose is 1003: it is passed to getThemeList and forwarded to the details
     * screen.
     */
    private int rid;
    /**
     * Shared with the adapter through setProps. Event handlers replace the reference, so they must
     * hand the new list to the adapter again.
     */
    private List<MallProp> props;
    private PropAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Filled only by event 8004; showBanner and its page-click handler read it by position.
     */
    private List<MallProp> recommendProps;
    private MallPagerAdapter bannerAdapter;

    /**
     * Created in initViews; loadPropResources uses it to decode .svga resources that
     * AvatarFrameManager has no path for.
     */
    private SVGAParser svgaParser;
    private SVGAParser.ParseCompletion parseCallback;

    public PropFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after ButterKnife binding, since it touches bound views, and before results arrive,
     * since onEvent uses the adapter and dialog created here. The adapter is created before the
     * layout switch because each setupTypeNLayout call configures it.
     */
    private void initViews() {
        // 初始化SVGA解析器
        svgaParser = new SVGAParser(getContext());
        // Both callbacks are empty, so decoded results and errors are dropped.
        parseCallback = new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
            }

            @Override
            public void onError() {
            }
        };
        // 初始化弹窗
        loadingDialog = new LoadingDialog(getContext());
        // 初始化数据
        props = new ArrayList<>();
        recommendProps = new ArrayList<>();
        // 初始化适配器
        adapter = new PropAdapter(getContext());
        // 按道具类型配置RecyclerView布局
        switch (propType) {
            // Types 1, 3 and 4 get a two-column grid, type 2 a single-column list, and types 5 and
            // 6 a three-column grid. Any other value, such as 0 from a missing argument, leaves
            // the RecyclerView without a layout manager or adapter.
            case 1:
                setupType1Layout();
                break;
            case 2:
                setupType2Layout();
                break;
            case 3:
                setupType3Layout();
                break;
            case 4:
                setupType4Layout();
                break;
            case 5:
                setupType5Layout();
                break;
            case 6:
                setupType6Layout();
                break;
        }
        // 按道具归属配置横幅与提示
        switch (propWhose) {
            // For 1001, type 4 shows the card tip, type 5 the theme tip, and types 1 to 3 hide the
            // tip. Type 6 leaves the tip view as laid out, while 1002 with type 6 shows
            // tips_prop_clan.
            case 1001:
                mClPropCenterBanner.setVisibility(View.GONE);
                switch (propType) {
                    case 1:
                    case 2:
                    case 3:
                        mTvPropTips.setVisibility(View.GONE);
                        break;
                    case 4:
                        mTvPropTips.setVisibility(View.VISIBLE);
                        mTvPropTips.setText(HSingApplication.getResString(R.string.tips_prop_card));
                        break;
                    case 5:
                        mTvPropTips.setVisibility(View.VISIBLE);
                        mTvPropTips.setText(HSingApplication.getResString(R.string.tips_prop_theme));
                        break;
                    default:
                        break;
                }
                break;
            // The banner is not touched for 1002; it stays as laid out until an 8004 result shows
            // or hides it. Type 5 here uses the second theme tip.
            case 1002:
                switch (propType) {
                    case 1:
                    case 2:
                    case 3:
                        mTvPropTips.setVisibility(View.GONE);
                        break;
                    case 4:
                        mTvPropTips.setVisibility(View.VISIBLE);
                        mTvPropTips.setText(HSingApplication.getResString(R.string.tips_prop_card));
                        break;
                    case 5:
                        mTvPropTips.setVisibility(View.VISIBLE);
                        mTvPropTips.setText(HSingApplication.getResString(R.string.tips_prop_theme2));
                        break;
                    case 6:
                        mTvPropTips.setVisibility(View.VISIBLE);
                        mTvPropTips.setText(HSingApplication.getResString(R.string.tips_prop_clan));
                        break;
                    default:
                        break;
                }
                break;
            // Hides both the banner and the tip for every type, then falls into the default, which
            // does nothing more.
            case 1003:
                mClPropCenterBanner.setVisibility(View.GONE);
                mTvPropTips.setVisibility(View.GONE);
            default:
                break;
        }
        // 配置下拉刷新
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void setupType1Layout() {
        // 适配器适配数据
        adapter.setProps(this.props);
        // 适配类型
        adapter.setViewType(1);
        // 适配role
        adapter.setMode(propWhose);
        // 适配item点击回调
        adapter.setOnItemClickListener(this);
        // recycler view配置
        mRvProp.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRvProp.setLayoutManager(layoutManager);
        // The last argument matches the grid span count of 2; the others are spacing values
        // converted from dp.
        mRvProp.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(11), ScreenUtil.dpToPx(5.5f), ScreenUtil.dpToPx(4.5f), 2));
        mRvProp.setAdapter(adapter);
    }

    private void setupType2Layout() {
        // 适配器适配数据
        adapter.setProps(this.props);
        // 适配类型
        adapter.setViewType(2);
        // 适配role
        adapter.setMode(propWhose);
        // 适配item点击回调
        adapter.setOnItemClickListener(this);
        // recycler view配置
        mRvProp.setHasFixedSize(true);
        // Single-column list, so the decoration is given a span count of 1.
        mRvProp.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvProp.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(11), ScreenUtil.dpToPx(5.5f), ScreenUtil.dpToPx(4.5f), 1));
        mRvProp.setAdapter(adapter);
    }

    private void setupType3Layout() {
        // 适配器适配数据
        adapter.setProps(this.props);
        // 适配类型
        adapter.setViewType(3);
        // 适配role
        adapter.setMode(propWhose);
        // 适配item点击回调
        adapter.setOnItemClickListener(this);
        // recycler view配置
        mRvProp.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRvProp.setLayoutManager(layoutManager);
        mRvProp.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(11), ScreenUtil.dpToPx(5.5f), ScreenUtil.dpToPx(4.5f), 2));
        mRvProp.setAdapter(adapter);
    }

    private void setupType4Layout() {
        // 适配器适配数据
        adapter.setProps(this.props);
        // 适配类型
        adapter.setViewType(4);
        // 适配role
        adapter.setMode(propWhose);
        // 适配item点击回调
        adapter.setOnItemClickListener(this);
        // recycler view配置
        mRvProp.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRvProp.setLayoutManager(layoutManager);
        mRvProp.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(11), ScreenUtil.dpToPx(5.5f), ScreenUtil.dpToPx(4.5f), 2));
        mRvProp.setAdapter(adapter);
    }

    private void setupType5Layout() {
        // 适配器适配数据
        adapter.setProps(this.props);
        // 适配类型
        adapter.setViewType(5);
        // 适配role
        adapter.setMode(propWhose);
        // 适配item点击回调
        adapter.setOnItemClickListener(this);
        // recycler view配置
        mRvProp.setHasFixedSize(true);
        // Three columns, with wider spacing values than the two-column types.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRvProp.setLayoutManager(layoutManager);
        mRvProp.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(6.5f), ScreenUtil.dpToPx(5.5f), 3));
        mRvProp.setAdapter(adapter);
    }

    private void setupType6Layout() {
        // 适配器适配数据
        adapter.setProps(this.props);
        // 适配类型
        adapter.setViewType(6);
        // 适配role
        adapter.setMode(propWhose);
        // 适配item点击回调
        adapter.setOnItemClickListener(this);
        // recycler view配置
        mRvProp.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRvProp.setLayoutManager(layoutManager);
        // Same as type 5 except the fourth spacing value, 6.5 dp instead of 5.5 dp.
        mRvProp.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(6.5f), ScreenUtil.dpToPx(6.5f), 3));
        mRvProp.setAdapter(adapter);
    }

    /**
     * Called only after 8003 and 8004 results are shown, not for room themes from 8009. Each prop
     * can start an animation download and then either an SVGA decode or a Glide preload of its
     * resource url.
     */
    private void loadPropResources() {
        GiftResManager manager = new GiftResManager();
        for (MallProp prop : props) {
            // 下载未缓存的动画资源
            String animationUrl = prop.getAnimation_url();
            if (!TextUtils.isEmpty(animationUrl)) {
                // The lookup uses the shared GiftResManager instance, while the download goes
                // through the local instance created above. A prop counts as cached only when its
                // item id has info with a non-empty path.
                GiftResInfo giftInfo = GiftResManager.getInstance().getGiftResInfo(prop.getItem_id());
                if (giftInfo == null ||
                        TextUtils.isEmpty(giftInfo.getPath())) {
                    LogUtil.logDebug(PropFragment.class.getName(), animationUrl);
                    manager.downloadGiftRes(animationUrl, prop.getItem_id());
                }
            }
            String resourceUrl = prop.getResource_url();
            // Props without a resource url skip the preload but may already have had their
            // animation fetched above.
            if (TextUtils.isEmpty(resourceUrl)) {
                continue;
            }
            // The branch is chosen by suffix alone: urls ending in .svga go to the SVGA parser,
            // everything else to Glide.
            if (resourceUrl.endsWith(".svga")) {
                // 未缓存的svga资源先解析
                if (TextUtils.isEmpty(AvatarFrameManager.getInstance().getSvgaPath(resourceUrl))) {
                    try {
                        // A malformed url is only logged, and the loop moves on to the next prop.
                        svgaParser.decodeFromURL(new URL(resourceUrl), parseCallback);
                    } catch (MalformedURLException e) {
                        LogUtil.logDebug(PropFragment.class.getSimpleName(), e.getMessage());
                    }
                }
            }
            // 其他资源通过Glide预加载
            else {
                // Preloads with AUTOMATIC disk caching and no view. Both listener methods return
                // true, which in Glide marks the event as handled so the target is not notified.
                Glide.with(this).load(resourceUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                return true;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return true;
                            }
                        }).preload();
            }
        }
    }

    /**
     * The dialog shown here is dismissed by onEvent on the next registered event of any kind. When
     * propWhose is outside 1001 to 1003, no request is sent.
     */
    private void loadData() {
        loadingDialog.show();
        // 按道具归属请求数据
        switch (propWhose) {
            case 1001:
                StoreApi.getInstance().getMyItems(propType);
                break;
            case 1002:
                StoreApi.getInstance().getItemListByType(propType);
                break;
            case 1003:
                // 1003 asks for themes of the rid argument instead of filtering by propType.
                StoreApi.getInstance().getThemeList(rid);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registered here and removed in onDestroyView, so results are handled only while the
        // bound views exist.
        super.onActivityCreated(savedInstanceState);
        // 注册事件监听
        EventBus.getInstance().register(this, 8003,
                8004,
                8009,
                8006,
                8007,
                8010,
                8013,
                8008);
        // 视图初始化
        initViews();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_prop, container, false);
        // ButterKnife fills the @BindView fields from this root; the unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbinding stops onEvent from reaching views after they are
        // released.
        EventBus.getInstance().unregister(this);
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPropClick(MallProp prop) {
        // 跳转到商品详情
        if (propWhose == 1003) {
            startActivity(new Intent(getContext(), PropDetailsActivity.class)
                    .putExtra("prop_type", propType)
                    .putExtra("prop_whose", propWhose)
                    .putExtra("rid", rid)
                    .putExtra("theme_id", prop.getId())
                    .putExtra("store_item_id", prop.getStore_item_id()));
        } else if (propWhose == 1001) {
            startActivity(new Intent(getContext(), PropDetailsActivity.class)
                    .putExtra("prop_whose", propWhose)
                    .putExtra("prop", prop)
                    .putExtra("prop_type", propType));
        } else if (propWhose == 1002) {
            startActivity(new Intent(getContext(), PropDetailsActivity.class)
                    .putExtra("prop_whose", propWhose)
                    .putExtra("store_item_id", prop.getStore_item_id())
                    .putExtra("prop_type", propType));
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads; the spinner is cleared in onEvent.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStartVisible() {
        super.onStartVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onStopVisible() {
        super.onStopVisible();
    }

    /**
     * Builds a fresh adapter over recommendProps on each call, so it must run after 8004 has
     * replaced that list.
     */
    public void showBanner() {
        // 初始化adapter
        bannerAdapter = new MallPagerAdapter(recommendProps);
        // adapter适配到ViewPager
        mAdsViewpager.setAdapter(bannerAdapter);
        // pager对指示器绑定
        mIndicator.setSelectedOffset(ScreenUtil.dpToPx(2.5f), ScreenUtil.dpToPx(15));
        mIndicator.setViewPager(mAdsViewpager);
        // 设置点击监听
        mAdsViewpager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager view, int position) {
                // Only the store item id of the clicked recommendation is passed, with no
                // prop_whose or prop_type extras.
                startActivity(new Intent(getContext(), PropDetailsActivity.class)
                        .putExtra("store_item_id", recommendProps.get(position).getStore_item_id()));
            }
        });
        // 指示到第一页
        if (bannerAdapter.getCount() > 1) {
            // Resetting to the first page is skipped when there is at most one page.
            mAdsViewpager.setCurrentItem(0, false);
        }
        // 自动滚动
        mAdsViewpager.startAutoScroll(5000);
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // loading弹窗消失
        loadingDialog.dismiss();
        // The loading dialog and the refresh spinner are both cleared before the result is
        // inspected. This happens for every registered event, including reload triggers and
        // results that are then dropped.
        mRefreshLayout.setRefreshing(false);
        // EventBus 事件处理
        switch (message.eventId) {
            case 8003:
                if (message.success) {
                    MallPersonalityProps personalityProps = (MallPersonalityProps) message.data;
                    // A null payload shows the empty view. A payload whose selected item type
                    // differs from propType is dropped without touching the list, for example a
                    // type 2 result reaching a type 4 tab.
                    if (personalityProps == null) {
                        // 暂无数据
                        mRvProp.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                        mNoDataView.showNoProps();
                        return;
                    } else if (personalityProps.getSelected_item_type() != propType) {
                        // 抛弃不属于当前列表Tab的返回
                        return;
                    }
                    // 有数据，重设数据
                    if (this.props != null) {
                        // Empties the list the adapter currently holds before the field is pointed
                        // at the new result.
                        this.props.clear();
                    }
                    this.props = personalityProps.getItem_list();
                    if (this.props == null || this.props.size() == 0) {
                        // 暂无道具
                        mRvProp.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                        mNoDataView.showNoProps();
                        return;
                    }
                    // 显示RecyclerView
                    mRvProp.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                    // 重设适配器
                    adapter.setProps(this.props);
                    adapter.notifyDataSetChanged();
                    loadPropResources();
                } else {
                    // When finished is set, the connection-failure view is shown; otherwise the
                    // error message is shown. Tapping the empty view then retries loadData, and
                    // each failure installs a new click listener that replaces the last one.
                    if (message.finished) {
                        mNoDataView.showConnectFailed();
                    } else {
                        mNoDataView.setErrorMsg(message.errorMessage);
                    }
                    mRvProp.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                    mNoDataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            loadData();

                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                break;
            case 8004:
                if (message.success) {
                    MallCenterProps centerProps = (MallCenterProps) message.data;
                    if (centerProps != null) {
                        // 有数据，重设数据
                        this.props = centerProps.getItem_list();
                        this.recommendProps = centerProps.getRecommend_item_list();
                        if (this.props == null || this.props.size() == 0) {
                            // 暂无道具
                            mRvProp.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                            mNoDataView.showNoProps();
                        } else {
                            // 显示RecyclerView
                            mRvProp.setVisibility(View.VISIBLE);
                            mNoDataView.setVisibility(View.GONE);
                            // 重设适配器
                            adapter.setProps(this.props);
                            adapter.notifyDataSetChanged();
                            loadPropResources();
                        }

                        // The banner is shown only when the recommendation list has items;
                        // otherwise it is hidden even if props exist.
                        if (this.recommendProps == null || this.recommendProps.size() == 0) {
                            mClPropCenterBanner.setVisibility(View.GONE);
                        } else {
                            mClPropCenterBanner.setVisibility(View.VISIBLE);
                            showBanner();
                        }
                    } else {
                        mClPropCenterBanner.setVisibility(View.GONE);
                        // 暂无道具
                        mRvProp.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                        mNoDataView.showNoProps();
                    }
                } else {
                    if (message.finished) {
                        mNoDataView.showConnectFailed();
                    } else {
                        mNoDataView.setErrorMsg(message.errorMessage);
                    }
                    mRvProp.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                    mNoDataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            loadData();

                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                break;
            case 8009:
                // 房间主题
                if (message.success) {
                    MallRoomThemes roomThemes = (MallRoomThemes) message.data;
                    if (roomThemes != null) {
                        // 有数据，重设数据
                        this.props = roomThemes.getRoom_themes();
                        if (this.props == null || this.props.size() == 0) {
                            // 暂无道具
                            mRvProp.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                            mNoDataView.showNoProps();
                        } else {
                            // 显示RecyclerView
                            mRvProp.setVisibility(View.VISIBLE);
                            mNoDataView.setVisibility(View.GONE);
                            // 重设适配器
                            adapter.setProps(this.props);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // 暂无道具
                        mRvProp.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                        mNoDataView.showNoProps();
                    }
                } else {
                    if (message.finished) {
                        mNoDataView.showConnectFailed();
                    } else {
                        mNoDataView.setErrorMsg(message.errorMessage);
                    }
                    mRvProp.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                    mNoDataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            loadData();

                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                break;
            case 8006:
            case 8007:
            case 8008:
            case 8010:
            case 8013:
                // 操作成功后重新加载列表
                if (message.success) {
                    loadData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Each time the fragment becomes visible the list is requested again, not only on first
        // show.
        if (visible) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Bundle.getInt returns 0 for a missing key, so each absent argument overrides the field
        // default. Without prop_whose, propWhose becomes 0 and loadData requests nothing. args
        // must not be null.
        propType = args.getInt("prop_type");
        propWhose = args.getInt("prop_whose");
        rid = args.getInt("rid");
    }
}
