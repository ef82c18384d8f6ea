/*
 * Shows a clan's home page (announcement, level, rank, member count and one row of member avatars)
 * from the Clan object passed in through setArguments. setArguments must run before
 * onActivityCreated, which registers bus listeners, finds the views and binds the clan fields;
 * each of those steps reads the clan and would fail on a null clan. The avatar row is filled
 * asynchronously: bindClanInfo asks FamilyRequests for members, and the 6804 event feeds the
 * result to updateMemberAvatars. Other bus events change the shared clan fields and refresh the
 * matching views. Opening the member list sets a flag so onResume requests the avatar row again.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.ClanPeopleActivity;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanPeople;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.ClanKRoomLiveView;
import com.quavovo.hsing.views.ClanLeaderView;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener for three views and as a bus listener between onActivityCreated
 * and onDestroy.
 */
public class ClanPageFragment extends BasicLazyLoadFragment implements View.OnClickListener, EventBus.EventListener {

    /**
     * Pixel width of each avatar view; together with LEADER_MARGIN_START it decides how many
     * avatars fit in one row.
     */
    public final static int LEADER_WIDTH = ScreenUtil.dpToPx(47.04f);
    private final static int LEADER_MARGIN_START = ScreenUtil.dpToPx(9.6f);
    /**
     * Padding on both sides of the row, so the single-side value is doubled.
     */
    private final static int HORIZONTAL_PADDING = ScreenUtil.dpToPx(14.88f) * 2;

    private TextView announcementTv;
    private TextView totalTv;
    private TextView levelTv;
    private TextView rankNumTv;
    private DrawableCenterTextView hotTv;
    private TextView onlineTv;
    private LinearLayout memberLayout;
    private View rankLayout;
    private Clan clan;
    private Clan.ClanUserInfo userInfo;
    /**
     * Set when the member list screen is opened and cleared once onResume has re-requested
     * members.
     */
    private boolean reloadOnResume;
    /**
     * Computed in bindClanInfo; used both as the member request count and as the cap on avatars
     * drawn.
     */
    private int maxMemberShown;
    private View rootView;

    /**
     * Builds one avatar with fixed width and a start margin; updateMemberAvatars zeroes that
     * margin for the first avatar.
     */
    private static ClanLeaderView createLeaderView(Context ctx) {
        ClanLeaderView leaderView = new ClanLeaderView(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LEADER_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(LEADER_MARGIN_START);
        leaderView.setLayoutParams(lp);
        return leaderView;
    }

    /**
     * Needs rootView from onCreateView and a non-null clan, which is handed to the live-room view
     * here.
     */
    private void initViews() {
        TextView tv = rootView.findViewById(R.id.clan_page_announcement_title_tv);
        tv.setText(R.string.clan_announcement);
        tv = rootView.findViewById(R.id.clan_page_level_title_tv);
        tv.setText(R.string.clan_level);
        tv = rootView.findViewById(R.id.clan_page_num_title_tv);
        tv.setText(R.string.clan_rank);
        tv = rootView.findViewById(R.id.clan_page_num_text_tv);
        tv.setText(R.string.num);
        tv = rootView.findViewById(R.id.clan_page_member_title_tv);
        tv.setText(R.string.clan_member);
        ClanKRoomLiveView ckv = rootView.findViewById(R.id.clan_kroom_live);
        ckv.bindClan(clan);
        announcementTv = rootView.findViewById(R.id.clan_page_announcement_tv);
        totalTv = rootView.findViewById(R.id.clan_page_total_tv);
        // The toggle starts in the collapsed "show all" state; onClick flips its text.
        totalTv.setText(ResourceHelper.getInstance().getString(R.string.show_all_desc));
        totalTv.setOnClickListener(this);
        levelTv = rootView.findViewById(R.id.clan_page_level_tv);
        rankLayout = rootView.findViewById(R.id.clan_rank_layout);
        rankNumTv = rankLayout.findViewById(R.id.clan_page_num_tv);
        hotTv = rankLayout.findViewById(R.id.clan_page_hot_tv);
        onlineTv = rootView.findViewById(R.id.clan_page_online_tv);
        memberLayout = rootView.findViewById(R.id.clan_page_member_layout);
        rootView.findViewById(R.id.clan_page_member_ll).setOnClickListener(this);
        rootView.findViewById(R.id.clan_page_level_rl).setOnClickListener(this);
    }

    /**
     * Requests the member row, shows the notice and fills level, rank and member count from the
     * clan fields.
     */
    private void bindClanInfo() {
        // Number of member avatars that fit into one row
        maxMemberShown = (ScreenUtil.getScreenWidth() - HORIZONTAL_PADDING)
                / (LEADER_WIDTH + LEADER_MARGIN_START);
        // Offset 0, count maxMemberShown; the result arrives later as event 6804, not as a return
        // value. Example for the division above: with 90 px of padding and 170 px per avatar plus
        // margin, a 1080 px screen gives (1080 - 90) / 170 = 5 by integer division.
        FamilyRequests.getInstance().getFamilyMember(clan.fid, 0, maxMemberShown, 1);
        showNotice();
        // Locale.US keeps the level number in ASCII digits whatever the device locale.
        String levelStr = String.format(Locale.US, getStringRes(R.string.level_d), clan.levelInfo.level);
        levelTv.setText(levelStr);
        // A clan without familyRank hides the whole rank block instead of showing empty values.
        if (clan.familyRank == null) {
            rankLayout.setVisibility(View.GONE);
        } else {
            rankLayout.setVisibility(View.VISIBLE);
            rankNumTv.setText(String.valueOf(clan.familyRank.rank));
            hotTv.setText(String.valueOf(clan.familyRank.rankScore));
        }
        // Event 6812 also decrements memberNum and rewrites this view.
        onlineTv.setText(String.valueOf(clan.memberNum));
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
    }

    private void showMembers(ArrayList<ClanPeople> peopleArrayList) {
        updateMemberAvatars(maxMemberShown, peopleArrayList);
    }

    /**
     * Posting to the main handler lets this also be called from onEvent and defers the line
     * measurement to a later main-thread task. Max lines is reset to unlimited first so
     * getLineCount reflects the full text, not an earlier 3-line cap.
     */
    private void showNotice() {
        ThreadPoolManager.getInstance().getMainHandler().post(() -> {
            announcementTv.setMaxLines(Integer.MAX_VALUE);
            if (TextUtils.isEmpty(clan.notice)) {
                announcementTv.setText(ResourceHelper.getInstance().getString(R.string.clan_no_notice));
            } else {
                announcementTv.setText(clan.notice);
            }
            announcementTv.setText(StringFormatter.wrapText(announcementTv));
            // Example: a 5-line notice is cut to 3 lines and the toggle is shown; a 2-line notice
            // hides the toggle.
            if (announcementTv.getLineCount() > 3) {
                totalTv.setVisibility(View.VISIBLE);
                announcementTv.setMaxLines(3);
            } else {
                totalTv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reuses existing child views in place, appends new ones and trims extras, so a refresh does
     * not rebuild the row. Example: 4 existing, 6 people, max 5 gives length 5: views 0 to 3 are
     * reused and one is added. With 2 people, views 0 and 1 are reused and views 3 then 2 are
     * removed. A null list clears the row; an empty list also removes every view through the trim
     * loop.
     */
    private void updateMemberAvatars(int maxCount, ArrayList<ClanPeople> peopleArrayList) {
        int existCount = memberLayout.getChildCount();
        if (peopleArrayList == null) {
            memberLayout.removeAllViews();
            return;
        }
        final int length = Math.min(peopleArrayList.size(), maxCount);
        for (int i = 0; i < length; i++) {
            ClanPeople p = peopleArrayList.get(i);
            final ClanLeaderView lv;
            if (i < existCount) {
                lv = (ClanLeaderView) memberLayout.getChildAt(i);
            } else {
                lv = createLeaderView(HSingApplication.getInstance());
                // The first avatar has no start margin so the row lines up with the layout's start
                // edge.
                if (i == 0) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lv.getLayoutParams();
                    llp.setMarginStart(0);
                }
                memberLayout.addView(lv);
            }
            lv.setClanRole(p.getType());
            ImageLoader.getInstance().showUrlWith(lv.getImageView(), p.getHeadImg(), ImageDefaults.loginOptions);
        }
        if (length < existCount) {
            // Removing from the last index downward keeps the lower indices valid while views are
            // deleted.
            for (int i = existCount - 1; i >= length; i--) {
                memberLayout.removeViewAt(i);
            }
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage eventMessage) {
        switch (eventMessage.what) {
            case 6804: {
                // Results with a nonzero param are ignored.
                if (eventMessage.success && ((int) eventMessage.param) == 0) {
                    showMembers((ArrayList<ClanPeople>) eventMessage.data);
                }
                break;
            }
            // The notice is applied only when extraData is 2; storing it in clan lets showNotice
            // read it.
            case 6807: {
                if (eventMessage.success) {
                    String notice = (String) eventMessage.data;
                    int nid = (int) eventMessage.extraData;
                    if (nid == 2) {
                        clan.notice = notice;
                        showNotice();
                    }
                }
                break;
            }
            // Both events act only when data is 1. 6811 changes adminNum by the role in
            // extraParam: 0 decrements, 1 increments, any other value leaves it unchanged. 6812
            // decrements memberNum and refreshes its view.
            case 6811:
            case 6812: {
                if (eventMessage.success) {
                    int result = (int) eventMessage.data;
                    if (result == 1) {
                        if (eventMessage.what == 6811) {
                            int newRole = (int) eventMessage.extraParam;
                            if (newRole == 0) {
                                clan.adminNum--;
                            } else if (newRole == 1) {
                                clan.adminNum++;
                            }
                        } else {
                            clan.memberNum--;
                            onlineTv.setText(String.valueOf(clan.memberNum));
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These four ids are the ones onEvent handles; onDestroy unregisters.
        EventBus.getInstance().register(this,
                6804,
                6807,
                6812,
                6811);
        initViews();
        bindClanInfo();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clan_page_total_tv:
                // A max-line count of exactly 3 is treated as the collapsed state, matching what
                // showNotice sets.
                if (announcementTv.getMaxLines() == 3) {
                    announcementTv.setMaxLines(Integer.MAX_VALUE);
                    totalTv.setText(ResourceHelper.getInstance().getString(R.string.hide_desc));
                } else {
                    announcementTv.setMaxLines(3);
                    totalTv.setText(ResourceHelper.getInstance().getString(R.string.show_all_desc));
                }
                break;
            case R.id.clan_page_member_ll:
                // The member list screen may change membership, so onResume refreshes the avatar
                // row on return.
                reloadOnResume = true;
                Intent intent = new Intent(getActivity(), ClanPeopleActivity.class);
                intent.putExtra(ClanPeopleActivity.EXTRA_CLAN, clan);
                intent.putExtra(ClanPeopleActivity.EXTRA_CLAN_USERINFO, userInfo);
                startActivity(intent);
                ReportUtil.setViewClickContent(v, "家族主页-点击家族成员");
                break;
            case R.id.clan_page_level_rl:
                Intent webIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                webIntent.putExtra("extra_clan_name", clan.familyName);
                webIntent.putExtra("extra_clan_grade", clan.levelInfo.level);
                webIntent.putExtra("extra_clan_integral", clan.levelInfo.score);
                // The current time is appended as a query value, giving each load a different URL.
                String levelUrl = ApiConfig.familyGradeUrl + "&t=" + System.currentTimeMillis();
                webIntent.putExtra("base_webview_url", levelUrl);
                startActivity(webIntent);
                break;
        }
        // Runs for every click, after whichever case handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_clan_page, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline a toast is shown and reloadOnResume stays set, so the next connected resume
        // still refreshes.
        if (NetworkUtils.isNetworkConnected()) {
            if (reloadOnResume) {
                FamilyRequests.getInstance().getFamilyMember(clan.fid, 0, maxMemberShown, 1);
                reloadOnResume = false;
            }
        } else {
            ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        userInfo = (Clan.ClanUserInfo) args.getSerializable("extra_clan_user_info");
        clan = (Clan) args.getSerializable("extra_clan");
    }
}
