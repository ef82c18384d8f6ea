/*
 * Full-screen dialog fragment showing two tabbed singer-ranking pages for the current room, titled
 * by the rank_day and rank_total strings. onActivityCreated sets up the toolbar, the tabs and a
 * ViewPager. It then builds RankPagerAdapter, which inflates both pages and fills the self row
 * with the current user's avatar and nick, and fires requests of type 1 and type 4. Each response
 * finds its page through the cookie, fills that page's KingOfSingAdapter and, for a positive rank,
 * the self row. Tab clicks and page swipes both drive the same index. show is overridden to re-add
 * this fragment after resetting DialogFragment's internal flags.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.KingOfSingAdapter;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.model.OrderSongRank;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.ViewListPagerAdapter;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.SpaceTabLayout2;

import JNI.pack.RoomRouter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class KingOfSingDialog extends DialogFragment implements SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    private RankPagerAdapter rankAdapter;
    private SpaceTabLayout2 tabLayout;
    /**
     * The adapter constructor appends two pages to this list, so onActivityCreated clears it
     * before building a new adapter; otherwise pages from an earlier view would stay ahead of the
     * new ones.
     */
    public ArrayList<View> pageViews = new ArrayList<>();
    private ViewPager viewPager;

    /**
     * Holds one slot per page in each parallel array: index 0 is filled by request type 1 and
     * index 1 by every other type, here 4.
     */
    public class RankPagerAdapter extends ViewListPagerAdapter {
        public NoDataView2[] noDataViews = new NoDataView2[2];
        public LoadingDialogView[] loadingViews = new LoadingDialogView[2];
        public RecyclerView[] recyclerViews = new RecyclerView[2];
        public LinearLayout[] numLayouts = new LinearLayout[2];
        public HSingTextXView[] rankNumViews = new HSingTextXView[2];
        public HeadPortraitView[] avatarViews = new HeadPortraitView[2];
        public HSingTextXView[] contentViews = new HSingTextXView[2];
        public HSingTextXView[] nameViews = new HSingTextXView[2];
        public HSingTextXView[] noRankViews = new HSingTextXView[2];

        public RankPagerAdapter() {
            // The superclass receives pageViews before the loop below adds the two inflated pages
            // to it.
            super(pageViews);
            for (int i = 0; i < 2; i++) {
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_king_of_sing, null, false);

                recyclerViews[i] = layout.findViewById(R.id.king_of_sing_rv);
                recyclerViews[i].setLayoutManager(new LinearLayoutManager(getActivity()));
                RecyclerView.Adapter adapter = new KingOfSingAdapter(getActivity());
                recyclerViews[i].setAdapter(adapter);
                avatarViews[i] = layout.findViewById(R.id.king_of_sing_icon);
                rankNumViews[i] = layout.findViewById(R.id.king_of_sing_num);
                contentViews[i] = layout.findViewById(R.id.king_of_sing_content);
                nameViews[i] = layout.findViewById(R.id.king_of_sing_name);
                noRankViews[i] = layout.findViewById(R.id.king_of_sing_norank);
                noDataViews[i] = layout.findViewById(R.id.no_data_view);
                loadingViews[i] = layout.findViewById(R.id.loading_view);
                numLayouts[i] = layout.findViewById(R.id.king_of_sing_num_ll);
                // Placeholder stats of 0 and 0 until a response with a positive rank replaces
                // them.
                contentViews[i].setText(String.format(Locale.US,
                        HSingApplication.getResString(R.string.rank_content_d), 0, 0));
                noRankViews[i].setText(HSingApplication.getResString(R.string.norank));
                // Each page starts in the "no rank" state: the number row hidden and the avatar
                // inset by 14.33 dp. A positive rank from the server reverses both.
                numLayouts[i].setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) avatarViews[i].getLayoutParams();
                layoutParams.setMarginStart(ScreenUtil.dpToPx(14.33f));
                avatarViews[i].requestLayout();

                // The spinner stays until loadRankData's callback for this page hides it.
                loadingViews[i].show();
                // The self row always shows the logged-in user, whatever the server later returns.
                avatarViews[i].setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
                nameViews[i].setText(UserInfoManager.getInstance().getSelfUserInfo().nick);

                pageViews.add(layout);
                // Tapping the self avatar opens UserSpaceActivity for the current uid.
                avatarViews[i].setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                        intent.putExtra("uid", HSingApplication.getInstance().getUid());
                        getActivity().startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            }
        }
    }

    /**
     * Sends a GET to webIndexUrl with uid, token, room id and rank type. The type is also the
     * final argument and comes back as the callback's cookie, which is how each of the two
     * concurrent responses finds its page whatever order they arrive in.
     */
    private void loadRankData(final int type) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("uid", HSingApplication.getInstance().getUid());
        args.put("token", HSingApplication.getInstance().getToken());
        args.put("action", "RoomRank.ChallengeSinger");
        args.put("rid", RoomRouter.getRoomInfo().getRoomId());
        args.put("type", type);
        HttpUtils.request(UrlConfig.webIndexUrl, "RoomRank.ChallengeSinger", HttpUtils.HttpMethod.GET, args, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int status, String content, int magicNumber, Object cookie) {
                int userType = (int) cookie;
                // Maps the cookie to a page: type 1 goes to index 0, and type 4 or any other value
                // to index 1.
                int curIndex = userType == 1 ? 0 : 1;
                // The spinner is hidden first, whatever the status and visibility turn out to be.
                rankAdapter.loadingViews[curIndex].hide();
                // Parsing needs HTTP 200 and a visible dialog; in every other case, including a
                // dialog no longer visible, the page shows the load-failed state.
                if (status == 200 && isVisible()) {
                    try {
                        JSONObject json = new JSONObject(content);
                        if (ResponseParser.isSuccess(json)) {
                            JSONObject jObj = ResponseParser.getData(json);
                            if (jObj != null) {
                                // The "list" field is itself a JSON array text, decoded with Gson
                                // into OrderSongRank items.
                                if (jObj.has("list")) {
                                    String data = jObj.getString("list");
                                    Gson gson = new Gson();
                                    java.lang.reflect.Type type = new TypeToken<List<OrderSongRank>>() {
                                    }.getType();
                                    List<OrderSongRank> ranks = gson.fromJson(data, type);
                                    if (null != ranks) {
                                        KingOfSingAdapter adapter = (KingOfSingAdapter) rankAdapter.recyclerViews[curIndex].getAdapter();
                                        adapter.setRanks(ranks);
                                    }
                                    // A null or empty list shows the no-data text; an empty list
                                    // is still handed to the adapter first.
                                    if (null == ranks || ranks.isEmpty()) {
                                        rankAdapter.noDataViews[curIndex].showNoDataText();
                                    }
                                }
                                if (jObj.has("self")) {
                                    JSONObject selfObj = jObj.getJSONObject("self");
                                    // win and coin are required, so a missing one throws and lands
                                    // in the catch below, while rank falls back to 0. For example,
                                    // rank 3, win 5 and coin 1200 shows "3", formats the content
                                    // with 5 and 1200 and clears the avatar inset. A rank of 0 or
                                    // less keeps the placeholder state.
                                    int win = selfObj.getInt("win");
                                    long coin = selfObj.getLong("coin");
                                    int rank = selfObj.optInt("rank");
                                    if (rank > 0) {
                                        rankAdapter.numLayouts[curIndex].setVisibility(View.VISIBLE);
                                        rankAdapter.noRankViews[curIndex].setVisibility(View.GONE);
                                        RelativeLayout.LayoutParams layoutParams =
                                                (RelativeLayout.LayoutParams) rankAdapter.avatarViews[curIndex].getLayoutParams();
                                        layoutParams.setMarginStart(0);
                                        rankAdapter.avatarViews[curIndex].requestLayout();
                                        rankAdapter.rankNumViews[curIndex].setText("" + rank);
                                        rankAdapter.contentViews[curIndex].setText(
                                                String.format(Locale.US, HSingApplication.getResString(R.string.rank_content_d), win, coin));
                                    }
                                }
                            } else {
                                // A success response without a data object is shown as no data.
                                rankAdapter.noDataViews[curIndex].showNoDataText();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure is only printed, and the page keeps whatever was set
                        // before the exception.
                        e.printStackTrace();
                    }
                } else {
                    rankAdapter.noDataViews[curIndex].showLoadFailed();
                }
            }
        }, 0, type);
    }

    @Override
    public void onTabSelected(int index) {
        tabLayout.setCurrentItem(index);
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int index, float var2, int count) {

    }

    @Override
    public void onPageSelected(int index) {
        tabLayout.setCurrentItem(index);
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The back arrow dismisses with state loss allowed. The cast means the host must be a
        // KRoomWrapperActivity.
        Toolbar toolbar = getView().findViewById(R.id.real_tool_bar);
        ToolbarHelper.setBackTitleRes(toolbar, (KRoomWrapperActivity)getActivity(),
                R.string.king_of_sing, new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        KingOfSingDialog.this.dismissAllowingStateLoss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });


        tabLayout =  getView().findViewById(R.id.charm_top_tab);
        tabLayout.setStyle(0);
        tabLayout.setTabTextStyle(R.style.TabTextStyle5);
        // Two tab titles in page order: index 0 is the day tab and index 1 the total tab.
        tabLayout.setAdapter( new TabTitleAdapter(new String[]{ResourceHelper.getInstance().getString(R.string.rank_day),
                ResourceHelper.getInstance().getString(R.string.rank_total)}, ScreenUtil.dpToPx(46.3f)));
        tabLayout.setOnTabClickListener(this);
        // Clears the page list before the adapter constructor appends to it again.
        pageViews.clear();
        rankAdapter = new RankPagerAdapter();
        viewPager = getView().findViewById(R.id.viewpager);
        viewPager.setAdapter(rankAdapter);
        // A limit of 2 keeps both pages in place, so a response for the page that is not on screen
        // still updates live views.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        // Selects the first tab before any data arrives.
        onTabSelected(0);
        // Both rankings are requested together instead of on tab change.
        loadRankData(1);
        loadRankData(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Normal style with a black, title-less full-screen theme, so the dialog covers the whole
        // screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container but not attached; the fragment framework attaches the
        // returned view.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_king_of_sing, container, false);
        return contentView;
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume to the dialog's own window, whose status bar is separate from
        // the activity's.
        ToolbarHelper.setTranslucentStatus(getDialog().getWindow());
        StatusBarUtils.setStatusBarDark(getDialog().getWindow(), true);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        // Sets DialogFragment's private mDismissed and mShownByMe to false by reflection before
        // showing again. If reflection fails the error is only printed and the transaction still
        // runs.
        try {
            Class<?> dialogClazz =Class.forName("androidx.fragment.app.DialogFragment");
            Field mDismissed =  dialogClazz.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, Boolean.FALSE);
            Field mShownByMe =  dialogClazz.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, Boolean.FALSE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Removing and adding this fragment in one transaction re-adds it under the given tag even
        // if the manager still holds it; commit() requires that the host's state has not been
        // saved yet.
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this);
        ft.add(this, tag);
        ft.commit();
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        // This override and the two after it only call the superclass and report the lifecycle
        // change to Sensors analytics.
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
