/*
 * Renders the radio-room seat grid and, in group modes, overlays one column per group: a score
 * badge, a backing panel, and a VS icon between neighbouring columns. Seat data comes from the
 * seat infos of RoomModuleHub's radio seat module, which both this view and the adapter read and
 * reset. Seat changes made elsewhere show up only after a notify call. setRadioMode picks the
 * group count, rebuilds the overlay views and then fills the badges through updateScores. Seat
 * clicks pass from the adapter to onSeatClick and on to the registered SeatSelectListener.
 * showUpSeatDialog reuses one invite dialog until release drops it.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.adapter.RadioSeatAdapter;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ToastUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

public class KRoomMultiRadioView extends FrameLayout implements RadioSeatAdapter.SeatClickListener {
    private Context context;
    private ConstraintLayout container;
    private RecyclerView seatList;
    private RadioSeatAdapter seatAdapter;
    /**
     * Receives forwarded seat clicks; while it is null, clicks are dropped.
     */
    private SeatSelectListener callback;
    /**
     * Last mode passed to setRadioMode; updateScores reads it to decide which seats belong to each
     * group.
     */
    private int radioMode;

    /**
     * Built on the first showUpSeatDialog call and reused after that; release dismisses it and
     * sets it back to null.
     */
    private KRoomRadioUpSeatDialog upSeatDialog;

    /**
     * Overlay views made by buildSeats, in group order. rowLayouts, scoreViews and dividerViews
     * get one entry per group; vsIconViews gets one fewer, since the first group has no icon to
     * its left. clearViews empties all four together.
     */
    private List<LinearLayout> rowLayouts =  new ArrayList<>();
    private List<TextView> scoreViews = new ArrayList<>();
    private List<View> dividerViews = new ArrayList<>();
    private List<ImageView> vsIconViews = new ArrayList<>();

    public KRoomMultiRadioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KRoomMultiRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Adds a backing panel for group index. Zero width and height let the panel stretch to its
     * constraints: across the edges of that group's row, and from the top of the seat grid to the
     * bottom of the container. Inserting at child index 0 draws it beneath the grid and the rows.
     * The row for index must already be in rowLayouts.
     */
    private void addDivider(int index) {
        View divider = new View(context);
        int rowId = rowLayouts.get(index).getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.width = 0;
        params.height = 0;
        params.startToStart = rowId;
        params.endToEnd = rowId;
        params.topToTop = seatList.getId();
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.drawable.shape_20_000000_round_5);
        container.addView(divider, 0);
        dividerViews.add(divider);
    }

    /**
     * Appends a badge that starts at "0" to the group's row. Indices 0 to 3 each get their own
     * group background; any other index gets none. The badge's place in scoreViews is the group
     * index that updateScores fills.
     */
    private void addScoreView(LinearLayout parent, int index) {
        HSingTextXView score = new HSingTextXView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        params.height = ScreenUtil.dpToPx(18.24F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        score.setLayoutParams(params);
        score.setGravity(Gravity.CENTER);
        score.setText("0");
        score.setTextSize(12.0F);
        score.setTextColor(HSingApplication.getResColor(R.color.pure_white));
        score.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        score.setPaddingRelative(ScreenUtil.dpToPx(23.04F), 0, ScreenUtil.dpToPx(8.64F), 0);

        switch (index) {
            case 0:
                score.setBackgroundResource(R.drawable.group_a);
                break;
            case 1:
                score.setBackgroundResource(R.drawable.group_b);
                break;
            case 2:
                score.setBackgroundResource(R.drawable.group_c);
                break;
            case 3:
                score.setBackgroundResource(R.drawable.group_d);
                break;
        }

        parent.addView(score);
        scoreViews.add(score);
    }

    /**
     * Places a VS icon between groups index - 1 and index, centred vertically on the seat grid and
     * pushed down 11dp. Group 0 has no left neighbour, so 4 groups get 3 icons and 2 groups get 1.
     */
    private void addVsIcon(int index) {
        if (index == 0) {
            return;
        }
        ImageView vsView = new ImageView(context);
        int topRowId = rowLayouts.get(index-1).getId();
        int bottomRowId = rowLayouts.get(index).getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        params.startToEnd = topRowId;
        params.endToStart = bottomRowId;
        params.topToTop = seatList.getId();
        params.bottomToBottom = seatList.getId();
        params.topMargin = ScreenUtil.dpToPx(11.0F);
        vsView.setLayoutParams(params);
        vsView.setBackgroundResource(R.drawable.group_vs_icon);
        container.addView(vsView);
        vsIconViews.add(vsView);
    }

    /**
     * Creates the vertical row for group index and links it into a horizontal chain across the
     * container.
     */
    private LinearLayout addRow(int index) {
        LinearLayout row = new LinearLayout(context);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Zero width makes the row take the space its start and end constraints leave, so the
        // chained rows share the container width.
        params.width = 0;

        // Ids start at 100 and rise with the index, so later rows, panels and icons can constrain
        // to this row by id.
        int rowId = 100 + index;
        row.setId(rowId);
        row.setPaddingRelative(0, ScreenUtil.dpToPx(9.6F), 0, ScreenUtil.dpToPx(9.6F));
        // The first row starts at the parent edge just below the seat grid; each later row sits
        // right of the previous one, at the same height.
        if (index == 0) {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = seatList.getId();
        } else {
            LinearLayout previousRow = rowLayouts.get(index - 1);
            ConstraintLayout.LayoutParams prevRowParams =
                    (ConstraintLayout.LayoutParams) previousRow.getLayoutParams();
            // The previous row was ended at the parent. Pointing its end at this row and unsetting
            // endToEnd makes the pair a chain link, so only the newest row stays tied to the
            // parent's end.
            prevRowParams.endToStart = rowId;
            prevRowParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            previousRow.setLayoutParams(prevRowParams);

            int previousId = previousRow.getId();
            params.startToEnd = previousId;
            params.setMarginStart(ScreenUtil.dpToPx(12.96F));
            params.topToTop = previousId;
            params.bottomToBottom = previousId;
        }
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        row.setLayoutParams(params);

        row.setOrientation(LinearLayout.VERTICAL);
        container.addView(row);

        rowLayouts.add(row);

        return row;
    }

    /**
     * clearViews runs first so a mode change does not stack a second set of groups on the first.
     * For each group, addRow must come first, because the other three calls read rowLayouts at
     * that index, and addVsIcon also reads the previous row.
     */
    private void buildSeats(int rowCount) {
        clearViews();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = addRow(i);
            addScoreView(row, i);
            addDivider(i);
            addVsIcon(i);
        }
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_kroom_radio_view,
                this, true);
        container = findViewById(R.id.container);
        seatList = findViewById(R.id.rv_radio_seat);
        // Four columns per grid row, so seat i + 4 sits directly under seat i; updateScores groups
        // seats by these columns.
        seatList.setLayoutManager(new NoScrollGridLayoutManager(context, 4,
                RecyclerView.VERTICAL, false));
        seatAdapter = new RadioSeatAdapter(context, RoomModuleHub.getRadioSeatModule().getSeatInfos());
        seatAdapter.setClickListener(this);
        // The local user's seat follows setSelfSpeaking; remote seats follow the volume reports.
        seatList.setAdapter(seatAdapter);
        seatList.setHasFixedSize(true);
        // Without an item animator, notifyDataSetChanged redraws seats without change animations.
        seatList.setItemAnimator(null);
        RecyclerView.RecycledViewPool pool = seatList.getRecycledViewPool();
        pool.setMaxRecycledViews(0, 8);
        seatList.setRecycledViewPool(pool);
        seatList.setItemViewCacheSize(8);
        seatList.addItemDecoration(new GridSpacingDecoration(0, 0, ScreenUtil.dpToPx(5.76F), ScreenUtil.dpToPx(12.96F), 4));
        seatList.setNestedScrollingEnabled(false);
    }

    /**
     * Badges are children of the rows, so removing the rows takes them away as well, and only
     * their list needs clearing. When nothing is built, every loop is empty and the call changes
     * nothing.
     */
    private void clearViews() {
        for (int i = 0; i < rowLayouts.size(); i++) {
            View row = rowLayouts.get(i);
            container.removeView(row);
        }
        for (int i = 0; i < dividerViews.size(); i++) {
            View divider = dividerViews.get(i);
            container.removeView(divider);
        }
        for (int i = 0; i < vsIconViews.size(); i++) {
            View vsIcon = vsIconViews.get(i);
            container.removeView(vsIcon);
        }

        rowLayouts.clear();
        scoreViews.clear();
        dividerViews.clear();
        vsIconViews.clear();
    }

    /**
     * Resets every seat entry in the module and redraws the grid; updateVisibility calls it when
     * hiding the view.
     */
    private void resetSeats() {
        ArrayList<KRoomRadioSeatInfo> infos = RoomModuleHub.getRadioSeatModule().getSeatInfos();
        for (int i = 0; i < infos.size(); i++) {
            KRoomRadioSeatInfo info = infos.get(i);
            info.reset();
        }
        seatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSeatClick(KRoomRadioSeatInfo seatInfo, int index) {
        if (callback != null) {
            callback.onSeatSelected(seatInfo, index);
        }
    }

    /**
     * Visible only while the gift module is enabled. Showing reapplies the module's current mode,
     * which rebuilds the groups and their scores; hiding resets every seat entry.
     */
    public void updateVisibility() {
        if (RoomModuleHub.getGiftModule().isEnabled()) {
            setVisibility(VISIBLE);
            setRadioMode(RoomModuleHub.getRadioSeatModule().getMode());
        } else {
            setVisibility(GONE);
            resetSeats();
        }
    }

    /**
     * Returns a new ArrayList of the module's seat entries, so callers can add or remove items
     * without changing the module's list; the entry objects themselves are shared.
     */
    public ArrayList<KRoomRadioSeatInfo> getAllSeatUsers() {
        return new ArrayList<>(RoomModuleHub.getRadioSeatModule().getSeatInfos());
    }

    // mode 0 shows no groups, mode 1 splits the seats into four groups, mode 2 into two
    public void setRadioMode(int mode) {
        // Grouped modes leave 8.64dp below the seat grid for the group panels.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) seatList.getLayoutParams();

        if (mode == 0) {
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = ScreenUtil.dpToPx(8.64F);
        }

        radioMode = mode;
        // A mode other than 0, 1 or 2 is stored, but the existing overlay is left in place;
        // updateScores then writes 0 into any remaining badges, since no group rule matches.
        switch (mode) {
            case 0:
                clearViews();
                break;
            case 1:
                buildSeats(4);
                break;
            case 2:
                buildSeats(2);
                break;
        }

        updateScores();
    }

    /**
     * Finds the first seat whose uid equals user and takes the grid child at that same position,
     * then returns the child's centre in screen coordinates. For example, an 80x60 child at (100,
     * 200) gives (140, 230). Returns null when no seat holds the user or no child exists at that
     * position.
     */
    public int[] getSeatCenter(int user) {
        ArrayList<KRoomRadioSeatInfo> seatInfos = RoomModuleHub.getRadioSeatModule().getSeatInfos();
        View child = null;
        for (int i = 0; i < seatInfos.size(); i++) {
            KRoomRadioSeatInfo seat = seatInfos.get(i);
            if (seat.uid == user) {
                child = seatList.getChildAt(i);
                break;
            }
        }
        if (child == null) {
            return null;
        }
        int w = child.getWidth();
        int h = child.getHeight();
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        location[0] += w/2;
        location[1] += h/2;
        return location;
    }

    public void updateUserInfo(KRoomUserInfo userInfo, EmojiUtil.Emoticon emoticon) {
        seatAdapter.playEmojiForUser(userInfo, emoticon);
    }

    /**
     * Hands the amounts to the adapter only; this method does not touch the group badges, which
     * change when updateScores runs.
     */
    public void updateSeat(int seatNo, long uid, List<Integer> addAmount) {
        seatAdapter.addCharm(seatNo, uid, addAmount);
    }

    public void refreshSeats() {
        seatAdapter.notifyDataSetChanged();
    }

    public void updateVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        seatAdapter.setSpeakingVolumes(speakers);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (seatAdapter != null) {
            seatAdapter.notifyDataSetChanged();
        }
    }

    public void setMuted(boolean muted) {
        seatAdapter.setSelfSpeaking(muted);
    }

    /**
     * Resets every seat entry, pauses the adapter and dismisses the invite dialog. Clearing the
     * reference makes the next showUpSeatDialog build a new dialog.
     */
    public void release() {
        clearSeats();
        seatAdapter.pause();
        if (upSeatDialog != null) {
            upSeatDialog.dismiss();
            upSeatDialog = null;
        }
    }

    // group i sums seats i and i + 4 in mode 1, seats 2i, 2i + 1 and those plus 4 in mode 2
    public void updateScores() {
        // One pass per badge, so mode 0, which has no badges, does nothing. In mode 1, group 2
        // adds seats 2 and 6; in mode 2, group 1 adds seats 2, 6, 3 and 7.
        for (int i = 0; i < scoreViews.size(); i++) {
            int score = 0;
            switch (radioMode) {
                case 1:
                    score += seatAdapter.getSeatCharm(i);
                    score += seatAdapter.getSeatCharm(i + 4);
                    break;
                case 2:
                    score += seatAdapter.getSeatCharm(i*2);
                    score += seatAdapter.getSeatCharm(i*2 + 4);
                    score += seatAdapter.getSeatCharm(i*2 + 1);
                    score += seatAdapter.getSeatCharm(i*2 + 1 + 4);
                    break;
            }
            scoreViews.get(i).setText(StringFormatter.formatCount(score));
        }
    }

    public void notifyAdapter() {
        seatAdapter.notifyDataSetChanged();
    }

    public void setCallback(SeatSelectListener callback) {
        this.callback = callback;
    }

    /**
     * Resets every seat entry like resetSeats does, but does not notify the adapter, so the grid
     * shows old data until a call such as refreshSeats.
     */
    public void clearSeats() {
        ArrayList<KRoomRadioSeatInfo> seatInfos = RoomModuleHub.getRadioSeatModule().getSeatInfos();
        for (int i = 0; i < seatInfos.size(); i++) {
            KRoomRadioSeatInfo info = seatInfos.get(i);
            info.reset();
        }
        RoomModuleHub.getRadioSeatModule().hasEmptySeat();
    }

    /**
     * Does nothing without a current activity. fromUid is stored only when the dialog is first
     * built; later calls reuse that instance with its first uid. After an accept, a toast reports
     * a full room if the module has no empty seat. A dialog already on screen is not shown a
     * second time.
     */
    public void showUpSeatDialog(int fromUid) {
        FragmentActivity activity = RoomModuleHub.getSessionModule().getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (upSeatDialog == null) {
            upSeatDialog = KRoomRadioUpSeatDialog.newInstance(fromUid);
            upSeatDialog.setListener(() -> {
                if (!RoomModuleHub.getRadioSeatModule().hasEmptySeat()) {
                    ToastUtil.showPlainText(getContext(), HSingApplication.getResString(R.string.kroom_radio_seat_already_full));
                }
            });
        }
        if (upSeatDialog.getDialog() != null && upSeatDialog.getDialog().isShowing()) {
            return;
        }
        upSeatDialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Gets the seat and its grid position from onSeatClick.
     */
    public interface SeatSelectListener {
        void onSeatSelected(KRoomRadioSeatInfo seatInfo, int seatNo);
    }
}
