package com.quavovo.hsing.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.adapter.HomeRecomAdapter;

public final class LiveListPlayerManager extends RecyclerView.OnScrollListener {
  private final RecyclerView recyclerView;
  private final LinearLayoutManager layoutManager;
  private final Rect visibleRect;
  private HomeRecomAdapter.RecommendLiveHolder currentItem;
  private PlaybackListener listener;

  public LiveListPlayerManager(RecyclerView mRecyclerView, LinearLayoutManager mLayoutManager,
                               LifecycleOwner lifecycleOwner) {
    this.recyclerView = mRecyclerView;
    this.layoutManager = mLayoutManager;
    this.visibleRect = new Rect();
    this.recyclerView.addOnScrollListener(this);
    lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
      @Override
      public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
          default:
          case ON_CREATE:
          case ON_START:
          case ON_STOP:
            break;
          case ON_RESUME:
            refreshPlayback();
            break;
          case ON_PAUSE:
            PlaybackListener l = LiveListPlayerManager.this.listener;
            if (l != null) l.onPlaybackStop();
            break;
          case ON_DESTROY:
            LiveListPlayerManager.this.listener = null;
            break;
        }
      }
    });
  }

  private void refreshPlayback() {
    if (recyclerView.isComputingLayout()) return;

    //pick best item for play back
    pickBestItem();
  }

  private void checkVisibleItems() {
    if (recyclerView.isComputingLayout()) return;

    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
    if (lastVisibleItem < firstVisibleItem) {
      // invalid
      return;
    }

    for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
      RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
      if (vh instanceof HomeRecomAdapter.RecommendLiveHolder) {
        HomeRecomAdapter.RecommendLiveHolder liveVH =
            (HomeRecomAdapter.RecommendLiveHolder) vh;

        int visiblePercent = visiblePercent(liveVH.getBinding2().liveContainer);
        if (listener != null) listener.onItemVisibilityChanged(liveVH, visiblePercent);
      }
    }
  }

  private void pickBestItem() {
    HomeRecomAdapter.RecommendLiveHolder bestItem = null;
    int maxVisibility = 0, firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

    if (lastVisibleItem < firstVisibleItem) {
      // invalid
      return;
    } else {
      // find most visible item
      for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);

        if (vh instanceof HomeRecomAdapter.RecommendLiveHolder) {
          HomeRecomAdapter.RecommendLiveHolder liveVH =
              (HomeRecomAdapter.RecommendLiveHolder) vh;
          // get is item view which visible percent (0-100)
          int visiblePercent = visiblePercent(liveVH.getBinding2().liveContainer);

          if (currentItem != null && LiveAnchorUtils.isSameAnchor(currentItem, liveVH)) {
            if (visiblePercent >= 70 || visiblePercent >= maxVisibility) {
              bestItem = liveVH;
              maxVisibility = visiblePercent;
            }
            if (visiblePercent >= 70) break;
            // NOTE: as we can see current item means that item which is playing same live stream on
            //  last check.
            //  but visible area is less than 70%

            //  NOTE: we have to notify front/foreground changes
            if (listener != null) listener.onItemVisibilityChanged(liveVH, visiblePercent);

          } else if (visiblePercent > maxVisibility) {
            maxVisibility = visiblePercent;
            bestItem = liveVH;
          }
        }
      }
    }

    currentItem = bestItem;
    if (listener != null) listener.onCurrentItemChanged(bestItem, maxVisibility);
  }

  /**
   * get visible rect in view as percent
   *
   * @return visible percent (0-100)
   */
  private int visiblePercent(View v) {
    if (v == null) return 0; //not visible
    int visiblePercent;
    if (!v.getLocalVisibleRect(visibleRect)) return 0; // empty rect
    int start = visibleRect.height();
    int all = v.getHeight();
    visiblePercent = start*100/all;

    return visiblePercent;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);

    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      refreshPlayback();
    }
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);

    checkVisibleItems();
  }

  /**
   * This function can call by container (e.g. Activity/Fragment)
   * to control video play/skip according to user action (e.g. swipe another page/ tab,
   * minimize ...)
   *
   * @param active true: play | false: stop
   */
  public final void setActive(boolean active) {
    if (active) refreshPlayback();
    else {
      PlaybackListener l = listener;
      if (l != null) l.onPlaybackStop();
    }
  }

  public final void registerListener(PlaybackListener listener) {
    this.listener = listener;
  }

  public interface PlaybackListener {
    /**
     * will call when current item is changed.
     *
     * @param visiblePercent current item's visible area percent (0-100)
     */
    void onCurrentItemChanged(HomeRecomAdapter.RecommendLiveHolder holder, int visiblePercent);

    /**
     * will call when item's visibility changed (e.g. reduce item's live visible rect )
     *
     * @param visiblePercent current (or selected) item's visible area percent (0-100)
     */
    void onItemVisibilityChanged(HomeRecomAdapter.RecommendLiveHolder holder, int visiblePercent);

    /**
     * This function will call when user request stop the player bo back pressed,
     * or go to another page / tab.
     */
    void onPlaybackStop();
  }
}
