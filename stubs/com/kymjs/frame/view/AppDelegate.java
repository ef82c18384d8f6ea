// Stand-in for TheMVP's (com.kymjs.frame) base view delegate: inflates getRootLayoutId() and finds views by
// id, caching each lookup.
package com.kymjs.frame.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

public abstract class AppDelegate implements IDelegate {
    private final SparseArray<View> views = new SparseArray<>();
    protected View rootView;

    public abstract int getRootLayoutId();

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getRootLayoutId(), container, false);
    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void initWidget() {
    }

    public <T extends View> T get(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        @SuppressWarnings("unchecked")
        T result = (T) view;
        return result;
    }

    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        // A null ids array throws a NullPointerException in this stub; TheMVP's AppDelegate
        // returns without doing anything.
        for (int id : ids) {
            get(id).setOnClickListener(listener);
        }
    }
}
