/*
 * Full-screen dialog that pages between song lists under a segmented tab header placed in the
 * toolbar. fromType picks the layout: 0 gives three pages (ordered songs, song library, downloads)
 * and any other value gives two (hot songs, radio downloads), and the order of pages, tabs and the
 * id-to-index maps in onPageSelected and onTabChecked must agree. Tabs and pager drive each other:
 * a settled page clicks its tab, a checked tab moves the pager, and scrolling animates the
 * indicator between them. The host must call setExtraArgs before the dialog is created, and the
 * public refresh methods forward room and mic changes to the ordered-song page.
 */
package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.ui.songbook.SongLibraryFragment;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.views.SegmentedTitleLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KRoomSongListFragment extends DialogFragment implements SegmentedTitleLayout.CheckedChangedCallback,
        ViewPager.OnPageChangeListener, OrderedSongFragment.OrderedSongListener {

    private ViewPager viewPager;
    private Bundle extraArgs;
    private ArrayList<Fragment> pages;
    private ArrayList<TitleLayoutModel> tabModels;
    private SegmentedTitleLayout tabLayout;
    /**
     * Created for every fromType but added as a page only when fromType is 0; several refresh
     * methods below call it without a null check, so they are valid only after onActivityCreated
     * has built the pages.
     */
    private OrderedSongFragment orderedSongFragment;

    private int fromType;//0：KTV，非0：直播间
    /**
     * Index of the last selected page, read from the pager in onPageSelected; onPageScrolled uses
     * it to tell the drag direction and refreshUi uses it to decide whether the limit text shows.
     */
    private int currentPage;

    /**
     * Set by the host through setReportPending; onDismiss runs its mic-count check only when this
     * is true.
     */
    private boolean reportPending;

    private TextView limitText;
    /**
     * micControl, liveType, myRole and pkMode come from extraArgs and are passed unchanged into
     * the ordered-song page's arguments.
     */
    private int micControl;
    private int liveType;

    private int pkMode;

    private int myRole;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Positions step the other way in right-to-left layouts, so the neighbour of currentPage
        // there is currentPage - 1.
        int offsetDirection = ApiConfig.isRtlLanguage() ? -1 : 1;

        // An offset of exactly 0 means the pager rests on a page, so the tab snaps to that page's
        // tab.
        if (positionOffset == 0.0) {
            tabLayout.setTab(tabModels.get(position).mTitleTabId);
        } else {
            // ViewPager reports the leftmost visible page as position, so a position different
            // from currentPage means a drag toward a lower index. Example, left-to-right with
            // currentPage 1: dragging toward page 0 gives position 0 and offset 0.7, so
            // moveIndicatorForward(1, 0, 0.7).
            if (currentPage != position) {
                tabLayout.moveIndicatorForward(currentPage, position, positionOffset);
                tabLayout.updateTextColors(currentPage, position, positionOffset);
            } else {
                // Otherwise the drag leaves currentPage toward its neighbour. Example,
                // left-to-right with currentPage 1 and offset 0.3: text colours get (1, 2, 0.7)
                // and the indicator gets moveIndicatorBackward(1, 2, 0.3).
                tabLayout.updateTextColors(currentPage, currentPage + offsetDirection, 1 - positionOffset);
                tabLayout.moveIndicatorBackward(currentPage, currentPage + offsetDirection, positionOffset);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

        // The two-page layout has no ordered-song page and never touches the limit text; page 0
        // here is hot songs.
        if (fromType != 0) {
            switch (position) {
                case 0:
                    tabLayout.onTabClick(R.id.kroom_recommand);
                    break;
                case 1:
                    tabLayout.onTabClick(R.id.kroom_accompany);
                    break;
                default:
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    tabLayout.onTabClick(R.id.kroom_ordered);
                    // The limit text is hidden on the ordered page and rebuilt on the two
                    // song-picking pages.
                    updateLimitText(false);
                    break;
                case 1:
                    tabLayout.onTabClick(R.id.kroom_recommand);
                    updateLimitText(true);

                    break;
                case 2:
                    tabLayout.onTabClick(R.id.kroom_accompany);
                    updateLimitText(true);

                    break;
                default:
                    break;
            }
        }
        currentPage = viewPager.getCurrentItem();
    }

    @Override
    public void onTabChecked(int id) {
        // The same tab id maps to different indices per layout: kroom_recommand is page 0 here but
        // page 1 in the three-page layout.
        if (fromType != 0) {
            switch (id) {
                case R.id.kroom_recommand:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.kroom_accompany:
                    viewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        } else {
            switch (id) {
                case R.id.kroom_ordered:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.kroom_recommand:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.kroom_accompany:
                    viewPager.setCurrentItem(2);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For a recreated instance nothing below runs, so tabs, pages, limitText and
        // orderedSongFragment all stay unset.
        if (savedInstanceState != null) {
            //防止系统重启，重新创建
            LogUtil.logWarn("KRoomSongListFragment", "system recycler");
            return;
        }
        getArguments();
        // extraArgs comes from setExtraArgs, not from the fragment arguments, so the host must set
        // it before this runs. Defaults: from type 0, mic control 0, live type 0, role 10, PK mode
        // 0.
        fromType = extraArgs.getInt("extra_from_type", 0);
        micControl = extraArgs.getInt("extra_mic_control", 0);
        liveType = extraArgs.getInt("extra_live_type", 0);
        myRole = extraArgs.getInt("extra_my_role", 10);
        pkMode = extraArgs.getInt("EXTRA_PK_MODE", 0);
        // setupToolbar needs getView(), which exists here because onCreateView has already
        // returned the layout.
        setupToolbar();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NO_TITLE,
                R.style.RoomRedEnvelopeDialogImmersion);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_kroom_song_list, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The count runs on a new thread; if fewer than 3 native mic items are the user's, event
        // 6138 is posted on the app EventBus. Example: two own items gives 2 < 3 and the event is
        // posted, three own items posts nothing, and a null list counts as 0.
        if (RoomModuleHub.getGiftModule().isActive() && reportPending) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    int myMicCount = 0;
                    List<KMicItem> micItems = KMicJNI.getMicItemList();
                    if (micItems != null) {
                        for (KMicItem item : micItems) {
                            if (item.isMyMic()) {
                                myMicCount++;
                            }
                        }
                    }
                    if (myMicCount < 3) {
                        EventBus.getInstance().post(new EventBus.EventMessage(6138));
                    }
                }
            }.start();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();

        // Reapplied on every resume so the dialog window keeps a translucent, light status bar.
        ToolbarHelper.setTranslucentStatus(getDialog().getWindow());
        StatusBarUtils.setLightStatusBar(getDialog().getWindow(), true);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // dimAmount 0 keeps FLAG_DIM_BEHIND set but produces no visible darkening.
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        // Without an activity the window size is left as it is; otherwise the window is set to
        // fill the screen in both directions.
        if (activity == null) {
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * show false hides the text and skips building it; with show true, visibility follows limited
     * mode, but the text is rebuilt either way.
     */
    private void updateLimitText(boolean show) {
        if (limitText == null) {
            return;
        }
        if (!show) {
            limitText.setVisibility(View.GONE);
            return;
        }

        if (RoomModuleHub.getGiftModule().isLimitedMode()) {
            limitText.setVisibility(View.VISIBLE);
        } else {
            limitText.setVisibility(View.GONE);
        }

        int mic_limit = getMicLimit();
        String limitString = ResourceHelper.getInstance().getString(R.string.order_accompany);

        int myMicCount = getMyMicCount();
        // Example: one own mic item and a limit of 2 give the label, two spaces and "1/2", with
        // the label part in the first colour and "1/2" in the second.
        String mic_text = myMicCount + "/" + mic_limit;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(limitString).append("  ");
        // index marks where the count begins, so the first span covers the label and both spaces
        // and the second starts right after them.
        int index = builder.length();
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#080808"));
        builder.setSpan(blackSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(mic_text);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_fc4039));
        builder.setSpan(spanColor, index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        limitText.setText(builder);
    }

    private int getMicLimit() {
        if (RoomModuleHub.getGiftModule().isLimitedMode()) {
            // Limited mode fixes the limit at 2 instead of reading the room's mic limit.
            return 2;
        }
        return RoomRouter.getRoomInfo().getPropers().getMic_limit();
    }

    private int getMyMicCount() {
        if (RoomModuleHub.getGiftModule().isLimitedMode()) {
            // Limited mode asks the mic module; otherwise the native mic item list is scanned and
            // only items marked as the user's are counted, and a null list counts as 0.
            return RoomModuleHub.getMicModule().getMyMicCount();
        }
        int myMicCount = 0;
        List<KMicItem> micItems = KMicJNI.getMicItemList();
        if (micItems != null) {
            for (KMicItem item : micItems) {
                if (item.isMyMic()) {
                    myMicCount++;
                }
            }
        }
        return myMicCount;
    }


    private void initFragments() {
        pages = new ArrayList<>();
        orderedSongFragment = new OrderedSongFragment();
        orderedSongFragment.setListener(this);
        Bundle args = new Bundle();
        args.putInt("extra_mic_control", micControl);
        args.putInt("extra_live_type", liveType);
        args.putInt("extra_my_role", myRole);
        args.putInt("EXTRA_PK_MODE", pkMode);
        orderedSongFragment.setArguments(args);
        // Page order here must match the tab order in initTabs and the indices used in
        // onPageSelected and onTabChecked.
        if (fromType == 0) {
            pages.add(orderedSongFragment);
            SongLibraryFragment songLibraryFragment = new SongLibraryFragment();
            songLibraryFragment.setMode(1);
            // The song library gets the guide layout from this dialog's view, so getView() must
            // already exist when this runs.
            songLibraryFragment.setupGuideView(getView().findViewById(R.id.guide_layout));
            pages.add(songLibraryFragment);
            DownloadSongFragment downloadSongFragment = new DownloadSongFragment();
            pages.add(downloadSongFragment);
        } else {
            HotSongFragment hotSongFragment = new HotSongFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_from_type", 1);
            hotSongFragment.setArguments(bundle);
            pages.add(hotSongFragment);
            KRadioDownloadFragment kRadioDownloadFragment = new KRadioDownloadFragment();
            pages.add(kRadioDownloadFragment);
        }
    }

    private void initTabs() {
        // Inflated without a parent because setupToolbar places it in the toolbar as the custom
        // title view.
        tabLayout = (SegmentedTitleLayout) LayoutInflater.from(getContext()).inflate(R.layout.segmented_title_layout, null, false);
        tabModels = new ArrayList<>();
        if (fromType == 0) {
            tabModels.add(new TitleLayoutModel(ResourceHelper.getInstance().getString(R.string.kroom_ordered), R.id.kroom_ordered));
            tabModels.add(new TitleLayoutModel(ResourceHelper.getInstance().getString(R.string.hot_recommand), R.id.kroom_recommand));
            tabModels.add(new TitleLayoutModel(ResourceHelper.getInstance().getString(R.string.order_accompany), R.id.kroom_accompany));
        } else {
            tabModels.add(new TitleLayoutModel(ResourceHelper.getInstance().getString(R.string.hot_recommand), R.id.kroom_recommand));
            tabModels.add(new TitleLayoutModel(ResourceHelper.getInstance().getString(R.string.downloaded2), R.id.kroom_accompany));
        }
        tabLayout.setCheckedChangedCallback(this);
        if (fromType == 0) {
            // The last setTitles argument is the first tab's id in each layout, matching the
            // pager's page 0.
            tabLayout.setTitles(tabModels, 0, R.id.kroom_ordered);
        } else {
            tabLayout.setTitles(tabModels, 0, R.id.kroom_recommand);
        }

        tabLayout.setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
    }

    private void setupToolbar() {
        // Order matters: the tabs must exist before the toolbar takes tabLayout, and the pages
        // must exist before initViewPager builds its adapter from them.
        initTabs();
        initFragments();
        initViewPager();

        Toolbar toolbar;

        toolbar = (Toolbar) getView().findViewById(R.id.real_tool_bar);
        toolbar.setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
        ToolbarHelper.hideToolbarLine(getView());
        ToolbarHelper.setCustomTitleView(toolbar, (BasicActivity) getActivity(), tabLayout
                , getResources().getDrawable(R.drawable.selector_ab_back_btn_web), new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The isAdded check means a click after the dialog has left its manager
                        // only records the tracking event.
                        if (KRoomSongListFragment.this.isAdded()) {
                            KRoomSongListFragment.this.dismiss();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        ToolbarHelper.alignTitleStart(toolbar);

        ToolbarHelper.setTranslucentStatus(getDialog().getWindow());

        // Until this line runs, updateLimitText returns early because limitText is still null.
        limitText = (TextView) getView().findViewById(R.id.limit_tv);
    }

    private void initViewPager() {
        viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        viewPager.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), pages));
        // The offscreen limit equals the page count, so the pager keeps every page alive instead
        // of recreating pages while swiping.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void refreshUserInfo(int pos, KRoomUserInfo userInfo) {
        orderedSongFragment.updateMicUser(pos, userInfo);
    }

    public void refreshUi() {
        // Mirrors onPageSelected: the limit text shows only on pages after 0.
        boolean enable = currentPage > 0;
        updateLimitText(enable);
        if (orderedSongFragment != null) {
            orderedSongFragment.onMicChanged();
        }
    }

    public void refreshOrderedSongs() {
        if (orderedSongFragment != null) {
            orderedSongFragment.onMicListChanged();
        }
    }

    public void notifyOrderedSongChanged() {
        if (orderedSongFragment != null) {
            orderedSongFragment.refreshAll();
        }
    }

    public void stopCountdown() {
        if (orderedSongFragment != null) {
            orderedSongFragment.onQueueChanged();
        }
    }

    public void updateCountdown(long playTime, long length) {
        // remain is in milliseconds; above one hour (3,600,000 ms) it is shown as
        // hours:minutes:seconds, otherwise as minutes:seconds. Example: length 300000 and playTime
        // 60000 leave 240000 ms, so 240 seconds go to the minutes-seconds split and the result is
        // shown through showSingerName.
        long remain = length - playTime;
        if (remain > 1000 * 60 * 60) {
            String[] splitSrl = TimeFormatUtil.splitDurationHms(remain / 1000);
            if (orderedSongFragment != null) {
                orderedSongFragment.showSingerName(splitSrl[0] + ":" + splitSrl[1] + ":" + splitSrl[2]);
            }
        } else {
            String[] splitSrl = TimeFormatUtil.splitDurationMs(remain / 1000);
            if (orderedSongFragment != null) {
                orderedSongFragment.showSingerName(splitSrl[0] + ":" + splitSrl[1]);
            }
        }
    }

    public void setExtraArgs(Bundle extraArgs) {
        this.extraArgs = extraArgs;
    }

    public void updateUserList(int micType, ArrayList<KRoomUserInfo> userList) {
        orderedSongFragment.updateUserList(micType, userList);
    }

    public void setReportPending(boolean pending) {
        reportPending = pending;
    }

    @Override
    public void onSingSongClicked() {
        // Sets the tab visually and then calls onTabChecked directly to move the pager; in the
        // three-page layout this lands on page 1.
        tabLayout.setTab(R.id.kroom_recommand);
        onTabChecked(R.id.kroom_recommand);
    }

    public void updateMicSlot(int index, int mic_state) {
        orderedSongFragment.updateMicState(index, mic_state);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Clearing the callback after dismissal stops tab clicks from reaching onTabChecked and
        // moving the pager.
        super.dismissAllowingStateLoss();
        if (tabLayout != null) {
            tabLayout.setCheckedChangedCallback(null);
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Reflection resets DialogFragment's private mDismissed and mShownByMe to false before
        // showing; if a field cannot be found or set, the exception is printed and showing still
        // goes on.
        try {
            Class<?> dialogClass = Class.forName("androidx.fragment.app.DialogFragment");
            Field dismissedField = dialogClass.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(this, false);
            Field shownByMeField = dialogClass.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing and adding in one transaction re-adds an instance that is already attached
        // instead of adding it twice, and commitAllowingStateLoss lets the commit go through even
        // after the host has saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this);
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
