/*
 * Shows one clan's home page: a collapsing header with avatar, counts, level progress and
 * description, a tab strip over a pager of clan pages, and a bottom bar that depends on the
 * viewer's status in the clan. onCreate reads the clan id, builds the views and requests the clan
 * detail. Replies come back as EventBus messages in onEvent, which stores clan and userInfo,
 * builds the pages once and loads the background. The background choice sets isLightTheme, and
 * refreshAll then redraws each header part and restyles bars and counters from that flag. Requests
 * carry this activity's hashCode so that replies meant for other instances are ignored, while
 * menus, popups and dialogs start the join, quit, share, sign and dissolve flows.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.dialog.ClanKeyCallDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.ClanNewsTotalFragment;
import com.quavovo.hsing.fragment.ClanPageFragment;
import com.quavovo.hsing.fragment.ClanSpaceRankFragment;
import com.quavovo.hsing.fragment.ShouhuTaskFragment;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanTheme;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.SharePopupWindow;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ClanShareController;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;
import com.quavovo.hsing.views.ClanGuardTaskView;
import com.quavovo.hsing.views.ClanSignDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.ItemPopupWindow;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.popwindow.ClanMenuPopup;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own listener for tab clicks, page changes, popup items, app bar offsets, event bus
 * messages and view clicks; each is wired up in the init methods or in onCreate.
 */
public class ClanSpaceActivity extends BasicActivity implements SpaceTabLayout2.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, ItemPopupWindow.OnPopupItemClickListener, AppBarLayout.OnOffsetChangedListener,
        EventBus.EventListener, View.OnClickListener {
    /**
     * Clan shown here, read from the extra_clan_id intent extra and 0 when absent; detail, theme
     * and nameplate events for any other fid are not applied.
     */
    private int clanId;
    /**
     * Stays null until the first matching 6803 reply; each later matching reply replaces it
     * together with userInfo.
     */
    private Clan clan;
    private Clan.ClanUserInfo userInfo;
    private LoadingDialogView loadingView;

    private AppBarLayout appBarLayout;
    private RoundImageView1 portraitView;
    private TextView nickTv, memberNumTv, workNumTv, levelTv, nextLevelTv, levelProgressTv, idTv, descTv;
    private SeekBar levelProgressBar;
    private ImageView weekStarFrame;

    private ViewPager viewPager;
    private SpaceTabLayout2 tabLayout;
    private ItemPopupWindow levelPopup;
    private LinearLayout indicatorLayout;

    private TextView applyBtn;
    private View shadowLine;
    private ClanGuardTaskView guardTaskView;
    private RelativeLayout applyLayout;
    private ArrayList<Fragment> fragments;
    private RtlFragmentPagerAdapter pagerAdapter;
    private ClanNewsTotalFragment newsFragment;

    /**
     * True for the default background and set false once a picture or SVGA background is shown;
     * the update methods read it to choose icons, text colours and selected states.
     */
    private boolean isLightTheme = true;
    /**
     * 0 for no background, 1 for a picture, 2 for an SVGA. It is set before each async load
     * starts, so a callback from a load of a different kind finds a mismatch and does nothing.
     */
    private int backgroundType;
    private SVGAImageView bgSvgaView;
    /**
     * Set by onPause only when the SVGA was playing; onResume then seeks back to svgaFrame, the
     * last frame reported through onStep.
     */
    private boolean animPaused;
    private int svgaFrame;
    private SVGAParser svgaParser;
    /**
     * From extra_default_tab_index, -1 when absent; updateTabsForStatus then falls back to index
     * 1.
     */
    private int defaultTabIndex;
    private ConfirmDialog tipDialog;
    private ConfirmDialog quitDialog, enterOtherClanDialog, bannedDialog;
    /**
     * Read by the quit dialog's cancel button, which is built only once, so this field lets each
     * showQuitClanDialog call decide whether cancelling also closes the activity.
     */
    private boolean quitFinishActivity;
    /**
     * Makes the 6803 handler call refreshAll directly only for the first reply; later replies
     * redraw through loadBackground.
     */
    private boolean firstLoad = true;

    @Override
    public void onTabSelected(int pos) {
        // Titles exist from initTabs on, but the pager holds no pages until the first detail reply
        // fills the fragment list, so positions past the adapter's count are ignored.
        if (pos < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(pos);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step with swipes. The analytics events below are tied to the
        // fixed positions 1 and 2; when userStatus is 2 the task page is inserted at position 1,
        // so the pages behind those positions move.
        tabLayout.setCurrentItem(position);
        if(position == 1) {
            HashMap<String,String> maps = new HashMap<>();
            maps.put("click_content","家族主页-点击作品tab");
            ReportUtil.trackAppClick(maps);
        } else if(position == 2) {
            HashMap<String,String> maps = new HashMap<>();
            maps.put("click_content","家族主页-点击风云榜tab");
            ReportUtil.trackAppClick(maps);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Records each played frame in svgaFrame for onResume, then applies the starting light style.
     * applyThemeStyle touches the app bar, indicator, pager, counters and tabs, so this setup must
     * run after those views are found.
     */
    private void initBackgroundSvga() {
        bgSvgaView = findViewById(R.id.bg);
        bgSvgaView.setCallback(new SVGACallback() {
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
            public void onStep(int frame, double v) {
                svgaFrame = frame;
            }
        });
        applyThemeStyle();
    }

    private void initHeaderViews() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        portraitView = findViewById(R.id.portrait_iv);
        portraitView.setBorder(.5f, getResources().getColor(R.color.bg_color));
        nickTv = findViewById(R.id.clan_nick_tv);
        idTv = findViewById(R.id.clan_id_tv);
        memberNumTv = findViewById(R.id.clan_num_tv);
        workNumTv = findViewById(R.id.clan_work_tv);
        ConstraintLayout levelContaner = findViewById(R.id.level_container);
        levelContaner.setOnClickListener(this);
        levelTv = findViewById(R.id.clan_level_tv);
        nextLevelTv = findViewById(R.id.clan_next_level_tv);
        levelProgressBar = findViewById(R.id.clan_level_progress_bar);
        // Disabled so the bar only shows progress and ignores touches.
        levelProgressBar.setEnabled(false);
        levelProgressTv = findViewById(R.id.clan_level_progress_tv);
        descTv = findViewById(R.id.clan_desc_tv);
        weekStarFrame = findViewById(R.id.week_star_kroom_frame);
    }

    private void readIntentExtras() {
        clanId = getIntent().getIntExtra("extra_clan_id", 0);
        defaultTabIndex = getIntent().getIntExtra("extra_default_tab_index", -1);
    }

    private void initLoadingView() {
        loadingView = findViewById(R.id.loading_view);
        loadingView.setOnClickListener(this);
    }

    private void initGuardView() {
        guardTaskView = findViewById(R.id.star_guard_view);
    }

    private void initTabs() {
        indicatorLayout = findViewById(R.id.indicator);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setAutoSize(true);
        tabLayout.hideLine();
        // Three starting titles; updateTabsForStatus swaps in four when the viewer's userStatus is
        // 2, matching the pages initFragments builds.
        String[] segTexts = new String[]{
                ResourceHelper.getInstance().getString(R.string.home_page),
                ResourceHelper.getInstance().getString(R.string.works),
                ResourceHelper.getInstance().getString(R.string.billboard)
        };

        tabLayout.setAdapter(new TabTitleAdapter(segTexts, ScreenUtil.dpToPx(46)));
        tabLayout.setOnTabClickListener(this);
        tabLayout.setBackground(HSingApplication.getResColor(R.color.transparent));
    }

    private void initTitleBar() {
        // isLightTheme is still true here, so the first pass always uses clan_left_arrow with the
        // black title style; updateStatusBar repeats the same choice once the background is known.
        if (isLightTheme) {
            StatusBarUtils.setStatusBarLight(this, true);
            ToolbarHelper.setTitleWithIcon(getToolbar(), this, "", getResources().getDrawable(R.drawable.clan_left_arrow), clickListener, R.style.BlackTitleStyle3);
        } else {
            StatusBarUtils.setStatusBarLight(this, false);
            ToolbarHelper.setTitleWithIcon(getToolbar(), this, "", getResources().getDrawable(R.drawable.clan_left_arrow2), clickListener, R.style.WhiteTitleStyle3);
        }
    }

    /**
     * Order matters: initBackgroundSvga ends in applyThemeStyle, which uses the views found by the
     * header, tab and pager setup, so it runs last. initLoadingView must also come before
     * requestClanDetail in onCreate, which shows that view.
     */
    private void initViews() {
        initHeaderViews();
        initTabs();
        initViewPager();
        initApplySection();
        initGuardView();
        initLoadingView();
        initTitleBar();
        initBackgroundSvga();
    }

    private void initViewPager() {
        // Starts empty; initFragments adds the pages after the first detail reply and then
        // notifies the adapter.
        fragments = new ArrayList<>();
        pagerAdapter = new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Picks the background from the clan. Id 0 gives the light default and redraws at once;
     * otherwise an SVGA URL wins over a picture URL, each loaded async and redrawing only on
     * success. If the id is set but both URLs are empty, nothing changes here. Example:
     * backgroundId 5 with both backgroundSvga and backgroundUrl set takes the SVGA branch, sets
     * backgroundType 2, and the picture is never requested.
     */
    private void loadBackground(Clan clan, final Clan.ClanUserInfo userInfo) {
        if (clan.backgroundId == 0) {
            backgroundType = 0;
            isLightTheme = true;
            refreshAll(clan, userInfo);
        } else {
            if (!TextUtils.isEmpty(clan.backgroundSvga)) {
                backgroundType = 2;
                String localPath = AvatarFrameManager.getInstance().getSvgaPath(clan.backgroundSvga);
                SVGAParser.ParseCompletion parseCompletion = new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoEntity) {
                        // A theme event may have started a load of the other kind in the meantime;
                        // this check drops the decoded SVGA in that case so the newer choice is
                        // kept.
                        if (backgroundType == 2) {
                            isLightTheme = false;
                            SVGADrawable drawable = new SVGADrawable(videoEntity);
                            bgSvgaView.setImageDrawable(drawable);
                            bgSvgaView.startAnimation();
                            refreshAll(clan, userInfo);
                        }
                    }

                    // A failed decode leaves the previous background and theme as they were.
                    @Override
                    public void onError() {
                    }
                };

                // One parser is created lazily and reused for later theme changes.
                if (svgaParser == null) {
                    svgaParser = new SVGAParser(this);
                }

                try {
                    // With no local copy from AvatarFrameManager the SVGA is decoded from its URL;
                    // otherwise the local file is read.
                    if (TextUtils.isEmpty(localPath)) {
                        URL url = new URL(clan.backgroundSvga);
                        svgaParser.decodeFromURL(url, parseCompletion);
                    } else {
                        FileInputStream inputStream = new FileInputStream(localPath);
                        svgaParser.decodeFromInputStream(inputStream, clan.backgroundSvga, parseCompletion, true);
                    }
                } catch (Exception e) {
                    // A malformed URL or a missing local file only logs the exception; background
                    // and theme stay unchanged.
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(clan.backgroundUrl)) {
                backgroundType = 1;
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.url(clan.backgroundUrl);
                builder.skipMemoryCache(true);
                ImageRequest request = builder.build();
                ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String url) {
                        if (backgroundType == 1) {
                            isLightTheme = false;
                            // Clearing animPaused and stopping the SVGA keeps onResume from
                            // seeking an old animation that would play under the picture.
                            animPaused = false;
                            bgSvgaView.stopAnimation();
                            bgSvgaView.setImageBitmap(bitmap);
                            refreshAll(clan, userInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * The reply arrives as event 6803 and is matched against the hashCode passed here; the value
     * returned by getSelfUserInfo is not used.
     */
    private void requestClanDetail() {
        loadingView.show();
        UserInfoManager.getInstance().getSelfUserInfo();
        FamilyRequests.getInstance().getFamilyInfo(clanId, 1, hashCode()
        );
    }

    /**
     * Applies a 6807 edit result: type 0 renames and redraws the name, 1 replaces and redraws the
     * description, 2 only stores the notice, and other types are ignored.
     */
    private void updateClanText(String text, int type) {
        switch (type) {
            case 0:
                clan.familyName = text;
                updateFamilyName(clan);
                break;

            case 1:
                clan.description = text;
                updateDescription(clan);
                break;

            case 2:
                clan.notice = text;
                break;

            default:
                break;
        }
    }

    /**
     * Maps the 6813 result code: 102 asks whether to join this clan instead, 104 shows the message
     * and puts clanName on the greyed button, and any other code shows the already-applied tip
     * with the waiting label.
     */
    private void handleApplyResult(int code, String clanName, String msg) {
        if (code == 102) {
            showEnterOtherClanDialog();
        } else if (code == 104) {
            CustomToast.showPlainText(getApplicationContext(), msg);
            BackgroundBuilder.factory.forView(applyBtn).setSolidBackground(HSingApplication.getResColor(R.color.light_color), ScreenUtil.dpToPx(21.2f));
            applyBtn.setText(clanName);
        } else {
            showTipDialog(ResourceHelper.getInstance().getString(R.string.already_applied));
            BackgroundBuilder.factory.forView(applyBtn).setSolidBackground(HSingApplication.getResColor(R.color.light_color), ScreenUtil.dpToPx(21.2f));
            applyBtn.setText(ResourceHelper.getInstance().getString(R.string.wait_for_apply));
        }
    }

    /**
     * Uses four titles when userStatus is 2, and selects the requested tab or else 1. Example:
     * with no extra, -1 leads to index 1, which is the works page for other viewers and the task
     * page for status 2, since the page order is home, task, works, billboard.
     */
    private void updateTabsForStatus(Clan.ClanUserInfo userInfo) {
        int selectedTabIndex;
        if (userInfo.userStatus == 2) {
            TabTitleAdapter tabTitleAdapter = new TabTitleAdapter(
                    new String[]{
                            ResourceHelper.getInstance().getString(R.string.home_page),
                            ResourceHelper.getInstance().getString(R.string.task_shouhu),
                            ResourceHelper.getInstance().getString(R.string.works),
                            ResourceHelper.getInstance().getString(R.string.billboard)}, R.dimen.line_172px);
            tabLayout.setAdapter(tabTitleAdapter);
        }

        if (defaultTabIndex < 0) {
            selectedTabIndex = 1;
        } else {
            selectedTabIndex = defaultTabIndex;
        }
        tabLayout.setCurrentItem(selectedTabIndex);
        viewPager.setCurrentItem(selectedTabIndex);
    }

    /**
     * A resId of 0 or less clears the leading icon. setBounds is needed because
     * setCompoundDrawablesRelative draws each drawable with its own bounds, which start out empty.
     */
    private void setCompoundIcon(TextView tv, int resId) {
        if (resId > 0) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawablesRelative(drawable, null, null, null);
        } else {
            tv.setCompoundDrawablesRelative(null, null, null, null);
        }
    }

    /**
     * Shows the sign dialog at most once per calendar day per clan, and only while clan.status is
     * 0 and the viewer has not signed. The time is saved under a key ending in the clan's fid
     * before showing, so a later detail reply on the same day skips it.
     */
    private void showSignDialogIfNeeded(Clan clan, Clan.ClanUserInfo userInfo) {
        if (clan.status == 0) {
            if (!userInfo.isSigned()) {
                long lastSignTime = AppPrefs.getInstance3().getLong2("key_show_clan_sign_dialog_" + clan.fid, 0);
                if (!TimeFormatUtil.isSameDay(lastSignTime)) {
                    AppPrefs.getInstance3().putLong2("key_show_clan_sign_dialog_" + clan.fid, System.currentTimeMillis());
                    ClanSignDialog signDialog = new ClanSignDialog(this);
                    signDialog.setData(clan, userInfo);
                    signDialog.show();
                }
            }
        }
    }

    /**
     * Built once and reused. Confirming shows the loading view and applies again with the second
     * flag true; that result returns as another 6813 event for this hashCode.
     */
    private void showEnterOtherClanDialog() {
        if (enterOtherClanDialog == null) {
            enterOtherClanDialog = new ConfirmDialog(this);
            enterOtherClanDialog.setGravity(Gravity.CENTER);
            String message = ResourceHelper.getInstance().getString(R.string.enter_another_clan);
            enterOtherClanDialog.setMessage(message);
            enterOtherClanDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dlg, which) -> dlg.cancel());

            enterOtherClanDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), (dlg, which) -> {
                dlg.cancel();
                loadingView.show();
                FamilyRequests.getInstance().applyInFamily(clanId
                        , true, hashCode()
                );
            });
        }

        enterOtherClanDialog.show();
    }

    /**
     * Opens ClanKeyCallDialog with the clan and its ktvInfo.rid and logs an analytics click;
     * nothing happens before the detail has loaded.
     */
    private void showKeyCallDialog() {
        if (clan != null) {
            ClanKeyCallDialog.Companion.newInstance(clan, clan.ktvInfo.rid,
                    true,0).show(
                    getSupportFragmentManager(), "ClanKeyCallDialog");

            HashMap<String, String> maps = new HashMap<>();
            maps.put("click_content", "点击家族主页-一键召唤");
            ReportUtil.trackAppClick(maps);
        }
    }
    private ClanMenuPopup manageMenuPopup;
    /**
     * The popup is created once with the userInfo held at that moment and is not rebuilt by later
     * replies; its item taps come back through onPopupItemClick.
     */
    private void showDetailPopup() {
        if (manageMenuPopup == null) {
            manageMenuPopup = new ClanMenuPopup(this, userInfo);
            manageMenuPopup.setMenuListener(this);
        }
        manageMenuPopup.showAtLocation(applyLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Both buttons cancel the dialog first. Confirming shows the loading view and, with a network,
     * asks to remove the current user from clan.fid, and that outcome arrives as event 6812; with
     * no network only a toast is shown.
     */
    private void showQuitClanDialog(final boolean finishActivity) {
        if (quitDialog == null) {
            quitDialog = new ConfirmDialog(this);
            // Back presses and outside taps are ignored, so one of the two buttons must decide.
            quitDialog.setCanceledOnTouchOutside(false);
            quitDialog.setCancelable(false);
            quitDialog.setTitleVisible(false);
            quitDialog.setGravity(Gravity.CENTER);
            String title = ResourceHelper.getInstance().getString(R.string.confirm_quit_clan);
            quitDialog.setTitle(title);
            String text = ResourceHelper.getInstance().getString(R.string.confirm_quit_clan_tip);
            quitDialog.setMessage(text);
            quitDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.i_think), (dlg, which) -> {
                dlg.cancel();
                if (quitFinishActivity) {
                    finish();
                }
            });

            quitDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.quit_clan), (dlg, which) -> {
                dlg.cancel();
                loadingView.show();
                if (NetworkUtils.isNetworkConnected()) {
                    UserInfoManager userInfoManager = UserInfoManager.getInstance();
                    FamilyRequests.getInstance().delMember(clan.fid, userInfoManager.getSelfUserInfo().uid, false);
                } else {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
            });
        }

        // Set on every call, not only at construction, so the cancel lambda sees this call's
        // choice. Example: the banned flow passes true and cancelling closes the page; the manage
        // menu passes false.
        quitFinishActivity = finishActivity;
        quitDialog.show();
    }

    /**
     * The dialog can only be closed through its buttons, and the positive one always closes the
     * activity. The negative button follows userInfo.type: 0 and 1 offer quitting through
     * showQuitClanDialog(true), -1 and 2 hide it, and other values leave it as it was.
     */
    private void showBannedDialog(final String message) {
        if (bannedDialog == null) {
            bannedDialog = new ConfirmDialog(this);
            bannedDialog.setCanceledOnTouchOutside(false);
            bannedDialog.setCancelable(false);
            bannedDialog.setGravity(Gravity.CENTER);
            bannedDialog.setMessage(message);
            bannedDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), (dlg, which) -> {
                dlg.cancel();
                finish();
            });
        }

        switch (userInfo.type) {
            case -1:
                bannedDialog.hideNegativeButton();
                break;

            case 0:
            case 1:
                bannedDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.quit_clan), (dlg, which) -> {
                    dlg.cancel();
                    showQuitClanDialog(true);
                });
                break;

            case 2:
                bannedDialog.hideNegativeButton();
                break;

            default:
                break;
        }
        bannedDialog.show();
    }

    private SharePopupWindow shareDialog;
    private ClanShareController shareHelper;

    /**
     * Needs a loaded clan. The controller is created once with the clan at that time, and
     * onActivityResult passes results on to it.
     */
    private void showSharePopup() {
        if (clan == null) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new SharePopupWindow(this, null, ResourceHelper.getInstance().getString(R.string.clan_share_title),
                    false, 0);
        }
        if (shareHelper == null) {
            shareHelper = new ClanShareController(this, clan, shareDialog);
        }
        shareDialog.showAtLocation(applyLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * One dialog is reused with only its message replaced, so a second tip overwrites the text of
     * the first.
     */
    private void showTipDialog(String msg) {
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(this);
            tipDialog.setGravity(Gravity.CENTER);
            tipDialog.hideNegativeButton();
            String text = ResourceHelper.getInstance().getString(R.string.i_know);
            tipDialog.setPositiveButton(text, (dlg, which) -> dlg.cancel());
        }
        tipDialog.setMessage(msg);
        tipDialog.show();
    }

    /**
     * Passes the clan's name, level and score to the web page; the current time appended to the
     * URL gives each open a distinct address.
     */
    private void openClanLevelPage() {
        if (clan == null)
            return;
        Intent it = new Intent(this, BaseWebViewActivity.class);
        it.putExtra("extra_clan_name", clan.familyName);
        it.putExtra("extra_clan_grade", clan.levelInfo.level);
        it.putExtra("extra_clan_integral", clan.levelInfo.score);

        it.putExtra("base_webview_url", UrlConfig.familyGradeUrl + "&t=" + System.currentTimeMillis());
        startActivity(it);
    }


    private void openSignPage() {
        Intent it = new Intent(this, ClanSignActivity.class);
        it.putExtra("extra_clan_id", clanId);
        startActivity(it);
    }

    /**
     * Copies the chosen theme into the clan and reloads the background, which in turn redraws
     * everything in the new light or dark style.
     */
    private void applyTheme(ClanTheme theme) {
        clan.backgroundId = theme.id;
        clan.backgroundUrl = theme.url;
        clan.backgroundSvga = theme.svga_url;
        clan.backgroundName = theme.name;
        loadBackground(clan, userInfo);
    }

    /**
     * A null bitmap falls back to the default clan avatar.
     */
    private void setAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            ImageLoader.getInstance().showBitmap(portraitView, bitmap);
        } else {
            ImageLoader.getInstance().showResource(portraitView, R.drawable.clan_default_avatar);
        }
    }

    //init fragments once
    private void initFragments(Clan clan, Clan.ClanUserInfo userInfo) {
        // The list is filled only while empty, so later replies keep the existing pages with their
        // first arguments, while the tabs are still reset each time. All pages share one Bundle
        // with the clan and userInfo. The task page is added only for userStatus 2, giving three
        // or four pages in the same order as the titles, and the offscreen limit equals the page
        // count so the pager keeps every page alive.
        if (fragments.isEmpty()) {
            Bundle args = new Bundle();
            args.putSerializable("extra_clan", clan);
            args.putSerializable("extra_clan_user_info", userInfo);
            Fragment f = new ClanPageFragment();
            f.setArguments(args);
            fragments.add(f);
            if (userInfo.userStatus == 2) {
                f = new ShouhuTaskFragment();
                f.setArguments(args);
                fragments.add(f);
            }

            newsFragment = new ClanNewsTotalFragment();
            newsFragment.setArguments(args);
            fragments.add(newsFragment);

            f = new ClanSpaceRankFragment();
            f.setArguments(args);
            fragments.add(f);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setOffscreenPageLimit(fragments.size());
        }

        updateTabsForStatus(userInfo);
    }

    /**
     * Status 0 shows the join button, grey with the full label when the clan is full and a
     * gradient otherwise. Status 1 shows the grey waiting label. Status 2 hides the button area,
     * shows the guard task view and may open the daily sign dialog. Any other value only shows the
     * shadow line.
     */
    private void updateApplyButton(Clan clan, Clan.ClanUserInfo userInfo) {
        shadowLine.setVisibility(View.VISIBLE);
        switch (userInfo.userStatus) {
            case 0:
                guardTaskView.setVisibility(View.GONE);
                applyLayout.setVisibility(View.VISIBLE);
                if (clan.isMemberFull()) {
                    BackgroundBuilder.factory.forView(applyBtn).setSolidBackground(HSingApplication.getResColor(R.color.light_color), ScreenUtil.dpToPx(21.2f));
                    applyBtn.setText(ResourceHelper.getInstance().getString(R.string.clan_member_full));
                } else {
                    BackgroundBuilder.factory.forView(applyBtn).setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(21.2f), 0, 0);
                    applyBtn.setText(ResourceHelper.getInstance().getString(R.string.apply_join));
                }
                break;

            case 1:
                guardTaskView.setVisibility(View.GONE);
                applyLayout.setVisibility(View.VISIBLE);
                BackgroundBuilder.factory.forView(applyBtn).setSolidBackground(HSingApplication.getResColor(R.color.light_color), ScreenUtil.dpToPx(21.2f));
                applyBtn.setText(ResourceHelper.getInstance().getString(R.string.wait_for_apply));
                break;

            case 2:
                guardTaskView.setVisibility(View.VISIBLE);
                applyLayout.setVisibility(View.GONE);
                showSignDialogIfNeeded(clan, userInfo);
                break;

            default:
                break;
        }
    }

    /**
     * The light branch stops any animation, paints a plain shape behind the header and clears the
     * bar, indicator and pager backgrounds. The dark branch keeps the background visible under
     * overlay colours and drawables, and gives the counters their own backgrounds. Both swap the
     * counter icons and rebuild the tabs so the new text style takes effect.
     */
    private void applyThemeStyle() {
        if (isLightTheme) {
            animPaused = false;
            bgSvgaView.stopAnimation();
            bgSvgaView.setImageResource(R.drawable.shape_ffffff);
            getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.transparent));
            appBarLayout.setBackgroundColor(HSingApplication.getResColor(R.color.transparent));
            indicatorLayout.setBackgroundColor(HSingApplication.getResColor(R.color.transparent));
            viewPager.setBackgroundColor(HSingApplication.getResColor(R.color.transparent));

            // Without a counter background the id text needs almost no start padding; the dark
            // branch pads 5 dp on both sides to fit its background.
            idTv.setPaddingRelative(ScreenUtil.dpToPx(0.96f), 0, ScreenUtil.dpToPx(5), 0);
            idTv.setBackground(null);
            memberNumTv.setBackground(null);
            workNumTv.setBackground(null);
            setCompoundIcon(memberNumTv, R.drawable.clan_member_num_icon);
            setCompoundIcon(idTv, R.drawable.clan_id_icon);
            setCompoundIcon(workNumTv, R.drawable.clan_works_num);
            tabLayout.setTabTextStyle(0);
            tabLayout.rebuildTabs();
        } else {
            getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.black_40));
            appBarLayout.setBackgroundResource(R.drawable.shape_40_000000_gradient);
            indicatorLayout.setBackground(getResources().getDrawable(R.drawable.shape_95_ffffff_round_top_15));
            viewPager.setBackgroundColor(HSingApplication.getResColor(R.color.pure_white_95));

            idTv.setPaddingRelative(ScreenUtil.dpToPx(5), 0, ScreenUtil.dpToPx(5), 0);
            idTv.setBackground(getResources().getDrawable(R.drawable.shape_20_ffffff_round_8_all));
            memberNumTv.setBackground(getResources().getDrawable(R.drawable.shape_20_ffffff_round_8_all));
            workNumTv.setBackground(getResources().getDrawable(R.drawable.shape_20_ffffff_round_8_all));
            setCompoundIcon(memberNumTv, R.drawable.clan_member_num_icon_s);
            setCompoundIcon(workNumTv, R.drawable.clan_works_num_s);
            setCompoundIcon(idTv, R.drawable.clan_id_icon_s);
            tabLayout.setTabTextStyle(R.style.TabTextStyle5);
            tabLayout.rebuildTabs();
        }
    }

    /**
     * With either object missing the whole bottom area is hidden; refreshAll returns early in that
     * case, so from there only the second branch runs.
     */
    private void updateBottomBar(Clan clan, Clan.ClanUserInfo userInfo) {
        if (clan == null || userInfo == null) {
            shadowLine.setVisibility(View.GONE);
            applyLayout.setVisibility(View.GONE);
            guardTaskView.setVisibility(View.GONE);
        } else {
            updateApplyButton(clan, userInfo);
        }
    }

    /**
     * An empty or null description shows the no-description placeholder instead.
     */
    private void updateDescription(Clan clan) {
        if (TextUtils.isEmpty(clan.description)) {
            descTv.setText(ResourceHelper.getInstance().getString(R.string.clan_no_desc));
        } else {
            descTv.setText(TextUtil.collapseBlankLines(clan.description));
        }
        descTv.setSelected(!isLightTheme);
    }

    /**
     * Each counter is selected only under the dark theme, matching the style applyThemeStyle sets
     * at the end of refreshAll.
     */
    private void updateCounts(Clan clan) {
        idTv.setText(String.valueOf(clan.fid));
        memberNumTv.setText(String.valueOf(clan.memberNum));
        workNumTv.setText(String.valueOf(clan.songNum));
        idTv.setSelected(!isLightTheme);
        memberNumTv.setSelected(!isLightTheme);
        workNumTv.setSelected(!isLightTheme);
    }

    /**
     * The placeholder, error and fallback images are all the default avatar. With no family frame
     * URL the fixed week-star frame is shown only when the clan has the week-star tag; with a URL,
     * the frame is always shown from that address.
     */
    private void updateAvatarFrame(Clan clan) {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.placeholder(R.drawable.clan_default_avatar);
        builder.errorRes(R.drawable.clan_default_avatar);
        builder.fallbackRes(R.drawable.clan_default_avatar);
        ImageRequest request = builder.build();
        ImageLoader.getInstance().showUrlWith(portraitView, clan.avatar, request);

        String familyFrame = clan.getFamilyFrame();
        if (TextUtils.isEmpty(familyFrame)) {
            weekStarFrame.setVisibility(clan.hasWeekStarTag() ? View.VISIBLE : View.GONE);
            ImageLoader.getInstance().showResource(weekStarFrame, R.drawable.week_star_kroom_frame_icon2);
        } else {
            weekStarFrame.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().showUrl(weekStarFrame, familyFrame);
        }
    }

    /**
     * Progress is measured from the current level's lowScore. Example: lowScore 1000, highScore
     * 3000 and score 1800 give max 2000 and progress 800, and those two numbers fill the progress
     * text. The next-level label is simply level + 1.
     */
    private void updateLevelInfo(Clan clan) {
        levelTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.clan_lv_d), clan.levelInfo.level));
        nextLevelTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.clan_lv_d), clan.levelInfo.level + 1));
        nextLevelTv.setSelected(!isLightTheme);
        int maxProgress = clan.levelInfo.highScore - clan.levelInfo.lowScore;
        int currentProgress = clan.levelInfo.score - clan.levelInfo.lowScore;
        levelProgressBar.setMax(maxProgress);
        levelProgressBar.setProgress(currentProgress);
        levelProgressTv.setText(String.format(Locale.US, HSingApplication.getResString(R.string.d_d), currentProgress, maxProgress));
    }

    private void updateFamilyName(Clan clan) {
        nickTv.setText(clan.familyName);
        nickTv.setSelected(!isLightTheme);
        nickTv.setTextColor(isLightTheme ? getResources().getColor(R.color.font_black) :
                getResources().getColor(R.color.pure_white));
    }
    private Menu optionsMenu;

    /**
     * Called from both onCreateOptionsMenu and refreshAll because either may come first; it
     * returns until the menu exists, and a null userInfo counts as not status 2. Status 2 shows
     * sign and manage; every other viewer sees only share.
     */
    private void updateMenuItems(Clan.ClanUserInfo userInfo) {
        boolean owner = (userInfo != null && userInfo.userStatus == 2);
        if(optionsMenu == null)
            return;
        optionsMenu.findItem(R.id.menu_sign).setVisible(owner);
        optionsMenu.findItem(R.id.menu_detail).setVisible(owner);
        optionsMenu.findItem(R.id.menu_share).setVisible(!owner);

        if (isLightTheme) {
            optionsMenu.findItem(R.id.menu_sign).setIcon(R.drawable.menu_sign);
            optionsMenu.findItem(R.id.menu_detail).setIcon(R.drawable.menu_detail);
            optionsMenu.findItem(R.id.menu_share).setIcon(R.drawable.menu_share);
        } else {
            optionsMenu.findItem(R.id.menu_sign).setIcon(R.drawable.menu_sign2);
            optionsMenu.findItem(R.id.menu_detail).setIcon(R.drawable.menu_detail2);
            optionsMenu.findItem(R.id.menu_share).setIcon(R.drawable.menu_share2);
        }
    }

    /**
     * Same choice as initTitleBar, redone after each refresh so the status bar and back arrow
     * follow the background actually shown.
     */
    private void updateStatusBar() {
        if (isLightTheme) {
            StatusBarUtils.setStatusBarLight(getWindow(), true);
            ToolbarHelper.setTitleWithIcon(getToolbar(), this, "", getResources().getDrawable(R.drawable.clan_left_arrow), clickListener, R.style.BlackTitleStyle3);
        } else {
            StatusBarUtils.setStatusBarLight(getWindow(), false);
            ToolbarHelper.setTitleWithIcon(getToolbar(), this, "", getResources().getDrawable(R.drawable.clan_left_arrow2), clickListener, R.style.WhiteTitleStyle3);
        }
    }

    /**
     * Skips until both clan and userInfo exist. The update steps read isLightTheme, so callers set
     * it first, and updateStatusBar and applyThemeStyle come last to restyle the bars and counters
     * for that value.
     */
    private void refreshAll(Clan clan, Clan.ClanUserInfo userInfo) {
        if (clan == null || userInfo == null)
            return;

        updateAvatarFrame(clan);
        updateFamilyName(clan);
        updateCounts(clan);
        updateLevelInfo(clan);
        updateDescription(clan);
        updateMenuItems(userInfo);
        updateBottomBar(clan, userInfo);
        updateStatusBar();
        applyThemeStyle();
    }

    /**
     * A nonzero clan.status with a banned message opens the banned dialog; status 0 or an empty
     * message shows nothing.
     */
    private void checkBanned(Clan clan) {
        if (clan.status != 0) {
            if (!TextUtils.isEmpty(clan.bannedMsg)) {
                showBannedDialog(clan.bannedMsg);
            }
        }
    }

    private void initApplySection() {
        shadowLine = findViewById(R.id.shadow_line);
        applyLayout = findViewById(R.id.clan_page_apply_layout);
        applyBtn = applyLayout.findViewById(R.id.clan_page_apply_btn);

        applyBtn.setOnClickListener(this);
    }

    @Override
    public void onPopupItemClick(View view, int index) {
        switch (index) {
            case 7://解散家族
                Intent intent = new Intent(this, ClanDissolveActivity.class);
                intent.putExtra("extra_clan", clan);
                intent.putExtra("extra_clan_user_info", userInfo);
                startActivityForResult(intent, 7);
                break;

            case 6://一键召唤
                showKeyCallDialog();
                break;

            case 2://分享家族
                showSharePopup();
                ReportUtil.setViewClickContent(view,"家族主页-点击分享家族");
                break;

            case 3://退出家族
                showQuitClanDialog(false);
                break;

            case 4://编辑家族
                Intent editIntent = new Intent(this, EditClanActivity.class);
                editIntent.putExtra("extra_clan", clan);
                editIntent.putExtra("extra_clan_uinfo", userInfo);
                startActivity(editIntent);
                break;

        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Events that arrive while the activity is finishing are ignored; all others are marked
        // handled before dispatch.
        if (isFinishing()) {
            return;
        }
        msg.markHandled();
        switch (msg.code) {
            case 6803: {
                loadingView.hide();
                // Only the response to this instance's own request is used: param carries the
                // hashCode passed in requestClanDetail. A response for another clan id is dropped
                // as well.
                if (msg.success && msg.data != null && msg.extraData != null && hashCode() == (int) msg.param) {
                    Clan clan = (Clan) msg.data;
                    Clan.ClanUserInfo userInfo = (Clan.ClanUserInfo) msg.extraData;
                    if (clanId == clan.fid) {
                        this.clan = clan;
                        this.userInfo = userInfo;
                        if (firstLoad) {
                            firstLoad = false;
                            refreshAll(clan, userInfo);
                        }
                        // Runs on every matching reply: the pages are built once, while the tabs,
                        // background and ban check are redone each time.
                        initFragments(clan, userInfo);
                        loadBackground(clan, userInfo);
                        checkBanned(clan);
                    }
                }
                break;
            }

            case 109:
                if (msg.success) {
                    // A new avatar bitmap is shown at once and the detail is fetched again.
                    setAvatar((Bitmap) msg.data);
                    requestClanDetail();
                }
                break;

            case 6812:
                loadingView.hide();
                if (msg.success) {
                    // param is the uid that was removed and data == 1 marks success. Only the
                    // current user's own quit is acted on here.
                    if ((int) msg.param == HSingApplication.getInstance().getUid() && (int) msg.data == 1) {
                        CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.clan_quit));
                        // In a banned clan the page closes after a successful quit; otherwise the
                        // quit dialog is dismissed and the detail reloads so the bottom bar shows
                        // the new status.
                        if (clan.status != 0 && !TextUtils.isEmpty(clan.bannedMsg)) {
                            finish();
                        } else {
                            if (quitDialog != null) {
                                quitDialog.dismiss();
                            }
                            requestClanDetail();
                        }
                    }
                } else {
                    // When the current user's quit fails in a banned clan, the quit dialog opens
                    // again and cancelling it then closes the page.
                    if (msg.param != null) {
                        int uid = (int) msg.param;
                        if (uid == HSingApplication.getInstance().getUid()) {
                            if (clan.status != 0 && !TextUtils.isEmpty(clan.bannedMsg)) {
                                showQuitClanDialog(true);
                            }
                        }
                    }
                }
                break;

            case 6807:
                loadingView.hide();
                if (msg.success) {
                    // data holds the new text and extraData the field type used by updateClanText.
                    updateClanText((String) msg.data, (int) msg.extraData);
                }
                break;

            case 6813:
                loadingView.hide();
                if (msg.success) {
                    // data is the result code and extraData is the hashCode passed to applyInFamily;
                    // results meant for other instances are skipped.
                    int code = (int) msg.data;
                    int hash = (int) msg.extraData;
                    String okText = (String) msg.param;
                    String message = (String) msg.extraParam;
                    if (hashCode() == hash) {
                        handleApplyResult(code, okText, message);
                    }
                }
                break;

            case 6827: {
                // A theme chosen for a clan; it is applied only when it matches the clan shown
                // here.
                ClanTheme theme = (ClanTheme) msg.payload;
                int fid = (int) msg.fid;
                if (fid == clanId) {
                    applyTheme(theme);
                }
                break;
            }

            case 6826: {
                if (msg.success) {
                    Clan.FamilyTaskLevel taskLevel = (Clan.FamilyTaskLevel) msg.moreData;
                    if (taskLevel != null) {
                        // The new guard level is written into the cached self user info before the
                        // task view shows it.
                        UserInfo selfInfo = UserInfoManager.getInstance().getSelfUserInfo();
                        selfInfo.fGuardLv = taskLevel.level;
                        UserInfoManager.getInstance().updateUserInfo(selfInfo);
                        guardTaskView.setTaskLevel(taskLevel);
                    }
                }
                break;
            }

            case 6828: {
                String nameplate = (String) msg.payload;
                int fid = (int) msg.fid;
                if (fid == clanId) {
                    clan.nameAlias = nameplate;
                    // Each alias change uses up one from aliasLeftTime.
                    clan.aliasLeftTime--;
                    guardTaskView.refreshNameplate();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Shows the clan name in the toolbar once the header has scrolled at least a third of its
        // range. Example: a range of 300 gives 100; an offset of -120 has magnitude 120, so the
        // name appears, while -60 clears it. Before the detail arrives the title stays empty
        // either way.
        int abs = Math.abs(verticalOffset);
        int mm = (appBarLayout.getTotalScrollRange() / 3);
        if (abs >= mm) {
            String title = clan != null ? clan.familyName : "";
            ToolbarHelper.updateTitle(getToolbar(), title);
        } else {
            ToolbarHelper.updateTitle(getToolbar(), "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the share controller and the news page before request 7 is
        // checked.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (newsFragment != null) {
            newsFragment.onActivityResult(requestCode, resultCode, data);
        }
        // Request 7 comes from the dissolve screen: result 6 closes this page, and any other
        // result reloads the detail and the family task.
        if (requestCode == 7) {
            if (resultCode == 6) {
                finish();
            } else {
                requestClanDetail();
                FamilyRequests.getInstance().getFamilyTask();
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clan_page_apply_btn: {
                // The viewer's own clan id from the cached user info; nonzero and different from
                // this page's clan means the viewer is already in another clan.
                int clanId = UserInfoManager.getInstance().getSelfUserInfo().fid;
                if (clanId != 0 && clanId != this.clanId) {
                    showTipDialog(ResourceHelper.getInstance().getString(R.string.already_in_other_clan));
                    // Tracked here because the early return skips the tracking call at the end of
                    // the method.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                loadingView.show();
                // The result returns as event 6813, matched by this hashCode.
                FamilyRequests.getInstance().applyInFamily(this.clanId
                        , false, hashCode());
                ReportUtil.setViewClickContent(v,"家族主页-点击申请加入");
                break;
            }

            case R.id.level_container:
                openClanLevelPage();
                break;

            case R.id.clan_space_live:
                if (clan != null) {
                    // Asks, through event 6601, to enter the clan's room with its id and name and
                    // the notify flag set.
                    Bundle args = new Bundle();
                    args.putInt("extra_kroom_id", clan.ktvInfo.rid);
                    args.putString("extra_kroom_name", clan.ktvInfo.rname);
                    args.putBoolean("extra_kroom_notify", true);
                    EventBus.EventMessage enterLiveMsg = new EventBus.EventMessage(6601);
                    enterLiveMsg.extra = args;
                    EventBus.getInstance().post(enterLiveMsg);
                }
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_space);
        // Registers for each event code onEvent handles; onDestroy unregisters.
        EventBus.getInstance().register(this,
                6828,
                6827,
                6826,
                6803,
                6813,
                6807,
                109,
                6812
        );
        readIntentExtras();
        initViews();
        requestClanDetail();
        FamilyRequests.getInstance().getFamilyTask();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so updateMenuItems can set visibility and icons when the detail arrives after the
        // menu was built.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_in_clan, menu);
        updateMenuItems(userInfo);
        return true;
    }
    @Override
    protected void onDestroy() {
        // Unregisters from the bus first so no event reaches released views, then dismisses and
        // clears each dialog and popup.
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        if (loadingView != null) {
            loadingView.hide();
            loadingView = null;
        }
        if (levelPopup != null) {
            levelPopup.dismiss();
            levelPopup = null;
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (enterOtherClanDialog != null) {
            enterOtherClanDialog.dismiss();
            enterOtherClanDialog = null;
        }
        if (bannedDialog != null) {
            bannedDialog.dismiss();
            bannedDialog = null;
        }
        if (quitDialog != null) {
            quitDialog.dismiss();
            quitDialog = null;
        }
        if (manageMenuPopup != null) {
            manageMenuPopup.dismiss();
            manageMenuPopup = null;
        }
    }
    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_sign://签到
                openSignPage();
                break;

            case R.id.menu_detail://管理
                showDetailPopup();
                break;

            case R.id.menu_share://分享家族
                showSharePopup();
                HashMap<String,String> maps = new HashMap<>();
                maps.put("click_content","家族主页-点击分享家族");
                ReportUtil.trackAppClick(maps);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing animation is paused and flagged for onResume.
        if (bgSvgaView.isAnimating()) {
            bgSvgaView.pauseAnimation();
            animPaused = true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (animPaused) {
            animPaused = false;
            // Seeks to the frame last stored by onStep and resumes playing from there.
            bgSvgaView.stepToFrame(svgaFrame, true/*resume*/);
        }
    }
}
