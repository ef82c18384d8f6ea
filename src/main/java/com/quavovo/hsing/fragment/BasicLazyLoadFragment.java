/*
 * Tracks whether a fragment is really visible by combining the pager's hint, the ancestors'
 * visibility, lifecycle calls and host-screen calls. It reports each change through
 * onVisibleChanged and an optional BooleanCallback. setUserVisibleHint, onStart and
 * onVisible/onInvisible all feed changedVisible, and the first visible transition goes through
 * onFirstVisible. After each change, checkChildFragments pushes the same state to the current page
 * of mViewPager and recurses through nested pagers.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavovo.hsing.callback.BooleanCallback;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;

/**
 * Description: 可以当做抽象类继承，也可以当接口实现 onVisibleChanged
 * <p>
 * Extends: BasicFragment
 */
public abstract class BasicLazyLoadFragment extends BasicFragment {
    /**
     * Never assigned here, so a subclass that hosts child pages must set it, or its children get
     * no visibility changes.
     */
    protected RTLSupportViewPager mViewPager;
    // 当前可见（tab） 变化时回调
    protected abstract void onVisibleChanged(boolean onVisible);
    // 真正会变化的值
    private boolean mIsVisible;
    /**
     * Set in onActivityCreated; checkChildFragments and onVisible skip the fragment until then.
     */
    private boolean mIsCreated;
    private BooleanCallback mCallback;
    // 第一次可见事件是否被回调过
    private boolean mIsFirstVisible = false;

    /**
     * Returns mIsVisible rather than the adapter's hint, so onStart and onStop see the combined
     * state; the raw hint comes from getUserVisibleHintByAdapter.
     */
    @Override
    public final boolean getUserVisibleHint() {
        return mIsVisible;
    }

    private void callFirstVisible() {
        onFirstVisible();
        changedVisible(true);
    }

    private void changedVisible(boolean onVisible) {
        LogUtil.logWarn("TEST", this.getClass().getCanonicalName() + "  onVisible " + onVisible);
        this.mIsVisible = onVisible;
        onVisibleChanged(onVisible);
        if (mCallback != null) {
            mCallback.onToggle(onVisible);
        }
    }

    /**
     * An override must call super, or every later show repeats the first-visible path.
     */
    protected void onFirstVisible() {
        mIsFirstVisible = true;
    }

    protected void onStartVisible() {
    }

    protected void onStopVisible() {
    }

    /**
     * Updates only the pager's current item, and only once that item has been created. Every page
     * must be a BasicLazyLoadFragment, or the cast throws.
     */
    private void checkChildFragments(ViewPager vp, boolean onVisible) {
        if (vp == null) return;
        PagerAdapter adapter = (FragmentStatePagerAdapter) vp.getAdapter();
        if (adapter == null || adapter.getCount() == 0) return;
        BasicLazyLoadFragment vpFm;
        if (adapter instanceof RtlFragmentPagerAdapter) {
            vpFm = (BasicLazyLoadFragment) ((RtlFragmentPagerAdapter) adapter).getFragmentAt(vp.getCurrentItem());
        } else {
            vpFm = (BasicLazyLoadFragment) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
        }
        if (!vpFm.mIsCreated) return;
        if (!vpFm.mIsFirstVisible && onVisible) {
            vpFm.callFirstVisible();
            vpFm.checkChildFragments(vpFm.mViewPager, onVisible);
        } else {
            vpFm.changedVisible(onVisible);
            vpFm.checkChildFragments(vpFm.mViewPager, onVisible);
        }
    }

    // 寻找父fragment
    private boolean getParentVisible() {
        // Any BasicLazyLoadFragment ancestor with a false hint gives false. The root gives its own
        // hint, and a parent of another Fragment type ends the walk with that parent's hint. For
        // example, a child inside a hidden parent tab gets false.
        Fragment fm = this.getParentFragment();
        if (fm == null) return this.getUserVisibleHintByAdapter();
        if (fm instanceof BasicLazyLoadFragment) {
            if (((BasicLazyLoadFragment) fm).getUserVisibleHintByAdapter()) {
                return ((BasicLazyLoadFragment) fm).getParentVisible();
            } else {
                return false;
            }
        } else {
            return fm.getUserVisibleHint();
        }
    }

    private final boolean getUserVisibleHintByAdapter() {
        return super.getUserVisibleHint();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // Called first so the checks below already read the new adapter hint.
        super.setUserVisibleHint(isVisibleToUser);

        // Pagers can set hints before the view exists; onStart applies them later.
        if (getView() == null) return;

        // Becoming visible under a hidden ancestor is ignored. Becoming hidden always proceeds,
        // even when mIsVisible is already false.
        if (isVisibleToUser && !getParentVisible()) return;

        if (!mIsFirstVisible && isVisibleToUser) {
            callFirstVisible();
            checkChildFragments(mViewPager, isVisibleToUser);
        } else {
            changedVisible(isVisibleToUser);
            checkChildFragments(mViewPager, isVisibleToUser);
        }
    }

    @Override
    public void onPause() {
        // Toggles the callback on every pause and resume, regardless of mIsVisible, which is left
        // unchanged.
        super.onPause();
        if (mCallback != null) {
            mCallback.onToggle(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCallback != null) {
            mCallback.onToggle(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mIsCreated = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies a hint that arrived before the view existed.
        if (!mIsFirstVisible && getUserVisibleHintByAdapter() && getParentVisible()) {
            callFirstVisible();
        } else if (!mIsVisible && getUserVisibleHintByAdapter() && getParentVisible()) {
            changedVisible(true);
        }
        // Checked after the update above, so onStartVisible sees this start's visibility.
        if (getUserVisibleHint()) {
            onStartVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getUserVisibleHint()) {
            onStopVisible();
        }
    }

    /**
     * The host screen came back to the front while this page is its current tab (MainActivity's
     * onResume): the page and its current child page become visible again.
     */
    public void onVisible() {
        if (!mIsCreated || mIsVisible || !getUserVisibleHintByAdapter()) return;
        if (!mIsFirstVisible) {
            callFirstVisible();
        } else {
            changedVisible(true);
        }
        checkChildFragments(mViewPager, true);
    }

    /**
     * The host screen went to the back while this page is its current tab (MainActivity's
     * onPause): the page and its current child page become invisible.
     */
    public void onInvisible() {
        if (!mIsVisible) return;
        changedVisible(false);
        checkChildFragments(mViewPager, false);
    }

    /**
     * Holds one callback; a later call replaces it, and null stops the toggles.
     */
    public void setVisibleCallback(BooleanCallback mCallback) {
        this.mCallback = mCallback;
    }
}
