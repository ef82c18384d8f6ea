/*
 * Serves a fixed list of fragments to a view pager and mirrors positions when ApiConfig reports a
 * right-to-left language, so page 0 shows the last fragment. getItem and getPageTitle apply the
 * same mirror, keeping each title with its page, while getFragmentAt reads the list unmirrored.
 * Saved state drops the per-fragment states, and restoring does nothing.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter that reverses the page order for right-to-left languages.
 */
public class RtlFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private Fragment currentFragment;

    public RtlFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        this(fm, fragments, null);
    }

    public RtlFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,
                                   ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        if (titles != null)
            this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            return "";
        }
        // With 3 pages in RTL, position 0 maps to index 2 and position 2 to index 0.
        int realPosition = ApiConfig.isRtlLanguage() ? getCount() - 1 - position: position;
        return titles.get(realPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        Parcelable state = super.saveState();
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // 不保存Fragment状态
            bundle.putParcelableArray("states", null);
            return bundle;
        } else {
            return null;
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Fragment getItem(int position) {
        int realPosition = ApiConfig.isRtlLanguage() ? getCount() - 1 - position: position;
        // currentFragment is the last fragment the pager asked for, which need not be the page on
        // screen.
        currentFragment = fragments.get(realPosition);
        return currentFragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * position is a plain list index, so in RTL it differs from the index getItem would use for
     * the same pager position.
     */
    public Fragment getFragmentAt(int position){
        return fragments.get(position);
    }
}
