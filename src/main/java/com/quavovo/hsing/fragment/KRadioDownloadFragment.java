/*
 * Shows downloaded songs in a tab pager. There is always a DownloadSongFragment with source 4, and
 * a second one with source 5 only when the app name is "hsing"; otherwise the tab bar is hidden.
 * The search row's container is hidden, though its click handler and a debounced search dialog are
 * still set up. RoomManager callbacks are registered in initSearch and removed in onDestroy, and
 * every listener method here is empty.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.google.android.material.tabs.TabLayout;
import com.quavovo.hsing.activity.SearchSongFragment;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KRadioDownloadFragment extends BasicKRoomFragment implements RoomManager.RoomListener, View.OnClickListener {

    private DownloadSongFragment downloadFragment, secondDownloadFragment;
    private TabLayout tabLayout;
    private ArrayList<Fragment> pageFragments;
    private ArrayList<String> tabTitles;
    private SearchSongFragment searchFragment;
    private View searchLayout, divider;
    private Runnable resetClickable;
    private boolean clickEnabled = true;

    private void initViews() {
        TextView searchTV = getView().findViewById(R.id.tv_kroom_search_songlist);
        searchTV.setText(ResourceHelper.getInstance().getString(R.string.kroom_search_songlist));
        searchLayout = getView().findViewById(R.id.songlist_search_layout);
        ((LinearLayout)searchLayout.getParent()).setVisibility(View.GONE);
        searchLayout.setOnClickListener(KRadioDownloadFragment.this);
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        divider = (View)getView().findViewById(R.id.line);
        mViewPager = getView().findViewById(R.id.view_pager);
        tabTitles = new ArrayList<String>();

        // Unselected tabs are gray and the selected tab is orange.
        tabLayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.orange));
        tabTitles.add(ResourceHelper.getInstance().getString(R.string.accompanied));
        tabTitles.add(ResourceHelper.getInstance().getString(R.string.background_music));

        pageFragments = new ArrayList<>();
        downloadFragment = new DownloadSongFragment();
        Bundle bundle = new Bundle();
        // The first page gets source 4 and the optional second page source 5.
        bundle.putInt("extra_from_type", 4);
        downloadFragment.setArguments(bundle);
        pageFragments.add(downloadFragment);
        if(UrlConfig.appName.equals("hsing")) {
            secondDownloadFragment = new DownloadSongFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("extra_from_type", 5);
            secondDownloadFragment.setArguments(bundle1);
            pageFragments.add(secondDownloadFragment);
        }else{
            tabLayout.setVisibility(View.GONE);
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
        // Sets clickEnabled again after a search click, so a double tap opens only one dialog.
        resetClickable = new Runnable() {

            @Override
            public void run() {
                clickEnabled = true;
            }
        };
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps run here because initViews reads from getView(), which exists only after
        // onCreateView.
        initViews();
        initSearch();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {  }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RoomManager.getInstance().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hot_song, container, false);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.songlist_search_layout: // 搜索歌谱
                if (!clickEnabled) {
                    return;
                }
                clickEnabled = false;
                // Opens the search dialog without setting a search type; the row accepts clicks
                // again after 1000 ms.
                searchFragment.show(getChildFragmentManager(), "mFragment");
                getView().postDelayed(resetClickable, 1000);
            default:
                break;
        }
    }

    /**
     * Room events are ignored by this page; all of these listener methods are empty.
     */
    @Override
    public void onUsersUpdate(List<KRoomUserInfo> users) {

    }

    @Override
    public void onUserAccept(int action, boolean rewardEarned) {

    }

    @Override
    public void onSingInvite(int op) {

    }

    @Override
    public void onItemUserEvent(int event, int status, KRoomUserInfo u, JSONObject json) {

    }

    @Override
    public void onTicketUpdate(int uid, int ticket) {

    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onJsonEvent(final JSONObject json) {}

    @Override
    public void onChatMessage(int userId, String name, JSONObject chat) {}

}
