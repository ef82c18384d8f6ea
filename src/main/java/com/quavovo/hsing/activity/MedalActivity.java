/*
 * Shows a user's medal wall. Owned and not-owned medals sit on two ViewPager pages kept in step
 * with a two-tab SegmentedTitleLayout, and three slots show the medals the user wears. The user id
 * comes from the intent. Medal lists come from intent extras or, if those are missing, from
 * MedalUtils.loadMedalList; both paths end in onMedalListLoaded, which refills the adapter's
 * lists, derives worn and timed medals, and refreshes the icons and pages. Events of type 10006
 * rewrite the worn set from an id list, and only the owner sees the worn-medal group and the help
 * menu.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.MedalAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.dialog.MedalChooseDialog;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventListener;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.MedalUtils;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.ViewListPagerAdapter;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.SegmentedTitleLayout;
import com.quavovo.hsing.views.ViewPagerFixed;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MedalActivity extends BasicActivity implements MedalUtils.MedalListCallback,
        ViewPager.OnPageChangeListener, SegmentedTitleLayout.CheckedChangedCallback,
        View.OnClickListener, EventListener {

    /**
     * Builds two fixed pages: index 0 for haveMedals and 1 for notHaveMedals. Each page has a grid
     * and an empty-state tip, and the activity fills the lists and then calls refreshPages to
     * redraw.
     */
    class MedalPagerAdapter extends ViewListPagerAdapter {

        /**
         * Each array has one entry per page, indexed the same way as the two lists.
         */
        private GridView mGvMedals[] = new GridView[2];
        private LinearLayout mTipLayout[] = new LinearLayout[2];
        private TextView mTvTitle[] = new TextView[2];
        private TextView mTvHintTip[] = new TextView[2];
        private MedalAdapter[] mGvAdapter = new MedalAdapter[2];

        /**
         * These lists are given to the two MedalAdapters at construction. The activity refills
         * them with clear and addAll and never reassigns them.
         */
        private ArrayList<Medal> haveMedals = new ArrayList<>();
        private ArrayList<Medal> notHaveMedals = new ArrayList<>();

        public MedalPagerAdapter(ArrayList<View> views) {
            super(views);
            for (int i = 0; i < 2; i++) {
                // The captured loop index decides which list the click callback reads. The
                // callback's own gId argument is not used.
                final int g = i;
                mGvAdapter[i] = new MedalAdapter(
                        MedalActivity.this,
                        userId,
                        (i == 0) ? haveMedals : notHaveMedals,
                        new IntPairCallback() {
                            @Override
                            public void onValuesChanged(int gId, int curMedal) {
                                Medal medal = null;
                                if (g == 0) {
                                    // curMedal is a position in that page's list. A position at or
                                    // past its end, such as 4 in a list of 4, is ignored.
                                    if (curMedal >= haveMedals.size()) {
                                        return;
                                    }
                                    medal = haveMedals.get(curMedal);
                                } else {
                                    if (curMedal >= notHaveMedals.size()) {
                                        return;
                                    }
                                    medal = notHaveMedals.get(curMedal);
                                }

                                // One ConfirmDialog is created on first use and reused for every
                                // medal. reset runs before the new button and message are set each
                                // time.
                                if (messageDialog == null) {
                                    messageDialog = new ConfirmDialog(MedalActivity.this);
                                }
                                messageDialog.reset();
                                messageDialog.setButton(ResourceHelper.getInstance().getString(R.string.i_know), new DialogButtonListener() {
                                    @Override
                                    public void onButtonClick(DialogHandle dialog, int btnId) {
                                        messageDialog.cancel();
                                    }
                                });
                                messageDialog.setMessage(medal.mDesc);
                                messageDialog.show();

                                //神策埋点
                                HashMap<String, String> m = new HashMap<>();
                                m.put("click_content", "我的徽章-点击查看详情");
                                ReportUtil.trackAppClick(m);
                            }
                        }
                );

                View medalListView = View.inflate(
                        MedalActivity.this, R.layout.item_activity_medal, null);

                mGvMedals[i] = (GridView) medalListView.findViewById(R.id.item_gv);
                mGvMedals[i].setAdapter(mGvAdapter[i]);

                mTipLayout[i] = (LinearLayout)medalListView.findViewById(R.id.item_tip_layout);

                mTvHintTip[i] = (TextView)medalListView.findViewById(R.id.activity_medal_tip_layout_tv);
                mTvHintTip[i].setText(ResourceHelper.getInstance().getString(R.string.medal_hint));

                mTvTitle[i] = (TextView) medalListView.findViewById(R.id.item_title);

                ((TextView)medalListView.findViewById(R.id.no_medal))
                        .setText(ResourceHelper.getInstance().getString(R.string.still_none_medal));

                // Pages are appended to the list after it has been passed to super.
                views.add(medalListView);
            }
        }

        /**
         * Dismisses dialogs held by both grid adapters. onDestroy calls this.
         */
        public void releaseAdapters() {
            mGvAdapter[0].dismissDialog();
            mGvAdapter[1].dismissDialog();
        }

        public void refreshPages() {
            for (int i = 0; i < 2; i++) {
                mGvAdapter[i].notifyDataSetChanged();
                // A page with medals shows its grid. An empty page shows its tip layout instead.
                if ((i == 0 && !haveMedals.isEmpty())
                        || (i == 1 && !notHaveMedals.isEmpty())) {
                    mGvMedals[i].setVisibility(View.VISIBLE);
                    mTipLayout[i].setVisibility(View.GONE);
                } else {
                    mGvMedals[i].setVisibility(View.GONE);
                    mTipLayout[i].setVisibility(View.VISIBLE);
                }

                // Titles end with the count. For example, five owned medals give the medals_have2
                // text followed by ": 5".
                if (i == 0) {
                    mTvTitle[i].setText(ResourceHelper.getInstance()
                            .getString(R.string.medals_have2) + ": " + haveMedals.size());
                } else {
                    mTvTitle[i].setText(ResourceHelper.getInstance()
                            .getString(R.string.medals_not_have2) + ": " + notHaveMedals.size());
                }
            }
        }
    }

    /**
     * Uid whose medals are shown, read from the extra_uid extra. A value of 0 makes onCreate
     * finish the activity.
     */
    private int userId;

    private SegmentedTitleLayout titleLayout;
    private ArrayList<TitleLayoutModel> titleModels;
    private ViewPagerFixed viewPager;
    private MedalPagerAdapter pagerAdapter;
    private LoadingDialog loadingDialog10;
    private ConfirmDialog messageDialog;
    private MedalChooseDialog medalDialog;
    /**
     * Three slots for worn medals. Slots past the number worn show ic_medal_none.
     */
    private ImageView[] medalIcons = new ImageView[3];

    /**
     * Worn medals in slot order. onMedalListLoaded caps this list at three.
     */
    private ArrayList<Medal> usedMedals = new ArrayList<>();
    /**
     * Owned medals with a non-empty mRemainTime, passed to MedalChooseDialog.
     */
    private ArrayList<Medal> timedMedals = new ArrayList<>();

    private void initViews() {
        BackgroundBuilder.ShapeBuilder.setView(findViewById(R.id.activity_medal_subbg))
                .setSolidStroke(HSingApplication.getResColor(R.color.pure_white),
                        ScreenUtil.dpToPxFloat(10.0f), ScreenUtil.dpToPx(0.33f),
                        HSingApplication.getResColor(R.color.bg_color));
        BackgroundBuilder.ShapeBuilder.setView(findViewById(R.id.rl1))
                .setSolidStroke(HSingApplication.getResColor(R.color.pure_white),
                        ScreenUtil.dpToPxFloat(8.0f), ScreenUtil.dpToPx(0.33f),
                        HSingApplication.getResColor(R.color.bg_color));
        BackgroundBuilder.ShapeBuilder.setView(findViewById(R.id.rl2))
                .setSolidStroke(HSingApplication.getResColor(R.color.pure_white),
                        ScreenUtil.dpToPxFloat(8.0f), ScreenUtil.dpToPx(0.33f),
                        HSingApplication.getResColor(R.color.bg_color));
        BackgroundBuilder.ShapeBuilder.setView(findViewById(R.id.rl3))
                .setSolidStroke(HSingApplication.getResColor(R.color.pure_white),
                        ScreenUtil.dpToPxFloat(8.0f), ScreenUtil.dpToPx(0.33f),
                        HSingApplication.getResColor(R.color.bg_color));
        titleModels = new ArrayList<>();
        // Tab ids 0 and 1 equal the page indexes. onTabChecked relies on this when it passes a tab
        // id straight to setCurrentItem.
        titleModels.add(new TitleLayoutModel(
                ResourceHelper.getInstance()
                        .getString(R.string.medals_have), 0));
        titleModels.add(new TitleLayoutModel(
                ResourceHelper.getInstance()
                        .getString(R.string.medals_not_have), 1));

        titleLayout = (SegmentedTitleLayout) findViewById(R.id.activity_medal_title);
        titleLayout.setCheckedChangedCallback(this);
        titleLayout.setTitles(titleModels, 0, titleModels.get(0).mTitleTabId);

        pagerAdapter = new MedalPagerAdapter(new ArrayList<View>());

        viewPager = (ViewPagerFixed) findViewById(R.id.activity_medal_vp);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // A limit of 2 keeps both pages attached instead of recreating them off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        ((TextView)findViewById(R.id.activity_medal_save)).setText(HSingApplication.getResString(R.string.used_medals));
        findViewById(R.id.activity_medal_save).setOnClickListener(this);

        BackgroundBuilder.ShapeBuilder.setView(findViewById(R.id.activity_medal_save))
                .setBackground(new int[]{
                                HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                                HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                        GradientDrawable.Orientation.LEFT_RIGHT, 0,
                        ScreenUtil.dpToPx(13.5f), 0, 0);

        medalIcons[0] = (ImageView)findViewById(R.id.activity_medal_ic1);
        medalIcons[1] = (ImageView)findViewById(R.id.activity_medal_ic2);
        medalIcons[2] = (ImageView)findViewById(R.id.activity_medal_ic3);

        //查看别人的徽章墙 不显示使用徽章
        if (userId != HSingApplication.getInstance().getUid()) {
            findViewById(R.id.group).setVisibility(View.GONE);
        }
    }

    private void requestMedals() {
        // The result arrives in onMedalListLoaded through the MedalListCallback this activity
        // implements.
        MedalUtils.loadMedalList(userId, this);
    }

    @Override
    public void onTabChecked(int tabId) {
        viewPager.setCurrentItem(tabId);
    }

    @Override
    public void onEvent(EventMessage event) {
        // event.tag is a comma-separated id list. Worn slots follow its order, so "12,7" puts
        // medal 12 in slot 0, medal 7 in slot 1, and the empty icon in slot 2.
        String[] ids = ((String)event.tag).split(",");
        // Every owned medal is unflagged first, so only ids named in this event end up worn.
        usedMedals.clear();
        for (Medal g : pagerAdapter.haveMedals) {
            g.mAdorn = false;
        }
        // Ids not among the owned medals are skipped. Unlike onMedalListLoaded, this loop does not
        // cap usedMedals at three, but only the first three are drawn.
        for (String id : ids) {
            for (Medal g : pagerAdapter.haveMedals) {
                // Ids are compared as text with the numeric mId, and split does not trim. So " 7"
                // with a leading space does not match 7.
                if (id.equals("" + g.mId)) {
                    g.mAdorn = true;
                    usedMedals.add(g);
                    break;
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            if (i < usedMedals.size()) {
                ImageLoader.getInstance().showUrl(medalIcons[i], usedMedals.get(i).mUrl);
            } else {
                medalIcons[i].setImageResource(R.drawable.ic_medal_none);
            }
        }
    }

    @Override
    public void onMedalListLoaded(ArrayList<Medal> gots, ArrayList<Medal> nots) {
        // A callback that arrives after the activity started finishing is dropped.
        if (isFinishing()) return;

        loadingDialog10.dismiss();

        if (pagerAdapter.haveMedals != null) {
            pagerAdapter.haveMedals.clear();
            pagerAdapter.haveMedals.addAll(gots);

            // Sorts owned medals by mRemainTime text, descending and ignoring case, with null
            // treated as empty. Empty times sort last: "05" compared with "" is positive, so the
            // empty one goes after. The order is by text, so "9" sorts ahead of "12". The sort is
            // stable, so medals with no time keep their order.
            Collections.sort(pagerAdapter.haveMedals, new Comparator<Medal>() {
                @Override
                public int compare(Medal o1, Medal o2) {
                    //两者都没有时间
                    if (TextUtils.isEmpty(o1.mRemainTime) && TextUtils.isEmpty(o2.mRemainTime)) return 0;

                    String t1 = o1.mRemainTime == null ? "" : o1.mRemainTime;
                    String t2 = o2.mRemainTime == null ? "" : o2.mRemainTime;
                    return t2.compareToIgnoreCase(t1);
                }
            });
        }

        if (pagerAdapter.notHaveMedals != null) {
            pagerAdapter.notHaveMedals.clear();
            pagerAdapter.notHaveMedals.addAll(nots);
        }

        // Worn medals are taken in sorted order, so the first three flagged ones fill the slots.
        usedMedals.clear();
        timedMedals.clear();
        for (Medal g : pagerAdapter.haveMedals) {
            if (g.mAdorn) {
                if (usedMedals.size() < 3) {
                    usedMedals.add(g);
                }
            }
            // Any owned medal with a remaining time counts as timed, whether worn or not.
            if (!TextUtils.isEmpty(g.mRemainTime)) {
                timedMedals.add(g);
            }
        }

        for (int i = 0; i < 3; i++) {
            if (i < usedMedals.size()) {
                ImageLoader.getInstance().showUrl(medalIcons[i], usedMedals.get(i).mUrl);
            } else {
                medalIcons[i].setImageResource(R.drawable.ic_medal_none);
            }
        }

        // Redraws grids and titles after both lists are refilled.
        pagerAdapter.refreshPages();
    }

    @Override
    public void onPageSelected(int tabId) {
        // Page 1 holds the not-owned medals, and only selecting it is reported.
        if (tabId == 1) {
            //神策埋点
            HashMap<String, String> m = new HashMap<>();
            m.put("click_content", "我的徽章-点击未获得的徽章");
            ReportUtil.trackAppClick(m);
        }
        // Keeps the highlighted tab in step when the user swipes between pages.
        titleLayout.setTab(titleModels.get(tabId).mTitleTabId);
    }

    @Override
    public void onPageScrollStateChanged(int s) {

    }

    @Override
    public void onPageScrolled(int p, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the save button gets this listener. The chooser dialog is created once and reused.
        if (medalDialog == null) {
            medalDialog = new MedalChooseDialog(this);
        }
        // Passes the current timed and worn lists each time, so the dialog sees changes from
        // onEvent and onMedalListLoaded.
        medalDialog.updateMedals(timedMedals, usedMedals);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal);
        ToolbarHelper.setBackTitle(getToolbar(), this,
                ResourceHelper.getInstance().getString(R.string.madals_wall),
                clickListener);

        // Subscribes only to event type 10006. onEvent handles it without checking the type and
        // reads event.tag as an id list.
        EventBus.getInstance().subscribe(this,
                10006);

        loadingDialog10 = new LoadingDialog(this);

        // A missing extra and an explicit 0 look the same. Finishing here, before initViews,
        // leaves pagerAdapter and the views unset.
        userId = getIntent().getIntExtra("extra_uid", 0);
        if (userId == 0) {
            finish();
            return;
        }
        initViews();

        // Both lists must be in the intent to skip the request. With only one, the full list is
        // requested again.
        ArrayList<Medal> gotT = (ArrayList<Medal>) getIntent().getSerializableExtra("extra_medal_own");
        ArrayList<Medal> notT = (ArrayList<Medal>) getIntent().getSerializableExtra("extra_medal_not_own");
        if (gotT != null && notT != null) {
            onMedalListLoaded(gotT, notT);
        } else {
            requestMedals();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The help menu is added only on the owner's own wall.
        if (userId == HSingApplication.getInstance().getUid()) {
            getMenuInflater().inflate(R.menu.menu_question3, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // subscribe runs before the uid check in onCreate, so even an activity that finished early
        // is registered and needs this.
        EventBus.getInstance().unregister(this);

        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        // the adapter is not created when the activity finishes early without a uid
        if (pagerAdapter != null) {
            pagerAdapter.releaseAdapters();
        }
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens BaseWebViewActivity with ApiConfig.badgeUrl, before the super
        // call runs.
        Intent i = new Intent(this, BaseWebViewActivity.class);
        i.putExtra("base_webview_url", ApiConfig.badgeUrl);
        startActivity(i);
        boolean ret = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this,item);
        return ret ;
    }
}
