/*
 * Wraps an inflated list row and caches its child views by id, so repeated binds skip the
 * view-tree search. The setImageRes2, setText2 and setVisibility2 helpers each find a child
 * through that cache and set one property on it.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CachedViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private SparseArray<View> views;

    /**
     * The constructor is private, so instances come only from create or from, and each holder
     * starts with its own empty id-to-view cache.
     */
    private CachedViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    public static CachedViewHolder create(Context context, int res, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(res, parent, false);
        return new CachedViewHolder(view);
    }

    public static CachedViewHolder from(View view) {
        return new CachedViewHolder(view);
    }

    public View getRootView() {
        return itemView;
    }

    /**
     * Checks the cache first and falls back to findViewById, storing whatever it finds. An id with
     * no matching view caches null, so the next call searches again. The unchecked cast means
     * asking for the wrong T fails with ClassCastException at the caller.
     */
    public <T extends View> T findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }

        return (T) view;
    }

    public void setImageRes2(int imgViewId, int resId) {
        ImageView view = findView(imgViewId);
        view.setImageResource(resId);
    }

    public void setText2(int txtViewId, String content) {
        TextView view = findView(txtViewId);
        view.setText(content);
    }

    public void setVisibility2(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
    }
}
