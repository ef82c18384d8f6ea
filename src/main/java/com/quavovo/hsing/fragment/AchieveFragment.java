/*
 * Shows the achievements tab of a user profile: charm value, singer and wealth level icons, top
 * contributors, received gifts, medals, cars and hosting hours. The profile comes from the hosting
 * UserSpaceActivity and is bound into views once the activity exists. loadData then starts five
 * independent requests, whose replies arrive through three channels: the medal callback, the gift
 * rank listener, and EventBus codes 409, 410 and 601. Each reply fills its own section. Each reply
 * checks the uid it carries against the shown profile and checks that the views and activity are
 * still alive, because the managers are shared singletons and the views are unbound in
 * onDestroyView.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AdmireActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.HostAbilityActivity;
import com.quavovo.hsing.activity.MedalActivity;
import com.quavovo.hsing.activity.MyGiftActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.activity.WealthActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.model.UserCatItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.FriendsSongMenuGiftManager;
import com.quavovo.hsing.utils.MedalUtils;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.utils.ProfileViewHelper;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomHostManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserStatusRequester;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers for gift rank results and bus events, and handles taps on the section rows.
 */
public class AchieveFragment extends Fragment implements View.OnClickListener, FriendsSongMenuGiftManager.GiftRankListener, EventBus.EventListener {

    /**
     * Read from the "current_index" argument; the value 1 makes bindUserInfo load data at once
     * instead of waiting for the tab to become visible.
     */
    private int currentIndex;
    private UserInfo userInfo;
    private Unbinder unbinder;
    /**
     * Set when the matching reply arrives; setUserVisibleHint loads only while all three are still
     * false, so one arrived reply stops reloads on later visibility changes.
     */
    private boolean admireLoaded = false;
    private boolean medalsLoaded = false;
    private boolean giftsLoaded = false;
    /**
     * Owned medal count and the summed gift amount, both shown through updateCounts; they stay 0
     * until their replies arrive.
     */
    private int medalCount = 0;
    private int giftCount = 0;
    @BindView(R.id.main_layout)
    NestedScrollView mMainLayout;
    @BindView(R.id.id_admire_container)
    LinearLayout mClAdmire;
    @BindView(R.id.admire_rlayout)
    LinearLayout mAdmireRlayout;
    @BindView(R.id.admire_llayout)
    FrameLayout mAdmireLlayout;
    @BindView(R.id.tv_user_space_admire_number)
    HSingTextXView mTvUserSpaceAdmireNumber;
    @BindView(R.id.next_iv)
    ImageView mNextIv;
    @BindView(R.id.gift_rlayout)
    RelativeLayout mGiftRlayout;
    @BindView(R.id.gift_content_rlayout)
    RelativeLayout mGiftContentRlayout;
    @BindView(R.id.next_iv2)
    ImageView mNextIv2;
    @BindView(R.id.medal_rlayout)
    RelativeLayout mMedalRlayout;
    @BindView(R.id.medal_content_llayout)
    LinearLayout mMedalContentLlayout;
    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;
    @BindView(R.id.next_iv3)
    ImageView mNextIv3;
    @BindView(R.id.singer_sign_rlayout)
    RelativeLayout mSingerSignRlayout;
    @BindView(R.id.singer_sign_tv)
    HSingTextXView mSingerSignTv;
    @BindView(R.id.singer_sign_iv)
    ImageView mSingerSignIv;
    @BindView(R.id.tv_singer_level2)
    HSingTextXView mTvSingerLevel2;
    @BindView(R.id.hsing_level_rlayout)
    RelativeLayout mHsingLevelRlayout;
    @BindView(R.id.hsing_level_iv)
    ImageView mHsingLevelIv;
    @BindView(R.id.tv_rich_level)
    HSingTextXView mTvRichLevel;
    @BindView(R.id.hsing_wealth_rlayout)
    RelativeLayout mHsingWealthRlayout;
    @BindView(R.id.hsing_wealth_tv)
    HSingTextXView mHsingWealthTv;
    @BindView(R.id.hsing_wealth_iv)
    ImageView mHsingWealthIv;
    @BindView(R.id.hsing_host_rlayout)
    RelativeLayout mHsingHostRlayout;
    @BindView(R.id.tv_host)
    HSingTextXView mTvHost;
    @BindView(R.id.hsing_host_tv)
    HSingTextXView mHsingHostTv;
    @BindView(R.id.tv_admire_rank)
    HSingTextXView mTvAdmireRank;
    @BindView(R.id.next_iv_host)
    ImageView mNextIvHost;
    @BindView(R.id.car_rlayout)
    RelativeLayout mCarRlayout;
    @BindView(R.id.tv_activated_car)
    HSingTextXView mTvActivatedCar;
    @BindView(R.id.next_car)
    ImageView mNextCar;
    @BindView(R.id.car_content_hsv)
    HorizontalScrollView mCarContentHsv;
    @BindView(R.id.car_content_llayout)
    LinearLayout mCarContentLlayout;
    @BindView(R.id.next_admire)
    ImageView mNextAdmire;
    @BindView(R.id.next_gift)
    ImageView mNextGift;
    @BindView(R.id.next_medal)
    ImageView mNextMedal;
    @BindView(R.id.who_gift)
    HSingTextXView mWhoGift;
    @BindView(R.id.who_medal)
    HSingTextXView mWhoMedal;
    @BindView(R.id.no_data_view)
    NoDataView2 mNoDataView;
    @BindView(R.id.achieve_loading_view)
    LoadingDialogView mAchieveLoadingView;
    /**
     * Filled from the 410 event; it is cleared and refilled on each reply, so repeated replies do
     * not accumulate.
     */
    private List<UserCatItem> carList;
    /**
     * Kept so the medal row can pass both lists to MedalActivity; both stay null until loadMedals
     * returns.
     */
    private ArrayList<Medal> ownedMedals, unownedMedals;
    /**
     * Reused buffer for the merged gift ranking; showGiftList clears and refills it on each call.
     */
    private ArrayList<FriendsSongMenuGiftItem> giftList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // host ability, top contributors, user cars
        EventBus.getInstance().register(this, 601, 409, 410);
        FriendsSongMenuGiftManager.getInstance().addListener(this);
        // The views were bound in onCreateView, which runs before this callback. initViews must
        // precede bindClickListeners because it sets userInfo, which the click wiring reads.
        initViews();
        bindClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_achieve, container, false);
        // Keeps the Unbinder so onDestroyView can release the bound fields; after that, every
        // bound field is null, which is why the callbacks check views for null.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    private void initViews() {
        BackgroundBuilder.Companion.setView(mClAdmire).setSolidColor(HSingApplication.getResColor(R.color.pure_white), ScreenUtil.dpToPx(8.0F));
        mSingerSignTv.setText(ResourceHelper.getInstance().getString(R.string.singer_sign));
        mTvSingerLevel2.setText(ResourceHelper.getInstance().getString(R.string.singer_level2));
        mTvRichLevel.setText(ResourceHelper.getInstance().getString(R.string.rich_level));
        mTvAdmireRank.setText(ResourceHelper.getInstance().getString(R.string.admire_rank));
        mTvActivatedCar.setText(ResourceHelper.getInstance().getString(R.string.activated_car));
        mTvHost.setText(ResourceHelper.getInstance().getString(R.string.kroom_host_ability));
        mHsingWealthTv.setText(ResourceHelper.getInstance().getString(R.string.still_none));
        mTvAdmireRank.setText(ResourceHelper.getInstance().getString(R.string.admire_rank));
        mWhoGift.setText(ResourceHelper.getInstance().getString(R.string.her_gift));
        mWhoMedal.setText(ResourceHelper.getInstance().getString(R.string.her_medal));
        mNoDataView.setOnClickListener(this);

        // The host activity must be a UserSpaceActivity, or this cast throws; the fragment reads
        // its profile object directly instead of receiving a copy through arguments.
        userInfo = ((UserSpaceActivity) getActivity()).userInfo;
        bindUserInfo();

    }

    private void bindClickListeners() {
        // Only the profile owner gets the title and level rows as tappable links, and the wealth
        // row only when UrlConfig.isNotHsing() is true. The host, admire, gift, medal and car rows
        // are wired for every viewer.
        if (userInfo.uid == HSingApplication.getInstance().getUid()) {
            mSingerSignRlayout.setOnClickListener(this);
            mHsingLevelRlayout.setOnClickListener(this);
            if (UrlConfig.isNotHsing()) {
                mHsingWealthRlayout.setOnClickListener(this);
            }
        }
        mHsingHostRlayout.setOnClickListener(this);
        mAdmireRlayout.setOnClickListener(this);
        mGiftRlayout.setOnClickListener(this);
        mMedalRlayout.setOnClickListener(this);
        mCarContentLlayout.setOnClickListener(this);
        mCarRlayout.setOnClickListener(this);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The framework delivers arguments before onActivityCreated, so currentIndex is ready when
        // bindUserInfo checks it.
        currentIndex = args.getInt("current_index", 0);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads at most once per fragment: after any of admire, gifts or medals has arrived,
        // becoming visible again does not refetch. A failed or offline load leaves all three flags
        // false, so a later visibility change retries.
        if (isVisibleToUser && !admireLoaded && !giftsLoaded && !medalsLoaded) {
            loadData();
        }
        // Tracking runs after the load decision on both visible and hidden transitions.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void bindUserInfo() {
        mTvUserSpaceAdmireNumber.setText(String.valueOf(userInfo.charmValue));
        // Drawables are looked up by name at runtime, for example singerTitleLv 3 gives
        // "song_friends_3". getIdentifier returns 0 when no drawable with that name exists in the
        // package.
        mSingerSignIv.setImageResource(getResources().getIdentifier("song_friends_" + userInfo.singerTitleLv, "drawable", HSingApplication.getInstance().getPackageName()));
        mHsingLevelIv.setImageResource(getResources().getIdentifier("song_friends_o" + PageCountUtil.getPageCount(userInfo.singerLv), "drawable", HSingApplication.getInstance().getPackageName()));
        // A richLv of 0 or below keeps the placeholder text that initViews set to "still none" and
        // hides the icon.
        if (userInfo.richLv > 0) {
            mHsingWealthTv.setVisibility(View.GONE);
            mHsingWealthIv.setVisibility(View.VISIBLE);
            mHsingWealthIv.setImageResource(UserInfo.getRichLvResIdS(userInfo.richLv));
        } else {
            mHsingWealthTv.setVisibility(View.VISIBLE);
            mHsingWealthIv.setVisibility(View.GONE);
        }

        updateCounts();

        // Tab index 1 loads immediately, because that tab may already be showing when the fragment
        // is created and no visibility change would follow.
        if (currentIndex == 1) {
            loadData();
        }
    }

    /**
     * The wording depends on who is viewing: the owner sees the "my" strings and the arrow icons.
     * Other viewers get the "his" strings when sex is 0 and the "her" strings for any other value.
     * Locale.US keeps the counts in ASCII digits whatever the device locale.
     */
    private void updateCounts() {
        if (userInfo.uid == HSingApplication.getInstance().getUid()) {
            mWhoGift.setText(String.format(Locale.US, HSingApplication.getResString(R.string.my_gift_1), giftCount));
            mWhoMedal.setText(String.format(Locale.US, HSingApplication.getResString(R.string.my_medal_1), medalCount));

            mNextIv.setVisibility(View.VISIBLE);
            mNextIv2.setVisibility(View.VISIBLE);
            mNextIv3.setVisibility(View.VISIBLE);
        } else {
            mNextIv.setVisibility(View.GONE);
            mNextIv2.setVisibility(View.GONE);
            mNextIv3.setVisibility(View.GONE);
            if (userInfo.sex == 0) {
                mWhoGift.setText(String.format(Locale.US, HSingApplication.getResString(R.string.his_gift_1), giftCount));
                mWhoMedal.setText(String.format(Locale.US, HSingApplication.getResString(R.string.his_medal_1), medalCount));
            } else {
                mWhoGift.setText(String.format(Locale.US, HSingApplication.getResString(R.string.her_gift_1), giftCount));
                mWhoMedal.setText(String.format(Locale.US, HSingApplication.getResString(R.string.her_medal_1), medalCount));
            }
        }
    }

    private void loadData() {
        // The loading view is null after onDestroyView, so a retry or visibility change after
        // teardown does nothing.
        if (mAchieveLoadingView == null) {
            return;
        }
        mNoDataView.hide();
        mAchieveLoadingView.show();
        // Five requests start in parallel: contributors (answered by event 409), medals
        // (callback), gift rank (listener), cars (event 410) and host ability (event 601). Only
        // onGiftRankLoaded hides the loading view.
        if (NetworkUtils.isNetworkConnected()) {
            UserStatusRequester.getInstance().requestContributeList(userInfo.uid);
            loadMedals();
            loadAdmire();
            UserStatusRequester.getInstance().requestUserCars(userInfo.uid);
            RoomHostManager.Companion.getInstance().queryAbility(userInfo.uid);
        } else {
            // Offline, the failure view is shown, and tapping it reaches onClick, which calls
            // loadData again.
            mAchieveLoadingView.hide();
            mNoDataView.showLoadFailed();
            CustomToast.showPlainText(getActivity(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }
    }

    private void loadAdmire() {
        FriendsSongMenuGiftManager.getInstance().requestGiftRank(userInfo.uid);
    }

    private void loadMedals() {
        // The callback may arrive after the user has left. medalsLoaded is set first, so even a
        // discarded reply counts as loaded and stops later visibility-triggered reloads.
        MedalUtils.loadMedalList(userInfo.uid, new MedalUtils.MedalListCallback() {
            @Override
            public void onMedalListLoaded(ArrayList<Medal> ownedMedals, ArrayList<Medal> unownedMedals) {
                medalsLoaded = true;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                AchieveFragment.this.ownedMedals = ownedMedals;
                AchieveFragment.this.unownedMedals = unownedMedals;
                // The null check on mWhoMedal stands in for a check that the view is still bound.
                // With a null owned list, the medal count and section stay unchanged.
                if (mWhoMedal != null && ownedMedals != null) {
                    medalCount = ownedMedals.size();
                    updateCounts();

                    if (ownedMedals.size() > 0) {
                        mMedalContentLlayout.setVisibility(View.VISIBLE);
                        // For example, 4 owned medals set medalCount to 4, refresh the header
                        // text, and add four icons to the medal strip.
                        ProfileViewHelper.addMedalIcons(AchieveFragment.this, ownedMedals, mMedalContentLlayout);
                    } else {
                        mMedalContentLlayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each branch opens a detail screen for the shown uid; the admire, gift and medal branches
        // also attach an analytics click label to the view.
        switch (v.getId()) {
            case R.id.admire_rlayout:
                Intent admireIntent = new Intent(getActivity(), AdmireActivity.class);
                // AdmireActivity receives the whole profile object, while the other screens
                // receive only the uid.
                admireIntent.putExtra("userInfo", userInfo);
                ActivityLauncher.start(getActivity(), admireIntent);
                ReportUtil.setViewClickContent(v, "\u4e2a\u4eba\u4e3b\u9875-\u70b9\u51fb\u7231\u6155\u699c");

                break;
            case R.id.gift_rlayout:
                Intent giftIntent = new Intent(getActivity(), MyGiftActivity.class);
                giftIntent.putExtra("request_gifts_uid", userInfo.uid);
                startActivity(giftIntent);

                ReportUtil.setViewClickContent(v, "\u4e2a\u4eba\u4e3b\u9875-\u70b9\u51fb\u6536\u5230\u7684\u793c\u7269");
                break;
            case R.id.medal_rlayout:
                Intent newIntent = new Intent(getActivity(), MedalActivity.class);
                newIntent.putExtra("extra_uid", userInfo.uid);
                // The medal lists are null when tapped before loadMedals has returned.
                newIntent.putExtra("extra_medal_own", ownedMedals);
                newIntent.putExtra("extra_medal_not_own", unownedMedals);
                startActivity(newIntent);

                ReportUtil.setViewClickContent(v, "\u4e2a\u4eba\u4e3b\u9875-\u70b9\u51fb\u5fbd\u7ae0");
                break;
            // This id belongs to the retry view's root, so tapping the failure state reloads
            // everything.
            case R.id.no_data_root_layout:
                loadData();
                break;
            case R.id.singer_sign_rlayout:
                Intent signIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                signIntent.putExtra("base_webview_url", UrlConfig.honorTitleUrl);
                startActivity(signIntent);
                break;
            case R.id.hsing_level_rlayout:
                Intent levelIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                levelIntent.putExtra("base_webview_url", UrlConfig.rankUrl);
                startActivity(levelIntent);
                break;
            case R.id.hsing_wealth_rlayout:
                // This row only gets a listener for the owner when UrlConfig.isNotHsing() is true,
                // so other viewers never reach this branch.
                startActivity(new Intent(getActivity(), WealthActivity.class));
                break;
            case R.id.hsing_host_rlayout:
                Intent hostIntent = new Intent(getActivity(), HostAbilityActivity.class);
                hostIntent.putExtra("uid", userInfo.uid);
                startActivity(hostIntent);
                break;
        }
        // Runs for every tapped view, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus and the gift manager are process-wide singletons, so both must be released here
        // or they would keep calling a destroyed fragment.
        EventBus.getInstance().unregister(this);
        FriendsSongMenuGiftManager.getInstance().removeListener(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, every @BindView field is null; the async callbacks rely on this in
        // their null checks.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onGiftRankLoaded(boolean success, int toUid, ArrayList<FriendsSongMenuGiftItem> dayGiftRankList,
                                 ArrayList<FriendsSongMenuGiftItem> weekGiftRankList, ArrayList<FriendsSongMenuGiftItem> totalGiftRankList) {
        // The gift manager notifies every listener, so results for another uid are ignored. The
        // null loading view means the views are already unbound.
        if (this.userInfo.uid != toUid || getActivity() == null || getActivity().isFinishing() || mAchieveLoadingView == null) {
            return;
        }
        mAchieveLoadingView.hide();
        if (success) {
            mSingerSignRlayout.setVisibility(View.VISIBLE);
            mHsingLevelRlayout.setVisibility(View.VISIBLE);
            // The wealth row follows the same isNotHsing rule as its click listener.
            if (UrlConfig.isNotHsing()) {
                mHsingWealthRlayout.setVisibility(View.VISIBLE);
            } else {
                mHsingWealthRlayout.setVisibility(View.GONE);
            }

            mAchieveLoadingView.setVisibility(View.GONE);
            mAdmireRlayout.setVisibility(View.VISIBLE);
            mGiftRlayout.setVisibility(View.VISIBLE);
            mMedalRlayout.setVisibility(View.VISIBLE);
            // The day, week and total rankings are merged into one list. Null lists are skipped,
            // and the merged list is sorted by the natural ordering of FriendsSongMenuGiftItem.
            giftsLoaded = true;
            ArrayList<FriendsSongMenuGiftItem> all = new ArrayList<>();
            if (dayGiftRankList != null) {
                all.addAll(dayGiftRankList);
            }
            if (weekGiftRankList != null) {
                all.addAll(weekGiftRankList);
            }
            if (totalGiftRankList != null) {
                all.addAll(totalGiftRankList);
            }

            // An empty merge leaves the gift content area and giftCount as they were, so the
            // header keeps showing 0.
            if (all.isEmpty()) {
                return;
            }

            Collections.sort(all);

            showGiftList(all);
        } else {
            // Only a failed gift rank request shows the failure view; failures of the other four
            // requests leave it hidden.
            mNoDataView.showLoadFailed();
        }
    }

    /**
     * Copies the incoming list into the reused field buffer. A non-empty list shows the content
     * area and draws its items, and an empty one hides the area.
     */
    protected void showGiftList(ArrayList<FriendsSongMenuGiftItem> giftList) {
        if (giftList == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (this.giftList == null) {
            this.giftList = new ArrayList<>();
        }

        this.giftList.clear();
        this.giftList.addAll(giftList);

        if (this.giftList.size() > 0) {
            mGiftContentRlayout.setVisibility(View.VISIBLE);
            showGifts(this.giftList);
        } else {
            mGiftContentRlayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Events can arrive after the fragment is detached or its activity is finishing; they are
        // dropped then.
        if (this.isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (msg.code) {
            case 410: // user cars
                // msg.extra carries the uid the request was made for, so replies for other profiles
                // are skipped.
                if ((Integer) msg.extra == userInfo.uid) {
                    if (msg.success) {
                        // Each JSON object is converted to a UserCatItem through its string form.
                        // A JSONException stops the loop and skips showCarList, leaving carList
                        // with only the items parsed before the error.
                        JSONArray catList = (JSONArray) msg.data;
                        try {
                            if (carList == null) {
                                carList = new ArrayList<>();
                            }
                            carList.clear();
                            int len = catList.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jo = catList.getJSONObject(i);
                                UserCatItem catItem = new Gson().fromJson(jo.toString(), UserCatItem.class);
                                carList.add(catItem);
                            }
                            showCarList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 409: // top contributors
                if ((Integer) msg.extra == userInfo.uid) {
                    if (msg.success) {
                        // admireLoaded is set only on success, so a failed contributor request
                        // alone does not block a reload.
                        admireLoaded = true;
                        JSONArray jsonArray = (JSONArray) msg.data;
                        if (mAdmireLlayout != null) {
                            // Old avatars are removed first, so a repeated 409 reply replaces the
                            // row instead of appending to it.
                            mAdmireLlayout.removeAllViews();
                            ProfileViewHelper.addTopUserAvatars(this, jsonArray, mAdmireLlayout);
                        }
                    }
                }

                break;

            case 601: // host ability
                // Unlike 409 and 410, this event carries the uid in msg.tag rather than msg.extra.
                // The message is marked handled before success is checked.
                if (userInfo.uid == (Integer) msg.tag) {
                    msg.markHandled();
                    if (msg.success) {
                        RoomHostManager.ResultAbility ability = (RoomHostManager.ResultAbility) msg.data;
                        // Milliseconds are converted to hours, rounding up: 5,400,000 ms is 1.5
                        // hours, shown as 2, and 1 ms shows as 1. Only a value of 0 leaves the
                        // host row as it was.
                        int hour = (int) Math.ceil(ability.getTimelong() / 1000d / 60d / 60d);
                        if (hour > 0 && mHsingHostTv != null) {
                            mHsingHostTv.setText(String.format(Locale.US, HSingApplication.getResString(R.string.hour_d), hour));
                            mHsingHostRlayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Sums mAmount over the merged ranking; for example, items with amounts 2, 5 and 3 give
     * giftCount 10, which updateCounts then writes into the header.
     */
    private void showGifts(ArrayList<FriendsSongMenuGiftItem> giftList) {
        int len = giftList.size();
        int amount = 0;
        for (int i = 1; i <= len; i++) {
            FriendsSongMenuGiftItem item = giftList.get(i - 1);
            amount += item.mAmount;
        }

        ProfileViewHelper.addGiftItems(AchieveFragment.this, giftList, mGiftContentRlayout);

        giftCount = amount;
        updateCounts();
    }

    /**
     * The car row becomes visible for any successful reply, even with no cars; in that case the
     * label reads a count of 0 and no icons are added.
     */
    private void showCarList() {
        if (mCarRlayout == null) {
            return;
        }
        mCarRlayout.setVisibility(View.VISIBLE);
        if (carList != null && carList.size() > 0) {
            mTvActivatedCar.setText(String.format(Locale.US, HSingApplication.getResString(R.string.the_activated_car), carList.size()));
            ProfileViewHelper.addUserCatIcons(AchieveFragment.this, carList, mCarContentLlayout);
        } else {
            mTvActivatedCar.setText(String.format(Locale.US, HSingApplication.getResString(R.string.the_activated_car), 0));
        }
    }
}
