/*
 * Displays room banners in a pager that auto-scrolls back and forth, with a page indicator below
 * it. After inflation, initViews wires the pager, indicator and adapter and subscribes to event
 * 523; each such event either hides the layout or hands its banner list to setBannerList, which
 * filters the banners for the current room and refreshes the pager. A Handler message re-posted
 * every 5000 ms advances the page, and a global layout listener on the indicator sizes the pager
 * to a fixed aspect ratio. release detaches the listeners and cancels pending messages, after
 * which events are ignored.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.BannerPagerAdapter3;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import java.util.ArrayList;

public class KRoomBannerLayout extends ConstraintLayout implements EventBus.EventListener, ViewTreeObserver.OnGlobalLayoutListener {

    private RTLSupportViewPager viewPager;
    private CirclePageIndicator indicator;
    private BannerPagerAdapter3 bannerAdapter;
    private ArrayList<Banner> banners;
    private Handler handler;
    private int scrollDirection = 0; // for auto-scroll-turnaround, -1 backward, 1 forward
    private boolean released;
    private int lastMeasuredHeight;

    /**
     * Must run only after inflation, because it looks up child views; handler and banners exist
     * only once it has run, so the other methods depend on it.
     */
    private void initViews() {
        EventBus.getInstance().addListener(this, 523);
        // Each message moves one page and posts the next, bouncing at the ends: with three banners
        // the pages go 0, 1, 2, 1, 0, 1 and so on, and in the middle the current direction is
        // kept.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int currentItem = viewPager.getCurrentItem();
                if (currentItem == 0) {
                    scrollDirection = 1;
                } else if (currentItem == viewPager.getAdapter().getCount() - 1) {
                    scrollDirection = -1;
                } else if (scrollDirection == 0) {
                    scrollDirection = 1;
                }
                viewPager.setCurrentItem(currentItem + scrollDirection);
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        };
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        banners = new ArrayList<>();
        bannerAdapter = new BannerPagerAdapter3(banners);
        viewPager.setAdapter(bannerAdapter);
        viewPager.setCurrentItem(0);
        indicator.setRadius(ScreenUtil.dpToPx(2.0f));
        indicator.setBetween(ScreenUtil.dpToPx(4.0f));
        indicator.setViewPager(viewPager);
        indicator.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Removing pending messages first keeps a single scroll chain running when this is called
     * repeatedly; with one banner or none nothing is scheduled.
     */
    private void startAutoScroll() {
        handler.removeMessages(0);
        if (viewPager.getAdapter().getCount() > 1) {
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    private void stopAutoScroll() {
        handler.removeMessages(0);
    }

    /**
     * Sets released first so that any later event from the bus is dropped by onEvent.
     */
    public void release() {
        released = true;
        EventBus.getInstance().removeListener(this);
        stopAutoScroll();
        if (null != indicator) {
            indicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (null != bannerAdapter) {
            bannerAdapter.releaseViews();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        if (released) {
            return;
        }
        // A disabled banner setting hides the layout whatever the event carries; a failed request
        // only shows a toast and leaves current banners as they are.
        if (event.what == 523) {
            if (KRoomHandler.getInstance().isBannerDisabled()) {
                setVisibility(View.GONE);
                return;
            }
            if (event.success) {
                setBannerList((ArrayList<Banner>) event.banners);
            } else if (event.requestFailed) {
                CustomToast.showStringById(getContext().getApplicationContext(), R.string.net_is_invalid_tip);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the scroll chain when the view comes back on screen, provided there is more than
        // one page.
        if (null != viewPager && null != viewPager.getAdapter() && viewPager.getAdapter().getCount() > 1) {
            startAutoScroll();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public KRoomBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onGlobalLayout() {
        int indicatorHeight = indicator.getMeasuredHeight();
        int measuredHeight = getMeasuredHeight();
        // Only reacts when the indicator has a height and this layout's height has changed;
        // setLayoutParams below triggers another layout pass, and the stored height stops it from
        // resizing again.
        if (0 < indicatorHeight && lastMeasuredHeight != measuredHeight) {
            lastMeasuredHeight = getMeasuredHeight();
            // fixed aspect ratio
            float ratio = 0.695f;
            // Width is 0.695 of height. If 130dp is left for the pager, height is capped at
            // 110.33dp and width becomes about 76.7dp; if only 100dp is left, 76.67dp would need
            // about 110.3dp of height, so width shrinks to 69.5dp.
            int bannerHeight = measuredHeight - indicatorHeight;
            int bannerWidth = ScreenUtil.dpToPx(76.67f);
            if (bannerHeight > ScreenUtil.dpToPx(110.33f)) {
                bannerHeight = ScreenUtil.dpToPx(110.33f);
                bannerWidth = (int) (bannerHeight * ratio);
            } else if ((int) (bannerWidth / ratio) > bannerHeight) {
                bannerWidth = (int) (bannerHeight * ratio);
            }
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            lp.width = bannerWidth;
            lp.height = bannerHeight;
            viewPager.setLayoutParams(lp);
        }
    }

    /**
     * Does nothing without a current room, leaving the previous banners in place.
     */
    public void setBannerList(ArrayList<Banner> bannerList) {
        KRoom kRoom = KRoomHandler.getInstance().getCurrentRoom();
        if (null == kRoom) {
            return;
        }
        int rid = kRoom.getRid();
        // banners is the list given to the adapter in initViews, so it is cleared and refilled in
        // place rather than replaced.
        banners.clear();
        if (null != bannerList) {
            for (Banner b : bannerList) {
                // Target 1 keeps the banner only when the room's fid is nonzero, target 2 only
                // when it is zero, and target 3 when the room id is not excluded and the included
                // ids hold 0 or the room id; unknown targets are dropped.
                switch (b.mRoomTarget) {
                    case 1:
                        if (kRoom.getFid() != 0) {
                            banners.add(b);
                        }
                        break;
                    case 2:
                        if (kRoom.getFid() == 0) {
                            banners.add(b);
                        }
                        break;
                    case 3:
                        if (!b.mExcludes.contains(rid) && (b.mExtens.contains(0) || b.mExtens.contains(rid))) {
                            banners.add(b);
                        }
                        break;
                    case 0: // all
                        banners.add(b);
                        break;
                    default:
                        break;
                }
            }
        }
        if (banners.isEmpty()) {
            setVisibility(View.GONE);
            if (null != viewPager && null != viewPager.getAdapter()) {
                stopAutoScroll();
                viewPager.getAdapter().notifyDataSetChanged();
            }
        } else {
            setVisibility(View.VISIBLE);
            if (null != viewPager && null != viewPager.getAdapter()) {
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(0, false);
                startAutoScroll();
            }
        }
        // With no banners the whole layout is already gone, so only the single and multiple cases
        // change the indicator.
        if (banners.size() == 1) {
            indicator.setVisibility(View.GONE);
        } else if (banners.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
