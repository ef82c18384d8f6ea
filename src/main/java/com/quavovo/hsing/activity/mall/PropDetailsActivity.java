/*
 * Shows one mall item (car, expression pack, tire, card, theme or clan item) with a preview for
 * its type, and lets the user buy it or switch its use on or off. onCreate binds the views and
 * reads the intent extras. It then either renders the prop passed in or asks StoreApi for its
 * details. The answer, and the results of the use, cancel-use and buy requests, come back through
 * onEvent, which re-renders the page or updates the use button. Rendering calls markPropSeen,
 * initPropType, initTitle, initBottomLayout and initPropView in that order, because the later
 * steps read propType and the views chosen by the earlier ones. The chosen price option and the
 * bean switch feed updatePriceInfo, whose payPrice the buy dialog shows and compares with the coin
 * balance.
 */
package com.quavovo.hsing.activity.mall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGACallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicUmengReportActivity;
import com.quavovo.hsing.adapter.mall.BuyOptionsAdapter;
import com.quavovo.hsing.adapter.mall.GridSpacingDecoration;
import com.quavovo.hsing.adapter.mall.PropExpressionItemAdapter;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.AspectRatioImageLoader;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.CarResourceManager;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.EnterBayManager;
import com.quavovo.hsing.utils.Logger;
import com.quavovo.hsing.utils.GiftResManager;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StoreApi;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.GiftAniView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.NormalEnterBayAndCarView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.List;
import java.util.Locale;

import JNI.pack.RoomRouter;

/**
 * Implements four callbacks: the EventBus listener for store replies, option selection from the
 * price grid, the bean switch's change listener, and the libGDX fragment callbacks, whose exit()
 * closes the page.
 */
public class PropDetailsActivity extends BasicUmengReportActivity implements EventBus.EventListener,
        BuyOptionsAdapter.OptionSelectListener, CompoundButton.OnCheckedChangeListener, AndroidFragmentApplication.Callbacks {

    private final static String TAG = PropDetailsActivity.class.getSimpleName();

    /**
     * Starts as the intent's prop_type (default 1). initPropType overwrites it once a prop is
     * shown. The per-type preview, the clan menu, the buy label and refreshEmojiBags all read it.
     */
    private int propType; // 1:car 2:expression 3:tire 4:card 5:theme 6:clan
    private int storeItemId; // store_item_id
    /**
     * A value of 1003 sends the detail load and the use action to the theme calls and forces
     * propType to 5. Both 1003 and 1001 skip the buy area in initBottomLayout.
     */
    private int propWhose;  // 来源，1003：主题列表
    /**
     * Both default to -1 when the extra is absent. They are only used by the theme detail and
     * theme change requests.
     */
    private int roomId, themeId; // room_id,theme_id
    /**
     * Coins to pay for selectedPrice after any bean deduction. updatePriceInfo recomputes it, and
     * the buy click reads it.
     */
    private int payPrice = 0;
    /**
     * Stays -1 until the first updatePriceInfo. A value of 0 disables the bean switch and makes a
     * tap on the bean row show the not-enough toast.
     */
    private int maxDeduction = -1;
    private UserInfo userInfo;
    private KRoomUserInfo kRoomUserInfo;
    private MallProp prop;
    private LoadingDialog loadingDialog;
    private BuyOptionsAdapter buyOptionsAdapter;
    private PropExpressionItemAdapter expressionAdapter;
    private List<MallProp.Emoticon> emoticons;
    private List<MallProp.Price> prices;
    /**
     * Set to the first price in showBuyLayout and replaced by onOptionSelected. Its duration is
     * sent with the buy request.
     */
    private MallProp.Price selectedPrice;
    private String propName;
    private ConfirmDialog confirmDialog;
    /**
     * Created in initData, before any car preview view binds to it or receives its window.
     */
    private EnterBayManager enterBayManager;
    private Unbinder unbinder;

    @BindView(R.id.fl_prop_detail_bottom) FrameLayout flPropDetailBottom;
    @BindView(R.id.fl_zip_ani) FrameLayout flZipAni;
    @BindView(R.id.cl_prop_details) ConstraintLayout mClPropDetails;
    @BindView(R.id.cl_prop_detail_bottom) ConstraintLayout mClPropDetailBottom;
    @BindView(R.id.tv_preview) HSingTextXView mTvPreview;
    @BindView(R.id.tv_prop_use) HSingTextXView mTvPropUse;
    @BindView(R.id.ll_prop_buy) LinearLayout mLlPropBuy;
    @BindView(R.id.layout_tv) LinearLayout layoutTv;
    @BindView(R.id.tv_buy_title) HSingTextXView mTvBuyTitle;
    @BindView(R.id.rv_buy_options) RecyclerView mRvBuyOptions;
    @BindView(R.id.tv_tips_bean) HSingTextXView tvTipsBean;
    @BindView(R.id.sb_use_bean) SwitchButton mSbUseBean;
    @BindView(R.id.iv_coin) ImageView mIvCoin;
    @BindView(R.id.tv_price) HSingTextXView mTvPrice;
    @BindView(R.id.ll_bean) RelativeLayout llBean;
    @BindView(R.id.cl_buy) ConstraintLayout mClBuy;
    @BindView(R.id.tv_buy) HSingTextXView mTvBuy;
    @BindView(R.id.tv_tips) HSingTextXView mTvTips;
    @BindView(R.id.tv_desc_car) HSingTextXView mTvDescCar;
    @BindView(R.id.tv_desc_tire) HSingTextXView mTvDescTire;
    @BindView(R.id.svga_tire) WrapSVGAImageView mSvgaTire;
    @BindView(R.id.rv_expression) RecyclerView mRvExpression;
    @BindView(R.id.iv_expression) ImageView mIvExpression;
    @BindView(R.id.tv_desc_expression) HSingTextXView tvDescExpression;
    @BindView(R.id.iv_car) ImageView mIvCar;
    @BindView(R.id.rl_avatar_tire) RoundImageView1 rivAvatarTire;
    @BindView(R.id.gift_ani_view) GiftAniView giftAniView;
    @BindView(R.id.fl_car_preview) FrameLayout mFlCarPreview;

    @BindView(R.id.iv_card_info_bg_svga) WrapSVGAImageView mIvCardInfoBgSvga;
    @BindView(R.id.cl_prop_card_info) ConstraintLayout mIvCardInfo;
    @BindView(R.id.ivw_prop_card_bg) ImageView mIvPropCardBg;
    @BindView(R.id.view_mask_prop_card_bg) View mViewMaskPropCardBg;
    @BindView(R.id.tv_desc_card) HSingTextXView tvDescCard;
    @BindView(R.id.riv_avatar_card) RoundImageView1 rivAvatarCard;
    @BindView(R.id.tv_fans_tag) HSingTextXView mKroomCardFansTagTv;
    @BindView(R.id.tv_fans) HSingTextXView mKroomCardFansTv;
    @BindView(R.id.tv_works_tag) HSingTextXView mKroomCardWorksTagTv;
    @BindView(R.id.tv_works) HSingTextXView mKroomCardWorksTv;

    @BindView(R.id.kroom_card_home_iv) ImageView kroomCardHomeIv;
    @BindView(R.id.kroom_card_home_tv) HSingTextXView kroomCardHomeTv;
    @BindView(R.id.kroom_card_comment_iv) ImageView kroomCardCommentIv;
    @BindView(R.id.kroom_card_comment_tv) HSingTextXView kroomCardCommentTv;
    @BindView(R.id.kroom_card_focus_iv) ImageView kroomCardFocusIv;
    @BindView(R.id.kroom_card_focus_tv) HSingTextXView kroomCardFocusTv;
    @BindView(R.id.tv_desc) HSingTextXView mKroomCardDescTv;
    @BindView(R.id.kroom_card_area_iv) ImageView kroomCardAreaIv;
    @BindView(R.id.kroom_card_area_tv) HSingTextXView kroomCardAreaTv;
    @BindView(R.id.ll_area) LinearLayout llArea;
    @BindView(R.id.nick_layout) NickLayout mNickLayout;
    @BindView(R.id.view_line1) View viewLine1;
    @BindView(R.id.view_line2) View viewLine2;

    @BindView(R.id.kroom_card_uid_tv) HSingTextXView mKroomCardUidTv;
    @BindView(R.id.kroom_card_clan_nameplate_view) ClanNameplateView mKroomCardClanNameplate;
    @BindView(R.id.kroom_card_clan_tag_view) ClanTagView mKroomCardClan;
    @BindView(R.id.kroom_card_clan_tv) HSingTextXView mKroomCardClanTv;
    @BindView(R.id.kroom_card_clan) LinearLayout llClan;
    @BindView(R.id.ivw_prop_theme_bg) ImageView mIvPropThemeBg;
    @BindView(R.id.ivw_prop_theme_room) RoundImageView1 mIvPropThemeRoom;
    @BindView(R.id.tv_desc_theme) HSingTextXView mTvDescTheme;
    @BindView(R.id.ivw_prop_clan_bg) ImageView ivPropClanBg;
    @BindView(R.id.ivw_prop_clan_room) ImageView ivPropClanRoom;
    @BindView(R.id.tv_cur_clan) HSingTextXView tvCurrentClan;
    @BindView(R.id.tv_desc_clan) HSingTextXView tvDescClan;
    @BindView(R.id.rg_upper_container) LinearLayout mKroomCardBottomLlayout;
    @BindView(R.id.ivw_prop_theme_bg_svga) WrapSVGAImageView mIvPropThemeRoomSvga;
    @BindView(R.id.ivw_prop_clan_room_svga) WrapSVGAImageView ivPropClanRoomSvga;

    private EnterBayWindowView enterBayWindowView;
    private ZipAniFragment zipAniFragment;

    /**
     * Set from is_using in showUseLayout, and flipped by successful use (8006/8010) and cancel-use
     * (8007) replies.
     */
    private int useState = 1001;   // 按钮状态：1001：使用，1002：取消使用
    private ConstraintLayout tireLayout, carLayout, cardLayout, themeLayout, expressionLayout, clanLayout;

    /**
     * previewSvga is the view that receives the prop's resource. initPropView picks it per type;
     * for cars it is set only at levels 1 and 2. loadPropResource and the preview click load into
     * it, and onDestroy resets it.
     */
    private WrapSVGAImageView previewSvga, carSvga;
    private NormalEnterBayAndCarView normalCarView;
    private FrameLayout carMaskLayout;

    /**
     * Runs before loadData, so the event listener is already registered when a detail request goes
     * out and its reply cannot arrive unheard. kRoomUserInfo is copied from the signed-in user and
     * supplies the avatar and profile data shown in the tire and card previews.
     */
    private void initData() {
        enterBayManager = new EnterBayManager();
        EventBus.getInstance().register(this, 8005, 8008, 8006, 8007, 8012, 8010);
        propWhose = getIntent().getIntExtra("prop_whose", 0);
        storeItemId = getIntent().getIntExtra("store_item_id", 0);
        // May be null, for example when the caller passes only ids. loadData then fetches the prop
        // instead.
        prop = (MallProp) getIntent().getSerializableExtra("prop");
        propType = getIntent().getIntExtra("prop_type", 1);
        roomId = getIntent().getIntExtra("rid", -1);
        themeId = getIntent().getIntExtra("theme_id", -1);
        userInfo = UserInfoManager.getInstance().getSelfUserInfo();
        kRoomUserInfo = new KRoomUserInfo();
        KRoomUserInfo.convertKroomFromUserInfo(kRoomUserInfo, userInfo);
    }

    /**
     * Each container holds the preview for one prop type. initPropView makes the one matching
     * propType visible.
     */
    private void initIncludeViews() {
        carLayout = findViewById(R.id.include_prop_detail_car);
        tireLayout = findViewById(R.id.include_prop_detail_tire);
        cardLayout = findViewById(R.id.include_prop_detail_card);
        themeLayout = findViewById(R.id.include_prop_detail_theme);
        expressionLayout = findViewById(R.id.include_prop_detail_expression);
        clanLayout = findViewById(R.id.include_prop_detail_clan);
    }

    private void initToolbar() {
        ToolbarHelper.setBackTitleStyled(getToolbar(), this, "", clickListener, R.style.BlackTitleStyle4);
        hideToolbarLine();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(PropDetailsActivity.this);
        initToolbar();
        initIncludeViews();
        initZipAniFragment();
    }

    /**
     * After recreation the fragment manager may already hold a ZipAniFragment under this tag. That
     * instance is reused, but it is removed and added again to fl_zip_ani in the same transaction,
     * so only one copy exists. When none is found, a new one is created.
     */
    private void initZipAniFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("ZipAniFragment");
        if (fragment == null) {
            zipAniFragment = new ZipAniFragment();
        } else {
            zipAniFragment = (ZipAniFragment) fragment;
            ft.remove(fragment);
        }
        ft.add(R.id.fl_zip_ani, zipAniFragment, "ZipAniFragment");
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: bind the views, read the extras, build the loading dialog
        // and fragment, then load. requestPropDetail shows loadingDialog, so initViews must finish
        // before loadData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_props_details);
        unbinder = ButterKnife.bind(this);
        initData();
        initViews();
        loadData();
    }

    /**
     * A prop carried in the intent renders at once. Otherwise a detail request is sent, and its
     * reply arrives as event 8005 or 8012.
     */
    private void loadData() {
        if (prop != null) {
            showPropDetail();
        } else {
            requestPropDetail();
        }
    }

    @Override
    protected void onPageResumed() {
    }

    @Override
    protected void onPagePaused() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The trading-record menu appears only for clan items, going by propType as known when the
        // menu is built.
        if (propType == 6) {
            getMenuInflater().inflate(R.menu.menu_prop_clan, menu);
            menu.findItem(R.id.menu_prop_clan).setTitle(ResourceProvider.getInstance().getString(R.string.trading_record));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_prop_clan) {
            startActivity(new Intent(this, ClanTradingRecordActivity.class));
        }
        // The default handling and the analytics tracking run for every menu item, including the
        // clan one.
        boolean s = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return s;
    }

    /**
     * The loading dialog shown here is dismissed by onEvent when any registered event arrives.
     * Theme-list pages query by theme and room ids; all other pages query by store item id.
     */
    private void requestPropDetail() {
        loadingDialog.show();
        if (propWhose == 1003) {
            StoreApi.getInstance().getThemeDetail(themeId, roomId); // 参数：主题 id，房间 id
        } else {
            StoreApi.getInstance().getItemDetail(storeItemId);
        }
    }

    // 未拥有：显示购买区域
    private void showBuyLayout() {
        BackgroundBuilder.Companion.from(mClBuy).setBackground(
                new int[]{HSingApplication.getAppColor(R.color.zhuti_jianbian_start),
                        HSingApplication.getAppColor(R.color.zhuti_jianbian_end)},
                GradientDrawable.Orientation.LEFT_RIGHT,
                0, ScreenUtil.dpToPx(21), 0, 0);

        // Shows the buy area and bottom bar and hides the use button. This is the opposite of
        // showUseLayout.
        mLlPropBuy.setVisibility(View.VISIBLE);
        flPropDetailBottom.setVisibility(View.VISIBLE);
        mClPropDetailBottom.setVisibility(View.VISIBLE);
        mTvPropUse.setVisibility(View.GONE);

        // A null or empty price list leaves the option grid without an adapter and selectedPrice
        // unset, so the price texts are never filled.
        prices = prop.getPrice_list();
        if (prices != null && prices.size() > 0) {
            buyOptionsAdapter = new BuyOptionsAdapter(PropDetailsActivity.this);
            buyOptionsAdapter.setPrices(prices);
            mRvBuyOptions.setHasFixedSize(true);
            // The column count follows the option count, capped at 3. One option gives 1 column,
            // two give 2, and four give 3 columns over two rows. The adapter's price type
            // 1001/1002/1003 tracks the same three cases.
            int span;
            if (prices.size() == 1) {
                span = 1;
                buyOptionsAdapter.setPriceType(1001);
            } else if (prices.size() == 2) {
                span = 2;
                buyOptionsAdapter.setPriceType(1002);
            } else {
                span = 3;
                buyOptionsAdapter.setPriceType(1003);
            }

            GridLayoutManager gridLayoutManager = new GridLayoutManager(PropDetailsActivity.this, span);
            // showBuyLayout runs again whenever the detail is re-fetched, for example after a
            // purchase. Adding the decoration only when none is present keeps the spacing from
            // stacking.
            if (mRvBuyOptions.getItemDecorationCount() == 0) {
                mRvBuyOptions.addItemDecoration(new GridSpacingDecoration(span));
            }
            mRvBuyOptions.setLayoutManager(gridLayoutManager);
            buyOptionsAdapter.setOnOptionSelectListener(this);
            mRvBuyOptions.setAdapter(buyOptionsAdapter);
            // The first option is preselected, so the price texts and a purchase work before the
            // user taps any option.
            selectedPrice = prices.get(0);
            updatePriceInfo();
        }

        // The listener is attached after the first updatePriceInfo. Toggling the switch later
        // recomputes payPrice through onCheckedChanged.
        mSbUseBean.setOnCheckedChangeListener(this);
    }

    // 已拥有：显示使用按钮
    private void showUseLayout() {
        // Owned items show only the use button. The buy list, bottom bar and bean row are hidden.
        BackgroundBuilder.Companion.from(mTvPropUse).setBackground(
                new int[]{HSingApplication.getAppColor(R.color.zhuti_jianbian_start),
                        HSingApplication.getAppColor(R.color.zhuti_jianbian_end)},
                GradientDrawable.Orientation.LEFT_RIGHT,
                0, ScreenUtil.dpToPx(21), 0, 0);
        mLlPropBuy.setVisibility(View.GONE);
        mClPropDetailBottom.setVisibility(View.GONE);
        flPropDetailBottom.setVisibility(View.GONE);
        mTvPropUse.setVisibility(View.VISIBLE);

        // An is_using of 1 means the item is already in use, so the button starts in the cancel
        // state 1002. Any other value gives 1001.
        if (prop.getIs_using() == 1) {
            useState = 1002;
        } else {
            useState = 1001;
        }
        updateUseButton();
    }

    /**
     * Called both for an intent-supplied prop and for each successful detail reply. initPropType
     * must come before the layout steps, since initBottomLayout, updatePriceInfo and initPropView
     * all branch on propType.
     */
    private void showPropDetail() {
        if (prop != null) {
            markPropSeen();
            initPropType();
            initTitle();
            initBottomLayout();
            initPropView();
        }
    }

    /**
     * For a prop flagged as new, posts a successful 8013 event for other listeners. This class
     * does not register for 8013.
     */
    private void markPropSeen() {
        if (prop.getIs_new() == 1) {
            EventBus.EventMessage event = new EventBus.EventMessage(8013);
            event.success = true;
            EventBus.getInstance().post(event);
        }
    }

    private void initBottomLayout() {
        // Pages opened from sources 1003 or 1001 always show the use button, whatever has_owned
        // says. Other sources choose by has_owned.
        if (propWhose == 1003 || propWhose == 1001) {
            showUseLayout();
        } else {
            if (prop.getHas_owned() == 1) {
                showUseLayout();
            } else {
                showBuyLayout();
            }
        }
    }

    /**
     * Builds the bean tip from the selected option's deduction ratio and maximum percentage, then
     * computes payPrice. Example: price 60, max_deduction 5, ratio 100 gives the tip value 500 and
     * mTvPrice "5". With the switch on, payPrice is 60 - 5 = 55; with it off, payPrice is 60.
     */
    private void updatePriceInfo() {
        MallProp.Price.BeanDeduction beanDeduction = selectedPrice.getBean_deduction();
        int beanRatio = beanDeduction.getBean_deduction_ratio();
        int deductionPercentage = beanDeduction.getMax_deduction_percentage();
        String str = String.format(Locale.US, HSingApplication.getAppString(R.string.prop_detail_bean_buy_tips), beanRatio, deductionPercentage);
        tvTipsBean.setText(str);
        maxDeduction = beanDeduction.getMax_deduction();
        // With no deduction available the switch is disabled and the tip says there are not enough
        // beans. The price subtraction below then takes off 0 even if the switch stays checked.
        if (maxDeduction == 0) {
            mSbUseBean.setEnabled(false);
            mTvTips.setText(HSingApplication.getAppString(R.string.bean_no_enough));
        } else {
            mSbUseBean.setEnabled(true);
            int deduction = maxDeduction * beanRatio;
            mTvTips.setText(String.format(Locale.US, HSingApplication.getAppString(R.string.prop_detail_bean_buy_tips_1), deduction));
        }
        mTvPrice.setText(String.valueOf(maxDeduction));

        if (mSbUseBean.isChecked()) {
            payPrice = selectedPrice.getPrice() - maxDeduction;
        } else {
            payPrice = selectedPrice.getPrice();
        }

        // Clan items use their own buy label string. Both labels format payPrice.
        if (propType == 6) {
            mTvBuy.setText(String.format(Locale.US, HSingApplication.getAppString(R.string.mall_buy_clan), payPrice));
        } else {
            mTvBuy.setText(String.format(Locale.US, HSingApplication.getAppString(R.string.mall_buy), payPrice));
        }
    }

    private void initTitle() {
        propName = prop.getName();
        ToolbarHelper.setTitleText(getToolbar(), propName);
    }

    /**
     * Theme-list pages always render as theme (5), ignoring the item's own item_type.
     */
    private void initPropType() {
        if (propWhose == 1003) {
            propType = 5;
        } else {
            propType = prop.getItem_type();
        }
    }

    /**
     * Each branch shows its container, falls back to a default description when the prop's is
     * empty, loads the images and picks previewSvga. It then sets the bottom bar height: 72 dp for
     * most types and 87 dp for clan. Unknown types show no preview. loadPropResource runs last
     * because it needs the previewSvga chosen here.
     */
    private void initPropView() {
        switch (propType) {
            case 1: // 座驾
                carLayout.setVisibility(View.VISIBLE);
                // With attachToRoot true, inflate returns mFlCarPreview itself, so the cast holds
                // and the later lookups search the mask content added inside it.
                carMaskLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.layout_mask, mFlCarPreview, true);
                // car_level picks which views in the mask drive the preview. Level 0 uses the
                // plain car-and-banner view, bound to enterBayManager in MALL state. Levels 1 and
                // 2 use their own SVGA view plus an entrance window handed to enterBayManager.
                switch (prop.car_level) {
                    case 0:
                        normalCarView = carMaskLayout.findViewById(R.id.enter_bay_window_and_car_normal);
                        normalCarView.bindEnterBayManager(enterBayManager, EnterBayManager.EnterBayState.MALL);
                        normalCarView.setOnAniEndListener(new NormalEnterBayAndCarView.OnAniEndListener() {
                            @Override
                            public void onAniEnd() {
                                // Hides the overlay when the level-0 animation ends, so the detail
                                // page shows again.
                                mFlCarPreview.setVisibility(View.GONE);
                            }
                        });
                        break;
                    case 1:
                        carSvga = carMaskLayout.findViewById(R.id.live_anim_svga_view_high);
                        enterBayWindowView = carMaskLayout.findViewById(R.id.live_enter_bay_window_high);
                        enterBayManager.setWindow(enterBayWindowView);
                        break;
                    case 2:
                        carSvga = carMaskLayout.findViewById(R.id.live_anim_svga_view_super);
                        enterBayWindowView = carMaskLayout.findViewById(R.id.live_enter_bay_window_super);
                        enterBayManager.setWindow(enterBayWindowView);
                        break;
                }
                // Only levels 1 and 2 set carSvga, so only they get a finish callback and become
                // previewSvga. At level 0, previewSvga stays as it was.
                if (prop.car_level == 1 || prop.car_level == 2) {
                    carSvga.setCallback(new SVGACallback() {
                        @Override
                        public void onPause() {
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onRepeat() {
                        }

                        @Override
                        public void onStep(int i, double v) {
                            // Progress 1 marks the last frame. The overlay is hidden and the
                            // animation reset, so the next preview click starts it from the
                            // beginning.
                            if (v == 1) {
                                mFlCarPreview.setVisibility(View.GONE);
                                previewSvga.resetAnimation();
                            }
                        }
                    });
                    previewSvga = carSvga;
                }
                String carDesc = prop.getDescription();
                if (TextUtils.isEmpty(carDesc)) {
                    carDesc = HSingApplication.getAppString(R.string.default_car_desc);
                }
                mTvDescCar.setText(carDesc);

                Glide.with(this)
                        .asDrawable()
                        .load(prop.getPreview_img())
                        .placeholder(R.drawable.ic_mall_placeholder_3)
                        .into(mIvCar);
                // Car pages use a 72 dp bottom bar. The height is written straight into the
                // existing layout params object.
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) flPropDetailBottom.getLayoutParams();
                layoutParams.height = ScreenUtil.dpToPx(72);
                break;
            case 2: // 表情
                expressionLayout.setVisibility(View.VISIBLE);
                String expressionDesc = prop.getDescription();
                if (TextUtils.isEmpty(expressionDesc)) {
                    expressionDesc = HSingApplication.getAppString(R.string.default_expression_desc);
                }
                tvDescExpression.setText(expressionDesc);
                // The advertising image is preferred. The preview image is used only when it is
                // empty.
                String expressionImg = prop.getAdvertising_img();
                if (TextUtils.isEmpty(expressionImg)) {
                    expressionImg = prop.getPreview_img();
                }
                Glide.with(this)
                        .asDrawable()
                        .load(expressionImg)
                        .placeholder(R.drawable.ic_mall_placeholder_1)
                        .into(mIvExpression);

                // Emoticons are shown in a 4-column grid. A null or empty list leaves the grid
                // without an adapter.
                emoticons = prop.getEmoticon_list();
                if (emoticons != null && emoticons.size() > 0) {
                    expressionAdapter = new PropExpressionItemAdapter(PropDetailsActivity.this);
                    expressionAdapter.setEmoticons(emoticons);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(PropDetailsActivity.this, 4);
                    mRvExpression.setLayoutManager(gridLayoutManager);
                    mRvExpression.setHasFixedSize(true);
                    mRvExpression.setAdapter(expressionAdapter);
                }
                ConstraintLayout.LayoutParams layoutParams2 =
                        (ConstraintLayout.LayoutParams) flPropDetailBottom.getLayoutParams();
                layoutParams2.height = ScreenUtil.dpToPx(72);
                break;
            case 3: // 轮胎
                tireLayout.setVisibility(View.VISIBLE);
                // The tire animation plays in mSvgaTire around the user's own avatar, which is
                // loaded just below.
                previewSvga = mSvgaTire;
                String tireDesc = prop.getDescription();
                if (TextUtils.isEmpty(tireDesc)) {
                    tireDesc = HSingApplication.getAppString(R.string.default_tire_desc);
                }
                mTvDescTire.setText(tireDesc);
                Glide.with(this)
                        .asDrawable()
                        .load(kRoomUserInfo.getMiddleHeadImg())
                        .placeholder(R.drawable.ic_mall_placeholder_3)
                        .into(rivAvatarTire);
                ConstraintLayout.LayoutParams layoutParams3 =
                        (ConstraintLayout.LayoutParams) flPropDetailBottom.getLayoutParams();
                layoutParams3.height = ScreenUtil.dpToPx(72);
                break;
            case 4: // 卡片
                cardLayout.setVisibility(View.VISIBLE);
                previewSvga = mIvCardInfoBgSvga;
                String cardDesc = prop.getDescription();
                if (TextUtils.isEmpty(cardDesc)) {
                    cardDesc = HSingApplication.getAppString(R.string.default_card_desc);
                }
                tvDescCard.setText(cardDesc);
                // Draws a top-to-bottom gradient, from translucent white to translucent black,
                // over the blurred card background.
                BackgroundBuilder.Companion.from(mViewMaskPropCardBg).setBackground(
                        new int[]{0x33FFFFFF, 0x4D000000},
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        0, 0, 0, 0);
                // The preview image is blurred with glide-transformations' BlurTransformation
                // (radius 25, sampling 3) to serve as the page backdrop.
                Glide.with(this)
                        .asDrawable()
                        .load(prop.getPreview_img())
                        .placeholder(R.drawable.ic_mall_placeholder_3)
                        .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3)))
                        .into(mIvPropCardBg);
                Glide.with(this)
                        .asDrawable()
                        .load(kRoomUserInfo.getMiddleHeadImg())
                        .placeholder(R.drawable.ic_mall_placeholder_3)
                        .into(rivAvatarCard);
                // Fills the sample profile card with the signed-in user's data, so the card style
                // is previewed on real content.
                bindCardInfo();
                ConstraintLayout.LayoutParams layoutParams4 =
                        (ConstraintLayout.LayoutParams) flPropDetailBottom.getLayoutParams();
                layoutParams4.height = ScreenUtil.dpToPx(72);
                break;
            case 5: // 主题
                themeLayout.setVisibility(View.VISIBLE);
                previewSvga = mIvPropThemeRoomSvga;
                String themeDesc = prop.getDescription();
                if (TextUtils.isEmpty(themeDesc)) {
                    themeDesc = HSingApplication.getAppString(R.string.default_theme_desc);
                }
                mTvDescTheme.setText(themeDesc);
                Glide.with(PropDetailsActivity.this)
                        .asDrawable()
                        .load(prop.getPreview_img())
                        .placeholder(R.drawable.ic_mall_placeholder_3)
                        .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3)))
                        .into(mIvPropThemeBg);
                ConstraintLayout.LayoutParams layoutParams5 =
                        (ConstraintLayout.LayoutParams) flPropDetailBottom.getLayoutParams();
                layoutParams5.height = ScreenUtil.dpToPx(72);
                break;
            case 6: // 家族
                clanLayout.setVisibility(View.VISIBLE);
                previewSvga = ivPropClanRoomSvga;
                String clanDesc = prop.getDescription();
                if (TextUtils.isEmpty(clanDesc)) {
                    clanDesc = HSingApplication.getAppString(R.string.default_clan_desc);
                }
                tvDescClan.setText(clanDesc);
                Glide.with(PropDetailsActivity.this)
                        .asDrawable()
                        .load(prop.getPreview_img())
                        .placeholder(R.drawable.ic_mall_placeholder_3)
                        .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3)))
                        .into(ivPropClanBg);
                // The current-clan line is always made visible, but its text is set only when
                // family_info is present.
                tvCurrentClan.setVisibility(View.VISIBLE);
                if (prop.getFamily_info() != null) {
                    tvCurrentClan.setText(String.format(Locale.US, HSingApplication.getAppString(R.string.current_clan), prop.getFamily_info().getFname()));
                }
                ConstraintLayout.LayoutParams layoutParams6 =
                        (ConstraintLayout.LayoutParams) flPropDetailBottom.getLayoutParams();
                // The clan bar is taller than the others, at 87 dp.
                layoutParams6.height = ScreenUtil.dpToPx(87);
                break;
            default:
                break;
        }
        loadPropResource();
        adjustNobleCardSize();
    }

    // 卡片道具预览：填充资料卡内容
    private void bindCardInfo() {
        String colorStr = prop.getFont_color();
        if (!TextUtils.isEmpty(colorStr)) {
            int color = Color.parseColor(colorStr);
            mKroomCardFansTagTv.setTextColor(color);
            mKroomCardFansTv.setTextColor(color);
            mKroomCardWorksTagTv.setTextColor(color);
            mKroomCardWorksTv.setTextColor(color);
            kroomCardFocusTv.setTextColor(color);
            kroomCardHomeTv.setTextColor(color);
            kroomCardCommentTv.setTextColor(color);
            kroomCardHomeIv.setColorFilter(color);
            kroomCardCommentIv.setColorFilter(color);
            kroomCardFocusIv.setColorFilter(color);
            mKroomCardDescTv.setTextColor(color);
            kroomCardAreaTv.setTextColor(color);
            mKroomCardUidTv.setTextColor(color);
            mKroomCardClanTv.setTextColor(color);
            kroomCardAreaIv.setColorFilter(color);
            viewLine1.setBackgroundColor(color);
            viewLine2.setBackgroundColor(color);
            if (!userInfo.isVip()) {
                mNickLayout.getNickTextView().setTextColor(color);
            }
        }

        mKroomCardUidTv.setText(String.format(Locale.US, HSingApplication.getAppString(R.string.uid_d), kRoomUserInfo.getUid()));
        // A nonzero clan id shows the clan row. With no alias, a tag view shows the formatted
        // family name. With an alias, a nameplate shows the guard level and alias instead. Both
        // are made non-clickable in this preview.
        if (kRoomUserInfo.getPropers().getFid() != 0) {
            llClan.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(kRoomUserInfo.getPropers().getFalias())) {
                mKroomCardClanNameplate.setVisibility(View.GONE);
                mKroomCardClan.setVisibility(View.VISIBLE);
                String clanTag = String.format(Locale.US, HSingApplication.getAppString(R.string.clan_tag_s), kRoomUserInfo.getPropers().getFamilyName());
                mKroomCardClan.setClanInfo(clanTag, HSingApplication.getAppColor(R.color.blue_gray), kRoomUserInfo.getPropers().getFid(), 2);
                mKroomCardClan.setClickable(false);
                mKroomCardClan.setTextColor(HSingApplication.getAppColor(R.color.color_FFB307));
            } else {
                mKroomCardClanNameplate.setVisibility(View.VISIBLE);
                mKroomCardClanNameplate.bind(kRoomUserInfo.getPropers().getfGuardLv(), kRoomUserInfo.getPropers().getFalias(), kRoomUserInfo.getPropers().getFid());
                mKroomCardClanNameplate.setClickable(false);
                mKroomCardClan.setVisibility(View.GONE);
            }
        } else {
            llClan.setVisibility(View.GONE);
            mKroomCardClan.setVisibility(View.GONE);
            mKroomCardClanNameplate.setVisibility(View.GONE);
        }
        mKroomCardFansTagTv.setText(HSingApplication.getAppString(R.string.fans));
        mKroomCardWorksTagTv.setText(HSingApplication.getAppString(R.string.works));
        mKroomCardClanTv.setText(HSingApplication.getAppString(R.string.kroom_clan));
        mNickLayout.getNickTextView().setTextSize(13f);
        mNickLayout.setVertical(ScreenUtil.dpToPx(2));
        mNickLayout.setNickText(kRoomUserInfo.getNick(), kRoomUserInfo.isVip());
        // nb_type arrives as a string and is parsed to an int. The nickname's noble style and icon
        // both use it.
        int nobleType = Integer.parseInt(kRoomUserInfo.getPropers().getNb_type());
        mNickLayout.setNickNobleStyle(kRoomUserInfo.getPropers().getIs_noble(), nobleType);

        mNickLayout.setSingerLevel(kRoomUserInfo.getSingerLv());
        mNickLayout.setSingerTitle(kRoomUserInfo.getSingerTitleLv());
        mNickLayout.setNobleIcon(kRoomUserInfo.getPropers().getIs_noble(), nobleType);
        mNickLayout.setRichLv(kRoomUserInfo.getPropers().getRichLv());
        mNickLayout.setRecentMadel(kRoomUserInfo.getPropers().getMedal());
        kroomCardAreaTv.setText(kRoomUserInfo.getZone());
        if (TextUtils.isEmpty(kRoomUserInfo.getSign())) {
            mKroomCardDescTv.setText(ResourceProvider.getInstance().getString(R.string.no_sign));
        } else {
            String str = StringFormatter.replaceLineBreaks(kRoomUserInfo.getSign());
            mKroomCardDescTv.setText(str);
        }

        mKroomCardFansTv.setText(String.valueOf(kRoomUserInfo.getFansNum()));
        mKroomCardWorksTv.setText(String.valueOf(kRoomUserInfo.getWorksNum()));
        mNickLayout.setNickBold();
        mNickLayout.setVipTag(kRoomUserInfo.isVip(), kRoomUserInfo.getVipLevel());
        mNickLayout.setNobleIcon(kRoomUserInfo.getPropers().getIs_noble(), Integer.parseInt(kRoomUserInfo.getPropers().getNb_type()));
    }

    // 座驾，轮胎，卡片等等不同类型
    private void loadPropResource() {
        String resourceUrl = prop.getResource_url();
        String animationUrl = prop.getAnimation_url();
        if (TextUtils.isEmpty(resourceUrl) && TextUtils.isEmpty(animationUrl)) {
            return;
        }
        if (TextUtils.isEmpty(resourceUrl)) {
            if (!TextUtils.isEmpty(animationUrl)) {
                if (animationUrl.endsWith(".zip")) {
                    GiftResManager.getInstance().getOrDownloadGiftRes(prop.getItem_id(), prop.getAnimation_url());
                } else {
                    Logger.logDebug(TAG, "不是骨骼动画");
                }
            }
        } else {
            if (resourceUrl.endsWith(".svga")) {
                // For cards, a MATRIX scale type with a 1:1 matrix draws the SVGA at its own size
                // from the top-left, instead of fitting it into the view.
                if (propType == 4) {
                    previewSvga.setScaleType(ImageView.ScaleType.MATRIX);
                    Matrix matrix = new Matrix();
                    matrix.setScale(1.0f, 1.0f);
                    previewSvga.setImageMatrix(matrix);
                }
                // Car SVGAs are not loaded here. They load only when the preview button starts the
                // entrance animation.
                if (propType != 1) {
                    previewSvga.loadSvgaDefault(resourceUrl);
                }
            } else if (resourceUrl.endsWith(".png")) {
                // 卡片按比例加载图片
                if (propType == 4) {
                    // Card PNGs go through the aspect-ratio loader, so the image keeps its
                    // proportions. Other types load straight into the preview view with Glide.
                    AspectRatioImageLoader.loadAspectImage(previewSvga, resourceUrl);
                } else {
                    Glide.with(PropDetailsActivity.this)
                            .asDrawable()
                            .load(resourceUrl)
                            .into(previewSvga);
                }
            } else {
                Logger.logDebug(TAG, "不是骨骼动画、png、svga");
            }
        }
    }

    /**
     * State 1001 shows the use-now label. In state 1002, expression items show a remove label,
     * since only they can be cancelled in onViewClicked; other types show an in-use label.
     */
    private void updateUseButton() {
        if (useState == 1001) {
            mTvPropUse.setText(HSingApplication.getAppString(R.string.using_right_now));
        } else {
            if (prop.getItem_type() == 2) {
                mTvPropUse.setText(HSingApplication.getAppString(R.string.using_remove)); //表情道具
            } else {
                mTvPropUse.setText(HSingApplication.getAppString(R.string.using_now)); //非表情道具
            }
        }
    }

    @Override
    public void onOptionSelected(MallProp.Price price) {
        selectedPrice = price;
        updatePriceInfo();
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Dismissed for every registered event, since each one answers a request that showed the
        // dialog.
        loadingDialog.dismiss();
        switch (event.eventId) {
            case 8005:
            case 8012:
                if (event.success) {
                    // The reply's data replaces the current prop, and the whole page is rendered
                    // again from it.
                    prop = (MallProp) event.data;
                    showPropDetail();
                } else {
                    if (event.finished) {
                        CustomToast.showPlainText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.net_is_invalid_tip));
                    } else {
                        CustomToast.showPlainText(PropDetailsActivity.this, event.errorMessage);
                    }
                }
                break;
            case 8006:
            case 8010:
                if (event.success) {
                    useState = 1002;
                    Toast.makeText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.use_success), Toast.LENGTH_SHORT).show();
                    refreshEmojiBags();
                } else {
                    if (event.finished) {
                        CustomToast.showPlainText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.net_is_invalid_tip));
                    } else {
                        CustomToast.showPlainText(PropDetailsActivity.this, event.errorMessage);
                    }
                }
                // Runs after failures too, so the label always matches useState.
                updateUseButton();
                break;
            case 8007:
                if (event.success) {
                    useState = 1001;
                    Toast.makeText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.remove_use_success), Toast.LENGTH_SHORT).show();
                    refreshEmojiBags();
                } else {
                    if (event.finished) {
                        CustomToast.showPlainText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.net_is_invalid_tip));
                    } else {
                        CustomToast.showPlainText(PropDetailsActivity.this, event.errorMessage);
                    }
                }
                updateUseButton();
                break;
            case 8008:
                if (event.success) {
                    Toast.makeText(this, HSingApplication.getAppString(R.string.buy_prop_success), Toast.LENGTH_SHORT).show();
                    // The detail is fetched again so that has_owned switches the bottom area to
                    // the use button. This shows the loading dialog again until the 8005 reply
                    // arrives.
                    requestPropDetail();
                    refreshEmojiBags();
                    // 家族道具购买后跳转到交易记录页
                    if (propType == 6) {
                        Intent intent = new Intent(this, ClanTradingRecordActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (event.finished) {
                        CustomToast.showPlainText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.net_is_invalid_tip));
                    } else {
                        CustomToast.showPlainText(this, event.errorMessage);
                    }
                }
                break;
        }
    }

    /**
     * Only expression items change the emoji bags. The request is told whether RoomRouter's mode
     * equals 1.
     */
    private void refreshEmojiBags() {
        if (propType == 2) {
            boolean isClanRoom = RoomRouter.getMode() == 1;
            EmojiUtil.requestEmojiBags(isClanRoom);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the bean switch recomputes the price. Toggling it adds or removes maxDeduction from
        // payPrice and the buy label.
        if (buttonView.getId() == R.id.sb_use_bean) {
            updatePriceInfo();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    // The preview's animation layer (libGDX) asks its host to close.
    @Override
    public void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        if (zipAniFragment != null) {
            zipAniFragment.releaseZipAni();
            zipAniFragment = null;
        }
        unbinder = null;
        if (previewSvga != null) {
            previewSvga.resetAnimation();
        }
    }

    @OnClick({R.id.tv_preview, R.id.tv_prop_use, R.id.cl_buy, R.id.ll_bean})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_preview:
                if (prop != null) {
                    // resource_url is tried first. An empty one falls back to animation_url, and
                    // only a .zip animation can play, through the fragment. Both empty, or a
                    // non-zip animation, shows the empty-url toast.
                    String resourceUrl = prop.getResource_url();
                    String animationUrl = prop.getAnimation_url();
                    if (TextUtils.isEmpty(resourceUrl)) {
                        if (TextUtils.isEmpty(animationUrl)) {
                            Toast.makeText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.empty_url), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (animationUrl.endsWith(".zip")) {
                            zipAniFragment.playZipAni(prop);
                        } else {
                            Toast.makeText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.empty_url), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Only .svga resources can be previewed. Any other resource, PNG included,
                        // shows the not-svga toast.
                        if (resourceUrl.endsWith(".svga")) {
                            // Props other than cars replay their own SVGA preview without the car
                            // overlay.
                            if (propType != 1) {
                                previewSvga.loadSvgaDefault(resourceUrl);
                                // This break leaves the outer click switch, so the car overlay
                                // below is skipped.
                                break;
                            }
                            mFlCarPreview.setVisibility(View.VISIBLE);
                            // Level 0 looks up the car resource by item id and shows the signed-in
                            // user in the plain car view. Levels 1 and 2 load the SVGA and queue
                            // the user into enterBayManager in MALL state, which drives the
                            // entrance window.
                            switch (prop.car_level) {
                                case 0:
                                    Object car = CarResourceManager.getInstance().findCarResource(prop.getItem_id(), null);
                                    normalCarView.addGiftCar(car);
                                    normalCarView.showUser(userInfo);
                                    break;
                                case 1:
                                case 2:
                                    previewSvga.loadSvgaDefault(resourceUrl);
                                    enterBayManager.setState(EnterBayManager.EnterBayState.MALL);
                                    enterBayManager.enqueueMallUser(userInfo);
                                    break;
                            }
                        } else {
                            Toast.makeText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.not_svga_url), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.tv_prop_use:
                // In state 1001, theme-list pages change the room theme using the prop id and room
                // id, and other pages send useItem. In state 1002, only expression items can be
                // cancelled; for other types the tap does nothing.
                if (useState == 1001) {
                    loadingDialog.show();
                    if (propWhose == 1003) {  //主题列表
                        StoreApi.getInstance().changeRoomTheme(prop.getId(), roomId);
                    } else {
                        StoreApi.getInstance().useItem(prop);
                    }
                } else {
                    if (prop.getItem_type() == 2) {
                        loadingDialog.show();
                        StoreApi.getInstance().undoUseItem(prop.getItem_id(), prop.getItem_type());
                    }
                }
                break;
            case R.id.ll_bean:
                // The tap gives feedback only when no deduction is available. Otherwise the switch
                // itself handles the toggle.
                if (maxDeduction == 0) {
                    Toast.makeText(PropDetailsActivity.this, HSingApplication.getAppString(R.string.bean_no_enough), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cl_buy:
                // The duration for the message comes from the option at the adapter's selected
                // position. The amount checked and shown is payPrice, which already subtracts the
                // bean deduction when the switch is on.
                int pos = buyOptionsAdapter.getSelectedPosition();
                MallProp.Price price = prices.get(pos);
                int coin = UserInfoManager.getInstance().getSelfUserInfo().balance;
                // Example: payPrice 55 with a balance of 50 opens the top-up dialog, whose
                // positive button goes to the pay page. A balance of 55 or more opens the purchase
                // confirmation.
                if (payPrice > coin) { // 余额不足
                    // A single dialog is reused across clicks. Its title, message and both buttons
                    // are set again on each click.
                    if (confirmDialog == null) {
                        confirmDialog = new ConfirmDialog(PropDetailsActivity.this);
                    }
                    confirmDialog.setTitle(getString(R.string.tips));
                    confirmDialog.setGravity(Gravity.CENTER);
                    confirmDialog.setMessage(HSingApplication.getAppString(R.string.coin_left_not_enough));
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setCancelable(false);
                    confirmDialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.cancel), new DialogButtonListener() {
                        @Override
                        public void onButtonClick(DialogHandle handle, int index) {
                            handle.dismiss();
                        }
                    });
                    confirmDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.go_to_pay), new DialogButtonListener() {
                        @Override
                        public void onButtonClick(DialogHandle handle, int index) {
                            handle.cancel();
                            ActivityUtil.openPage(PropDetailsActivity.this, "余额不足弹窗");
                        }
                    });
                } else {
                    if (confirmDialog == null) {
                        confirmDialog = new ConfirmDialog(PropDetailsActivity.this);
                    }
                    confirmDialog.setTitle(getString(R.string.confirm_buy_prop));
                    confirmDialog.setGravity(Gravity.CENTER);
                    confirmDialog.setIcon(R.drawable.jinbi_small);

                    int duration = price.getDuration();
                    String str;
                    // A duration of 0 shows the forever text, 7 the week text and 30 the month
                    // text. Any other value uses the per-day text. Each text is formatted with
                    // payPrice only.
                    switch (duration) {
                        case 0:
                            str = String.format(Locale.US, HSingApplication.getAppString(R.string.forever_peer), payPrice);
                            break;
                        case 7:
                            str = String.format(Locale.US, HSingApplication.getAppString(R.string.week_peer), payPrice);
                            break;
                        case 30:
                            str = String.format(Locale.US, HSingApplication.getAppString(R.string.month_peer), payPrice);
                            break;
                        default:
                            str = String.format(Locale.US, HSingApplication.getAppString(R.string.day_peer), payPrice);
                            break;
                    }
                    confirmDialog.setMessage(str);
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setCancelable(false);
                    confirmDialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.cancel), new DialogButtonListener() {
                        @Override
                        public void onButtonClick(DialogHandle handle, int index) {
                            handle.dismiss();
                        }
                    });
                    confirmDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.confirm2), new DialogButtonListener() {
                        @Override
                        public void onButtonClick(DialogHandle handle, int index) {
                            handle.cancel();
                            loadingDialog.show();
                            // The request sends store_item_id, selectedPrice's duration and 1 or 0
                            // for the bean switch. The result arrives as event 8008.
                            StoreApi.getInstance().buyItem(prop.getStore_item_id(), selectedPrice.getDuration(), mSbUseBean.isChecked() ? 1 : 0);
                        }
                    });
                }
                confirmDialog.show();
                break;
        }
    }

    /**
     * Noble cards (is_nobility_item 1) get a taller, 271 dp SVGA background. setLayoutParams
     * applies the new height.
     */
    private void adjustNobleCardSize() {
        if (propType == 4 && prop.getIs_nobility_item() == 1) { // 贵族卡片
            ConstraintLayout.LayoutParams kroomCardMcl =
                    (ConstraintLayout.LayoutParams) mIvCardInfoBgSvga.getLayoutParams();
            kroomCardMcl.height = ScreenUtil.dpToPx(271);
            mIvCardInfoBgSvga.setLayoutParams(kroomCardMcl);
        }
    }
}
