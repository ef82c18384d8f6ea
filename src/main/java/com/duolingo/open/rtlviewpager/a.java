package com.duolingo.open.rtlviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps another PagerAdapter and forwards every call to it, so the pager sees the wrapped
 * adapter's items and state.
 */
public class a extends PagerAdapter {

    private final PagerAdapter h;

    a(PagerAdapter adapter) {

        h = adapter;
        // Changes reported by h are relayed through b back to this wrapper.
        h.m(new b(this));
    }



    /**
     * Calls the base l(), not the override, which would forward the call to h again.
     */
    private void x() {
        super.l();
    }

    @Override
    public void l() {
        h.l();
    }

    @Override
    public Parcelable o() {
        return h.o();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        h.restoreState(state, loader);
    }

    @Override
    public int e() {
        return h.e();
    }

    @Override
    public void t(ViewGroup container) {
        h.t(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return h.instantiateItem(container, position);
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        h.b(container, position, object);
    }

    @Override
    public void q(ViewGroup container, int position, Object object) {
        h.q(container, position, object);
    }

    @Override
    public void d(ViewGroup container) {
        h.d(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return h.isViewFromObject(view, object);
    }

    /**
     * Observers given to the wrapper are registered on h itself.
     */
    @Override
    public void m(DataSetObserver observer) {
        h.m(observer);
    }

    @Override
    public void u(DataSetObserver observer) {
        h.u(observer);
    }


    @Override
    public int getItemPosition(Object object) {
        return h.getItemPosition(object);
    }

    @Override
    public CharSequence g(int position) {
        return h.g(position);
    }


    @Override
    public float h(int position) {
        return h.h(position);
    }

    /**
     * onInvalidated is treated like onChanged, so both end in x().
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
            onChanged();
        }


        private b(a adapter) {
            this.a_4 = adapter;
        }

    }


    /**
     * The deprecated View-based overloads are forwarded as well, so callers that use them still
     * reach h.
     */
    @Deprecated
    @Override
    public void s(View container) {
        h.s(container);
    }


    @Deprecated
    @Override
    public Object instantiateItem(View view, int position) {
        return h.instantiateItem(view, position);
    }


    @Deprecated
    @Override
    public void c(View container) {
        h.c(container);
    }


    @Deprecated
    @Override
    public void a(View view, int position, Object object) {
        h.a(view, position, object);
    }

    @Deprecated
    @Override
    public void p(View container, int position, Object object) {
        h.p(container, position, object);
    }

    /**
     * Gives access to the wrapped adapter.
     */
    PagerAdapter w() {
        return h;
    }

}
