/*
 * Shows an arena-style PK panel, with a join button, two score labels, a score bar and three
 * contribution seats per side. Layout inflation runs initView, which binds every child view, so
 * all other methods expect inflation to have finished first. Callers set member uids, the PK mode
 * and the opponent index, then push mic items and top-three lists through updateScores, setPKInfo
 * and updateSeats. The host uid and the joined flag together decide the join button's label and
 * background and what a tap on it does. Taps on seat portraits open the profile stored in the
 * view's tag.
 */
package com.quavovo.hsing.views;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KroomRingSupplyLayout extends RelativeLayout implements View.OnClickListener {
    private View contributionLayout;

    private DrawableCenterTextView joinButton;

    private RelativeLayout ringInfoLayout;

    /**
     * Index 0 to 2 are seat positions. "Ours" is the side of memberUids index 0, and "oppo" is the
     * side of memberUids at opponentIndex.
     */
    private RoundImageView1[] ourPortraits = new RoundImageView1[3];
    private RoundImageView1[] oppoPortraits = new RoundImageView1[3];

    private ImageView[] ourIcons = new ImageView[3];
    private ImageView[] oppoIcons = new ImageView[3];

    /**
     * Index 0 holds our score and index 1 holds the opponent's. The texts mirror the ints,
     * sometimes with a "/target" suffix.
     */
    private TextView[] scoreTexts = new TextView[2];
    private int[] scores = new int[2];

    private KroomPKView pkView;

    /**
     * Index 0 is our side. When this is null, updateScores and updateSeats do nothing.
     */
    private ArrayList<Integer> memberUids;

    /**
     * True when a join-button tap should open the seat dialog instead of signing up.
     */
    private boolean joined = false;

    /**
     * -1 means no host. setHost compares the old value with the current user before it overwrites
     * it.
     */
    private int hostUid = -1;

    private int status;

    private int opponentIndex;
    private int pkMode;

    public KroomRingSupplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each side's three seats come from the same item layout, so every portrait has the same view
     * id. That is why onClick can treat all six portraits with one case.
     */
    private void bindViews() {
        contributionLayout = findViewById(R.id.ring_contribution_layout);

        bindSeat(contributionLayout.findViewById(R.id.ring_contribution_our_first), 0, true);
        bindSeat(contributionLayout.findViewById(R.id.ring_contribution_our_second), 1, true);
        bindSeat(contributionLayout.findViewById(R.id.ring_contribution_our_third), 2, true);

        bindSeat(contributionLayout.findViewById(R.id.ring_contribution_oppo_first), 0, false);
        bindSeat(contributionLayout.findViewById(R.id.ring_contribution_oppo_second), 1, false);
        bindSeat(contributionLayout.findViewById(R.id.ring_contribution_oppo_third), 2, false);

        ourIcons[0] = contributionLayout.findViewById(R.id.ring_contribution_our_first_ic);
        ourIcons[1] = contributionLayout.findViewById(R.id.ring_contribution_our_second_ic);
        ourIcons[2] = contributionLayout.findViewById(R.id.ring_contribution_our_third_ic);

        oppoIcons[0] = contributionLayout.findViewById(R.id.ring_contribution_oppo_first_ic);
        oppoIcons[1] = contributionLayout.findViewById(R.id.ring_contribution_oppo_second_ic);
        oppoIcons[2] = contributionLayout.findViewById(R.id.ring_contribution_oppo_third_ic);
    }

    /**
     * The shared click listener and the side-specific placeholder are set here, so a seat starts
     * empty and clickable. It opens nothing until updateSeats stores a user in its tag.
     */
    private void bindSeat(View container, int position, boolean isOurs) {
        RoundImageView1 portraitView = container.findViewById(R.id.ring_contribution_item_portrait_iv);
        portraitView.setOnClickListener(this);

        if (isOurs) {
            ourPortraits[position] = portraitView;
        } else {
            oppoPortraits[position] = portraitView;
        }

        portraitView.setImageResource(isOurs ? R.drawable.match_seat_l : R.drawable.match_seat_r);
    }

    private void setIconVisible(boolean visible, int position, boolean isOurs) {
        if (isOurs) {
            ourIcons[position].setVisibility(visible ? VISIBLE : GONE);
        } else {
            oppoIcons[position].setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Only status 3 shows the panel. Calling setHost again with the stored uid refreshes the join
     * button's label for the current user without changing the host.
     */
    public void setStatus(int status) {
        this.status = status;

        if (status == 3) {
            setVisibility(VISIBLE);
            joinButton.setVisibility(VISIBLE);
            setHost(hostUid);
        } else {
            setVisibility(GONE);
            ringInfoLayout.setVisibility(GONE);
            pkView.setVisibility(GONE);
            joinButton.setVisibility(GONE);
            contributionLayout.setVisibility(GONE);
        }
    }

    public void hideRingInfo() {
        ringInfoLayout.setVisibility(GONE);
        joinButton.setVisibility(GONE);
    }

    /**
     * Runs from onFinishInflate. The gradient background and "join ring" label match the
     * not-joined state that setJoined(false) gives.
     */
    public void initView() {
        joinButton = findViewById(R.id.ring_join);
        BackgroundBuilder.ShapeBuilder.with(joinButton)
                .setGradient(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(13.0F), 0, 0);
        joinButton.setText(HSingApplication.getResString(R.string.join_ring));
        joinButton.setOnClickListener(this);

        ringInfoLayout = findViewById(R.id.ring_info_layout);

        pkView = findViewById(R.id.kroom_ring_view);

        pkView.setMinOffset(0);

        scoreTexts[0] = findViewById(R.id.kroom_ring_num1);
        scoreTexts[1] = findViewById(R.id.kroom_ring_num2);
        scoreTexts[0].setText("0");
        scoreTexts[1].setText("0");

        bindViews();
    }

    public boolean isContributionHidden() {
        return contributionLayout.getVisibility() == GONE;
    }

    /**
     * Resets only state. The views keep whatever label they last showed until setHost, setJoined
     * or setStatus runs.
     */
    public void reset() {
        hostUid = -1;

        joined = false;
    }

    /**
     * The host keeps its joined state. Every other user goes back to "join ring".
     */
    public void refreshJoinState() {
        if (hostUid == HSingApplication.getInstance().getUid()) {
            return;
        }

        setJoined(false);
    }

    /**
     * A null list ends the PK display: it zeroes both scores, resets the bar without its active
     * flag and hides every part of the panel.
     */
    public void setMemberUids(ArrayList<Integer> member, ArrayList<KRoomUserInfo> members) {
        this.memberUids = member;

        if (member == null) {
            scores[0] = 0;
            scores[1] = 0;

            scoreTexts[0].setText("0");
            scoreTexts[1].setText("0");

            pkView.setScores(0, 0, false);
            pkView.setVisibility(GONE);
            ringInfoLayout.setVisibility(GONE);

            joinButton.setVisibility(GONE);

            contributionLayout.setVisibility(GONE);
        }
    }

    /**
     * Mode 1 shows the contribution seats and puts the arena target on our score, e.g. "12/100".
     * Mode 4 puts the target on the opponent's score; other modes show no target. The mode and opponent index are
     * kept for later score and seat updates.
     */
    public void showPkState(int opponentIndex, int pkMode) {
        ringInfoLayout.setVisibility(VISIBLE);
        pkView.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);

        if (pkMode == 1) {
            contributionLayout.setVisibility(VISIBLE);
            scoreTexts[0].setText(scores[0] + "/" + RoomRouter.getRoomInfo().getPropers().getArena_condition());
            scoreTexts[1].setText(scores[1] + "");
        } else {
            scoreTexts[0].setText(scores[0] + "");
            scoreTexts[1].setText(scores[1] + (pkMode == 4 ? ("/" + RoomRouter.getRoomInfo().getPropers().getArena_condition()) : ""));
        }

        this.opponentIndex = opponentIndex;
        this.pkMode = pkMode;
    }

    /**
     * Unlike showPkState, this leaves the score bar and contribution seats as they are.
     */
    public void showRingInfo() {
        ringInfoLayout.setVisibility(VISIBLE);
        joinButton.setVisibility(VISIBLE);
    }

    /**
     * An item whose uid matches memberUids index 0 sets our score. Every other item sets the
     * opponent's, so with several other items the last one wins. For example, tickets 12 for us
     * and 0 for the opponent give setScores(12, 0, true). Only 0 and 0 passes false.
     */
    public void updateScores(List<KMicItem> items) {
        if (memberUids == null) {
            return;
        }

        if (items != null) {
            int ourScore = 0;
            int oppoScore = 0;

            for (int i = 0; i < items.size(); i++) {
                KMicItem item = items.get(i);

                if (item.getUid() == memberUids.get(0)) {
                    scores[0] = item.getPropers().getTicket();

                    scoreTexts[0].setText(scores[0] + (pkMode == 1 ? ("/" + RoomRouter.getRoomInfo().getPropers().getArena_condition()) : ""));

                    ourScore = item.getPropers().getTicket();
                } else {
                    scores[1] = item.getPropers().getTicket();

                    scoreTexts[1].setText(scores[1] + (pkMode == 4 ? ("/" + RoomRouter.getRoomInfo().getPropers().getArena_condition()) : ""));

                    oppoScore = item.getPropers().getTicket();
                }
            }

            if (ourScore > 0 || oppoScore > 0) {
                pkView.setScores(ourScore, oppoScore, true);
            } else {
                pkView.setScores(ourScore, oppoScore, false);
            }
        }
    }

    /**
     * Rewrites only the label that showPkState gave a target. For example, mode 1 with scores[0] =
     * 12 and condition 150 shows "12/150". Other modes ignore the condition.
     */
    public void updateCondition(int condition) {
        if (pkMode == 1) {
            scoreTexts[0].setText(scores[0] + "/" + condition);
        } else if (pkMode == 4) {
            scoreTexts[1].setText(scores[1] + "/" + condition);
        }
    }

    /**
     * A null top-three list together with a null user clears all six seats. A null list with a
     * user present changes nothing.
     */
    public void updateSeats(KRoomUserInfo userInfo, ArrayList<KRoomUserInfo> top3Info) {
        if (top3Info == null) {
            if (userInfo == null) {
                for (int i = 0; i < ourPortraits.length; i++) {
                    ourPortraits[i].setImageResource(R.drawable.match_seat_l);
                    ourPortraits[i].setTag(null);
                    setIconVisible(false, i, true);
                }

                for (int i = 0; i < oppoPortraits.length; i++) {
                    oppoPortraits[i].setImageResource(R.drawable.match_seat_r);
                    oppoPortraits[i].setTag(null);
                    setIconVisible(false, i, false);
                }
            }
            return;
        }

        if (memberUids == null || memberUids.isEmpty()) {
            return;
        }

        // The user picks the side. A match on memberUids index 0 gives our seats, and a match at
        // opponentIndex gives the opponent's. Any other user leaves the seats unchanged.
        int index = -1;

        if (memberUids.get(0) != null && userInfo.getUid() == memberUids.get(0)) {
            index = 0;
        } else if (memberUids.get(opponentIndex) != null && userInfo.getUid() == memberUids.get(opponentIndex)) {
            index = 1;
        }

        if (index == -1) {
            return;
        }

        RoundImageView1[] views = index == 0 ? ourPortraits : oppoPortraits;

        // Seats fill in rank order. For example, two entries fill seats 0 and 1 with head images,
        // tags and icons, and seat 2 goes back to the placeholder.
        for (int i = 0; i < views.length; i++) {
            if (i < top3Info.size()) {
                ImageLoader.getInstance().showUrlWith(views[i], top3Info.get(i).getSmallHeadImg(), ImageDefaults.loginOptions);

                views[i].setTag(top3Info.get(i));

                setIconVisible(true, i, index == 0);
            } else {
                views[i].setImageResource((index == 0) ? R.drawable.match_seat_l : R.drawable.match_seat_r);

                views[i].setTag(null);

                setIconVisible(false, i, index == 0);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ring_join:
                // A user who has not joined signs up through the native call. One who has joined
                // opens the seat dialog, in host mode when the current user is the host.
                if (!joined) {
                    KRoomJNI.arenaSignUp();
                } else {
                    KRoomDialogManager.getInstance().setSeatMode(hostUid == HSingApplication.getInstance().getUid());
                }

                break;
            case R.id.ring_contribution_item_portrait_iv:
                // Empty seats have a null tag and do nothing.
                if (v.getTag() != null) {
                    KRoomUserInfo userInfo = (KRoomUserInfo) v.getTag();
                    KRoomDialogManager.getInstance().openUserProfile(userInfo);
                }

                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * This has an effect only while the gift module is active. Becoming host marks the current
     * user joined and shows "join list". Losing host status, when the stored host was the current
     * user, reverts to "join ring". In every case the uid is stored afterwards.
     */
    public void setHost(int uid) {
        if (RoomModuleHub.getGiftModule().isActive()) {
            if (uid == HSingApplication.getInstance().getUid()) {
                joined = true;
                joinButton.setText(HSingApplication.getResString(R.string.join_list));
                BackgroundBuilder.ShapeBuilder.with(joinButton).setGradient(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(13.0F), 0, 0);
            } else if (hostUid == HSingApplication.getInstance().getUid()) {
                joined = false;
                joinButton.setText(HSingApplication.getResString(R.string.join_ring));
                BackgroundBuilder.ShapeBuilder.with(joinButton).setGradient(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(13.0F), 0, 0);
            }
        }
        hostUid = uid;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;

        if (joined) {
            joinButton.setText(HSingApplication.getResString(R.string.joined));
            BackgroundBuilder.ShapeBuilder.with(joinButton).setSolid(HSingApplication.getResColor(R.color.black_30), ScreenUtil.dpToPx(13.0F));
        } else {
            joinButton.setText(HSingApplication.getResString(R.string.join_ring));
            BackgroundBuilder.ShapeBuilder.with(joinButton).setGradient(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(13.0F), 0, 0);
        }
    }

    /**
     * The score update is skipped for the whole list if any item's user info is not yet loaded.
     */
    public void setPKInfo(List<KMicItem> items) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (RoomRouter.getUserInfo(items.get(i).getUid()) == null) {
                // 有用户信息为空时不更新显示
                return;
            }
        }
        updateScores(items);
    }

    /**
     * Selecting a seat is the same as making that uid the host.
     */
    public void setSelectedSeatId(int uid) {
        setHost(uid);
    }
}
