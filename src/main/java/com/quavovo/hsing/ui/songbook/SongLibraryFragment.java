/*
 * Hosts a SongbookFragment in a child container. In mode 1 it also adds a search dialog fragment
 * and a guide overlay that cuts a rounded hole over part of the screen. setMode must be called
 * before the view is created, since setupFragments reads mode. In mode 1, setupGuideView must run
 * before the fragment becomes visible, since onVisibleChanged uses guideView. Taps on the search
 * icon or the search list entry open the search fragment, and further taps are ignored for two
 * seconds. The guide is shown only while GuideManager's gift counter equals 13, and it is hidden
 * on close, on a hole callback or when the fragment leaves view.
 */
package com.quavovo.hsing.ui.songbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SearchSongFragment;
import com.quavovo.hsing.fragment.BasicKRoomFragment;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.HollowOutView;

public class SongLibraryFragment extends BasicKRoomFragment implements View.OnClickListener {
    private View guideView;
    private HollowOutView hollowOutView;
    private ImageView searchIcon;
    private FragmentTransaction fragmentTransaction;
    /**
     * Passed to the songbook as its type; mode 1 also turns on search, the RoomManager listener
     * and the guide.
     */
    private int mode;
    /**
     * Stays false for 2 seconds after search opens, so repeated taps do not show the dialog twice.
     */
    private boolean searchEnabled = true;
    private View rootView;
    private Runnable resetRunnable;
    private LinearLayout linearLayout;
    private SongbookFragment songbookFragment;
    //跳转搜索
    private SearchSongFragment searchFragment;

    private void setupFragments() {
        linearLayout = rootView.findViewById(R.id.mLinearLayout);
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        songbookFragment = new SongbookFragment();
        songbookFragment.setSongbookType(mode);
        // The search fragment, its reset runnable and the RoomManager listener are created only in
        // mode 1, which matches the removal in onDestroy.
        if (mode == 1) {
            setupSearchFragment();
        }
        fragmentTransaction.add(R.id.rl_song_library, songbookFragment);
        fragmentTransaction.commit();
    }

    private void setupSearchFragment() {
        RoomManager.getInstance().addListener(this);
        searchFragment = new SearchSongFragment();
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                searchEnabled = true;
            }
        };
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setupGuideView(View guideView) {
        this.guideView = guideView;
        hollowOutView = guideView.findViewById(R.id.hollow_out);
        // The hollow view's callback hides the whole guide overlay.
        hollowOutView.setCallback(() -> this.guideView.setVisibility(View.GONE));
        this.guideView.findViewById(com.km.wekara.R.id.close_iv).setOnClickListener(this);
        searchIcon = this.guideView.findViewById(R.id.search_iv);
        searchIcon.setOnClickListener(this);
        // For this one app name, the order tip is pushed 115 dp from the end edge.
        if (UrlConfig.appName.equals("gosing")) {
            ImageView mImageView = this.guideView.findViewById(R.id.order_tip_iv);
            ConstraintLayout.LayoutParams mLayoutParams = (ConstraintLayout.LayoutParams) mImageView.getLayoutParams();
            mLayoutParams.setMarginEnd(ScreenUtil.dpToPx(115));
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.km.wekara.R.id.close_iv) {
            if (guideView != null) {
                guideView.setVisibility(View.GONE);
            }
        } else if (id == R.id.search_iv || id == R.id.tv_kroom_search_songlist) {
            if (id == R.id.search_iv && guideView != null) {
                guideView.setVisibility(View.GONE);
            }
            // While the flag is false, clicks fall through with no effect apart from tracking.
            if (searchEnabled) {
                searchEnabled = false;
                searchFragment.show(getChildFragmentManager(), "mFragment");
                // The runnable is posted on this fragment's view and sets the flag back to true
                // 2000 ms later.
                getView().postDelayed(resetRunnable, 2000);
            }
        }
        // Each click, handled or not, is reported to the Sensors Analytics auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and reused when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_song_library, container, false);
        }
        // A recreated view keeps the SongbookFragment the child manager still holds, so one is
        // added only while the container has none.
        if (getChildFragmentManager().findFragmentById(R.id.rl_song_library) == null) {
            setupFragments();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only mode 1 added the RoomManager listener, so only mode 1 removes it.
        if (mode == 1) {
            RoomManager.getInstance().removeListener(this);
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible && mode == 1) {
            // Unless the gift counter is exactly 13, the guide is left as it is.
            if (GuideManager.getInstance().getGiftCounter() != 13) {
                return;
            }
            GuideManager.getInstance().setGiftCounter(13);
            guideView.setVisibility(View.VISIBLE);
            // The hole width is 53 dp, or 81 dp for three app names, plus 28 dp: 81 dp or 109 dp,
            // converted to pixels.
            int pendantWidth = 53;
            if (UrlConfig.appName.equals("gosing") || UrlConfig.appName.equals("india") || UrlConfig.appName.equals("singnow")) {
                pendantWidth = 81;
            }
            pendantWidth = ScreenUtil.dpToPx(pendantWidth + 28);
            int startX = 0;
            int endX = 0;
            //从右到左布局下镂空范围在左侧，其他在右侧
            if (UrlConfig.isRtlLanguage()) {
                startX = ScreenUtil.dpToPx(7);
                endX = ScreenUtil.dpToPx(7) + pendantWidth;
            } else {
                // For example, on a 1080 px screen at 3 px per dp, an 81 dp width is 243 px,
                // giving startX = 1080 - 243 - 21 = 816 and endX = 1059.
                startX = ScreenUtil.getScreenWidth() - pendantWidth - ScreenUtil.dpToPx(7);
                endX = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(7);
            }
            // The hole's top is 49 dp plus the action bar height below the list container's top,
            // and its bottom is 9 dp above this view's bottom plus the action bar height. Its
            // corners use an 8 dp radius.
            int startY = linearLayout.getTop() + ScreenUtil.getActionBarHeight(HSingApplication.getInstance()) + ScreenUtil.dpToPx(9) + ScreenUtil.dpToPx(40);
            int endY = getView().getBottom() + ScreenUtil.getActionBarHeight(HSingApplication.getInstance()) - ScreenUtil.dpToPx(9);
            hollowOutView.setHoleRect(startX, startY, endX, endY, ScreenUtil.dpToPxFloat(8));

            ImageView mOrderTipImageView = (ImageView) guideView.findViewById(R.id.order_tip_iv);
            ConstraintLayout.LayoutParams mLayoutParams = (ConstraintLayout.LayoutParams) mOrderTipImageView.getLayoutParams();
            // The tip's end margin is the hole width plus 4 dp, so it sits just past the hole on
            // the end side.
            mLayoutParams.setMarginEnd(pendantWidth + ScreenUtil.dpToPx(4));
            mOrderTipImageView.setLayoutParams(mLayoutParams);
        } else {
            // On hide, or in any mode other than 1, the guide is hidden if one was set.
            if (guideView != null) {
                guideView.setVisibility(View.GONE);
            }
        }
    }
}
