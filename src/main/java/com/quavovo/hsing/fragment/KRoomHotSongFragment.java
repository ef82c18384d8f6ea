/*
 * Builds a room page of hot songs: a search label, a title, a one-page pager holding an
 * AccompanyFragment, and a guide overlay with a cut-out hole. onActivityCreated runs initViews
 * before initHelpers, so views and the pager exist before the fragment registers with RoomManager
 * and creates the search dialog and its re-enable runnable. onClick opens the search fragment
 * behind a two-second guard shared by both search entry points. onVisibleChanged shows the guide
 * when the page becomes current and the guide counter allows it, and hides it otherwise. The
 * RoomManager registration made at setup is undone in onDestroy.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SearchSongFragment;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.HollowOutView;

import java.util.ArrayList;

public class KRoomHotSongFragment extends BasicKRoomFragment implements RoomManager.RoomListener, View.OnClickListener{

    /**
     * Holds the pager's pages; it has one entry, so the offscreen limit derived from its size is
     * 1.
     */
    private ArrayList<Fragment> fragmentList;
    private AccompanyFragment accompanyFragment;
    private SearchSongFragment searchSongFragment;

    /**
     * False from the moment a search dialog is requested until resetClickGuard runs 2000 ms later;
     * search clicks in between are ignored.
     */
    private boolean clickEnabled = true;
    private Runnable resetClickGuard;

    /**
     * Guide overlay root, also the parent used to find its close and search buttons.
     */
    private View hotSongView;
    private HollowOutView hollowOutView;

    /**
     * Must run after onCreateView, since every lookup goes through getView(); the adapter uses the
     * child fragment manager so the accompany page is nested in this fragment.
     */
    private void initViews(){
        TextView searchSongList = getView().findViewById(R.id.tv_kroom_search_songlist);
        searchSongList.setText(ResourceHelper.getInstance().getString(R.string.kroom_search_songlist));
        // Gives the search label a #F0F0F0 fill with 17 dp corners.
        BackgroundBuilder.factory.setView(searchSongList)
                .setSolidColor(Color.parseColor("#F0F0F0"), ScreenUtil.dpToPx(17.0f));
        searchSongList.setOnClickListener(this);

        TextView title = getView().findViewById(R.id.title_tv);
        title.setText(ResourceHelper.getInstance().getString(R.string.hot_recommend));

        hotSongView = getView().findViewById(R.id.guide_layout);
        hollowOutView = getView().findViewById(R.id.hollow_out);
        hotSongView.findViewById(com.km.wekara.R.id.close_iv).setOnClickListener(this);
        hotSongView.findViewById(R.id.search_iv).setOnClickListener(this);

        accompanyFragment = new AccompanyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_from_type", 0);
        accompanyFragment.setArguments(bundle);
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(accompanyFragment);
        mViewPager = getView().findViewById(R.id.view_pager);
        mViewPager.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
        // With one page the limit is 1, so the accompany page is never detached while this
        // fragment lives.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
    }

    /**
     * The listener added here is removed in onDestroy, keeping RoomManager from holding this
     * fragment afterwards.
     */
    private void initHelpers(){
        RoomManager.getInstance().addListener(this);
        searchSongFragment = new SearchSongFragment();
        // Re-enables opening the search dialog after the debounce delay
        resetClickGuard = new Runnable() {
            @Override
            public void run() {
                clickEnabled = true;
            }
        };
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null){
            arguments.getInt("extra_from_type", 0);
        }
        // Order matters: onClick and onVisibleChanged use views from initViews and the search
        // fragment from initHelpers.
        initViews();
        initHelpers();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.km.wekara.R.id.close_iv) {
            hotSongView.setVisibility(View.GONE);
        } else if (id == R.id.search_iv || id == R.id.tv_kroom_search_songlist) {
            if (id == R.id.search_iv) {
                hotSongView.setVisibility(View.GONE);
            }
            // Example: a tap at 0 ms shows the dialog and clears the flag; a tap at 1000 ms is
            // dropped; at 2000 ms resetClickGuard sets the flag true again.
            if (clickEnabled) {
                clickEnabled = false;
                searchSongFragment.show(getChildFragmentManager(),"mFragment");
                getView().postDelayed(resetClickGuard,2000);
            }
        }
        // Tracking runs for every click, including the close button.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_kroom_hot_song,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RoomManager.getInstance().removeListener(this);
    }

    @Override
    protected void onVisibleChanged(boolean isCurrentItem) {
        if(isCurrentItem){
            // The guide appears only when the gift counter is exactly 13; any other value returns
            // with the overlay untouched.
            if(GuideManager.getInstance().getGiftCounter() != 13){
                return;
            }
            GuideManager.getInstance().setGiftCounter(13);
            hotSongView.setVisibility(View.VISIBLE);
            // right is a dp offset picked by appName, default 53; with 53 the hole's left edge is
            // screen width minus dpToPx(74.67) and its right edge screen width minus dpToPx(7.67),
            // a hole 67 dp wide.
            int right = 53;
            if(UrlConfig.appName.equals("gosing")){
                right = 104;
            }else if(UrlConfig.appName.equals("india")){
                right = 81;
            }
            // Top and bottom are both shifted down by the action bar height and inset 9 dp; the
            // last argument is an 8 dp corner radius.
            hollowOutView.setHoleRect(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(14.67f + right + 7),
                    mViewPager.getTop() + ScreenUtil.getActionBarHeight(HSingApplication.getInstance()) + ScreenUtil.dpToPx(9.0f),
                    ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(7.67f),
                    getView().getBottom() + ScreenUtil.getActionBarHeight(HSingApplication.getInstance()) - ScreenUtil.dpToPx(9.0f),
                    ScreenUtil.dpToPxFloat(8.0f));
        }else{
            // Hiding on every non-current change keeps the overlay from showing over other pages.
            hotSongView.setVisibility(View.GONE);
        }
    }
}
