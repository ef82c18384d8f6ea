/*
 * Shows chorus recommendations in a pager with a segmented title in the toolbar, kept in step in
 * both directions by tab id. The intent's "from" value picks the hot tab's id and decides whether
 * a friends tab exists; only values below 1 add it. titleModels and fragments are built in the
 * same order, so list index equals page index. When "from" is 2, chosen songs go to the live
 * room's LiveMusicViewModel, and songs whose type is above 3 are refused with a toast.
 */
package com.quavovo.hsing.ui.songbook;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.HotMusicRecomFragment;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveMusicViewModel;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.SegmentedTitleLayout;

import java.util.ArrayList;

public class ChorusRecommendActivity extends BasicActivity implements ViewPager.OnPageChangeListener,
        SegmentedTitleLayout.CheckedChangedCallback, EventBus.EventListener {

    private SegmentedTitleLayout titleLayout;
    private RTLSupportViewPager viewPager;

    private ArrayList<TitleLayoutModel> titleModels;
    private ArrayList<Fragment> fragments;
    private RtlFragmentPagerAdapter pagerAdapter;
    /**
     * 2, 20 or 21 for "from" 0, 1 or 2; any other value leaves it 0.
     */
    private int hotTabId;
    private int fromType;

    private LiveMusicViewModel musicViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chorus_recommend);
        StatusBarUtils.setStatusBar(this.getWindow(), true, this.getResources().getColor(R.color.color_fafafa));
        ToolbarHelper.setBackTitle(getToolbar(), this, "", clickListener);
        // Registered for closing and song-add events; unregistered in onDestroy.
        EventBus.getInstance().register(this, 6110, 6153, 6154);

        fromType = getIntent().getIntExtra("from", 0);
        if(fromType == 2){
            musicViewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner())
                    .get(LiveMusicViewModel.class);
        }

        viewPager = (RTLSupportViewPager) findViewById(R.id.mRTLSupportViewPager);

        // Tab models must exist first, because the title layout and the hot fragment both read
        // them.
        initTabModels();
        initTitleLayout();
        initPager();

    }

    private void initPager() {
        fragments = new ArrayList<>();
        addHotFragment(0);
        // Same condition as in initTabModels, so page count and tab count always match.
        if (fromType < 1) {
            addFriendFragment(1);
        }
        pagerAdapter = new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // Keeps every page alive, so switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    private void addFriendFragment(int position) {
        FriendChorusFragment fragment = new FriendChorusFragment();
        fragments.add(fragment);
    }

    private void addHotFragment(int position) {
        HotMusicRecomFragment fragment = new HotMusicRecomFragment();
        Bundle bundle = new Bundle();
        // The hot fragment receives its tab id; for example, "from" 1 passes 20.
        bundle.putInt("extra_from_type", titleModels.get(position).mTitleTabId);
        bundle.putInt("adapter_mode", 2);
        fragment.setArguments(bundle);
        fragments.add(fragment);
    }

    private void initTitleLayout() {
        // Inflated without a parent because it is placed in the toolbar as a custom title.
        titleLayout = (SegmentedTitleLayout) LayoutInflater.from(this).inflate(R.layout.segmented_title_layout, null, false);
        titleLayout.setTitles(titleModels, 0, 2);
        titleLayout.hideIndicator();
        titleLayout.setIsSelectedBold(false);
        titleLayout.setCheckedChangedCallback(this);
        // Starts on the first tab, matching setCurrentItem(0) in initPager.
        titleLayout.setTab(titleModels.get(0).mTitleTabId);

        ToolbarHelper.setCustomTitleView(getToolbar(), this, titleLayout, null, clickListener);
    }

    private void initTabModels() {
        titleModels = new ArrayList<TitleLayoutModel>();

        switch (fromType) {
            case 0:
                hotTabId = 2;
                break;
            case 1:
                hotTabId = 20;
                break;
            case 2:
                hotTabId = 21;
                break;
            default:
                break;
        }
        TitleLayoutModel hotModel = new TitleLayoutModel(ResourceHelper.getInstance().getString(R.string.hot_chorus), hotTabId);
        titleModels.add(hotModel);

        if (fromType < 1) {
            // The friends tab always uses id 17 and is added second.
            TitleLayoutModel friendModel = new TitleLayoutModel(ResourceHelper.getInstance().getString(R.string.friend_chorus), 17);
            titleModels.add(friendModel);
        }
    }

    @Override
    public void onTabChecked(int tabId) {
        // Maps a tab id to its page index; an unknown id leaves the page unchanged.
        for (int i = 0; i < titleModels.size(); i++) {
            if (tabId == titleModels.get(i).mTitleTabId) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Handles the events registered in onCreate.
     *
     * @param event
     */
    @Override
    public void onEvent(EventBus.EventMessage event) {
        switch (event.code) {
            case 6110:
                finish();
                break;
            case 6153:
            case 6154:
                Song song = (Song) event.data;
                // Songs with type above 3 are refused with a toast and never reach the view model.
                if(song.getType() > 3){
                    CustomToast.showStringById(this, R.string.room_toast_mv_error);
                }else {
                    if(musicViewModel != null){
                        // Adds the song; the flag is true only for 6153, which alone shows the
                        // confirmation toast.
                        musicViewModel.addSong(song, event.code == 6153);
                    }
                    if (event.code == 6153) {
                        CustomToast.showStringById(this, R.string.already_add);
                    }
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Page index maps directly into titleModels to select the matching tab.
        titleLayout.setTab(titleModels.get(arg0).mTitleTabId);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events from reaching the activity after it is destroyed.
        EventBus.getInstance().unregister(this);
    }
}
