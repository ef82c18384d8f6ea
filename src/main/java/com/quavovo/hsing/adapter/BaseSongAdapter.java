package com.quavovo.hsing.adapter;

import com.quavovo.hsing.callback.ActionCallback;

/**
 * LoadMoreAdapter of the song, member and room lists, with the names these lists' screens call
 * it by: refresh, notifyDataChanged and refreshData redraw the rows, setHasMore, loadMoreFail and
 * setShowFooter set the load-more footer, setActionCallback is the load-more listener, and release
 * drops the listeners and the list.
 */
public abstract class BaseSongAdapter<T> extends LoadMoreAdapter<T> {

    protected T getItem(int index) {
        return getItem2(index);
    }

    @Override
    public int getDataCount() {
        return super.getDataCount();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        setNoMore(!hasMore);
    }

    public void loadMoreFail() {
        enableReload();
    }

    public void setShowFooter(boolean show) {
        setHasFooter(show);
    }

    public boolean hasFooter() {
        return getFooterCount() > 0;
    }

    public void setActionCallback(ActionCallback callback) {
        setLoadMoreListener(callback);
    }

    public void release() {
        clear();
    }
}
