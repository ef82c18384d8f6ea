/*
 * Shows one gift sender's seat: an avatar and a gift count, styled by rank. The setters only store
 * the user, rank, count and callback, and refreshSeat applies them when the view is attached to a
 * window, so values set while the view is attached show only after the next attach. Clicks on the
 * avatar are forwarded to the SeatClickListener.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;

public final class LiveRoomSendGiftSeatView extends ConstraintLayout implements View.OnClickListener {

    private View contentView;
    private HeadPortraitView headPortrait;
    private HSingTextXView giftNumText;

    private SeatClickListener callback;

    private UserInfo userInfo;
    /**
     * -1 means no rank and falls through to the default styling in refreshSeat.
     */
    private int ranking = -1;
    private int giftNum;

    public interface SeatClickListener {
        void onSeatClick();
    }

    public LiveRoomSendGiftSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public LiveRoomSendGiftSeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // In the layout editor nothing is inflated, so the child fields stay null.
        if (isInEditMode()) {
            return;
        }

        // Inflating with this as the root attaches the layout's children directly to this
        // ConstraintLayout.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_room_send_gift_seat, this);
        headPortrait = findViewById(R.id.hpv_send_gift_seat);
        giftNumText = findViewById(R.id.tv_send_gift_num);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setGiftNum(int num) {
        giftNum = num;
    }

    public void setCallback(SeatClickListener callback) {
        this.callback = callback;
    }

    /**
     * Depends on initView having found the child views, and applies whatever user, rank and count
     * were stored before attach.
     */
    private void refreshSeat() {
        // Lets children draw outside their own bounds and into this view's padding.
        setClipChildren(false);
        setClipToPadding(false);
        giftNumText.setText(String.valueOf(giftNum));
        headPortrait.setSupportVip(false);
        headPortrait.setUserInfo(userInfo);
        // Rank 1 gets the first-place frame plus the avatar animation, ranks 2 and 3 get a
        // rank-coloured border, and every other rank, including -1, gets the avatar animation;
        // each case gives the count its own solid background colour.
        switch (ranking) {
            case 1:
                headPortrait.showFirstLiveGiftFrame(1);
                BackgroundBuilder.factory.create(giftNumText).setSolidColor(HSingApplication.getAppColor(R.color.color_E6FFC430), ScreenUtil.dpToPx(50));
                headPortrait.startAvatarAnim();
                break;
            case 2:
                BackgroundBuilder.factory.create(giftNumText).setSolidColor(HSingApplication.getAppColor(R.color.color_E6B0CFEE), ScreenUtil.dpToPx(50));
                headPortrait.setHeadBorder(1, HSingApplication.getAppColor(R.color.color_B0CFEE));
                break;
            case 3:
                BackgroundBuilder.factory.create(giftNumText).setSolidColor(HSingApplication.getAppColor(R.color.color_E6D89283), ScreenUtil.dpToPx(50));
                headPortrait.setHeadBorder(1, HSingApplication.getAppColor(R.color.color_D89283));
                break;
            default:
                BackgroundBuilder.factory.create(giftNumText).setSolidColor(HSingApplication.getAppColor(R.color.color_80000000), ScreenUtil.dpToPx(50));
                headPortrait.startAvatarAnim();
                break;
        }
        // Set on every refresh; onClick then checks the avatar's id.
        headPortrait.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshSeat();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only avatar clicks reach the callback, and a null callback is skipped.
        if (v != null && v.getId() == R.id.hpv_send_gift_seat) {
            if (callback != null) {
                callback.onSeatClick();
            }
        }
        // The analytics click tracking runs for every click, whether or not it was forwarded.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
