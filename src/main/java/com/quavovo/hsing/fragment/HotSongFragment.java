/*
 * Hosts a tab pager of accompaniment song lists, plus a search dialog opened from the search row.
 * Arguments are read in onActivityCreated before initViews builds the pages, so fromType decides
 * the layout. With 0 there is one page and one title. Any other value gives the accompanied page
 * and, only when the app name is "hsing", a background music page; otherwise the tab bar is
 * hidden. Search clicks are debounced for one second and set the search type from the current
 * page.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.google.android.material.tabs.TabLayout;
import com.quavovo.hsing.activity.SearchSongFragment;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;

public class HotSongFragment extends BasicKRoomFragment implements RoomManager.RoomListener, View.OnClickListener {

    private TabLayout tabLayout;
    private ArrayList<Fragment> pageFragments;
    private ArrayList<String> tabTitles;
    private SearchSongFragment searchFragment;
    private View searchLayout;
    /**
     * Read from "extra_from_type", 0 when absent; 0 selects the single-page recommend layout.
     */
    private int fromType;
    private Runnable resetClickable;
    /**
     * Cleared on a search click and set again by resetClickable one second later, so a double tap
     * opens only one dialog.
     */
    private boolean clickEnabled = true;
    /**
     * backgroundFragment stays null unless fromType is not 0 and the app name is "hsing".
     */
    private AccompanyFragment accompanyFragment, backgroundFragment;

    public HotSongFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hot_song, container, false);
        return v;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("extra_from_type", 0);
        }
        initViews();
        initSearch();
    }

    private void initViews() {
        TextView searchTV = getView().findViewById(R.id.tv_kroom_search_songlist);
        searchTV.setText(ResourceHelper.getInstance().getString(R.string.kroom_search_songlist));
        searchLayout = getView().findViewById(R.id.songlist_search_layout);
        searchLayout.setOnClickListener(HotSongFragment.this);
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        // mViewPager is the pager field from the base class.
        mViewPager = getView().findViewById(R.id.view_pager);
        pageFragments = new ArrayList<>();
        accompanyFragment = new AccompanyFragment();
        pageFragments.add(accompanyFragment);
        tabTitles = new ArrayList<String>();

        if (fromType == 0) {
            // Both colours are gray, so the only tab shows no selected colour.
            tabLayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.gray));
            tabTitles.add(ResourceHelper.getInstance().getString(R.string.hot_recommend));
        } else {
            tabLayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.orange));
            tabTitles.add(ResourceHelper.getInstance().getString(R.string.accompanied));
            tabTitles.add(ResourceHelper.getInstance().getString(R.string.background_music));
            Bundle bundle = new Bundle();
            // The accompany page gets source 2 and the background page source 3, matching the
            // search types set in onClick.
            bundle.putInt("extra_from_type", 2);
            accompanyFragment.setArguments(bundle);
            if(UrlConfig.appName.equals("hsing")) {
                Bundle bundle2 = new Bundle();
                bundle2.putInt("extra_from_type", 3);
                backgroundFragment = new AccompanyFragment();
                backgroundFragment.setArguments(bundle2);
                pageFragments.add(backgroundFragment);
            }else{
                tabLayout.setVisibility(View.GONE);
            }
        }
        mViewPager.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), pageFragments, tabTitles));
        // Keeps every page alive, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(pageFragments.size());
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void initSearch() {
        // Registered here and removed again in onDestroy.
        RoomManager.getInstance().addListener(this);
        searchFragment = new SearchSongFragment();
        resetClickable = new Runnable() {

            @Override
            public void run() {
                clickEnabled = true;
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RoomManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.songlist_search_layout: // 搜索歌谱
                if (!clickEnabled) {
                    return;
                }
                clickEnabled = false;
                // With fromType 0 the search type is left as it was; otherwise page 0 sets 2 and
                // page 1 sets 3.
                if (fromType != 0) {
                    if (mViewPager.getCurrentItem() == 0) {
                        searchFragment.setSearchType(2);
                    } else if (mViewPager.getCurrentItem() == 1) {
                        searchFragment.setSearchType(3);
                    }
                }
                searchFragment.show(getChildFragmentManager(), "mFragment");
                // Posted on the root view; clicks are enabled again after 1000 ms.
                getView().postDelayed(resetClickable, 1000);
            default:
                break;
        }
    }

}
