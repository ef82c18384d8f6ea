/*
 * Shows one gift sender's seat: a head portrait plus a gift-count badge, styled by the sender's
 * ranking. Callers set ranking, count and user info through the setters. The view applies these
 * values in refreshView only when it is attached to a window, so values set later are not shown
 * until it is attached again. A click on the portrait is forwarded to the registered
 * OnSeatClickListener.
 */
package com.quavovo.hsing.room.live.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

public final class LiveSendGiftSeatView extends ConstraintLayout implements View.OnClickListener {
    public interface OnSeatClickListener {
        void onSeatClick();
    }

    /**
     * Starts at -1 in initViews, which falls into the default style branch of refreshView until
     * setRanking picks 1, 2 or 3.
     */
    private int ranking;
    /**
     * -1 hides the badge; any other value, including the unset default 0, is shown in abbreviated
     * form.
     */
    private long giftNum;
    private LRoomUserInfo userInfo;
    private View rootView;
    private HeadPortraitView headPortrait;
    private HSingTextXView giftNumView;
    private OnSeatClickListener callback;

    public LiveSendGiftSeatView(Context context) {
        super(context);
        initViews();
    }

    public LiveSendGiftSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveSendGiftSeatView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initViews();
    }

    private void initViews() {
        ranking = -1;
        // In the layout editor the children are not inflated, so headPortrait and giftNumView stay
        // null.
        if (isInEditMode()) return;

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_room_send_gift_seat, this);
        headPortrait = findViewById(R.id.hpv_send_gift_seat);
        giftNumView = findViewById(R.id.tv_send_gift_num);
    }

    /**
     * Reads the current fields once; it is called only from onAttachedToWindow, so the setters
     * must run before attachment.
     */
    private void refreshView() {
        // With clipping off, children may draw past their own bounds.
        setClipChildren(false);
        setClipToPadding(false);

        if (giftNum == -1) {
            if (giftNumView != null) {
                giftNumView.setVisibility(GONE);
            }
        } else {
            if (giftNumView != null) {
                giftNumView.setVisibility(VISIBLE);
            }
            // Integer division truncates: 1,500,000 gives "1m", 25,999 gives "25k", and 999 stays
            // "999".
            if (giftNum > 999999999) {
                giftNumView.setText(String.valueOf(giftNum /1000000000)+ "b");
            } else if (giftNum > 999999) {
                giftNumView.setText(String.valueOf(giftNum /1000000)+ "m");
            } else if (giftNum > 999) {
                giftNumView.setText(String.valueOf(giftNum /1000) + "k");
            } else {
                giftNumView.setText(""+ String.valueOf(giftNum));
            }
        }

        headPortrait.setSupportVip(false);
        headPortrait.setUserInfoFromLRoom(userInfo);

        // Rank 1 gets the first-place frame and the avatar animation, and ranks 2 and 3 get a
        // width-1 colored head border. Every other rank, including the initial -1, gets the
        // default badge color and the avatar animation.
        switch (ranking) {
            case 1:
                headPortrait.showFirstLiveGiftFrame(1);
                BackgroundBuilder.factory.create(giftNumView).setSolidColor(HSingApplication.getResColor(R.color.color_E6FFC430), ScreenUtil.dpToPx(50));
                headPortrait.startAvatarAnim();
                break;
            case 2:
                BackgroundBuilder.factory.create(giftNumView).setSolidColor(HSingApplication.getResColor(R.color.color_E6B0CFEE), ScreenUtil.dpToPx(50));
                headPortrait.setHeadBorder(1, HSingApplication.getResColor(R.color.color_B0CFEE));
                break;
            case 3:
                BackgroundBuilder.factory.create(giftNumView).setSolidColor(HSingApplication.getResColor(R.color.color_E6D89283), ScreenUtil.dpToPx(50));
                headPortrait.setHeadBorder(1, HSingApplication.getResColor(R.color.color_D89283));
                break;
            default:
                BackgroundBuilder.factory.create(giftNumView).setSolidColor(HSingApplication.getResColor(R.color.color_80000000), ScreenUtil.dpToPx(50));
                headPortrait.startAvatarAnim();
                break;
        }

        // Registered here rather than in initViews, so portrait clicks reach onClick only after
        // the first attachment.
        headPortrait.setOnClickListener(this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setGiftNum(long num) {
        this.giftNum = num;
    }

    public void setUserInfo(LRoomUserInfo info) {
        this.userInfo = info;
    }

    public void setCallback(@NonNull OnSeatClickListener listener) {
        this.callback = listener;
    }


    @Override
    public void onClick(View view) {
        // Only the portrait's id is handled; a click does nothing when no callback has been set.
        Integer id = null;
        if (view != null) {
            id = view.getId();
        }
        if (null == id) return;

        int viewId = id.intValue();
        switch (viewId) {
            case R.id.hpv_send_gift_seat:
                if (null != callback) {
                    callback.onSeatClick();
                }
                break;
            default:
                break;
        }
    }
}
