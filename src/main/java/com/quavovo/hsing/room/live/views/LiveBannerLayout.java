/*
 * A banner strip for the live room that pages through banners from LiveBannerViewModel and
 * advances them on a timer. The strip builds itself in onFinishInflate: initViews inflates the
 * layout, gives the adapter the shared banners list and starts observing the banner list and
 * LiveViewModel's clear-mode flag. Each list emission goes through setBannerList, which copies the
 * items, sets visibility, returns to the first page and restarts the 5-second handler ticks.
 * Attaching to and detaching from the window start and stop those ticks. Visibility follows one
 * rule: INVISIBLE in clear mode, otherwise GONE for no banners and VISIBLE for any.
 */
package com.quavovo.hsing.room.live.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.BannerPagerAdapter2;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.room.live.base.ViewExtKt;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.viewmodel.LiveBannerViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.views.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class LiveBannerLayout extends ConstraintLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Both view models are resolved on first getValue from the store and factory supplied by the
     * two provider instances, so nothing is created until initViews or setBannerList asks for
     * them.
     */
    private final Lazy liveBannerViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveBannerViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
    private final Lazy liveViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
    /**
     * The adapter holds this same list instance, so setBannerList changes it in place and then
     * calls notifyDataSetChanged instead of handing over a new list.
     */
    private final java.util.ArrayList<Banner> banners = new java.util.ArrayList<>();
    /**
     * The handler is built with the no-argument constructor, so it runs on the Looper of the
     * thread that creates the view. Each message is one auto-scroll tick, and every tick schedules
     * the next.
     */
    @SuppressLint({"HandlerLeak"})
    private final Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            // Bounce between the first and the last page
            int currentItem = LiveBannerLayout.this.viewPager.getCurrentItem();
            // With 3 pages, a first tick on page 0 sets the direction to 1 and moves to page 1,
            // then to page 2. On page 2, which is count minus 1, the direction flips to -1, so the
            // pages go 1, 0, and then forward again.
            if (currentItem == 0) {
                LiveBannerLayout.this.scrollDirection = 1;
            } else if (currentItem == LiveBannerLayout.this.bannerAdapter.getCount() - 1) {
                LiveBannerLayout.this.scrollDirection = -1;
            }
            LiveBannerLayout.this.viewPager.setCurrentItem(currentItem + LiveBannerLayout.this.scrollDirection);
            // Rescheduling here keeps the ticks running until removeMessages or
            // removeCallbacksAndMessages drops the pending message.
            sendEmptyMessageDelayed(0, 5000);
        }
    };
    private RTLSupportViewPager viewPager;
    private CirclePageIndicator indicator;
    private BannerPagerAdapter2 bannerAdapter;
    /**
     * Starts at 0. Ticks only set it to 1 or -1 when the pager sits on the first or last page.
     */
    private int scrollDirection;

    /**
     * No child views exist after construction. They are created in onFinishInflate, so this view
     * works only when inflated from XML.
     */
    public LiveBannerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    private final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_room_banner, this, true);
        View findViewById = findViewById(R.id.viewpager);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.viewpager)");
        RTLSupportViewPager rTLSupportViewPager = (RTLSupportViewPager) findViewById;
        this.viewPager = rTLSupportViewPager;
        View findViewById2 = findViewById(R.id.indicator);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.indicator)");
        this.indicator = (CirclePageIndicator) findViewById2;

        // The adapter is given the banners field itself, which is empty until the first banner
        // list arrives.
        bannerAdapter = new BannerPagerAdapter2(ViewExtKt.getFragmentActivity(this), banners);

        rTLSupportViewPager.setAdapter(bannerAdapter);
        rTLSupportViewPager.setCurrentItem(0);

        CirclePageIndicator view = this.indicator;
        if (view != null) {
            // The indicator dots get a 2dp radius and 4dp spacing, converted to pixels.
            view.setRadius(ScreenUtil.dpToPx(2f));
            CirclePageIndicator view2 = this.indicator;
            if (view2 != null) {
                view2.setBetween(ScreenUtil.dpToPx(4f));
                CirclePageIndicator view3 = this.indicator;
                if (view3 != null) {
                    view3.setViewPager(rTLSupportViewPager);
                    // Both observers are tied to the lifecycle owner found for this view, so
                    // updates arrive only while that owner is active.
                    getMLiveBannerViewModel().getBannerList().observe(ViewExtKt.getLifecycleOwner(this), new Observer<java.util.List<? extends Banner>>() {
                        @Override
                        public final void onChanged(java.util.List<? extends Banner> list) {
                            setBannerList(list);
                        }
                    });
                    getMLiveViewModel().getClearModelOpenLive().observe(ViewExtKt.getLifecycleOwner(this), new Observer<Boolean>() {
                        @Override
                        public final void onChanged(Boolean isOpened) {
                            Intrinsics.checkNotNullExpressionValue(isOpened, "isOpened");
                            // INVISIBLE keeps the strip's space; otherwise an empty
                            // banner list keeps it GONE and a non-empty one shows it again.
                            LiveBannerLayout.this.setVisibility(isOpened.booleanValue() ? View.INVISIBLE : (LiveBannerLayout.this.banners.isEmpty() ? View.GONE : View.VISIBLE));
                        }
                    });
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The top padding equals the status bar height, which pushes the banners
                        // below the status bar. It is applied only on API 19 and above.
                        setPaddingRelative(0, StatusBarUtils.getStatusBarHeight(HSingApplication.getInstance()), 0, 0);
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mIndicator");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mIndicator");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mIndicator");
        throw null;
    }

    private final void startAutoScroll() {
        // Removing any pending tick first means repeated calls, for example from a list update and
        // then attach, leave exactly one tick queued, so the interval stays 5 seconds.
        this.autoScrollHandler.removeMessages(0);
        // A single page or none has nothing to scroll to, so no tick is queued.
        if (bannerAdapter.getCount() > 1) {
            this.autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    private final void stopAutoScroll() {
        // A null token removes every pending message and callback on this handler, not only what 0
        // covers.
        this.autoScrollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A null list is treated the same as an empty one.
     */
    private final void setBannerList(List<? extends Banner> list) {
        this.banners.clear();
        if (list != null) {
            this.banners.addAll(list);
        }
        if (this.banners.isEmpty()) {
            // The whole strip is hidden and takes no space.
            setVisibility(View.GONE);
            stopAutoScroll();
            // The adapter is notified even when the list is empty, so the pager drops the pages of
            // the previous list.
            this.bannerAdapter.notifyDataSetChanged();
        } else {
            // Clear mode is read directly here because this list may arrive after the clear-mode
            // observer last ran.
            setVisibility(Boolean.TRUE.equals(getMLiveViewModel().getClearModelOpenLive().getValue()) ? View.INVISIBLE : View.VISIBLE);
            this.bannerAdapter.notifyDataSetChanged();
            // The pager jumps to page 0 without animation after the count changes, so auto-scroll
            // restarts from the first page with direction set to 1.
            this.viewPager.setCurrentItem(0, false);
            startAutoScroll();
        }
        // With one banner there is nothing to switch between, so the dots are hidden. With none,
        // the indicator is left as is because the whole strip is already GONE.
        if (this.banners.size() == 1) {
            View view = this.indicator;
            if (view != null) {
                view.setVisibility(View.GONE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mIndicator");
                throw null;
            }
        } else if (this.banners.size() > 1) {
            // With two or more banners, the dots show over a transparent background.
            View view2 = this.indicator;
            if (view2 != null) {
                view2.setVisibility(View.VISIBLE);
                View view3 = this.indicator;
                if (view3 != null) {
                    view3.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mIndicator");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mIndicator");
                throw null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = this.indicator;
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            // Detaching stops the ticks, so they are restarted on re-attach when more than one
            // page exists.
            if (bannerAdapter.getCount() > 1) {
                startAutoScroll();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mIndicator");
        throw null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        View view = this.indicator;
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Stopping the ticks here keeps the handler from paging a view that is no longer in a
            // window. The adapter's releaseWebViews is called after the ticks stop.
            stopAutoScroll();
            this.bannerAdapter.releaseWebViews();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mIndicator");
        throw null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, building views and observing view models is skipped.
        if (isInEditMode()) {
            return;
        }
        initViews();
    }

    /**
     * The first call resolves the lazy view model, and later calls return that same instance.
     */
    private final LiveBannerViewModel getMLiveBannerViewModel() {
        return (LiveBannerViewModel) liveBannerViewModel.getValue();
    }

    private final LiveViewModel getMLiveViewModel() {
        return (LiveViewModel) liveViewModel.getValue();
    }

    @Override
    public void onGlobalLayout() {
    }

}
