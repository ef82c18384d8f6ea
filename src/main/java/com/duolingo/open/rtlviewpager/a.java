/*
 * Wraps another PagerAdapter and forwards every adapter call, including the deprecated View
 * overloads, to it. The constructor registers an inner observer on the wrapped adapter. Whenever
 * the wrapped adapter reports a change or invalidation, that observer calls x(), which runs the
 * base PagerAdapter change notification on the wrapper. Observers registered on the wrapper are
 * handed straight to the wrapped adapter. w() returns the wrapped adapter.
 */
package com.duolingo.open.rtlviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class a extends PagerAdapter {

    /**
     * Wrapped adapter that receives every forwarded call. It is set once in the constructor and
     * never replaced.
     */
    private final PagerAdapter h;

    a(PagerAdapter adapter) {

        h = adapter;
        // Registers directly on h instead of through this.registerDataSetObserver, so the link
        // back to the wrapper exists from construction on.
        h.registerDataSetObserver(new b(this));
    }



    /**
     * Calls the base notifyDataSetChanged(), not the override, which would forward the call to h again.
     */
    private void x() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // h notifies its observers, including the b registered in the constructor, which then
        // calls x(). So one call here produces one base notification on the wrapper.
        h.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        return h.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        h.restoreState(state, loader);
    }

    @Override
    public int getCount() {
        return h.getCount();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        h.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return h.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        h.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        h.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        h.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return h.isViewFromObject(view, object);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attached to the wrapper are stored on h and hear h's changes directly, not
        // through x().
        h.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        h.unregisterDataSetObserver(observer);
    }


    @Override
    public int getItemPosition(Object object) {
        return h.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return h.getPageTitle(position);
    }


    @Override
    public float getPageWidth(int position) {
        return h.getPageWidth(position);
    }

    /**
     * Observer that turns change and invalidation callbacks from the wrapped adapter into the
     * wrapper's base notification.
     */
    private static class b extends DataSetObserver {

        final a a_4;


        @Override
        public void onChanged() {
            if (a_4 != null)
                a_4.x();
        }


        @Override
        public void onInvalidated() {
            // An invalidation is handled the same way as a change, so both end in x().
            onChanged();
        }


        private b(a adapter) {
            this.a_4 = adapter;
        }

    }


    /**
     * The deprecated View-typed overloads also forward to h, so callers using the old signatures
     * reach the same adapter.
     */
    @Deprecated
    @Override
    public void startUpdate(View container) {
        h.startUpdate(container);
    }


    @Deprecated
    @Override
    public Object instantiateItem(View view, int position) {
        return h.instantiateItem(view, position);
    }


    @Deprecated
    @Override
    public void finishUpdate(View container) {
        h.finishUpdate(container);
    }


    @Deprecated
    @Override
    public void destroyItem(View view, int position, Object object) {
        h.destroyItem(view, position, object);
    }

    @Deprecated
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        h.setPrimaryItem(container, position, object);
    }

    /**
     * Returns the wrapped adapter itself, so callers can reach what the wrapper delegates to.
     */
    PagerAdapter w() {
        return h;
    }

}
