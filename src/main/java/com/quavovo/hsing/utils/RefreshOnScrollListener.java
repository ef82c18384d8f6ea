/*
 * Turns pull-to-refresh on only while the grid is scrolled to its top: each scroll enables the
 * given refresh layout exactly when the first fully visible item is position 0, except during a
 * refresh.
 */
package com.quavovo.hsing.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingSwipeRefreshLayout;

public class RefreshOnScrollListener extends RecyclerView.OnScrollListener {
    private HSingSwipeRefreshLayout refreshLayout;
    public RefreshOnScrollListener(){

    }
    public RefreshOnScrollListener(HSingSwipeRefreshLayout refreshLayout){
        this.refreshLayout = refreshLayout;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The no-argument constructor leaves refreshLayout null, so such a listener does nothing.
        if(refreshLayout == null) return;
        // While it is refreshing, the enabled state is left unchanged.
        if(refreshLayout.isRefreshing()) {
            //在刷新,不改变状态
        } else {
            // The cast assumes a GridLayoutManager; with no fully visible item the position is -1,
            // which disables refresh.
            int firstPos = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            refreshLayout.setEnabled(firstPos == 0);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState){
        super.onScrollStateChanged(recyclerView, newState);
    }

}
