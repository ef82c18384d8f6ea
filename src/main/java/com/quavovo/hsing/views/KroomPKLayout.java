/*
 * Shows the PK waiting area: two seats, each with a portrait, follow button and name, plus a start
 * button and a matching tip. setState, or onPkBegin, onPkFinish and onPkCancel, make the view
 * visible for states 1 and 2 and hide it otherwise. updateSeats copies the mic list, lets
 * filterMics clear or reorder it in family PK mode, and fills the seats. Event 6152 is posted with
 * TRUE when the waiting layout is shown and with FALSE when sendRequest hides it. bindViews runs
 * from onFinishInflate and registers for events 6103 and 6104; unregister drops that registration.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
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
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ShapeBuilder;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KroomPKLayout extends RelativeLayout implements View.OnClickListener, EventBus.EventListener {
    /**
     * Indexed by seat, 0 or 1, alongside seatUids; both are written only by updateSeats.
     */
    private KRoomUserInfo[] seatUsers;
    private int[] seatUids;
    /**
     * In family PK mode, false makes filterMics clear the list, so both seats show empty.
     */
    private boolean keepAllMics;
    private ArrayList<KMicItem> micItems;
    private TextView startButton;
    private TextView matchingTip;
    private View waitingLayout;
    private ImageView headingImage;
    /**
     * States 1 and 2 show the view; any other value hides it.
     */
    private int state;
    /**
     * Keeps sendRequest from posting twice. It is cleared when setState leaves the active states
     * and when updateSeats runs in mode 0.
     */
    private boolean requested;
    private boolean bound;
    private RoundImageView1[] portraits;
    private ImageView[] focusButtons;
    private TextView[] nameTexts;

    public KroomPKLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        portraits = new RoundImageView1[2];
        focusButtons = new ImageView[2];
        nameTexts = new TextView[2];
        seatUids = new int[2];
        seatUsers = new KRoomUserInfo[2];
        bound = false;
    }

    /**
     * Has no effect outside family PK mode. When the list is kept and holds exactly two items, a
     * first item from another room (rid nonzero and not the current room) is moved to the end. For
     * example, [A from another room, B] becomes [B, A], which puts the current room's mic in seat
     * 0.
     */
    private void filterMics(List<KMicItem> items) {
        if (RoomModuleHub.getInstance().isFamilyPkMode()) {
            if (!keepAllMics) {
                items.clear();
            }
            if (items.size() == 2) {
                KMicItem item0 = items.get(0);
                int rid = item0.getPropers().getRid();
                if (rid != 0 && rid != RoomRouter.getRoomInfo().getRoomId()) {
                    items.remove(item0);
                    items.add(item0);
                }
            }
        }
    }


    private void bindViews() {
        // Registration is tied to inflation here, while unregister has to be called by whoever
        // owns the view.
        EventBus.getInstance().register(this, 6103, 6104);
        startButton = findViewById(R.id.kroom_pk_start);
        matchingTip = findViewById(R.id.kroom_pk_matching_tip);
        waitingLayout = findViewById(R.id.pk_waiting_layout);
        View view1 = waitingLayout.findViewById(R.id.include_pk_waiting_user_layout1);
        View include = waitingLayout.findViewById(R.id.include_pk_waiting_user_layout2);
        portraits[0] = view1.findViewById(R.id.pk_waiting_portrait);
        focusButtons[0] = view1.findViewById(R.id.pk_waiting_focus);
        focusButtons[0].setOnClickListener(this);
        nameTexts[0] = view1.findViewById(R.id.pk_waiting_user_name);
        headingImage = waitingLayout.findViewById(R.id.pk_waiting_heading_iv);
        portraits[1] = include.findViewById(R.id.pk_waiting_portrait);
        focusButtons[1] = include.findViewById(R.id.pk_waiting_focus);
        focusButtons[1].setOnClickListener(this);
        nameTexts[1] = include.findViewById(R.id.pk_waiting_user_name);
        startButton.setText(HSingApplication.getStringById(R.string.pk_start));
        startButton.setOnClickListener(this);
        ShapeBuilder.of(startButton).setGradient(new int[]{
                        HSingApplication.getColorById(R.color.zhuti_jianbian_start),
                        HSingApplication.getColorById(R.color.zhuti_jianbian_end)},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(21), 0, 0);
        for (int i = 0; i < 2; i++) {
            portraits[i].setOnClickListener(this);
        }
        ShapeBuilder.of(waitingLayout).setGradient(new int[]{0x4D1E0000, 0x4D00021D},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(8), 0, 0);
    }

    public void setState(int state) {
        this.state = state;
        if (state == 1 || state == 2) {
            setVisibility(VISIBLE);
            if (RoomModuleHub.getInstance().isFamilyPkMode()) {
                showMatching();
            } else {
                matchingTip.setVisibility(GONE);
            }

            // Mode 0 with no list empties both seats, shows the waiting layout and posts 6152 with
            // TRUE.
            updateSeats(0, null);
        } else {
            setVisibility(GONE);
            waitingLayout.setVisibility(GONE);
            startButton.setVisibility(GONE);
            requested = false;
        }
    }


    public void onAttach() {
    }

    public void onDetach() {
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        int i;
        switch (event.type) {
            // Both event types hide the follow button of the first seat whose tagged user matches
            // arg2, and only on success.
            case 6103:
                if (!event.success) {
                    return;
                }

                for (i = 0; i < 2; i++) {
                    KRoomUserInfo userInfo = (KRoomUserInfo) focusButtons[i].getTag();
                    if (userInfo != null && userInfo.getUid() == (int) event.arg2) {
                        focusButtons[i].setVisibility(GONE);
                        return;
                    }
                }
                return;

            case 6104:
                if (!event.success) {
                    return;
                }

                for (i = 0; i < 2; i++) {
                    KRoomUserInfo userInfo = (KRoomUserInfo) focusButtons[i].getTag();
                    if (userInfo != null && userInfo.getUid() == (int) event.arg2) {
                        focusButtons[i].setVisibility(GONE);
                        return;
                    }
                }
                return;
            default:
                break;
        }
    }

    /**
     * The flag keeps repeated calls from refreshing the match text more than once.
     */
    public void initOnce() {
        if (!bound) {
            bound = true;
            refreshMatchStatus();
        }
    }


    public boolean isRequested() {
        return requested;
    }

    /**
     * Only in family PK mode: a null list or fewer than three mic items shows the waiting text,
     * and three or more show the matching text.
     */
    public void refreshMatchStatus() {
        if (!RoomModuleHub.getInstance().isFamilyPkMode()) {
            return;
        }
        if (KMicJNI.getMicItemList() == null || KMicJNI.getMicItemList().size() < 3) {
            showWaitingText();
        } else {
            showMatchingText();
        }
    }


    public void unregister() {
        EventBus.getInstance().unregister(this);

    }

    /**
     * Works only in states 1 or 2 and only once until requested is cleared; it hides the waiting
     * area and start button and posts 6152 with FALSE.
     */
    public void sendRequest() {
        if (requested) return;
        if (state == 1 || state == 2) {
            requested = true;
            waitingLayout.setVisibility(GONE);
            startButton.setVisibility(GONE);
            EventBus.EventMessage event = new EventBus.EventMessage(6152);
            event.payload = Boolean.FALSE;
            EventBus.getInstance().post(event);
        }
    }

    /**
     * The first argument is compared with the current room id. When from is 0, both branches clear
     * keepAllMics, show the tip and refresh its text. Any other from sets keepAllMics and hides
     * the tip, whichever room is given.
     */
    public void onRoomChange(int uid, int from) {
        if (uid == RoomRouter.getRoomInfo().getRoomId()) {
            if (from == 0) {
                showMatching();
                refreshMatchStatus();
            } else {
                keepAllMics = true;
                matchingTip.setVisibility(GONE);
            }
        } else {
            if (from == 0) {
                keepAllMics = false;
                matchingTip.setVisibility(VISIBLE);
                refreshMatchStatus();
            } else {
                keepAllMics = true;
                matchingTip.setVisibility(GONE);
            }
        }
    }

    public void showMatching() {
        keepAllMics = false;
        matchingTip.setVisibility(VISIBLE);
    }

    public void showMatchingText() {
        matchingTip.setText(HSingApplication.getStringById(R.string
                .matching));
    }

    public void showWaitingText() {
        matchingTip.setText(HSingApplication.getStringById(R.string
                .family_pk_waiting));
    }

    /**
     * The list is copied into micItems, so filterMics never changes the caller's list. Mode 0
     * resets the request and shows the waiting area, mode 1 keeps all mics in family mode and
     * sends the request, and other modes only refresh the seats.
     */
    public void updateSeats(int mode, List<KMicItem> micList) {
        if (micItems == null) {
            micItems = new ArrayList<>();
        }
        micItems.clear();
        if (micList != null) {
            micItems.addAll(micList);
        }
        if (mode == 0) {
            requested = false;
            waitingLayout.setVisibility(VISIBLE);
            EventBus.EventMessage event = new EventBus.EventMessage(6152);
            event.payload = Boolean.TRUE;
            EventBus.getInstance().post(event);
            if (RoomModuleHub.getInstance().isFamilyPkMode()) {
                headingImage.setVisibility(VISIBLE);
                startButton.setVisibility(GONE);
            } else {
                headingImage.setVisibility(GONE);
                KRoomUserInfo userInfo = RoomRouter.getUserInfo(RoomRouter.getMyUid());
                // && binds tighter than ||, so the button shows for roles 400 or 500, or whenever
                // canStartPk is true, even if userInfo is null.
                if (userInfo != null && (userInfo.getRole() == 400 || userInfo.getRole() == 500)
                        || RoomModuleHub.getInstance().canStartPk()) {
                    startButton.setVisibility(VISIBLE);
                } else {
                    startButton.setVisibility(GONE);
                }
            }
        } else if (mode == 1) {
            if (RoomModuleHub.getInstance().isFamilyPkMode()) {
                keepAllMics = true;
            }
            sendRequest();
        }
        filterMics(micItems);
        for (int i = 0; i < 2; i++) {
            if (i < micItems.size()) {
                KMicItem item = micItems.get(i);
                KRoomUserInfo user = RoomRouter.getUserInfo(item.getUid());
                // A missing user ends the whole method, so this seat and any later seat keep their
                // earlier contents.
                if (user == null) {
                    return;
                }
                seatUsers[i] = user;
                seatUids[i] = item.getUid();
                ImageLoader.getInstance().showUrlWith(portraits[i],
                        user.getSmallHeadImg(), ImageDefaults.loginOptions);
                portraits[i].setTag(user);
                if (user.getUid() != RoomRouter.getMyUid() && !RelationManager.getInstance().isFocused(user.getUid())) {
                    focusButtons[i].setVisibility(VISIBLE);
                } else {
                    focusButtons[i].setVisibility(GONE);
                }
                focusButtons[i].setTag(user);
                nameTexts[i].setVisibility(VISIBLE);
                nameTexts[i].setText(user.getName());
            } else {
                seatUsers[i] = null;
                seatUids[i] = 0;
                portraits[i].setImageBitmap(null);
                portraits[i].setTag(null);
                focusButtons[i].setTag(null);
                focusButtons[i].setVisibility(GONE);
                nameTexts[i].setText("");
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kroom_pk_start:
                // Starting needs at least two PK mic items; otherwise only a toast is shown.
                List<KMicItem> items = KMicJNI.getPKMicItems();
                if (items != null && items.size() >= 2) {
                    KMicJNI.start(0);
                } else {
                    CustomToast.showPlainText(HSingApplication.getAppContext(),
                            ResourceHelper.getInstance().getString(R.string.pk_mode_not_enough));
                }
                break;

            case R.id.pk_waiting_focus:
                KRoomUserInfo userInfo = (KRoomUserInfo) v.getTag();
                if (userInfo != null) {
                    RelationManager.getInstance().focusUser(userInfo.getUid(), 6103);
                }
                break;

            case R.id.pk_waiting_portrait:
                if (v.getTag() != null) {
                    userInfo = (KRoomUserInfo) v.getTag();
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
        bindViews();
    }

    /**
     * Applies the same start button rule that updateSeats uses in mode 0.
     */
    public void refreshStartButton() {
        if (RoomModuleHub.getInstance().isFamilyPkMode()) {
            startButton.setVisibility(GONE);
        } else {
            KRoomUserInfo userInfo = RoomRouter.getUserInfo(RoomRouter.getMyUid());
            if (userInfo != null && (userInfo.getRole() == 400 || userInfo.getRole() == 500)
                    || RoomModuleHub.getInstance().canStartPk()) {
                startButton.setVisibility(VISIBLE);
            } else {
                startButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Finish and cancel both set state 0, which hides the view and clears requested.
     */
    public void onPkBegin() {
        setState(1);
    }

    public void onPkFinish() {
        setState(0);
    }

    public void onPkCancel() {
        setState(0);
    }

    /** An operation op by room rid on the PK match. */
    public void onPkOperation(int rid, int op) {
        // op is passed as the from argument, so op 0 shows the matching tip and any other op hides
        // it.
        onRoomChange(rid, op);
    }
}
